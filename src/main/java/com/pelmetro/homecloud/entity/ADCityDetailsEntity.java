package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告可投放城市的返回
 */
public class ADCityDetailsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean success;
	private List<ADCityEntity> obj;

	public boolean isSuccess() {
		return success;
	}

	public List<ADCityEntity> getObj() {
		return obj;
	}
}
