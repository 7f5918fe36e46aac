/*
 * Only code and message strings; the class does no interpretation of code.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 *签名页扫描发送邻房,邻企
 * code 登录成功返回O,← 失败返回-1
 */
public class GetConfirmQRcodeLoginRoot implements Serializable {
    public String code;
    public String message;
}
