/*
 * Plain holder that afinal's @Table maps to table statisticsdata, pairing most counts with a URL
 * string. Values go in and out through getters and setters with no checks or derived fields.
 */
package com.pelmetro.homecloud.db;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name="statisticsdata")
public class StatisticsDataInfo {
	private int id;
	/**
	 * soufunid is a long here, unlike the String soufunid in Acceptance and RoleSubAuthDBInfo, so
	 * values copied between these classes need converting.
	 */
	private long soufunid;
	/**
	 * type and datatitlecode are plain ints, and nothing in this class limits their values.
	 */
	private int type;
	private int datatitlecode;
	/**
	 * From here on, each int count is followed by its URL field, such as customersnum with
	 * customerurl and meetnum with meeturl. diarynum has no URL partner.
	 */
	private int customersnum;
	private String customerurl;
	private int meetnum;
	private String meeturl;
	private int amounthoustnum;
	private String amounturl;
	private int paymentnum;
	private String paymenturl;
	private int signnum;
	private String signurl;
	private int noshiftnum;
	private String noshifturl;
	private int diarynum;
	/**
	 * The only double field, so it can hold fractional amounts. It pairs with controlurl.
	 */
	private double controlpaymentnum;
	private String controlurl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSoufunid() {
		return soufunid;
	}

	/**
	 * Setters store the value as given, so zero or negative counts are kept unchanged.
	 */
	public void setSoufunid(long soufunid) {
		this.soufunid = soufunid;
	}

	public int getDatatitlecode() {
		return datatitlecode;
	}

	public void setDatatitlecode(int datatitlecode) {
		this.datatitlecode = datatitlecode;
	}

	public int getCustomersnum() {
		return customersnum;
	}

	public void setCustomersnum(int customersnum) {
		this.customersnum = customersnum;
	}

	public String getCustomerurl() {
		return customerurl;
	}

	public void setCustomerurl(String customerurl) {
		this.customerurl = customerurl;
	}

	public int getMeetnum() {
		return meetnum;
	}

	public void setMeetnum(int meetnum) {
		this.meetnum = meetnum;
	}

	public String getMeeturl() {
		return meeturl;
	}

	public void setMeeturl(String meeturl) {
		this.meeturl = meeturl;
	}

	public int getAmounthoustnum() {
		return amounthoustnum;
	}

	public void setAmounthoustnum(int amounthoustnum) {
		this.amounthoustnum = amounthoustnum;
	}

	public String getAmounturl() {
		return amounturl;
	}

	public void setAmounturl(String amounturl) {
		this.amounturl = amounturl;
	}

	public int getPaymentnum() {
		return paymentnum;
	}

	public void setPaymentnum(int paymentnum) {
		this.paymentnum = paymentnum;
	}

	public String getPaymenturl() {
		return paymenturl;
	}

	public void setPaymenturl(String paymenturl) {
		this.paymenturl = paymenturl;
	}

	public int getSignnum() {
		return signnum;
	}

	public void setSignnum(int signnum) {
		this.signnum = signnum;
	}

	public String getSignurl() {
		return signurl;
	}

	public void setSignurl(String signurl) {
		this.signurl = signurl;
	}

	public int getNoshiftnum() {
		return noshiftnum;
	}

	public void setNoshiftnum(int noshiftnum) {
		this.noshiftnum = noshiftnum;
	}

	public String getNoshifturl() {
		return noshifturl;
	}

	public void setNoshifturl(String noshifturl) {
		this.noshifturl = noshifturl;
	}

	public int getDiarynum() {
		return diarynum;
	}

	public void setDiarynum(int diarynum) {
		this.diarynum = diarynum;
	}

	public double getControlpaymentnum() {
		return controlpaymentnum;
	}

	public void setControlpaymentnum(double controlpaymentnum) {
		this.controlpaymentnum = controlpaymentnum;
	}

	public String getControlurl() {
		return controlurl;
	}

	public void setControlurl(String controlurl) {
		this.controlurl = controlurl;
	}
	

}
