/*
 * Carries the reply of the verification-code check as three public strings that callers read
 * directly.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 验证验证码正确性接口实体类
 * 
 */
public class VerifyCodeConfirm_V1 implements Serializable {

	private static final long serialVersionUID = 1L;
	//接口返回的状态码。
	public String message;
	//接口的服务器时间。
	public String servertime;
	//验证码正确性验证失败时，服务器返回的错误信息。
	public String content;

}
