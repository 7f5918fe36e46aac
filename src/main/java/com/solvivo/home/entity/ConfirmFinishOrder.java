/*
 * Holds three Strings (a flag, an error message and an order id), each printed by toString; no
 * serialVersionUID is declared.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 
 * 确认完工
 */
public class ConfirmFinishOrder implements Serializable {
	public String issuccess;// true
	public String errormsg;// "跟进阶段比对不正确"
	public String orderid;


	@Override
	public String toString() {
		return "ConfirmFinishOrder [issuccess=" + issuccess + ", errormsg="
				+ errormsg + ", orderid=" + orderid
				+ "]";
	}

}
