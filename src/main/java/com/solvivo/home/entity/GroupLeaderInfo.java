/*
 * Serializable name and mobile pair for a group leader. toString prints both fields.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 组长电话
 * 
 * 
 */
public class GroupLeaderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String groupleadername,groupleadermobile;

	@Override
	public String toString() {
		return "GroupLeaderInfo [groupleadername=" + groupleadername
				+ ", groupleadermobile=" + groupleadermobile + "]";
	}
}
