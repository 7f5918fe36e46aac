package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 已添加为客户的手机号，按登录用户(soufunname)区分
 */
@Table(name = "zxbContact")
public class Contact {
	@Id
	private int id;
	private String phone;
	private String soufunname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSoufunname() {
		return soufunname;
	}

	public void setSoufunname(String soufunname) {
		this.soufunname = soufunname;
	}
}
