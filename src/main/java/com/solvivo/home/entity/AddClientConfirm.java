/*
 * All fields are public Strings, so the success flag is text that callers must compare rather than
 * test as a boolean; toString prints every field.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 短信添加联系人的实体类
 */
public class AddClientConfirm implements Serializable {
	/**
	 * 是否成功true false
	 */
	public String issuccess;
	public String errormessage;
	public String orderid;
	public String soufunid;
	public String yanshoulogid;
	public String ordergenstatename;

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "AddClientConfirm [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", orderid=" + orderid + ", soufunid="
				+ soufunid + ", yanshoulogid=" + yanshoulogid
				+ ", ordergenstatename=" + ordergenstatename + "]";
	}
}
