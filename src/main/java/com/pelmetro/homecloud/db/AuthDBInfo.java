package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * afinal 表 auth 的一行(按 soufunid 与 type 区分用户与身份)
 */
@Table(name = "auth")
public class AuthDBInfo {
	private int id;
	private String soufunid;
	private String name;
	private String status;
	private String level;
	private String description;
	private int windowID;
	private int menuLogo;
	private int isRedDone;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getWindowID() {
		return windowID;
	}

	public void setWindowID(int windowID) {
		this.windowID = windowID;
	}

	public int getMenuLogo() {
		return menuLogo;
	}

	public void setMenuLogo(int menuLogo) {
		this.menuLogo = menuLogo;
	}

	public int getIsRedDone() {
		return isRedDone;
	}

	public void setIsRedDone(int isRedDone) {
		this.isRedDone = isRedDone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
