/*
 * Plain holder that afinal's @Table maps to table rolesubauth. Its fields mirror the keys in the
 * sample values noted beside them. Numeric-looking values such as MinTextLength and MinImageCount
 * are kept as strings, so they must be parsed before any numeric comparison.
 */
package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="rolesubauth")
public class RoleSubAuthDBInfo {
	private int id;
	private String soufunid;
	// "RoleId": "2",//角色Id
	private String RoleId;
	// "SubAuthId": "39017810",
	private String SubAuthId;
	// "AuthName": "撸客文字编辑",//权限名称
	private String AuthName;
	// "MinTextLength": "50",//最小文字数
	private String MinTextLength;
	// "MinImageCount": "3",//最小图片数
	private String MinImageCount;
	// "OnlyView": "1",//是否无评论 0为有 1为无（权限>1）
	private String OnlyView;
	// "ExInt": "1",
	private String ExInt;
	// "ExStr": null
	private String ExStr;
	private String CONSTCODE;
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

	/**
	 * The parameter differs from the field only in letter case, so the plain assignment writes the
	 * field. The other setters for capitalized fields rely on the same rule.
	 */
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

	/**
	 * Same case rule: cONSTCODE is the parameter and CONSTCODE is the field it sets.
	 */
	public void setCONSTCODE(String cONSTCODE) {
		CONSTCODE = cONSTCODE;
	}

	public String getSoufunid() {
		return soufunid;
	}

	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}

}
