/*
 * One menu window entry with id, name, status, logo, red-mark flag, message count and an optional
 * list of child entries one level below.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class ParentPowers implements Serializable {
	private static final long serialVersionUID = 1180529267979742790L;
	public int windowID; // 窗口编号
	public String name; // 窗口名称
	public String status; // 窗口状态
	/**
	 * Kept as text; per the note, a null value and "0" both mean no submenu, so check both.
	 */
	public String level; // 父菜单后可有下一级菜单; 1：有下一级；不传值或0：无下一级）
	public String description; // 描述
	public int menuLogo; // 菜单logo
	/**
	 * Inverted sense: 0 means already marked red, 1 means not yet.
	 */
	public int isRedDone; // 是否标红过 0：已经标红 1：没有标红
	public int messageCount; // 消息数
	public List<ChildPowers> childPowers; // 下一级列表
	@Override
	public String toString() {
		// Appends childPowers, so the list's text comes from each child's own toString.
		return "ParentPowers [windowID=" + windowID + ", name=" + name
				+ ", status=" + status + ", level=" + level + ", description="
				+ description + ", menuLogo=" + menuLogo + ", isRedDone="
				+ isRedDone + ", messageCount=" + messageCount
				+ ", childPowers=" + childPowers + "]";
	}
	
}
