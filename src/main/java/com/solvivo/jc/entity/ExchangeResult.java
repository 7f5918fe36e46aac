package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * @Title: ExchangeResult.java
 * @Package com.solvivo.jc.entity
 * @Description: 积分兑换返回
 */
public class ExchangeResult implements Serializable
{
	/**
	 * ExChangePoint is an int while IsSuccess is a String. Check each field's type before
	 * comparing.
	 */
	public String ErrorMessage;
	public int    ExChangePoint;
	public String IsSuccess;
}
