package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 客户详情的实体类
 * 
 */
public class ClientDetail implements Serializable {
	/**
	 * Mostly strings as sent by the server; only the two channel type fields are ints, defaulting
	 * to zero when absent.
	 */
	private static final long serialVersionUID = 1L;
	/**年龄**/
	public String agestar;
	/**所在区域**/
	public String area;
	/**交房时间**/
	public String deliverytime;
	public String errormessage;
	/** 小区id**/
	public String estateid;
	/**小区名称**/
	public String estatename;
	/** 房屋状态**/
	public String housestatus;
	/**房屋用途**/
	public String houseuse;
	/** 是否签约**/
	public String isqianyue;
	/** 是否成功**/
	public String issuccess;
	/**渠道来单**/
	public int mainchanneltype;
	/**量房时间**/
	public String measureroomtime;
	/** 姓名**/
	public String ownername;
	/** 手机号码**/
	public String ownerphone;
	/**搜房id**/
	public String ownersoufunid;
	/** 搜房昵称**/
	public String ownersoufunname;
	/**居住人数**/
	public String personnum;
	/** 计划开工时间**/
	public String planstartbuilddate;
	/**偏好风格**/
	public String preferencestyle;
	/**偏好风格名称**/
	public String preferencestylename;
	public String room;
	/** 房号**/
	public String roomno;
	/**客户业主性别**/
	public String sex;
	public int subchanneltype;
	/** 用户评级**/
	public String userrank;

	
}
