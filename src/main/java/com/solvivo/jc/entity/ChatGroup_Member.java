/*
 * Holds one chat-group member as public strings with no behaviour: join time, names, avatar path,
 * id, status and truename.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 聊天组成员的数据实体类
 * 
 */
public class ChatGroup_Member implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 加入聊天组的时间****/
	public String createtime;
	public String loginname;
	/** 个人头像的路径**/
	public String logourl;
	public String soufunid;
	/** 搜房网登录的名称***/
	public String soufunname;
	public String status;
	public String truename;
}
