package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Serializable reply pairing the server time and message with an AuthenticationInfoContent, whose
 * toString output is embedded in this one's.
 */
public class AuthenticationInfoResult implements Serializable{
	// servertime 服务器时间 message 提示信息
	public String servertime, message;
	// content 认证信息结果
	public AuthenticationInfoContent content;
	@Override
	public String toString() {
		return "MyMoneyResult [servertime=" + servertime + ", message="
				+ message + ", content=" + content + "]";
	}
}
