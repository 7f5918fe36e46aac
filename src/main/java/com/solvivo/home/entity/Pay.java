package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * One payment stage of an order (XML element "pay"): stage, rate and amount, service fee, pay
 * state and time, and the receiving bank account.
 */
public class Pay implements Serializable {
	private static final long serialVersionUID = 1L;
	public String bankcardno;
	public String bankcity;
	public String bankname;
	public String bankprovince;
	public String bankusername;
	public String curstage;
	public String paymoney;
	public String payrate;
	public String paystate;
	public String paystatename;
	public String paytime;
	public String paytypename;
	public String servicefee;
	public String stageid;
	public String stagename;
}
