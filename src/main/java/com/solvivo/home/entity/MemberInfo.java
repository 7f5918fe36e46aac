/*
 * Serializable member record of six String fields, with status and createtime kept as raw text.
 * toString prints each field.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 成员信息
 * 
 * 
 */
public class MemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String soufunid, soufunname, truename, logourl, status, createtime;

	@Override
	public String toString() {
		return "MemberInfo [soufunid=" + soufunid + ", soufunname="
				+ soufunname + ", truename=" + truename + ", logourl="
				+ logourl + ", status=" + status + ", createtime=" + createtime
				+ "]";
	}
}
