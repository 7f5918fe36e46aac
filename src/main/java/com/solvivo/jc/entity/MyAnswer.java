/*
 * Serializable answer record that mixes the response status (code, message, state) with the
 * answer, its author, its class and the question fields, all as Strings. Counters such as ding,
 * cai, answercount and attentioncount must be parsed before any arithmetic.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 我的回答bean类
 * 
 */
public class MyAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String message;
	public String state;
	// 会员等级: 0-1级， 1-2级， ...，7-8级
	public String level;
	public String cityname;

	// 回答ID
	public String id;
	public String date;
	// 答主帐号
	public String username;
	// 答主ID
	public String userid;
	// 用户头像
	public String photourl;
	// 是否已关注： 1-是关注 0-未关注
	public String isattention;
	// 顶操作数
	public String ding;
	// 踩操作数
	public String cai;
	// 用砖耗时，单位：秒
	public String timeuse;
	// 答主回复
	public String content;

	public String classid;
	public String classname;
	public String answercount;
	public String attentioncount;

	public String askid;
	public String title;
	public String askuserid;
	public String askusername;
	public String asktag;
	public String xuanshang;// 悬赏金额
	public String askdate;
}
