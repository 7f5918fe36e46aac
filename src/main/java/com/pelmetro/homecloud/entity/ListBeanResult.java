/*
 * Generic response carrying status text, project fields and contract dates. It also holds two
 * private parts that are reached only through accessors: a ListBean with paging figures, and a map
 * from a string key to a list of T items.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/***************
 * 返回项目经理部分参数和 最终生成的map
 **************/
public class ListBeanResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String result;
	public String success;
	public String msg;
	public String code;
	public String message;
	public String ProjectID;
	public String ProjectName;
	public String ProductImg;
	public String CloudName;
	public String wap;
	public String LastDays;
	public String exLable1Text;
	/**
	 * Each key maps to a whole list, so adding an item under a key means fetching that list, or
	 * creating it when the key is absent.
	 */
	private HashMap<String, ArrayList<T>> map;
	public String DtEnd;
	public String DtBegin;
	public String RenewContract;

	private ListBean bean;


	/**
	 * result is also public, so reading it directly and calling this reach the same field.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public ListBean getBean() {
		return bean;
	}

	public void setBean(ListBean bean) {
		this.bean = bean;
	}

	/**
	 * Returns the stored map reference itself, so changes made through it show up in this object.
	 */
	public HashMap<String, ArrayList<T>> getMap() {
		return map;
	}

	public void setMap(HashMap<String, ArrayList<T>> map) {
		this.map = map;
	}

}
