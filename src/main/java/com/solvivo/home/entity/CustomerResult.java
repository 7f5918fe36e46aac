/*
 * Serializable result of String fields with no serialVersionUID; page and count are text and need
 * Integer.parseInt before any paging arithmetic.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 客户管理返回实体类
 */
public class CustomerResult implements Serializable {
	/**
	 * 是否成功
	 */
	public String issuccess;
	/**
	 * 错误信息
	 */
	public String errormessage;
	/**
	 * 用户人群
	 */
	public String userrank;
	/**
	 * 发起请求的页号
	 */
	public String page;
	/**
	 * 发起请求的关键字
	 */
	public String keywords;
	
	public String count;
	
	
}
