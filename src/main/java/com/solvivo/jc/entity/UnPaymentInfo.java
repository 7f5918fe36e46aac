/*
 * The payment state of an order, as strings: order, total paid and unpaid amounts, the Dingjin
 * fields, the current payment amount and state, the charge type, posNum, Des and two IsEdit flags.
 * The fields are public and also have getters and setters, so callers may use either way and both
 * see the same value.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing a field changes it.
 */
public class UnPaymentInfo implements Serializable{
	public String  Issuccess;
	public String errormessage;
	public String  PayID;
	/**
	 * Amounts are strings, so "100" + "50" concatenates to "10050"; parse them, for example with
	 * Double.parseDouble, to get 150.
	 */
	public String  OrderAmount;
	public String  AllPayAmount;
	public String  UnPayAmount;
	public String  DingjinID;
	public String  DingjinMonty;
	public String  DingjinState;
	public String  IsUseDingjin;
	public String  PayAmount;
	public String  PayState;
	public String  Chargetype;
	public String posNum;
	public String Des;
	public String IsEditChargetype;
	public String IsEditPayAmount;

	public String getIssuccess() {
		return Issuccess;
	}

	/**
	 * The parameter starts lowercase and the field uppercase, so the plain assignment reaches the
	 * field without needing this.
	 */
	public void setIssuccess(String issuccess) {
		Issuccess = issuccess;
	}

	public String getErrormessage() {
		return errormessage;
	}

	public void setErrormessage(String errormessage) {
		// The parameter has the same name as the field, so this is required; without it the
		// parameter would be assigned to itself and the field left unchanged.
		this.errormessage = errormessage;
	}

	public String getPayID() {
		return PayID;
	}

	public void setPayID(String payID) {
		PayID = payID;
	}

	public String getOrderAmount() {
		return OrderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		OrderAmount = orderAmount;
	}

	public String getAllPayAmount() {
		return AllPayAmount;
	}

	public void setAllPayAmount(String allPayAmount) {
		AllPayAmount = allPayAmount;
	}

	public String getUnPayAmount() {
		return UnPayAmount;
	}

	public void setUnPayAmount(String unPayAmount) {
		UnPayAmount = unPayAmount;
	}

	public String getDingjinID() {
		return DingjinID;
	}

	public void setDingjinID(String dingjinID) {
		DingjinID = dingjinID;
	}

	public String getDingjinMonty() {
		return DingjinMonty;
	}

	public void setDingjinMonty(String dingjinMonty) {
		DingjinMonty = dingjinMonty;
	}

	public String getDingjinState() {
		return DingjinState;
	}

	public void setDingjinState(String dingjinState) {
		DingjinState = dingjinState;
	}

	public String getIsUseDingjin() {
		return IsUseDingjin;
	}

	public void setIsUseDingjin(String isUseDingjin) {
		IsUseDingjin = isUseDingjin;
	}

	public String getPayAmount() {
		return PayAmount;
	}

	public void setPayAmount(String payAmount) {
		PayAmount = payAmount;
	}

	public String getPayState() {
		return PayState;
	}

	public void setPayState(String payState) {
		PayState = payState;
	}

	public String getChargetype() {
		return Chargetype;
	}

	public void setChargetype(String chargetype) {
		Chargetype = chargetype;
	}

	public String getPosNum() {
		return posNum;
	}

	public void setPosNum(String posNum) {
		// Same name shadowing as in setErrormessage, hence the this prefix.
		this.posNum = posNum;
	}

	public String getDes() {
		return Des;
	}

	public void setDes(String des) {
		Des = des;
	}

	public String getIsEditChargetype() {
		return IsEditChargetype;
	}

	public void setIsEditChargetype(String isEditChargetype) {
		IsEditChargetype = isEditChargetype;
	}

	public String getIsEditPayAmount() {
		return IsEditPayAmount;
	}

	public void setIsEditPayAmount(String isEditPayAmount) {
		IsEditPayAmount = isEditPayAmount;
	}

}
