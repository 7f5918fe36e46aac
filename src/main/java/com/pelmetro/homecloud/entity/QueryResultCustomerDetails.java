package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表接口的返回：根节点下的各条记录
 */
public class QueryResultCustomerDetails<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<T> list;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}
}
