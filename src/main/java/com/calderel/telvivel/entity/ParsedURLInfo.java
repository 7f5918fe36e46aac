package com.calderel.telvivel.entity;

import java.io.Serializable;

public class ParsedURLInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 网页标题 */
	public String title;
	/** 网页图片 */
	public String pic;
	/** 网页描述 */
	public String desc;
}
