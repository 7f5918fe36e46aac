/*
 * Entity for the rolesubauth table, mapped through the afinal @Table annotation. It holds one
 * sub-permission entry of a role for a soufunid, as plain fields with getters and setters and no
 * logic.
 */
package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="rolesubauth")
public class RoleSubAuthDBInfo {
	/**
	 * Only id and type are int; every other value, including MinTextLength and MinImageCount, is
	 * kept as a String, with no parsing or range check here.
	 */
	private int id;
	private String RoleId; // 权限组ID
	private String AuthName;
	private String SubAuthId; // 子权限ID
	private String MinTextLength;
	private String MinImageCount;
	/**
	 * OnlyView, ExInt and ExStr are stored exactly as the setters receive them; nothing here turns
	 * OnlyView into a boolean or ExInt into a number.
	 */
	private String OnlyView;
	private String ExInt;
	private String ExStr;
	private String CONSTCODE;
	private String soufunid;
	/** The role type the row belongs to (H's AuthDBManager selects by soufunid and type). */
	private int type;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRoleId() {
		return RoleId;
	}
	public void setRoleId(String roleId) {
		RoleId = roleId;
	}
	public String getAuthName() {
		return AuthName;
	}
	public void setAuthName(String authName) {
		AuthName = authName;
	}
	public String getSubAuthId() {
		return SubAuthId;
	}
	public void setSubAuthId(String subAuthId) {
		SubAuthId = subAuthId;
	}
	public String getMinTextLength() {
		return MinTextLength;
	}
	public void setMinTextLength(String minTextLength) {
		MinTextLength = minTextLength;
	}
	public String getMinImageCount() {
		return MinImageCount;
	}
	public void setMinImageCount(String minImageCount) {
		MinImageCount = minImageCount;
	}
	public String getOnlyView() {
		return OnlyView;
	}
	public void setOnlyView(String onlyView) {
		OnlyView = onlyView;
	}
	public String getExInt() {
		return ExInt;
	}
	public void setExInt(String exInt) {
		ExInt = exInt;
	}
	public String getExStr() {
		return ExStr;
	}
	public void setExStr(String exStr) {
		ExStr = exStr;
	}
	public String getCONSTCODE() {
		return CONSTCODE;
	}
	public void setCONSTCODE(String cONSTCODE) {
		// Field and parameter differ only in case, so the assignment needs no this.
		CONSTCODE = cONSTCODE;
	}
	public String getSoufunid() {
		return soufunid;
	}
	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}
	
}
