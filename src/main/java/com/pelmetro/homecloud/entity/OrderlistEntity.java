package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单分页列表（api/display/pagedList）：code 为 "1" 表示成功，total 为订单总数，data 为本页订单
 */
public class OrderlistEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String total;
	private List<NewOrderDetailsItemEntity> data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getTotal() {
		return total;
	}

	public List<NewOrderDetailsItemEntity> getData() {
		return data;
	}
}
