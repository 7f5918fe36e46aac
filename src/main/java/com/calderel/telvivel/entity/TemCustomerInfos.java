package com.calderel.telvivel.entity;

import java.io.Serializable;

public class TemCustomerInfos implements Serializable {

	private static final long serialVersionUID = 1L;
	public String ret_code;
	public java.util.List<dataBeam> data;

	/** 一个最近联系的客户 */
	public static class dataBeam implements Serializable {
		private static final long serialVersionUID = 1L;
		public String imusername;
		public String nickname;
		public long timestamp;
	}
}
