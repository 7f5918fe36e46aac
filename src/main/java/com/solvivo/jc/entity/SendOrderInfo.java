/*
 * A page of task orders: the success flag and paging values as strings, a count as an int that
 * defaults to 0, and a list of TaskOrderItem.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class SendOrderInfo  implements Serializable{
	public String issuccess;
	public String errormessage;
	public String pageindex;
	public String pagesize;
	public int count ;
	public List<TaskOrderItem> taskorderlist ;
	/**
	 * The list prints through TaskOrderItem.toString for each element, or as null when unset.
	 */
	@Override
	public String toString() {
		return "SendOrderInfo [issuccess=" + issuccess + ", errormessage="
				+ errormessage + ", pageindex=" + pageindex + ", pagesize="
				+ pagesize + ", count=" + count + ", taskorderlist="
				+ taskorderlist + "]";
	}

}
