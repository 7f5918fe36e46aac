/*
 * Serializable holder of String fields, an int count and a list of TaskOrderItem.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

public class SendOrderInfo implements Serializable
{
	public String issuccess;
	public String errormessage;
	public String pageindex;
	public String pagesize;
	public int count;
	public List<TaskOrderItem> taskorderlist;
	
	
	/**
	 * Prints taskorderlist through List.toString, which calls toString on each element; a null
	 * list prints as "null".
	 */
	@Override
	public String toString() {
		return "SendOrderInfo [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", pageindex=" + pageindex + ", pagesize="
				+ pagesize + ", count=" + count + ", taskorderlist="
				+ taskorderlist + "]";
	}
	
	
	

}
