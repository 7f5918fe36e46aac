/*
 * Status reply for the client list, with a success flag, error text, update and server times, and
 * several flags marking sections with pending items; every field is a string.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class NewClient implements Serializable{
	/* 是否成功 0或1*/
	public String issuccess;
	/* 失败原因 */
	public String errormessage;
	/* 更新时间 */
	public String updatetime;
	/* 抢客户状态 */
	public String waitqiangcount;
	/* 是否有功绩分申诉结果 */
	public String isgjpass;
	/* 是否有待处理的已签约 */
	public String issignred;
	/* 服务器时间 */
	public String servertime;
	/* 是否有公告未读的，0表示没有，1表示有 */
	public String isnoticered;
	
	
	
	@Override
	public String toString() {
		// Prints all eight fields, so one call logs the whole reply.
		return "NewClient [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", updatetime=" + updatetime
				+ ", waitqiangcount=" + waitqiangcount + ", isgjpass="
				+ isgjpass + ", issignred=" + issignred + ", servertime="
				+ servertime + ", isnoticered=" + isnoticered + "]";
	}

	
}
