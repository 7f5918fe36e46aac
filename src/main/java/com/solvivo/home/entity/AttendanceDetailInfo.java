/*
 * Serializable record of supervisor, group and four count fields, all Strings, printed in full by
 * toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class AttendanceDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * issuccess is text, so use Boolean.parseBoolean, which returns true only for "true" in any
	 * letter case.
	 */
	public String issuccess;// true
	public String errormsg;
	public String supervisorsoufunid;
	public String supervisorsoufunname;
	public String supervisortruename;
	public String supervisormobile;
	public String logo;
	public String groupid;// ""
	public String groupname;
	public String groupleadermobile;
	/**
	 * Counts come as decimal text, so callers parse them: Integer.parseInt("1") gives 1, but an
	 * empty or null value throws NumberFormatException.
	 */
	public String gongdicount;// "1"
	public String signallcount;// "0"
	public String signtodaycount;// "0"
	public String signnocount;// "0"

	@Override
	public String toString() {
		return "AttendanceDetailInfo [issuccess=" + issuccess + ", errormsg="
				+ errormsg + ", supervisorsoufunid=" + supervisorsoufunid
				+ ", supervisorsoufunname=" + supervisorsoufunname
				+ ", supervisortruename=" + supervisortruename
				+ ", supervisormobile=" + supervisormobile + ", logo=" + logo
				+ ", groupid=" + groupid + ", groupname=" + groupname
				+ ", groupleadermobile=" + groupleadermobile + ", gongdicount="
				+ gongdicount + ", signallcount=" + signallcount
				+ ", signtodaycount=" + signtodaycount + ", signnocount="
				+ signnocount + "]";
	}

}
