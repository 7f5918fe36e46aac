/*
 * Turns chat and notice messages received as JSON into serializable records and gives each record
 * a user_key that groups it into a conversation or notice stream. Both JSON constructors read
 * every field through getString and mark the record as read. They then derive datetime, username,
 * tousername and user_key from the command. getChatList parses an array of messages with the
 * JSONObject constructor, whose command branches differ from the String constructor's, so one
 * payload can get different keys depending on which constructor built it. equals and hashCode look
 * only at user_key, so hashed collections treat records of one conversation as the same element.
 */
package com.pelmetro.homecloud.entity;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chat implements Serializable {

	private static final long serialVersionUID = 1L;
	public String City;
	/**
	 * Commands in this group get a user_key of username, command and business_id joined by "_";
	 * for example sender "a", command "comp_msg" and business_id "7" give "a_comp_msg_7".
	 */
	public final static String COMP_MSG = "comp_msg";// 公司消息
	public final static String AREA_MSG = "area_msg";// 地区消息
	public final static String SHOP_MSG = "shop_msg";// 商铺消息
	public final static String SOLVIVO_MSG = "solvivo_msg";// 通知消息专用
	public final static String SHORT_MSG = "short_msg";// 可以理解为通知消息
	/**
	 * For this command the String constructor keys by the first "|"-separated part of msgContent
	 * when it is one of four listed codes, and by messageid otherwise; the JSONObject constructor
	 * always keys by messageid.
	 */
	public final static String SELL_BRIDAL_CHAMBER = "maixinfang";//卖新房消息KEY
	
	/**
	 * Gets its own username_command_purpose key only in the String constructor and only when
	 * purpose equals PURPOSE_NOTICE_ASK; otherwise it takes the default key.
	 */
	public final static String COMMONT_NOTICE = "agent_notice";// 系统消息
	
	/**
	 * Also used as a suffix in per-contact and group keys, so a key such as "u1_u2chat_" has no
	 * separator before it.
	 */
	public final static String COMMONT_CHAT = "chat";
	public final static String COMMONT_HOUSE = "house";
	public final static String COMMONT_CARD = "namecard";
	public final static String COMMONT_IMG = "img";
	public final static String COMMONT_VOICE = "voice"; 
	public final static String COMMONT_NOTICE_EB = "notice"; 
	public final static String COMMONT_VIDEO = "video";
	public final static String COMMONT_QIANKE = "potential";
	/**
	 * The String constructor keys every group command below except invitegroup by PassportUserName
	 * and houseid. The JSONObject constructor does so only for group_chat, group_img, group_voice,
	 * group_video and invitegroup_ret, and invitegroup takes the default key in both constructors.
	 */
	public final static String COMMONT_GROUP_CHAT = "group_chat"; 
	public final static String COMMONT_GROUP_IMG = "group_img"; 
	public final static String COMMONT_GROUP_VOICE = "group_voice";
	public final static String COMMONT_GROUP_HOUSE = "group_house";
	public final static String COMMONT_GROUP_VIDEO = "group_video";
	public final static String COMMONT_GROUP_INVITE = "invitegroup";
	public final static String COMMONT_GROUP_CARD = "group_namecard";
	public final static String COMMONT_GROUP_INVITE_RET = "invitegroup_ret";
	public final static String PURPOSE_NOTICE_ASK = "Ask_Test_Purpose";//测试用地需求	

	/**
	 * Neither constructor assigns it, so parsed records keep 0.
	 */
	public long _id = 0;
	public String agentcity;
	public String callstate;
	public String messagetype;
	public String nickname;
	public String videoInfo;
	public String messagekey;
	public String title;
	public String command;
	public String messageid;
	/**
	 * Both constructors copy form into tousername and sendto into username, and the keys below are
	 * built from those copies.
	 */
	public String form;
	public String sendto;
	public String message;
	public String messagetime;
	public String datetime;
	public String type;
	public String ip;
	public String houseid;
	public String clienttype;
	public String sendtime;
	/**
	 * Both JSON constructors read state and then overwrite it with "1", so "0" remains only on
	 * records made with the no-arg constructor.
	 */
	public String state = "0";
	public String typeid;
	public String port;

	public Integer isComMsg = 0;// 0为普通消息 1为公司或地区消息
	public Integer newcount = 0;
	public String username;
	public String tousername;
	/**
	 * Conversation or stream key chosen from command in the constructors; it is the only field
	 * equals and hashCode use.
	 */
	public String user_key;
	public String business_id;
	public String token;
	// 二手房
	public String projname;
	public String projinfo;
	public String housetype;
	public String name;
	public String customerId;
	public String agentId;
	public String saleorLease;// 0出售 1出租
	// 商铺
	public String shopType;
	public String shopID;
	public String msgPageName;
	public String mallName;
	public String msgContent;
	//分享
	public String houseprice; //房价
	public String housetitle; //房源标题
	public String comarea;    //所在区域
	public String agentname;  //经纪人
	public String housecity;  //所在城市
	public String purpose; //卖新房消息中房子的类型
	public String falg = "0";
	public Integer isdraft = 0;
	
	public String clientlg;//聊天里放经纪人的loginid
     
	/**
	 * Leaves every field at its declared default, so user_key is null; two such records are equal
	 * because equals treats two null keys as a match.
	 */
	public Chat() {

	}

	/**
	 * Throws a JSONException if msg is not a JSON object; a missing field never throws because
	 * getString falls back to "".
	 */
	public Chat(String msg) throws Exception {
		JSONObject json = new JSONObject(msg);
		this.messagekey = getString(json, "messagekey");
		this.title = getString(json, "title");
		this.command = getString(json, "command");
		this.messageid = getString(json, "messageid");
		this.houseid = getString(json, "houseid");
		this.form = getString(json, "form");// 发送给自己
		this.sendtime = getString(json, "sendtime");// 自己发送的时间
		this.sendto = getString(json, "sendto");// 谁发来的
		this.agentname = getString(json, "agentname");  //经纪人名字
		this.message = getString(json, "message");// 内容
		this.messagetime = getString(json, "messagetime");// 对方发送时间
		this.type = getString(json, "type");
		this.clienttype = getString(json, "clienttype");
		this.state = getString(json, "state");
		this.ip = getString(json, "ip");
		this.typeid = getString(json, "typeid");
		this.port = getString(json, "port");
		this.City = getString(json, "City");
		this.business_id = getString(json, "business_id");
		this.token = getString(json, "token");
		this.projname = getString(json, "projname");
		this.projinfo = getString(json, "projinfo");
		this.housetype = getString(json, "housetype");
		this.name = getString(json, "name");
		this.customerId = getString(json, "customerId");
		this.agentId = getString(json, "agentId");
		this.saleorLease = getString(json, "saleorLease");
		this.shopType = getString(json, "shopType");
		this.shopID = getString(json, "shopID");
		this.msgPageName = getString(json, "msgPageName");
		this.mallName = getString(json, "mallName");
		this.msgContent = getString(json, "msgContent");
		this.housetitle = getString(json,"housetitle");
		// An empty housetitle falls back to the title key, so payloads that carry only title still
		// fill it.
		if (StringUtils.isNullOrEmpty(this.housetitle)) {
			this.housetitle = getString(json,"title");
		}
		this.comarea = getString(json,"comarea");
		this.houseprice = getString(json,"houseprice");
		this.housecity = getString(json,"housecity");
		this.purpose= getString(json,"purpose");
		this.checkIDs = getString(json,"checkIDs");
		this.clientlg = getString(json,"clientlg");

		// These values replace whatever the JSON gave, including the state read above.
		this.isComMsg = 1;
		this.state = "1";// 表示已阅读
		this.newcount = 1;
		// Keeps only the date part of messagetime; see getDateTime for what happens when parsing
		// fails.
		this.datetime = getDateTime(messagetime);

		this.tousername = this.form;
		this.username = this.sendto;
		this.falg = "1";

		// 对消息类型分类存取 每一个命令都需要单独一个表保存
		if (COMP_MSG.equals(this.command) || AREA_MSG.equals(this.command)
				|| SHOP_MSG.equals(this.command)
				|| SOLVIVO_MSG.equals(this.command)
				|| SHORT_MSG.equals(this.command)) {
			this.user_key = this.username + "_" + this.command + "_"
					+ this.business_id;
		} else if (SELL_BRIDAL_CHAMBER.equals(this.command)) {
			// getString puts "" in msgContent for a missing key, and an empty string splits into
			// one empty element, which matches none of the codes and leads to the messageid key.
			String[] msg_array = this.msgContent.split("\\|");
			for(int i=0;i<msg_array.length;i++){
				UtilsLog.i("msg->", msg_array[i]);
			}
			if ("msgcqbb".equals(msg_array[0]) || "msgxdt".equals(msg_array[0])
					|| "msgdkjh".equals(msg_array[0]) || "msgxgg".equals(msg_array[0])) {
				// For example username "u1" and msgContent "msgxdt|..." give
				// "u1_maixinfang_msgxdt", so all messages with that code share one stream.
				this.user_key=this.username+"_maixinfang_"+msg_array[0];
			}else {
				this.user_key = messageid;
			}
		}else if (COMMONT_GROUP_CHAT.equals(this.command)
				|| COMMONT_GROUP_IMG.equals(this.command)
				|| COMMONT_GROUP_VOICE.equals(this.command)
				|| COMMONT_GROUP_VIDEO.equals(this.command) 
				|| COMMONT_GROUP_INVITE_RET.equals(this.command)
				|| COMMONT_GROUP_CARD.equals(this.command)
				|| COMMONT_GROUP_HOUSE.equals(this.command)) {
			
			// PassportUserName comes from the application's user info, not from the message; for
			// example "me" with houseid "42" gives "me_42chat_", so all group messages with one
			// houseid share a key.
			this.user_key = SolviVoApplication.getSelf().getUserInfo().PassportUserName
					+ "_" + this.houseid
					+ COMMONT_CHAT + "_";
		}else if (COMMONT_NOTICE_EB.equals(this.command)) {
			// For example username "u1" and purpose "p" give "u1_notice_p", one stream per
			// purpose.
			this.user_key = this.username + "_" + this.command + "_"
					+ this.purpose;
		}else if (COMMONT_NOTICE.equals(this.command) && PURPOSE_NOTICE_ASK.equals(this.purpose)) {
			this.user_key = this.username + "_" + this.command + "_"
					+ this.purpose;

		}else if(COMMONT_CHAT.equals(this.command) || COMMONT_CARD.equals(this.command)
				|| COMMONT_HOUSE.equals(this.command) || COMMONT_IMG.equals(this.command)
				|| COMMONT_VIDEO.equals(this.command) || COMMONT_VOICE.equals(this.command)
				|| COMMONT_QIANKE.equals(this.command)){
			// All seven per-contact kinds share one key; for example username "u1" and tousername
			// "u2" give "u1_u2chat_".
			this.user_key = this.username + "_" + this.tousername
					+ COMMONT_CHAT + "_";
		} else {
			// Any other command, including an empty one, lands here, with no separator before
			// command: "u1", "u2", command "x" and business_id "9" give "u1_u2x_9".
			this.user_key = this.username + "_" + this.tousername + this.command
					+ "_" + this.business_id;
		}

	}
	
	/**
	 * Parses fields exactly like the String constructor but chooses user_key differently: namecard
	 * joins the group branch, maixinfang always uses messageid, and house, group_house,
	 * group_namecard, notice and agent_notice fall to the default key.
	 */
	public Chat(JSONObject json) throws Exception {
		this.messagekey = getString(json, "messagekey");
		this.title = getString(json, "title");
		this.command = getString(json, "command");
		this.messageid = getString(json, "messageid");
		this.houseid = getString(json, "houseid");
		this.form = getString(json, "form");// 发送给自己
		this.sendtime = getString(json, "sendtime");// 自己发送的时间
		this.sendto = getString(json, "sendto");// 谁发来的
		this.agentname = getString(json, "agentname");  //经纪人名字
		this.message = getString(json, "message");// 内容
		this.messagetime = getString(json, "messagetime");// 对方发送时间
		this.type = getString(json, "type");
		this.clienttype = getString(json, "clienttype");
		this.state = getString(json, "state");
		this.ip = getString(json, "ip");
		this.typeid = getString(json, "typeid");
		this.port = getString(json, "port");
		this.City = getString(json, "City");
		this.business_id = getString(json, "business_id");
		this.token = getString(json, "token");
		this.projname = getString(json, "projname");
		this.projinfo = getString(json, "projinfo");
		this.housetype = getString(json, "housetype");
		this.name = getString(json, "name");
		this.customerId = getString(json, "customerId");
		this.agentId = getString(json, "agentId");
		this.saleorLease = getString(json, "saleorLease");
		this.shopType = getString(json, "shopType");
		this.shopID = getString(json, "shopID");
		this.msgPageName = getString(json, "msgPageName");
		this.mallName = getString(json, "mallName");
		this.msgContent = getString(json, "msgContent");
		this.housetitle = getString(json,"housetitle");
		if (StringUtils.isNullOrEmpty(this.housetitle)) {
			this.housetitle = getString(json,"title");
		}
		this.comarea = getString(json,"comarea");
		this.houseprice = getString(json,"houseprice");
		this.housecity = getString(json,"housecity");
		this.purpose= getString(json,"purpose");
		this.checkIDs = getString(json,"checkIDs");
		this.clientlg = getString(json,"clientlg");

		this.isComMsg = 1;
		this.state = "1";// 表示已阅读
		this.newcount = 1;
		this.datetime = getDateTime(messagetime);

		this.tousername = this.form;
		this.username = this.sendto;
		this.falg = "1";

		// 对消息类型分类存取 每一个命令都需要单独一个表保存
		if (COMP_MSG.equals(this.command) || AREA_MSG.equals(this.command)
				|| SHOP_MSG.equals(this.command)
				|| SOLVIVO_MSG.equals(this.command)
				|| SHORT_MSG.equals(this.command)) {
			this.user_key = this.username + "_" + this.command + "_"
					+ this.business_id;
		} else if (SELL_BRIDAL_CHAMBER.equals(this.command)) {
			// Records of this command are therefore equal only when their messageid values match.
			user_key = messageid;
		}else if (COMMONT_GROUP_CHAT.equals(this.command)
				|| COMMONT_GROUP_IMG.equals(this.command)
				|| COMMONT_GROUP_VOICE.equals(this.command)
				|| COMMONT_GROUP_VIDEO.equals(this.command) 
				|| COMMONT_GROUP_INVITE_RET.equals(this.command)
				|| COMMONT_CARD.equals(this.command)) {
			// 带房源ID的名片按组消息归类
			if (COMMONT_CARD.equals(this.command) && !StringUtils.isNullOrEmpty(this.houseid)) {
				this.user_key = SolviVoApplication.getSelf().getUserInfo().PassportUserName
						+ "_" + this.houseid
						+ COMMONT_CHAT + "_";
			} else if (COMMONT_CARD.equals(this.command)) {
				this.user_key = this.username + "_" + this.tousername
						+ COMMONT_CHAT + "_";
			} else {
				this.user_key = SolviVoApplication.getSelf().getUserInfo().PassportUserName
						+ "_" + this.houseid
						+ COMMONT_CHAT + "_";
			}
		} else if(COMMONT_CHAT.equals(this.command) 
				|| COMMONT_IMG.equals(this.command)
				|| COMMONT_VIDEO.equals(this.command) || COMMONT_VOICE.equals(this.command)
				|| COMMONT_QIANKE.equals(this.command)){
			this.user_key = this.username + "_" + this.tousername
					+ COMMONT_CHAT + "_";
		}else {
			this.user_key = this.username + "_" + this.tousername + this.command
					+ "_" + this.business_id;
		}

	}

	/**
	 * Expects an object whose "message" key holds an array of message objects. An empty array
	 * yields an empty list, while a missing key or a non-object element throws, so no partial list
	 * is returned.
	 */
	public static List<Chat> getChatList(String json) throws Exception {
		List<Chat> list = new ArrayList<Chat>();
		JSONArray jsonArray = new JSONObject(json).getJSONArray("message");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Chat chat = new Chat(jsonObject);
			list.add(chat);
		}
		return list;
	}

	/**
	 * Reads key, URL-decodes it as UTF-8 ("a%20b" and "a+b" both become "a b") and keeps the raw
	 * text if decoding fails, as on a stray "%". A missing key or read error gives "". For keys
	 * other than "message", any value that StringUtils.isNullOrEmpty accepts is also replaced by
	 * "".
	 */
	private String getString(JSONObject json, String key) {
		String value;
		try {
			value = json.getString(key);
			try {
				value = URLDecoder.decode(value, "utf-8");
			} catch (Exception e) {
			}
			// "message" 字段保留原值，其余空值统一为空串
			if(null != value && StringUtils.equals("message", key)){
			}else if (StringUtils.isNullOrEmpty(value)) {
				value = "";
			}
		} catch (Exception e) {
			value = "";
		}

		return value;
	}

	@Override
	public String toString() {
		return "XFBChat [_id=" + _id + ", command=" + command + ", messageid="
				+ messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime
				+ ", datetime=" + datetime + ", type=" + type + ", ip=" + ip
				+ ", houseid=" + houseid + ", clienttype=" + clienttype
				+ ", sendtime=" + sendtime + ", state=" + state + ", typeid="
				+ typeid + ", port=" + port + ", City=" + City + ", isComMsg="
				+ isComMsg + ", newcount=" + newcount + ", username=" + username
				+ ", tousername=" + tousername + ", user_key=" + user_key
				+ ", business_id=" + business_id + ", token=" + token
				+ ", projname=" + projname + ", projinfo=" + projinfo
				+ ", housetype=" + housetype + ", name=" + name
				+ ", customerId=" + customerId + ", agentId=" + agentId
				+ ", saleorLease=" + saleorLease + ", shopType=" + shopType
				+ ", shopID=" + shopID + ", msgPageName=" + msgPageName
				+ ", mallName=" + mallName + ", msgContent=" + msgContent
				+ ", housetitle=" + housetitle
				+ ", comarea=" + comarea + ", houseprice=" + houseprice
				+ ", housecity=" + housecity + ", purpose=" + purpose
				+ ", falg=" + falg + ", messagekey="
				+ messagekey + ",checkIDs=" + checkIDs + ",dataname=" + dataname + ",flag=" + falg + "]";
	}
	


	/**
	 * Uses user_key alone so that it agrees with equals; a null key gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
		return result;
	}

	/**
	 * Compares only class and user_key, treating two null keys as equal; records with different
	 * text or times but the same key are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Chat other = (Chat) obj;
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}

	/**
	 * Cuts a "yyyy-MM-dd HH:mm" timestamp down to "yyyy-MM-dd" and returns "" for empty input. If
	 * parsing fails, including for date-only text that lacks the time part, the stack trace is
	 * printed and today's date is returned, because date starts as new Date(). Trailing text such
	 * as seconds is ignored by parse.
	 */
	public static String getDateTime(String time) {
		if (StringUtils.isNullOrEmpty(time)) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		try {
			date = sdf.parse(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdf1.format(date);
	}

	/**
	 * Read from the "checkIDs" key by both JSON constructors and printed by toString.
	 */
	public String checkIDs;

	public String dataname;//二手房编号
	
}
