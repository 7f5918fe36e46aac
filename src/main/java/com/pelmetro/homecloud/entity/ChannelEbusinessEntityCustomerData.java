package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 渠道电商客户：姓名、电话、日期
 */
public class ChannelEbusinessEntityCustomerData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String phone;
	public String day;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

}
