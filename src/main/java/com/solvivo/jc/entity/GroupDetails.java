/*
 * Group-list response whose nested Group records are inner classes of GroupDetails. toString
 * prints only grouplist and leaves out errormessage and issuccess.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 拉取群成员信息
 */
public class GroupDetails implements Serializable {
	public String errormessage;
	public int issuccess;
	public List<Group> grouplist;
	@Override
	public String toString() {
		return "Group [grouplist=" + grouplist + "]";
	}
	public class Group implements Serializable{
		public String groupid;
		public String groupname;
	}
}
