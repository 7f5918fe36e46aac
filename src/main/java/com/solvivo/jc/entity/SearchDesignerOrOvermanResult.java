/*
 * Three string fields carry a success flag, an error message and a count; the count is text and
 * must be parsed before any arithmetic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

 /**
 * 查询设计师或指定Soufunid的是否有客户信息返回结果部分字段
 *
 */
public class SearchDesignerOrOvermanResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String issuccess;
	public String errormessage;
	public String count;

}
