/*
 * Group response whose nested class is also named GroupInfo. Inside this file that name shadows
 * the top-level GroupInfo, so groupinfolist holds these three-field inner records, and toString
 * prints only that list.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 群组情信息bean
 */
public class GroupMemberInfo implements Serializable {
	public String issuccess;
	public String errormessage;
	public int groupid;
	public String groupname;

	public List<GroupInfo> groupinfolist;

	public class GroupInfo implements Serializable {
		public String membersoufunid;
		public String membersoufunname;
		public String membertruename;
	}

	@Override
	public String toString() {
		return "GroupInfo [groupinfolist=" + groupinfolist + "]";
	}
}
