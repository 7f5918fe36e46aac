/*
 * Serializable list entry with an id, two names, a status and a status name, all Strings.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 即将开工的工地信息的一条
 */
public class AuditListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String constructid;
	public String simplename;
	public String constructname;
	public String status;
	public String statusname;

	/**
	 * toString prints constructname before simplename, the reverse of the declaration order.
	 */
	@Override
	public String toString() {
		return "AuditListBean [constructid=" + constructid + ", constructname="
				+ constructname + ", simplename=" + simplename + ", status="
				+ status + ", statusname=" + statusname + "]";
	}

}
