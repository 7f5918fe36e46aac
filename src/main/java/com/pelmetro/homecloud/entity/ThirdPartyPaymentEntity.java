package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 第三方支付下单的返回：code 为 "1" 时 data.results.item.trade_param 为调起支付的参数
 */
public class ThirdPartyPaymentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String message;
	public Data data;

	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		public Results results;
	}

	public static class Results implements Serializable {
		private static final long serialVersionUID = 1L;
		public Item item;
	}

	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;
		public String trade_param;
	}
}
