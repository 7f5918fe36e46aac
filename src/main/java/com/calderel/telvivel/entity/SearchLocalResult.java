package com.calderel.telvivel.entity;

import java.io.Serializable;

public class SearchLocalResult implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 结果类型 */
	public int type;
	public String name;
	public String username;
	public String groupid;
	public String avatar;
	public String message;
}
