/*
 * Serializable contact record of seven String fields with no methods, so it uses Object's default
 * toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 用户:联系人工长(装修详情)
 * 
 * 
 */
public class LinkPerson_GZBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String logo, rename, tel, gongzhangid, soufunid, soufunname,
			tel400;
}
