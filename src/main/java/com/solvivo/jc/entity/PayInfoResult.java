/*
 * Payment details reply: payAmount is a primitive double, so an unset amount reads 0.0, while
 * every other value, states and flags included, is a string.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

public class PayInfoResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public double payAmount;
	public String payState;
	public String chargeType;
	public String payId;
	public String des;
	public String posNum;
	public String errorMessage;
	public String isSuccess;
	public String isEditPayAmount;
	public String isEditChargeType;
}
