package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal 表 currenttime 的一行(按 soufunid 与 type 区分用户与身份)
 */
@Table(name = "currenttime")
public class CurrentTime {
	private int id;
	private String soufunid;
	private String currenttime;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSoufunid() {
		return soufunid;
	}

	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}

	public String getCurrenttime() {
		return currenttime;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
