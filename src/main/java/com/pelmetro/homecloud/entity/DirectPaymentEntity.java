package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 接口的处理结果：code 为 "1" 表示成功，message 为说明
 */
public class DirectPaymentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
