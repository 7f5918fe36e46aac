/*
 * Serializable chat group record with public fields for its local id, server id, name, portrait,
 * description, counts, QR link, owner and notification state, plus a toString that prints every
 * field for logging.
 */
package com.solvivo.telvivel.entity;

import java.io.Serializable;

public class ImChatGroup implements Serializable{
	public int _id;
	public String name;
	public String potrait;
	public String description;
	public String count;
	public String serverid;
	public String num_member;   //0 临时讨论组   1 群
	public String qrcode_url;   //二维码短链接
	public String grouphost_agentid; //群主id
	public String notifyState;
	@Override
	public String toString() {
		return "ImChatGroup [_id=" + _id + ", name=" + name + ", potrait="
				+ potrait + ", description=" + description + ", count=" + count
				+ ", serverid=" + serverid + ", num_member=" + num_member + 
				", qrcode_url=" + qrcode_url + ", grouphost_agentid=" + grouphost_agentid+",notifyState="+notifyState+"]";
	}
	
}
