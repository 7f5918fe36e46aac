package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 通讯录按拼音排序的一项
 */
public class SortModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String oldName;
	public String phoneNum;
	public String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldName() {
		return oldName;
	}

	public void setOldName(String oldName) {
		this.oldName = oldName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
