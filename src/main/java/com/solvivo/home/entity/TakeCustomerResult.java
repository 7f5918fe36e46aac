/*
 * Serializable reply whose eight public string fields carry issuccess, errormessage, total,
 * yesterdaytotal, alltotal, dingjinnum, count and servertime.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 在线抢单模块需要用到的result
 * 
 *
 */
public class TakeCustomerResult implements Serializable {

	private static final long serialVersionUID = 1;

	public String issuccess;
	public String errormessage;
	public String total;
	public String yesterdaytotal;
	public String alltotal;
	public String dingjinnum;
	public String count;
	public String servertime;

}
