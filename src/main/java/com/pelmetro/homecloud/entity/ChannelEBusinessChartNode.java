/*
 * One chart point: a day label and its value, both strings.
 */
package com.pelmetro.homecloud.entity;

public class ChannelEBusinessChartNode {
	public String day;
	public String value;
}
