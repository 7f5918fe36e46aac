/*
 * Serializable customer record whose every field is a public String, including price bounds and
 * timestamps, so any numeric or date meaning is left to the reader.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class Customer implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String _id;
	public String phone;
	public String sex;
	public String type;
	public String follow;
	public String category;
	public String userstate;
	public String user_key;
	public String room;
	//电话号码容错
	public String str1;
	public String str2;
	public String str3;
	public String str4;
	public String str5;
	
	/**
	 * Price limits are strings, so comparing them needs parsing first.
	 */
	public String price_max;
	public String price_min;
	public String floor;
	public String name;
	public String customerID;
	public String userid;
	public String content;
	public String input_time;
	public String last_fllow_time;
	

}
