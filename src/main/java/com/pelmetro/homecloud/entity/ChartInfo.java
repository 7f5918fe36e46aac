/*
 * Pairs a chart item name with its value, both strings.
 */
package com.pelmetro.homecloud.entity;

public class ChartInfo {
	public String ChartItemName;//表项名称
	public String ChartItemValue;//表项值
}
