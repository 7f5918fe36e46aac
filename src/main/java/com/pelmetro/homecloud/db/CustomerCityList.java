package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal 表 customercitylist 的一行(按 soufunid 与 type 区分用户与身份)；其余各列即 J 的 CustomerCityList
 */
@Table(name = "customercitylist")
public class CustomerCityList extends com.solvivo.jc.db.CustomerCityList {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
