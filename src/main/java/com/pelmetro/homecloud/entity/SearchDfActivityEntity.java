package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 抖房活动搜索的返回：resulteState 为 "SUCCESS" 时 result 为本页活动，total 为总数
 */
public class SearchDfActivityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resulteState;
	private int total;
	private List<ResultBean> result;

	public String getResulteState() {
		return resulteState;
	}

	public int getTotal() {
		return total;
	}

	public List<ResultBean> getResult() {
		return result;
	}

	/** 一个活动 */
	public static class ResultBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private NormalColumnData normalColumnData;
		private CustomColumnData customColumnData;

		public NormalColumnData getNormalColumnData() {
			return normalColumnData;
		}

		public CustomColumnData getCustomColumnData() {
			return customColumnData;
		}

		/** 活动的标题与摘要 */
		public static class NormalColumnData implements Serializable {
			private static final long serialVersionUID = 1L;
			private String title;
			private String summary;

			public String getTitle() {
				return title;
			}

			public String getSummary() {
				return summary;
			}
		}

		/** 活动的自定义字段(customColumn1 为活动编号) */
		public static class CustomColumnData implements Serializable {
			private static final long serialVersionUID = 1L;
			private String customColumn1;

			public String getCustomColumn1() {
				return customColumn1;
			}
		}
	}
}
