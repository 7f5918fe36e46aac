/*
 * Reply describing one payment request: charge type and state codes, deposit and order ids,
 * amounts and operator.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class OrderPayInfo implements Serializable {
	private static final long serialVersionUID = -2546671588857915441L;
	public String errormessage;
	public int issuccess;
	public String des;
	public int chargetype;//0预付款1过程款2尾款
	public int paystate;//支付状态0未处理;1同意;2不同意
	public int dingjinid;//定金id
	public String posnum;//pos单号
	public String orderid;
	/**
	 * money, iseditpayamount and realpayamount are boxed Double and stay null when unset, so
	 * unboxing them throws NullPointerException.
	 */
	public Double money;
	public Double iseditpayamount;
	public int iseditchargetype;
	public Double realpayamount;//实际付款
	public int opersoufunid;//操作人员id
}
