/*
 * Reply carrying the server time, a message and a content string, all raw text.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 结果对象
 */
public class ResultMyMoneyCount implements Serializable {


	public String servertime; // 服务器当前时间

	public String message; // 信息

	public String content; // 返回内容

	/**
	 * Lists all three fields, handy for logging.
	 */
	@Override
	public String toString() {
		return "ResultMyMoneyCount [servertime=" + servertime + ", message=" + message + ", content=" + content + "]";
	}

}
