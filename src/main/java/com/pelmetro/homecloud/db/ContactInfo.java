package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.io.Serializable;

/**
 * 手机通讯录里的一个号码；type=1 为最近一次同步的结果
 */
@Table(name = "zxbContactInfo")
public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	private int id;
	/** 显示名(重名时带序号) */
	private String name;
	/** 通讯录里的原名 */
	private String oldname;
	private String phoneNumber;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldname() {
		return oldname;
	}

	public void setOldname(String oldname) {
		this.oldname = oldname;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
