package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal 表 auth 的一行(按 soufunid 与 type 区分用户与身份)；其余各列即 J 的 AuthDBInfo
 */
@Table(name = "auth")
public class AuthDBInfo extends com.solvivo.jc.db.AuthDBInfo {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
