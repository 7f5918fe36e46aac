/*
 * Serializable record of one group-chat item with eight String fields, including the iscomplete
 * and status flags as text.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class GroupChatItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String soufunid;
	public String truename;
	public String logourl;
	public String iscomplete;
	public String status;
	public String soufunname;
	public String createtime;
	public String orderid;
}
