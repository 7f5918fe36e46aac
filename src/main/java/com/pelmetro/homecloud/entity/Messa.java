/*
 * Holds a result code and message pair as strings.
 */
package com.pelmetro.homecloud.entity;

public class Messa {

	/**
	 * ResultCode : 220 ResultMsg : 该密码可用
	 */

	public String ResultCode;
	public String ResultMsg;
}
