package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 广告排期的一个月：年与月，及每天(d1..d31，非空为有排期)
 */
public class ADCalenderEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String years;
	public String months;
	public String d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12, d13, d14, d15, d16,
			d17, d18, d19, d20, d21, d22, d23, d24, d25, d26, d27, d28, d29, d30, d31;
}
