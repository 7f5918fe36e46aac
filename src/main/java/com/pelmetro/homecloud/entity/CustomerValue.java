package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 统计图的一项：名称与数值
 */
public class CustomerValue implements Serializable {
	private static final long serialVersionUID = 1L;

	public String text;
	public String value;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
