package com.calderel.telvivel.entity;

import java.io.Serializable;

public class CheckWeiShangUser implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ret_code;
	/** 是否是微商用户 (true 时显示举报) */
	public Boolean data;
}
