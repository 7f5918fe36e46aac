package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 联系电话查询的结果
 */
public class ContactResult implements Serializable {
	public String issuccess;
	public String errormessage;
	public String tel;

	@Override
	public String toString() {
		return "ContactResult [issuccess=" + issuccess + ", errormessage=" + errormessage + ", tel=" + tel + "]";
	}
}
