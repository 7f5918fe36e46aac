package com.solvivo.home.db;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A member of a chat group, stored in the app database (afinal): the group, the member's login name and names, logo, status and when it joined.
 */
@Table(name = "chat_group_member")
public class ChatGroupMember {
	public int id;
	public String groupId;
	public String loginname;
	public String truename;
	public String soufunname;
	public String soufunid;
	public String logourl;
	public int status;
	public Date createtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getSoufunname() {
		return soufunname;
	}

	public void setSoufunname(String soufunname) {
		this.soufunname = soufunname;
	}

	public String getSoufunid() {
		return soufunid;
	}

	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}

	public String getLogourl() {
		return logourl;
	}

	public void setLogourl(String logourl) {
		this.logourl = logourl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}
}
