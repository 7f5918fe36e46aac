package com.pelmetro.homecloud.entity.zxb;

import java.io.Serializable;

/**
 * 访客正在浏览的对象的返回：result 为 "1" 时 data 为对象(编号、名称、图片与浏览地址)
 */
public class VisitorDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String result;
	private String message;
	private DataBean data;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public DataBean getData() {
		return data;
	}

	/** 浏览的对象 */
	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String objectid;
		private String objectname;
		private String logourl;
		private String visiturl;

		public String getObjectid() {
			return objectid;
		}

		public String getObjectname() {
			return objectname;
		}

		public String getLogourl() {
			return logourl;
		}

		public String getVisiturl() {
			return visiturl;
		}
	}
}
