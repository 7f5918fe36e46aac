package com.solvivo.home.db;

import net.tsz.afinal.annotation.sqlite.Table;

import java.util.Date;

/**
 * An account saved on the login screen: the encrypted user name, the encrypted password (""
 * when not remembered), whether the values are encrypted, and when it was last saved.
 */
@Table(name = "loginUserNamePwd")
public class LoginUserNamePwd {
	private int id;
	private String userName;
	private String pwd;
	private int isEnCode;
	private Date modifyTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getIsEnCode() {
		return isEnCode;
	}

	public void setIsEnCode(int isEnCode) {
		this.isEnCode = isEnCode;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
}
