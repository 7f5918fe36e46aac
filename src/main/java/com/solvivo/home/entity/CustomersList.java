/*
 * Holds one customer order row as a plain serializable record. Each of its twenty-one public
 * String fields has a getter and a setter that only read or assign that field, with no checks,
 * conversion or defaults.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class CustomersList implements Serializable {

	/**
	 * The fixed serialVersionUID lets serialized instances read back after the class changes.
	 * Changing this number makes old streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -7895070669722198740L;
	/**
	 * Fields are public, so code can set them directly and skip the setters. Either way reaches
	 * the same value.
	 */
	public String orderid;
	public String yzsoufunid;
	public String yzsoufunname;
	public String yzownername;
	public String yzphone;
	public String userrankid;
	public String userrankname;
	public String orderstateid;
	public String orderstatename;
	/**
	 * Flag-like fields such as orderstateisred, ishasdingjin, isqianyue and isingroup are Strings,
	 * not booleans. Callers must compare text values.
	 */
	public String orderstateisred;
	public String ishasdingjin;
	public String createtime;
	public String estatename;
	public String buildingno;
	public String unitno;
	public String roomno;
	/**
	 * area is kept as text like every other field. Parse it before doing any arithmetic with it.
	 */
	public String area;
	public String isqianyue;
	public String groupid;
	public String isingroup;
	public String groupname;
	
	/**
	 * Every accessor below just returns or stores its field. Unset fields stay null.
	 */
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getYzsoufunid() {
		return yzsoufunid;
	}
	public void setYzsoufunid(String yzsoufunid) {
		this.yzsoufunid = yzsoufunid;
	}
	public String getYzsoufunname() {
		return yzsoufunname;
	}
	public void setYzsoufunname(String yzsoufunname) {
		this.yzsoufunname = yzsoufunname;
	}
	public String getYzownername() {
		return yzownername;
	}
	public void setYzownername(String yzownername) {
		this.yzownername = yzownername;
	}
	public String getYzphone() {
		return yzphone;
	}
	public void setYzphone(String yzphone) {
		this.yzphone = yzphone;
	}
	public String getUserrankid() {
		return userrankid;
	}
	public void setUserrankid(String userrankid) {
		this.userrankid = userrankid;
	}
	public String getUserrankname() {
		return userrankname;
	}
	public void setUserrankname(String userrankname) {
		this.userrankname = userrankname;
	}
	public String getOrderstateid() {
		return orderstateid;
	}
	public void setOrderstateid(String orderstateid) {
		this.orderstateid = orderstateid;
	}
	public String getOrderstatename() {
		return orderstatename;
	}
	public void setOrderstatename(String orderstatename) {
		this.orderstatename = orderstatename;
	}
	public String getOrderstateisred() {
		return orderstateisred;
	}
	public void setOrderstateisred(String orderstateisred) {
		this.orderstateisred = orderstateisred;
	}
	public String getIshasdingjin() {
		return ishasdingjin;
	}
	public void setIshasdingjin(String ishasdingjin) {
		this.ishasdingjin = ishasdingjin;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getEstatename() {
		return estatename;
	}
	public void setEstatename(String estatename) {
		this.estatename = estatename;
	}
	public String getBuildingno() {
		return buildingno;
	}
	public void setBuildingno(String buildingno) {
		this.buildingno = buildingno;
	}
	public String getUnitno() {
		return unitno;
	}
	public void setUnitno(String unitno) {
		this.unitno = unitno;
	}
	public String getRoomno() {
		return roomno;
	}
	public void setRoomno(String roomno) {
		this.roomno = roomno;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getIsqianyue() {
		return isqianyue;
	}
	public void setIsqianyue(String isqianyue) {
		this.isqianyue = isqianyue;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getIsingroup() {
		return isingroup;
	}
	public void setIsingroup(String isingroup) {
		this.isingroup = isingroup;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	
	
	
}
