package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * Single friend lookup result; every field is a String, including count.
 */
public class SearchFriendsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public   String issuccess;//是否成功
	public   String errormessage;	//错误消息
	public   String count;	//总数
	public   String soufunid;	//用户唯一的id
	public   String soufunname;	//用户名
	public   String truename;	//真实姓名
	public   String mobile;	//手机号
	public   String email;	//邮箱
	public   String cityname;	//所属城市
	public   String logurl;
	public   String identity;	//身份 金服，设计师，项目经理，监理

}
