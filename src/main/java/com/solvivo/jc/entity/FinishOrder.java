package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * @Title: FinishOrder.java
 * @Package com.solvivo.jc.entity
 * @Description: 完成窗
 */
public class FinishOrder implements Serializable {
	/**
	 * {
	"errormessage" : "",
	"issuccess" : 1
}
	 */

	public String errormessage;
	public int issuccess;
}
