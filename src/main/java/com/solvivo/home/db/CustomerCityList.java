package com.solvivo.home.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A city the user's customers can be listed by, stored per user (soufunid) and role type in the
 * app database (table customercitylist).
 */
@Table(name = "customercitylist")
public class CustomerCityList {
	private int id;
	private String cityid;
	private String cityname;
	private String soufunid;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getSoufunid() {
		return soufunid;
	}

	public void setSoufunid(String soufunid) {
		this.soufunid = soufunid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
