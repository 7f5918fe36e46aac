package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Table;

import java.util.Date;

/**
 * 本地保存的登录账号(表 loginusernamepwd): 用户名与密码为加密文本, 按修改时间排序
 */
@Table(name = "loginusernamepwd")
public class LoginUserNamePwd {
	private int id;
	private String userName;
	private String pwd;
	/** 1 表示用户名与密码已加密 */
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
