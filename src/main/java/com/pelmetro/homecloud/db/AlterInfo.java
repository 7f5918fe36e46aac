package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal 表 alterinfo 的一行(按 soufunid 与 type 区分用户与身份)
 */
@Table(name = "alterinfo")
public class AlterInfo {
	private int id;
	private String orderid;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

}
