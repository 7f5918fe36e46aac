/*
 * Serializable statistics record of listing counts and click figures. Every count is text, so
 * arithmetic such as adding rentcurrent and salecurrent needs parsing first. Fields without a
 * comment have no behaviour attached here.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 *房源日志信息
 *
 *
 */
public class HouseLog implements Serializable {

	/**
	 * Fixed serialVersionUID. Editing it breaks reading older serialized instances.
	 */
	private static final long serialVersionUID = 4577985228537800992L;
	public String result;//success/failer
	public String housecount;
	public String rentcurrent;//当前出租房源数
	public String salecurrent;//当前出售房源数
	public String saleadd;//当前房源数据增量
	public String rentadd;//出租房源数据增量
	public String yesterdayrenthits;//昨日出租房源点击量
	public String yesterdaysalehits;//昨日出售房源点击量
	public String yesterdayrentcurrent;//昨日出租房源量
	public String yesterdaysalecurrent;//昨日出售房源量
	public String hqhouse;
	public String overduehousenumsale;
	public String overduehousenumlease;
	public String message;
	
}
