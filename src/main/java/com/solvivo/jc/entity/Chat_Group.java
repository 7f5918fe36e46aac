/*
 * Holds one chat group as public strings: its name and number, member counts and limit, result
 * flags and four yz-prefixed profile fields. Because the counts are strings, callers parse them
 * before comparing.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 聊天组的对象
 * 
 */
public class Chat_Group implements Serializable {
	private static final long serialVersionUID = 1L;

	public String chatname;
	public String chatno;
	/** 总人数 **/
	public String count;
	public String createtime;
	/** 已加入人数 **/
	public String currentcount;

	public String errormessage;//提示信息
	public String iscomplete;//是否找到全部客户的标识
	public String issuccess;//是否成功的参数
	public String limit;//人数上限

	public String yzlogurl;
	public String yzrealname;
	public String yzsoufunid;
	public String yzsoufunname;

}
