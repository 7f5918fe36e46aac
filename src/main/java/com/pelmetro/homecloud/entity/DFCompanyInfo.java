package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 账号下的公司门店列表的返回：result 为 "1" 时 data 有列表与总数
 */
public class DFCompanyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private DataBean data;

	public String getResult() {
		return result;
	}

	public DataBean getData() {
		return data;
	}

	/** 公司列表与总数 */
	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private int totalcount;
		private List<CompanyItem> list;

		public int getTotalcount() {
			return totalcount;
		}

		public List<CompanyItem> getList() {
			return list;
		}

		/** 一个公司门店：公司与城市 */
		public static class CompanyItem implements Serializable {
			private static final long serialVersionUID = 1L;
			private String companyid;
			private String companyname;
			private String cityid;
			private String cityname;

			public String getCompanyid() {
				return companyid;
			}

			public String getCompanyname() {
				return companyname;
			}

			public String getCityid() {
				return cityid;
			}

			public String getCityname() {
				return cityname;
			}
		}
	}
}
