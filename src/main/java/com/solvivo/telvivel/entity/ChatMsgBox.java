/*
 * Serializable chat-list row holding a peer's logo and name, the last message's text, time and
 * type, and its unread state, all as public fields.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;

public class ChatMsgBox implements Serializable{
	private static final long serialVersionUID = 1L;
	public String logo;// 头像链接
	public String name; //名称
	public String msg; //消息文字
	public String time; //消息时间
	public int status; //是否是群聊
	public String isnew;  //是否有新消息
	/**
	 * Unread count kept as a long beside the string flag isnew; nothing here keeps the two
	 * consistent.
	 */
	public long newcount;
	public String userkey;  //用户标识
	public int issinglechat;//0单聊 1群聊
	public String groupid;
	public String mstType;//最后一条消息类型
	
	
	@Override
	public String toString() {
		return "ChatMsgBox [logo=" + logo + ", name=" + name + ", msg=" + msg
				+ ", time=" + time + ", status=" + status + ", isnew=" + isnew
				+ ", newcount=" + newcount + ", userkey=" + userkey
				+ ", issinglechat=" + issinglechat + ", groupid=" + groupid
				+ ", mstType=" + mstType + "]";
	}


	
}
