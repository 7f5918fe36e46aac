/*
 * Describes one exception report for afinal's SQLite layer: the user's soufunid and soufunname,
 * app version, phone model, city, message and creation time. These are held in private fields
 * behind plain getters and setters.
 */
package com.solvivo.home.exception;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The Table annotation maps this class to the SQLite table Exceptionphone, so renaming it points
 * the mapping at a different table.
 */
@Table(name = "Exceptionphone")
public class ExceptionEntity implements Serializable {

	/**
	 * Id marks this int as the primary key, stored in column id.
	 */
	@Id(column = "id")
	private int id;
	private String soufunid;
	private String soufunname;
	private String appversion;
	private String phonemodel;
	private String cityname;
	private String exceptionmsg;
	/**
	 * Creation time is a plain string, so its format is whatever the caller sets.
	 */
	private String creattime;
	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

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

	public String getSoufunname() {
		return soufunname;
	}

	public void setSoufunname(String soufunname) {
		this.soufunname = soufunname;
	}

	public String getAppversion() {
		return appversion;
	}

	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}

	public String getPhonemodel() {
		return phonemodel;
	}

	public void setPhonemodel(String phonemodel) {
		this.phonemodel = phonemodel;
	}

	public String getExceptionmsg() {
		return exceptionmsg;
	}

	public void setExceptionmsg(String exceptionmsg) {
		this.exceptionmsg = exceptionmsg;
	}

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	/**
	 * Prints all eight fields in declaration order.
	 */
	@Override
	public String toString() {
		return "ExceptionEntity [id=" + id + ", soufunid=" + soufunid
				+ ", soufunname=" + soufunname + ", appversion=" + appversion
				+ ", phonemodel=" + phonemodel + ", cityname=" + cityname
				+ ", exceptionmsg=" + exceptionmsg + ", creattime=" + creattime
				+ "]";
	}

}
