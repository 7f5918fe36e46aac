/*
 * Turns one JSON chat message into a serializable record of public fields. Each string field is
 * URL-decoded, and the record is oriented against the logged-in IM user to decide which side is
 * `username` and which is `tousername`. Once every field is filled, the matching `Command`
 * supplies `user_key`, which alone drives `equals` and `hashCode`. `getMapFromChat` and
 * `getGroupMapFromChat` rebuild a string map from the fields, and leave out optional fields that
 * are null or empty.
 */
package com.calderel.telvivel.chatmanager.tools;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.CommandControl;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public class TelviVel implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0; the JSON constructor never sets it.
	 */
	public long _id = 0;

	public String command, messageid, form, sendto, message, messagetime,
			datetime, type, houseid, clienttype, sendtime;
	/**
	 * Reset by the JSON constructor: first read from JSON, then overwritten with "1" or "0" by
	 * message direction.
	 */
	public String state = "0";

	public String City;

	/**
	 * The JSON constructor sets both to 1 for a message from someone else and both to 0 for the
	 * user's own message.
	 */
	public Integer isComMsg = 0, newcount = 0;

	public String username, tousername;

	/**
	 * 用户标记 区别用户聊天 （如果同一个人给多个房源打电话）
	 */
	public String user_key;

	/**
	 * 计费经纪人ID
	 */
	public String business_id;

	/**
	 * 房源类型
	 */
	public String housetype;

	/**
	 * 经纪人用户消息列表 是否要显示 0=不显示 1=显示
	 */
	public String falg = "0";

	/**
	 * 消息的key
	 */
	public String messagekey;

	/**
	 * 经纪人ID
	 */
	public String agentId;

	/**
	 * 群聊昵称
	 */
	public String groupnickname;

	public String msgContent;

	/**
	 * 房源标题
	 */
	public String housetitle;
	/**
	 * 意向
	 */
	public String purpose;

	public Integer isdraft = 0, issort = 0;

	/**
	 * 消息类型
	 */
	public String messagetype;

	/**
	 * 数据包名
	 */
	public String dataname;

	/**
	 * 视频图片信息
	 */
	public String videoInfo;

	/**
	 * 通话状态
	 */
	public String callstate;

	/**
	 * 经纪人名字
	 */
	public String agentname;

	/**
	 * 经纪人城市
	 */
	public String agentcity;

	public int isRecentHistory = 0;

	public String nickname; // 客户昵称

	public int isAtMe = 0; // 是否有人@我

	public TelviVel() {
	}

	/**
	 * Throws if `messageString` is not valid JSON. A missing or failing key becomes "" through
	 * `getString`, so no field read here is left null.
	 */
	public TelviVel(String messageString) throws Exception {
		JSONObject object = new JSONObject(messageString);
		this.messagekey = getString(object, "messagekey");
		this.command = getString(object, "command");
		this.messageid = getString(object, "messageid");
		this.houseid = getString(object, "houseid");
		this.form = getString(object, "form");
		this.sendtime = getString(object, "sendtime");
		this.sendto = getString(object, "sendto");
		this.agentname = getString(object, "agentname");
		this.message = getString(object, "message");
		this.messagetime = getString(object, "messagetime");
		this.type = getString(object, "type");
		this.groupnickname = getString(object, "groupnickname");
		this.clienttype = getString(object, "clienttype");
		this.state = getString(object, "state");
		this.City = getString(object, "City");
		this.business_id = getString(object, "business_id");
		this.housetype = getString(object, "housetype");
		this.agentId = getString(object, "agentId");
		this.msgContent = getString(object, "msgContent");
		this.housetitle = getString(object, "housetitle");
		this.nickname = getString(object, "nickname");
		// Falls back to the "title" key when "housetitle" is absent or empty.
		if (TelviVelStringUtils.isNullOrEmpty(housetitle)) {
			housetitle = getString(object, "title");
		}
		this.purpose = getString(object, "purpose");
		// Derived from `messagetime`, which may be "" when the key was missing.
		this.datetime = Tools.getDateTime(messagetime);
		// An empty message is stored as the literal "%20", so `message` is never empty after
		// construction.
		if (TelviVelStringUtils.isNullOrEmpty(message)) {
			message = "%20";
		}
		// Orients the record. For example, with IM user "a", form "b" and sendto "a", the result
		// is tousername "b", username "a", isComMsg 1 and state "1". With form "a" and sendto "b",
		// it is tousername "b", username "a", isComMsg 0 and state "0".
		if (!ChatInit.getImusername().equals(form)) {
			tousername = form;
			username = sendto;
			isComMsg = 1;
			newcount = 1;
			state = "1";
		} else {
			tousername = sendto;
			username = form;
			isComMsg = 0;
			newcount = 0;
			state = "0";
		}
		falg = "1";
		issort = 0;
		// Runs last because the command receives `this` and may read any field set above. If no
		// command matches, `user_key` stays null.
		Command commandEntity = CommandControl
				.getCommandEntityByCommand(this);
		if (commandEntity != null) {
			user_key = commandEntity.getUserkey(this);
		}
	}

	/**
	 * Any exception from the lookup yields "". A decoding failure keeps the raw value and prints
	 * the stack trace. Decoding turns "hello%20world" into "hello world" and "+" into a space.
	 */
	private String getString(JSONObject object, String key) {
		String value = "";
		try {
			value = object.getString(key);
			try {
				value = URLDecoder.decode(value, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TelviVelStringUtils.isNullOrEmpty(value))
				value = "";
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	@Override
	public String toString() {
		return "Chat [_id=" + _id + ", command=" + command + ", messageid="
				+ messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime
				+ ", datetime=" + datetime + ", type=" + type + ", houseid="
				+ houseid + ", clienttype=" + clienttype + ", sendtime="
				+ sendtime + ", state=" + state + ", " + "typeid=" + ","
				+ " City=" + City + ", isComMsg=" + isComMsg + ", newcount="
				+ newcount + ", username=" + username + ", tousername="
				+ tousername + ", user_key=" + user_key + ", business_id="
				+ business_id + ", housetype=" + housetype + ", agentId="
				+ agentId + ", groupnickname=" + groupnickname + ", msgContent="
				+ msgContent + ", housetitle=" + housetitle + ", purpose="
				+ purpose + ", falg=" + falg + ", messagekey=" + messagekey
				+ ", messagetype=" + messagetype + ", dataname=" + dataname
				+ ", videoInfo=" + videoInfo + ", callstate=" + callstate
				+ ", agentname=" + agentname + ", agentcity=" + agentcity
				+ ", nickname=" + nickname + ", isdraft=" + isdraft
				+ ", issort=" + issort + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((user_key == null) ? 0 : user_key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TelviVel other = (TelviVel) obj;
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}

	/**
	 * Unlike `getMapFromChat`, this always puts "houseid", even when it is null or empty.
	 */
	public HashMap<String, String> getGroupMapFromChat() {

		HashMap<String, String> groupmap = getMapFromChat();

		groupmap.put("houseid", houseid);

		return groupmap;
	}

	/**
	 * The first ten keys are always present, possibly with null values, which `HashMap` allows.
	 * The optional keys appear only when non-empty.
	 */
	public HashMap<String, String> getMapFromChat() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("command", command);
		map.put("form", form);
		map.put("sendto", sendto);
		map.put("clienttype", clienttype);
		map.put("message", message);
		map.put("messagekey", messagekey);
		map.put("agentname", agentname);
		map.put("agentId", agentId);
		map.put("agentcity", agentcity);
		map.put("type", type);
		if (!TelviVelStringUtils.isNullOrEmpty(business_id))
			map.put("business_id", business_id);
		if (!TelviVelStringUtils.isNullOrEmpty(housetype))
			map.put("housetype", housetype);
		if (!TelviVelStringUtils.isNullOrEmpty(houseid))
			map.put("houseid", houseid);
		if (!TelviVelStringUtils.isNullOrEmpty(purpose))
			map.put("purpose", purpose);
		if (!TelviVelStringUtils.isNullOrEmpty(msgContent))
			map.put("msgContent", msgContent);
		if (!TelviVelStringUtils.isNullOrEmpty(groupnickname))
			map.put("groupnickname", groupnickname);
		return map;
	}

}
