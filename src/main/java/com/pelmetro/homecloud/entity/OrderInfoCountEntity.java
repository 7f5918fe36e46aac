package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 订单数统计的返回：code 为 "1" 时 data 是订单数
 */
public class OrderInfoCountEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
