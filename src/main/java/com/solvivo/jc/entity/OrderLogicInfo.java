package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Permission flags for an order. Almost all are 0/1 Strings, so compare them as text.
 */
public class OrderLogicInfo implements Serializable {

	public String issuccess;

	public String errormessage;

	/* 当前是否是我的订单 */
	public String ismycompany;
	public String construct;

	/* 对应的公司id(团队id) */
	public String companyid;
	/* 是否能提交任务单 0不能, 1能 */
	public String isshenhe;

	/* 申诉提示信息 */
	public String shensutoastcontent;
	/* 申诉号 */
	public String shensuid;
	/* 是否可以申诉 0不能,1能 */
	public String iscanshensu;
	/**
	 * Sign-in button text.
	 */
	public String SignStr;
	/**
	 * 是否可以支出
	 */
	public String iscanaddpay = "0";

	/* 是否可以上传素材 1是0否 */
	public String iscanmaterial;

	/* 上传端上传素材提示提示语 */
	public String iscanmaterialtoast;

	/* 是否可以提交支出费用的报账单 */
	public String ifpayzhang;

	/* 提出支出的申请信息 */
	public String zhangstr;

	/* 是否可以请求支付宝 1是 0否 */
	public String ifcanaskzxb;

	/**
	 * zxb void id, status and sign, passed along as text.
	 */
	public String zxbvoidid;
	public String zxbstatus;

	/* zxbid */
	public String zxbid;
	public String zxbSign;

}
