/*
 * One appointment on a site: the firstyuyue fields, the stage with its start and end, the estate,
 * price, decoration type, yuyuenum, modification time and estate info, each held as a string.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class SiteAppointment implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String result;
	public String firstyuyuename;
	public String firstyuyuephone;
	public String createtime;	//预约时间
	public String caseroomname;//样板名称
	public String stage;
	public String stagestarttime;
	public String stageendtime;
	public String realestatename;//楼盘
	public String price;
	public String decorationtype;
	public String yuyuenum;
	public String firstyuyueid;
	public String usermodifiedtime;
	public String estateinfo;
	
	
}
