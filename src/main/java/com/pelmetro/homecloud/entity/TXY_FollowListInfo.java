package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 天下云客户的一条跟进记录
 */
public class TXY_FollowListInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String FollowContent;
	public String InsertTime;
	public String FllowType;
	public String UserRole;
	public String UserRealName;

	public String getFollowContent() {
		return FollowContent;
	}

	public void setFollowContent(String FollowContent) {
		this.FollowContent = FollowContent;
	}

	public String getInsertTime() {
		return InsertTime;
	}

	public void setInsertTime(String InsertTime) {
		this.InsertTime = InsertTime;
	}

	public String getFllowType() {
		return FllowType;
	}

	public void setFllowType(String FllowType) {
		this.FllowType = FllowType;
	}

	public String getUserRole() {
		return UserRole;
	}

	public void setUserRole(String UserRole) {
		this.UserRole = UserRole;
	}

	public String getUserRealName() {
		return UserRealName;
	}

	public void setUserRealName(String UserRealName) {
		this.UserRealName = UserRealName;
	}

}
