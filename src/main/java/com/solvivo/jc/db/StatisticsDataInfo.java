/*
 * Row type for the afinal SQLite ORM, where the @Table annotation ties each instance to a row of
 * the statisticsdata table and the fields with their get/set pairs hold the column values. Each
 * statistic pairs a count with a matching address string. Rows are keyed per account by soufunid
 * and per category by datatitlecode. diarynum has no address field, and controlpaymentnum is the
 * only double.
 */
package com.solvivo.jc.db;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The ORM reads this table name when it creates and queries the table, so renaming it points the
 * class at a different table and rows stored under the old name are no longer read.
 */
@Table(name = "statisticsdata")
public class StatisticsDataInfo  {

	/**
	 * Row identifier, which stays 0 until set because int fields default to 0.
	 */
	private int id;
	/**
	 * The account key is a long, so a numeric id beyond int range still fits.
	 */
	private long soufunid;
	private int datatitlecode;// 分类名称的代号
	private int customersnum;// 日客源对应值
	private int meetnum;// 日约见对应值
	private int amounthoustnum;// 月交易量对应值
	private int paymentnum;// 收款椭圆中的数字 对应值
	private int signnum;// 签约量 对应值
	private int noshiftnum;// 过户量 对应值
	private int diarynum;// 写日志量 对应值
	/**
	 * Unlike the other counts this is a double, so a payment total keeps its fractional part, for
	 * example 12.5 rather than 12.
	 */
	private double controlpaymentnum;// 收款对应值
	
	/**
	 * Each url field pairs with the count of the same prefix, such as customerurl with
	 * customersnum, and an unset url stays null rather than empty.
	 */
	private String customerurl;//对应的地址
	private String meeturl;//对应的地址
	private String amounturl;//对应的地址
	private String paymenturl;//对应的地址
	private String signurl;//对应的地址
	private String noshifturl;//对应的地址
	private String controlurl;//对应的地址
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getSoufunid() {
		return soufunid;
	}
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
