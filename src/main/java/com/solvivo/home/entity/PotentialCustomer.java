/*
 * Holds status fields with one entry (id, ownername, mobile, title), all as text. toString prints
 * all seven.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * è¿”å›å€¼æ½œåœ¨ä¸šä¸?
 * 
 */
public class PotentialCustomer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String issuccess;// 1,
	public String errormessage;// æˆåŠŸ,
	/**
	 * count is text; parse it before comparing it with a number, and handle null.
	 */
	public String count;// 25,
	public String id;
	public String ownername;
	public String mobile;
	public String title;// 4

	@Override
	public String toString() {
		return "PotentialCustomer [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", count=" + count + ", id=" + id
				+ ", ownername=" + ownername + ", mobile=" + mobile
				+ ", title=" + title + "]";
	}

}
