/*
 * Serializable message record of contact, property and price fields, all public Strings, with no
 * accessors or toString.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

public class BargainMessage implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized copies readable as long as field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = -6195878915705277385L;
	/**
	 * 用户名
	 */
	public String username;
	/**
	 * 日期
	 */
	public String createtime;
	/**
	 * 手机
	 */
	public String mobilecode;
	/**
	 * 邮件
	 */
	public String email;
	/**
	 * 意向楼盘名
	 */
	public String projname;
	/**
	 * 议价内容
	 */
	public String content;
	
	public String houseid ;
	
	public String  messageid;
	
	public String  price;
	
	public String userprice;
	
	public String regdate;
	
	public String pricetype;
	
	public String purpose;
	
	public String floor;
	
	public String totlefloor;
	
	public String buildingarea;
	
	public String hall;
	
	public String room;
	
	public String forward;
	
	public String fitment;
	
	public String toilet;
}
