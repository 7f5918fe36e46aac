/*
 * Serializable sign-in bean of eleven public string fields, from starttime and endtime through
 * issuccess, errormessage, orderid and signid to genjinstate and begindate.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 签到，签到后记日志 bean
 * 
 *
 */
public class SignInfo implements Serializable {

	public String starttime;
	public String endtime;
	public String issuccess;
	public String errormessage;
	public String orderid;
	public String signid;
	public String ownername;
	public String loupanname;
	public String beginaddress;
	public String genjinstate;
	public String begindate;

	@Override
	public String toString() {
		// The text covers only four fields: issuccess, errormessage, orderid and signid.
		return issuccess + "错误信息" + errormessage + "订单的id" + orderid + "签到的id" + signid;
	}

}
