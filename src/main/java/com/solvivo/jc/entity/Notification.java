/*
 * Serializable record of one pushed notification: its content, link and time, all strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class Notification implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;// 推送的内容
	public String uri;// url
	public String date;// 时间
}
