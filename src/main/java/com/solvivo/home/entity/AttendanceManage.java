/*
 * Serializable summary of supervisor and group fields plus two counts, all held as Strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class AttendanceManage implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Flags and counts are text: read issuccess with Boolean.parseBoolean, and parse count and
	 * gongdicount before any arithmetic.
	 */
	public String issuccess;//true
	public String count;
	public String errormsg;
	public String supervisorsoufunid;
	public String supervisorsoufunname;
	public String logo;
	public String groupid;//""
	public String groupname;
	public String gongdicount;//1
	public String supervisortruename;

	@Override
	public String toString() {
		return "AttendanceManage [issuccess=" + issuccess + ", count=" + count
				+ ", errormsg=" + errormsg + ", supervisorsoufunid="
				+ supervisorsoufunid + ", supervisorsoufunname="
				+ supervisorsoufunname + ", logo=" + logo + ", groupid="
				+ groupid + ", groupname=" + groupname + ", gongdicount="
				+ gongdicount + "]";
	}

}
