/*
 * Paged exchange response whose list holds IntegralExchangeOrder entries. Next to the list are two
 * int counters and the usual success and error fields.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 兑换结果
 * 
 * 
 * 
 */

public class IntegralExchangeResult implements Serializable {

	public int IsSuccess;// 成功标识
	public String ErrorMessage;// 错误信息
	public int PageSize;
	public int Page;
	public int Count;
	public int Mypercent;// 我的反馈积分
	public int MyClientLeft;// 我的客源数
	public List<IntegralExchangeOrder> list;
}
