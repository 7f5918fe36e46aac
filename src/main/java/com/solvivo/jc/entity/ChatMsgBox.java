/*
 * Holds one chat-message entry as public fields with no logic; newcount is a long, issinglechat
 * and status are ints, and the rest are strings.
 */
package com.solvivo.jc.entity;

import java.io.Serializable;

/**
 * 聊天消息的数据实体类
 * 
 */
public class ChatMsgBox implements Serializable {
	private static final long serialVersionUID = 1L;

	public String groupid;
	public String isnew;
	public int issinglechat;
	public String logo;
	public String msg;
	public String mstType;
	public String name;
	public long newcount;
	public int status;
	public String time;
	public String userkey;//通讯的信息
	@Override
	public String toString() {
		// Prints every field, userkey included, as a debug summary.
		return "ChatMsgBox [logo=" + logo + ", name=" + name + ", msg=" + msg
				+ ", time=" + time + ", status=" + status + ", isnew=" + isnew
				+ ", newcount=" + newcount + ", userkey=" + userkey
				+ ", issinglechat=" + issinglechat + ", groupid=" + groupid
				+ ", mstType=" + mstType + "]";
	}

}
