package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 订单详情（api/display/single）：code 为 "1" 表示成功，data 里有订单信息与订单扩展信息
 */
public class OrderDetailsEntity implements Serializable {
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
		private OrderInfoVOBean orderInfoVO;
		private OrderExtInfoVOBean orderExtInfoVO;

		public OrderInfoVOBean getOrderInfoVO() {
			return orderInfoVO;
		}

		public OrderExtInfoVOBean getOrderExtInfoVO() {
			return orderExtInfoVO;
		}

		/** 订单信息 */
		public static class OrderInfoVOBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String orderID;
			private String productID;
			private String productName;
			private String productType;
			private String productVersion;
			/** 10、20 待付款，30 已支付 */
			private String payStatus;
			/** 1 有效，2 已取消 */
			private String validState;
			private String realityAmount;
			private String addTime;
			private String payTime;
			private String cancelTime;
			private String closeTime;
			private String serviceDateStart;
			private String serviceDateEnd;

			public String getOrderID() {
				return orderID;
			}

			public String getProductID() {
				return productID;
			}

			public String getProductName() {
				return productName;
			}

			public String getProductType() {
				return productType;
			}

			public String getProductVersion() {
				return productVersion;
			}

			public String getPayStatus() {
				return payStatus;
			}

			public String getValidState() {
				return validState;
			}

			public String getRealityAmount() {
				return realityAmount;
			}

			public String getAddTime() {
				return addTime;
			}

			public String getPayTime() {
				return payTime;
			}

			public String getCancelTime() {
				return cancelTime;
			}

			public String getCloseTime() {
				return closeTime;
			}

			public String getServiceDateStart() {
				return serviceDateStart;
			}

			public String getServiceDateEnd() {
				return serviceDateEnd;
			}
		}

		/** 订单扩展信息：jdata 为产品套餐的 JSON */
		public static class OrderExtInfoVOBean implements Serializable {
			private static final long serialVersionUID = 1L;
			private String jdata;
			private String buyMounth;
			private String payInfoStrForUser;

			public String getJdata() {
				return jdata;
			}

			public String getBuyMounth() {
				return buyMounth;
			}

			public String getPayInfoStrForUser() {
				return payInfoStrForUser;
			}
		}
	}
}
