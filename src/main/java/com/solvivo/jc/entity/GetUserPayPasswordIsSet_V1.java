/*
 * Response that carries servertime, message and content as raw Strings. Any yes/no answer has to
 * be read out of that text by the caller, and toString prints all three fields in declaration
 * order.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 获取登录用户是否已设置支付密码
 *
 */
public class GetUserPayPasswordIsSet_V1 implements Serializable{
	private static final long serialVersionUID = 1L;
	public String servertime;
	public String message;
	public String content;
	@Override
	public String toString() {
		return "GetUserPayPasswordIsSet_V1 [servertime=" + servertime
				+ ", message=" + message + ", content=" + content + "]";
	}
	
	
}
