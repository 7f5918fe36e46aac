/*
 * Holds one selectable prepaid account row: cash and red-packet totals with their frozen parts,
 * customer id, alias, amount due and a selection flag. Money values are doubles, fields are
 * private, and the accessors store values unchanged.
 */
package com.pelmetro.homecloud.entity;

public class PrePayListEntity {

	/**
	 * Totals and frozen amounts are kept as separate values; no available balance is worked out
	 * here.
	 */
	private double fangcoinsTotal; //现金总额
	private double fangcoinsFrozen; //冻结现金
	private double redTotal; //红包总额
	private double redFrozen; //冻结红包
	private String customerId;
	private String alias;
	private double dueAmount;
	private boolean isSelected;
	
	public void setFangcoinsTotal(double fangcoinsTotal) {
		this.fangcoinsTotal = fangcoinsTotal;
	}
	public double getFangcoinsTotal() {
		return fangcoinsTotal;
	}
	public void setFangcoinsFrozen(double fangcoinsFrozen) {
		this.fangcoinsFrozen = fangcoinsFrozen;
	}
	public double getFangcoinsFrozen() {
		return fangcoinsFrozen;
	}
	public void setRedTotal(double redTotal) {
		this.redTotal = redTotal;
	}
	public double getRedTotal() {
		return redTotal;
	}
	public void setRedFrozen(double redFrozen) {
		this.redFrozen = redFrozen;
	}
	public double getRedFrozen() {
		return redFrozen;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getAlias() {
		return alias;
	}
	public void setDueAmount(double dueAmount) {
		this.dueAmount = dueAmount;
	}
	public double getDueAmount() {
		return dueAmount;
	}
	/**
	 * The boolean accessors follow the isX/setX form, so the bean property is named selected while
	 * the field is named isSelected.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
}
