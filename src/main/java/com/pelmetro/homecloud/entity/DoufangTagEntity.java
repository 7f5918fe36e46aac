package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 抖房标签列表的返回
 */
public class DoufangTagEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private List<DataBean> data;

	public String getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	/** 一个标签：编号与名称 */
	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String tagid;
		private String tagnm;

		public String getTagid() {
			return tagid;
		}

		public String getTagnm() {
			return tagnm;
		}
	}
}
