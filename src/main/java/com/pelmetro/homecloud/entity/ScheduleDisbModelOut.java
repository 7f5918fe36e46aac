/*
 * Plain holder of five public String fields; it is not Serializable, and all fields stay null
 * until set.
 */
package com.pelmetro.homecloud.entity;

public class ScheduleDisbModelOut {
	public String AddTime;
	public String PayId;
	public String PayMoney;
	public String PayTypeStr ;
	public String PayStatus;

}
