package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的动态列表的返回：code 为 "100" 时 data 为动态
 */
public class DynamicStateRootEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String msg;
	private List<DynamicStateEntity> data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<DynamicStateEntity> getData() {
		return data;
	}

	/** 一条动态：标题、发布时间、审核状态(isReviewed 为 "1" 时已通过)与说明、链接 */
	public static class DynamicStateEntity implements Serializable {
		private static final long serialVersionUID = 1L;
		private String title;
		private String timeCreated;
		private String isReviewed;
		private String reviewedRemark;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getTimeCreated() {
			return timeCreated;
		}

		public String getIsReviewed() {
			return isReviewed;
		}

		public String getReviewedRemark() {
			return reviewedRemark;
		}

		public String getUrl() {
			return url;
		}
	}
}
