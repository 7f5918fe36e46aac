package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal 表 customercitylist 的一行(按 soufunid 与 type 区分用户与身份)
 */
@Table(name = "customercitylist")
public class CustomerCityList {
	private int id;
	private String soufunid;
	private int cityid;
	private String cityname;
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

	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
