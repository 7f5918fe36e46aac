/*
 * Holds one ranked item as strings: estate name and info, creation and modification times, room
 * name, price, decoration type, stage with its start and end times, a picture URL, yuyuenum and
 * firstyuyuename.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class RankGDInfo implements Serializable{
	
	public String id;
	public String  realestatename;
	public String  estateinfo;
	public String  createtime;
	public String  usermodifiedtime;
	public String  caseroomname;
	public String  price;
	public String  stage;
	public String stagename;
	public String  stagestarttime;
	public String  stageendtime;
	public String decorationtype;
	public String picurl;
	public String yuyuenum;
	public String firstyuyuename;
	@Override
	public String toString() {
		// The fields are printed in a different order from their declaration, with decorationtype
		// placed before stage.
		return "RankGDInfo [id=" + id + ", realestatename=" + realestatename
				+ ", estateinfo=" + estateinfo + ", createtime=" + createtime
				+ ", usermodifiedtime=" + usermodifiedtime + ", caseroomname="
				+ caseroomname + ", price=" + price + ", decorationtype="
				+ decorationtype + ", stage=" + stage + ", stagename="
				+ stagename + ", stagestarttime=" + stagestarttime
				+ ", stageendtime=" + stageendtime + ", picurl=" + picurl
				+ ", yuyuenum=" + yuyuenum + ", firstyuyuename="
				+ firstyuyuename + "]";
	}
	
	
}
