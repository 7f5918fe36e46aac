/*
 * Login result with the interface name, outcome and error reason, user identity and contact
 * fields, a cookie, a refresh token, wx-prefixed profile fields and a union id.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class LoginResultEntity implements Serializable{
    public String interfacename;

    public String return_result;

    public String userid;

    public String nickname;

    public String username;

    public String usertype;

    public String mobilephone;

    public String avatar;

    public String error_reason;

    public String sfut_cookie;

    public String refreshtoken;
    public String email;
    public String issuperlogin;

    public String wxnickname;

    public String wxheadimgurl;

    public String unionid;
}
