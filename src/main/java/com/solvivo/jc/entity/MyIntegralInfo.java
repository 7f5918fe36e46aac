/*
 * Points-list response whose paging values are kept as Strings and whose entries are
 * MyIntegralItem records. toString appends the list, so a standard JDK list prints each item
 * through MyIntegralItem's own toString.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 我的积分信息entity类
 * 
 * 
 */
public class MyIntegralInfo implements Serializable{

	private static final long serialVersionUID = 1L;
 
	public String isSuccess;
	public String errorMessage;
	
	
	public String PageIndex;
	public String PageCount;
	public List<MyIntegralItem> list;
	
	@Override
	public String toString() {
		return "MyIntegralInfo [isSuccess=" + isSuccess + ", errorMessage="
				+ errorMessage + ", PageIndex=" + PageIndex + ", PageCount="
				+ PageCount + ", list=" + list + "]";
	}
	
	
}
