package com.pelmetro.homecloud.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 置业顾问的客户列表的返回：Result 为 "1" 时 CustomerList 为本页客户，TotalCount 为总数
 */
public class ZYGW_CustomerListResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Result;
	public String TotalCount;
	public List<ZYGW_CustomerListInfo> CustomerList;

	public String getResult() {
		return Result;
	}

	public String getTotalCount() {
		return TotalCount;
	}

	public List<ZYGW_CustomerListInfo> getCustomerList() {
		return CustomerList;
	}
}
