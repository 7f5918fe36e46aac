package com.calderel.telvivel.entity;

import java.io.Serializable;

public class AutoReplyGet implements Serializable {

	private static final long serialVersionUID = 1L;
	public int ret_code;
	/** 自动回复的内容 */
	public String data;
	/** "0" 自动回复关闭 */
	public String close;
}
