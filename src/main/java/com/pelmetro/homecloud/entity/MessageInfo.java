package com.pelmetro.homecloud.entity;

import java.io.Serializable;

/**
 * 订单消息类
 */
public class MessageInfo implements Serializable {

	public String OderID;
	public String OrderState;
	public String CName;
	public String projName;
	public String Money;
	public String CommitTime;
	/**
	 * IsAppRead is a string: 0 unread, 1 read.
	 */
	public String IsAppRead;
	public String loupanProjectId;
	public String ID;//	消息id

	/*
			消息ID (ID),	订单ID(OderID),	状态(OrderState),	渠道(CName),	楼盘(projName),	金额(Money),	下单时间(CommitTime),	是否阅读(IsAppRead)
													0：未读1：已读
	 */
}
