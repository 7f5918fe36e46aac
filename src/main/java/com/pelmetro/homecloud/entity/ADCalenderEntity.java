package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 广告排期的一个月：年与月
 */
public class ADCalenderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String years;
	public String months;
}
