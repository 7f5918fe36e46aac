package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 广告可投放的城市
 */
public class ADCityEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cityId;
	public String cityName;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
