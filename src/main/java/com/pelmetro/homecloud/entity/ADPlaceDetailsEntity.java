package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 城市的广告位列表的返回
 */
public class ADPlaceDetailsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean success;
	private List<ADPlaceEntity> obj;

	public boolean isSuccess() {
		return success;
	}

	public List<ADPlaceEntity> getObj() {
		return obj;
	}
}
