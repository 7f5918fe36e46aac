/*
 * Entity for the outCallPhoneNumber table, mapped through the afinal annotations, with id as the
 * @Id key. It records a dialled number against a soufunid, and the constructor stamps modifyTime
 * with the current time, so a new record carries its creation time until setModifyTime replaces
 * it.
 */
package com.solvivo.jc.db;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 记录外呼的号码
 *
 */
@Table(name = "outCallPhoneNumber")
public class OutCallPhoneNumber {
	@Id
	private int id;
	//用户的soufunid
	private String soufunid;
	//外呼电话的号码
	private String phoneNumber;
	//修改时间
	private Date modifyTime;
	
	public OutCallPhoneNumber() {
		modifyTime = new Date();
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

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
}
