package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告可投放城市的返回：status 为 "1" 时 obj 为城市
 */
public class AdSelectCityEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;
	private List<CityBean> obj;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public List<CityBean> getObj() {
		return obj;
	}

	/** 一个可投放城市 */
	public static class CityBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String cityId;
		private String cityName;

		public String getCityId() {
			return cityId;
		}

		public String getCityName() {
			return cityName;
		}
	}
}
