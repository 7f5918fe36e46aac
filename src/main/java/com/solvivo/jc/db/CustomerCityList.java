package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 用户可切换的客户城市(表 customercitylist, 按 soufunid 区分用户)
 */
@Table(name = "customercitylist")
public class CustomerCityList {
	private int id;
	private String soufunid;
	private int cityid;
	private String cityname;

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
}
