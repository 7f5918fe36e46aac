package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位排期(按月)的返回
 */
public class ADCalenderDetailsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean success;
	private List<ADCalenderEntity> obj;

	public boolean isSuccess() {
		return success;
	}

	public List<ADCalenderEntity> getObj() {
		return obj;
	}
}
