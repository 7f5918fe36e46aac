/*
 * Serializable item of four String fields, with a toString that prints each of them for logging.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class AttendanceDetailItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String pic;
	public String estatename;// 小区
	public String statename;
	public String orderid;

	@Override
	public String toString() {
		return "AttendanceDetailItem [pic=" + pic + ", estatename="
				+ estatename + ", statename=" + statename + ", orderid="
				+ orderid + "]";
	}
}
