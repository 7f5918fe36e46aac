/*
 * Base reply with message, login flag and result, all kept as strings.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/***
 * 
 * 基础实体
 * 
 */
public class BaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String message;//消息
	public String isLogin;//是否登录【true|false】
	public String result;
}
