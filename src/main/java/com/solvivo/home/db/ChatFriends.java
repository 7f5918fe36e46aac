package com.solvivo.home.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A chat contact of the user, stored in the app database (afinal): login name, logo, contact type and the day (yyyyMMdd) it was last updated.
 */
@Table(name = "chat_friends")
public class ChatFriends {
	private int id;
	private String loginname;
	private String logo;
	private int type;
	private int updateDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(int updateDate) {
		this.updateDate = updateDate;
	}
}
