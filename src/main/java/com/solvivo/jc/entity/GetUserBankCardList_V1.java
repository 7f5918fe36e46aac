/*
 * Serializable record of one bound bank card. It has the same eight String fields as MyBankInfo,
 * but the two are separate types and cannot be used in place of each other.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 用户绑定银行卡列表
 *
 */
public class GetUserBankCardList_V1 implements Serializable{
	private static final long serialVersionUID = 1L;
	public String bankname;
	public String bankid;
	public String createtime;
	public String updatetime;
	public String cardnumber;
	public String name;
	public String id;
	public String icon;
	
	
}
