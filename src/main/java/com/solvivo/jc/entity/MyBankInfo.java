/*
 * Serializable bank-card record with the same eight String fields as GetUserBankCardList_V1, but
 * with a fixed, non-trivial serialVersionUID.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 我的银行卡信息
 *
 */
public class MyBankInfo implements Serializable {
	private static final long serialVersionUID = 5679239144254918248L;

	public String bankname;
	public String bankid;
	public String createtime;
	public String updatetime;
	public String cardnumber;
	public String name;
	public String id;
	public String icon;

}
