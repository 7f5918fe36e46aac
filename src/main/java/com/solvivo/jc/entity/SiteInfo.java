/*
 * Describes a site as strings: name, price, area, decoration type, estate and case text, the
 * current stage, and paired start and finish times for four work phases. Times are text and must
 * be parsed before they can be compared.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SiteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String caseroomname;
	public String price;
	public String area;//建筑面积
	public String decorationtype;//装修类型
	public String realestate;
	public String estatedesc;//楼盘简介
	public String description;//案例简介
	public String stage;
	public String pairtstarttime;//泥瓦开始时间
	public String pairtfinishtime;//泥瓦结束时间
	public String woodstarttime;//木工开始时间
	public String woodfinishtime;//木工结束时间
	public String waterstarttime;//水电开始时间
	public String waterfinishtime;//水电结束时间
	public String installstarttime;//安装开始时间
	public String installfinishtime;//安装结束时间
	
}
