/*
 * Paged points-detail response in which the page fields and Count are ints. Its entries are inner
 * IntegralDetail records, where percent is an int but esFreshFlowers and flowersStr stay Strings.
 * The class declares no serialVersionUID.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 积分兑换---我的积分详细。
 * 
 * 
 */
public class IntegralDetailResut implements Serializable{
	public int isSuccess;
	public String ErrorMessage;
	public int PageSize;
	public int Page;
	public int Count;
	public List<IntegralDetail> list;

	public class IntegralDetail implements Serializable {
		public String identity;
		public String reaName;
		public String lastModifyTime;
		public String esFreshFlowers;
		public String flowersStr;
		public int percent;
	}
}
