package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告订单列表的返回：code 为 "1" 时 data 是订单，total 是总数
 */
public class ADNewOrderListEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private String errorCode;
	private int total;
	private List<OrderListBean> data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public int getTotal() {
		return total;
	}

	public List<OrderListBean> getData() {
		return data;
	}

	/** 一个广告订单：订单号与服务期 */
	public static class OrderListBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String orderID;
		private String serviceDateStart;
		private String serviceDateEnd;

		public String getOrderID() {
			return orderID;
		}

		public String getServiceDateStart() {
			return serviceDateStart;
		}

		public String getServiceDateEnd() {
			return serviceDateEnd;
		}
	}
}
