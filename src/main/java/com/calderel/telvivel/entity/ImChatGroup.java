/*
 * Serializable record of a chat group's display data: name, portrait, description, counts, server
 * id, role, QR code URL, host agent id and notify state. Every field is a public String except the
 * int _id, and toString prints every field except role.
 */
package com.calderel.telvivel.entity;

import java.io.Serializable;

/**
 * 聊天群组
 */
public class ImChatGroup implements Serializable{

	public int _id;
	public String name;
	public String potrait;
	public String description;
	public String count;
	public String serverid;
	public String role;
	public String num_member;
	public String qrcode_url;
	public String grouphost_agentid;
	public String notifyState;

	@Override
	public String toString() {
		return "ImChatGroup [_id=" + _id + ", name=" + name + ", potrait="
				+ potrait + ", description=" + description + ", count=" + count
				+ ", serverid=" + serverid + ", num_member=" + num_member
				+ ", qrcode_url=" + qrcode_url + ", grouphost_agentid="
				+ grouphost_agentid + ",notifyState="+notifyState+"]";
	}

}
