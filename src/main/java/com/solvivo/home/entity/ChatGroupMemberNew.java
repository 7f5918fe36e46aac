/*
 * Serializable group member record of six String fields, each described by its own comment, with
 * no methods.
 */
package com.solvivo.home.entity;

import java.io.Serializable;

/**
 * 群聊天用户
 */
public class ChatGroupMemberNew implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 创建日期
	 */
	public String createtime;
	/**
	 * 头像路径
	 */
	public String logourl;
	/**
	 * 用户id
	 */
	public String soufunid;
	/**
	 * 用户真实名
	 */
	public String truename;
	/**
	 * 用户名
	 */
	public String soufunname;
	/**
	 * 用户在群中的状态
	 */
	public String status;
}
