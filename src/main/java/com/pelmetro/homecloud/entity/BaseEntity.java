package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {

	/**
	 * code is an int, so a missing key reads as 0.
	 */
	public int code;//ERROR_CODE	错误代码	String	1099	错误代码
	public String message;//message
	public String result;
}
