// Stand-in for the QQ open SDK (Tencent tauth/connect): the QQ user profile request (only named as a type by the callers).
package com.tencent.connect;

public class UserInfo {
}
