/*
 * Generic response wrapper with status, message and paging fields as strings. It also carries a
 * typed list of T and an untyped bean. Serialization succeeds only if the list contents and the
 * bean are themselves serializable.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;
import java.util.List;

public class QueryResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	public String allpointnum;
	public String nodaypointnum;
	public String daypointnum;
	/**
	 * Issuccess and issuccess are distinct fields that differ only by case. errormsg,
	 * errormessage, message, msg and mesage are likewise separate fields.
	 */
	public String Issuccess;
	public String TotalCount;
	public String code;
	public String errormsg;
	public String allreusltnum;
	//刷新次数
	public String refreshused;
	public String refreshunused;
	/**
	 * 接口调用情况，这个一般情况下是true或者false
	 */
	public String issuccess;
	/**
	 * 接口调用结果显示，在接口调用有问题的时候的具体错误信息
	 */
	public String errormessage;
	public String message;
	/**
	 * 写入与修改的返回标记
	 */
	public String result;
	public String page;
	public String count;
	/**
	 * 所写的实体类型
	 */
	private Object bean;
	/**
	 * 列表
	 */
	private List<T> list;
	/**
	 * 总数量
	 */
	public String allcount;
	/**
	 * 每页显示的数量
	 */
	public String pagesize;
	public String msg;
	public String mesage;

	/**
	 * Returns the raw Object, which the caller must cast to the type it expects.
	 */
	public Object getBean() {
		return bean;
	}

	public void setBean(Object bean) {
		this.bean = bean;
	}

	/**
	 * Returns count, the value stored by setCount.
	 */
	public String getCount() {
		return count;
	}

	/**
	 * Writes count, which getCount returns.
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getAllcount() {
		return allcount;
	}

	public void setAllcount(String allcount) {
		this.allcount = allcount;
	}

}
