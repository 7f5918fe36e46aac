/*
 * Holds status fields plus profile values (truename, mobile, groupname, ordercount, gruoprank,
 * logo), all as public Strings. toString prints all nine.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * å¾®ä¿¡æ¥å£è¿”å›?
 */
public class PersonalData implements Serializable {

	public String issuccess;// 1,
	/**
	 * The field is named errormsg here, not errormessage as in the sibling result classes, so code
	 * reading it must use this name.
	 */
	public String errormsg;// æˆåŠŸ,
	public String count;// 25,
	public String truename;
	public String mobile;
	public String groupname;
	public String ordercount;
	public String gruoprank;
	public String logo;

	@Override
	public String toString() {
		return "PersonalData [issuccess=" + issuccess + ", errormsg="
				+ errormsg + ", count=" + count + ", truename=" + truename
				+ ", mobile=" + mobile + ", groupname=" + groupname
				+ ", ordercount=" + ordercount + ", gruoprank=" + gruoprank
				+ ", logo=" + logo + "]";
	}

}
