/*
 * Generic response wrapper made of many optional string fields, some of which differ only in case
 * or spelling, such as Issuccess and issuccess, or msg and mesage. These are separate fields. Only
 * count, allcount, list and bean have accessors; list is typed by T, while bean is an untyped
 * Object.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public String code;
	public String message;
	public String result;
	public String Issuccess;
	public String errormessage;
	public String allreusltnum;
	public String allpointnum;
	public String daypointnum;
	public String nodaypointnum;

	public String count;
	public String allcount;
	public String msg;
	public String mesage;
	public String issuccess;

	public String refreshunused;
	public String refreshused;

	public String errormsg;
	public String page;
	public String pagesize;
	public String TotalCount;

	/**
	 * Unlike the public fields, list is private, so it can only be reached through getList and
	 * setList.
	 */
	private List<T> list;
	private Object bean;

	/**
	 * Returns count, the value stored by setCount.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public String getAllcount() {
		return allcount;
	}

	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}
}
