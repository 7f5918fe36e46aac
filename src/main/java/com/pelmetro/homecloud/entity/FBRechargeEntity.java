package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 房币充值下单的返回：code 为 "1" 且 data.issuccess 为 "T" 时 data.results.item.trade_param 为调起支付的参数
 */
public class FBRechargeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String message;
	private DataBean data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String issuccess;
		private ResultsBean results;

		public String getIssuccess() {
			return issuccess;
		}

		public ResultsBean getResults() {
			return results;
		}
	}

	public static class ResultsBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private ItemBean item;

		public ItemBean getItem() {
			return item;
		}
	}

	public static class ItemBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String trade_param;

		public String getTrade_param() {
			return trade_param;
		}
	}
}
