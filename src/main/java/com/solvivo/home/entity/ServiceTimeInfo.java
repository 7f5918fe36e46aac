package com.solvivo.home.entity;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The time of the last reminder fetch, stored through afinal (one row in table ServiceTimeInfo).
 */
@Table(name = "ServiceTimeInfo")
public class ServiceTimeInfo {
	@Id(column = "id")
	private int id;
	private String date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
