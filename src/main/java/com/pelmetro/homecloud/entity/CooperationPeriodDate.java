/*
 * Serializable holder for a single day value, kept as a string.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 合作期限可选日期
 *
 */
public class CooperationPeriodDate implements Serializable{
	private static final long serialVersionUID = 1l;
	public String day;
}
