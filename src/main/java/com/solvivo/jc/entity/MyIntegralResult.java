/*
 * Points-summary response that pairs an int myPercent with the String values myOrderPercent and
 * myOrder.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 我的积分
 * 
 * 
 */
public class MyIntegralResult implements Serializable{

	public int isSuccess;// 成功标识
	public String errorMessage;// 错误信息
	public int myPercent;// 我的反馈积分
	public String myOrderPercent;
	public String myOrder;

}
