/*
 * Serializable record of one client's estate, channel, owner contact, preference and house
 * details, plus a success flag and error message from the response.
 */
package com.pelmetro.homecloud.entity;

import java.io.Serializable;

public class ClientDetail implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String estateid;
	public String estatename;
	public String roomno;
	public String planstartbuilddate;
	/**
	 * Both channel types are ints, so an unset value reads as 0 rather than null; area is likewise
	 * a double that defaults to 0.
	 */
	public int mainchanneltype;
	public int subchanneltype;
	public String issuccess;
	public String errormessage;
	public String ownerphone; //业主联系方式
	public String ownername;//业主姓名
	public String ownersoufunid;//业主sid
	public String ownersoufunname; // 业主三方E账号
	public String preferencestylename;  //风格偏好
	public String preferencestyle;  //风格偏好
	public String sex;  //客户性别
	public String agestar;//年龄
	public String userrank;//客户等级
	public String personnum; //约定人到场
	public String deliverytime;//交房时间
	public String housestatus ;  //房屋状态
	public String houseuse   ;  //房屋用途
	public String measureroomtime;//量房时间
	public String room;  //房型
	public double area;  //面积
	public String isqianyue;//是否已签约
}
