/*
 * Holds one recorded exception report as a plain bean that the afinal SQLite mapper reads and
 * writes through its annotations and getter/setter pairs. It is Serializable, so a whole record
 * can be passed as one object. No field is checked, so any string may be null.
 */
package com.solvivo.jc.exception;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Maps the class to the table named Exceptionphone; changing this value points reads and writes at
 * a different table.
 */
@Table(name = "Exceptionphone")
public class ExceptionEntity implements Serializable{

	/**
	 * Marks id as the key column named id for the afinal mapper; as an int it reads 0 until set.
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
	 * Kept as a String, not a time type, so no format is enforced here.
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

	@Override
	public String toString() {
		// Prints every field, including the full exception message, so the output can be long.
		return "ExceptionEntity [id=" + id + ", soufunid=" + soufunid + ", soufunname=" + soufunname + ", appversion=" + appversion + ", phonemodel=" + phonemodel + ", cityname=" + cityname + ", exceptionmsg=" + exceptionmsg + ", creattime=" + creattime + "]";
	}

}
