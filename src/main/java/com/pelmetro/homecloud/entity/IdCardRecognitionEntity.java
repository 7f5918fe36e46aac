package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 身份证识别的返回：code 与识别出的姓名、身份证号
 */
public class IdCardRecognitionEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private DataBean data;

	public String getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	/** 识别结果：stateId 为 1 时识别成功 */
	public static class DataBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private int stateId;
		private String realname;
		private String idcard;

		public int getStateId() {
			return stateId;
		}

		public String getRealname() {
			return realname;
		}

		public String getIdcard() {
			return idcard;
		}
	}
}
