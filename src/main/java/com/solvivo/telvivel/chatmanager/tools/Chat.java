/*
 * Turns one received chat JSON record into a flat, serializable message object, and builds the
 * local conversation key user_key from its command, sender and recipient. Both parsing
 * constructors read every field through getString, overwrite the inbound status fields, pick a pin
 * order issort and build user_key. getChatList runs the JSONObject constructor over each element
 * of a "message" array. Equality and hashing look only at user_key, so a HashSet of Chat keeps at
 * most one entry per user_key.
 */
package com.solvivo.telvivel.chatmanager.tools;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.telvivel.utils.StringUtils;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息
 *
 */
public class Chat implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 消息的id */
	public long _id = 0;
	/** 消息的命令模式 */
	public String command;
	/** 消息ID */
	public String messageid;
	/** 发送者 */
	public String form;
	/** 接收者 */
	public String sendto;
	/** 消息内容 */
	public String message;
	/** 消息产生时间 */
	public String messagetime;
	/** 手机端显示的消息时间 */
	public String datetime;
	/** 消息类型 */
	public String type;
	public String ip;
	/** 房源标识id */
	public String houseid;
	/** 客户端类型 */
	public String clienttype;
	/** 消息发送时间 */
	public String sendtime;
	/** 消息状态 */
	public String state = "0";
	public String typeid;
	public String port;
	/** 所处位置 */
	public String City;
	/** 消息类别 */
	public Integer isComMsg = 0;
	/** 未阅读的消息数 */
	public Integer newcount = 0;
	/** 用户名 */
	public String username;
	/** 对方用户名 */
	public String tousername;
	/** 本地唯一标识，用户名+对方用户名+消息类型 */
	public String user_key;
	/** 业务类型 */
	public String business_id;
	/** 令牌 */
	public String token;
	/** 项目名称 */
	public String projname;
	/** 楼盘信息(包括图片加上楼盘名) */
	public String projinfo;
	/** 房源类型(户型) */
	public String housetype;
	/** 经纪人姓名 */
	public String name;
	/** 客户ID */
	public String customerId;
	/** 经纪人ID */
	public String agentId;
	/** 二手房标识 */
	public String saleorLease;
	/** 家具家装标识 */
	public String shopType;
	/** 家装家居的Id */
	public String shopID;
	/** 消息来自页面 */
	public String msgPageName;
	/** 该家居品牌近期促销活动名称 */
	public String mallName;
	/** 销售：促销名称与房源名称 */
	public String msgContent;
	/** 房源描述 */
	public String housetitle;
	/** 销售：小区名称 */
	public String comarea;
	/** 销售：价格 */
	public String houseprice;
	/** 销售：城市 */
	public String housecity;
	/** 获取聊天记录的分类 */
	public String purpose;
	/** 是否已阅读 */
	public String falg = "0";
	/** 消息的key，可以是用户，可能是其他分类 */
	public String messagekey;
	/** 消息类型 */
	public String messagetype;
	/** 时间名称   */
	public String dataname;
	/** 视频封面地址 */
	public String videoInfo;

	/**
	 * Neither JSON constructor fills this, so it stays null unless assigned directly.
	 */
	public String callstate;

	public String agentname;
	/**
	 * Read from the JSON "title" key; also used as housetitle when "housetitle" is missing or
	 * empty.
	 */
	public String title;
	/** 是否为草稿消息，0：非草稿，1: 草稿 */
	public Integer isdraft = 0;
	/** 经纪人问答    带问题列表 */
	public String checkIDs;
	/**城市*/
	public String agentcity;
	/**经纪人登录渠道 */
	public String clientlg;
	/** 小名 */
	public String nickname;
	/**置顶标识	3:小秘书 2：通知 1：工作提醒 0：默认*/
	public Integer issort=0;

	/**
	 * Leaves every field at its default, so user_key stays null; all such instances are equal to
	 * each other and hash to 31.
	 */
	public Chat() {
	}

	/**
	 * A malformed string throws from the JSONObject constructor, while missing keys just become
	 * empty strings through getString.
	 */
	public Chat(String json) throws Exception {
		JSONObject mChatJson = new JSONObject(json);

		messagekey = getString(mChatJson, "messagekey");
		title = getString(mChatJson, "title");
		command = getString(mChatJson, "command");
		messageid = getString(mChatJson, "messageid");
		houseid = getString(mChatJson, "houseid");
		form = getString(mChatJson, "form");
		sendtime = getString(mChatJson, "sendtime");
		sendto = getString(mChatJson, "sendto");
		agentname = getString(mChatJson, "agentname");
		message = getString(mChatJson, "message");
		messagetime = getString(mChatJson, "messagetime");
		type = getString(mChatJson, "type");
		clienttype = getString(mChatJson, "clienttype");
		state = getString(mChatJson, "state");
		ip = getString(mChatJson, "ip");
		typeid = getString(mChatJson, "typeid");
		port = getString(mChatJson, "port");
		City = getString(mChatJson, "City");
		business_id = getString(mChatJson, "business_id");
		token = getString(mChatJson, "token");
		projname = getString(mChatJson, "projname");
		projinfo = getString(mChatJson, "projinfo");
		housetype = getString(mChatJson, "housetype");
		name = getString(mChatJson, "name");
		customerId = getString(mChatJson, "customerId");
		agentId = getString(mChatJson, "agentId");
		saleorLease = getString(mChatJson, "saleorLease");
		shopType = getString(mChatJson, "shopType");
		shopID = getString(mChatJson, "shopID");
		msgPageName = getString(mChatJson, "msgPageName");
		mallName = getString(mChatJson, "mallName");
		msgContent = getString(mChatJson, "msgContent");
		housetitle = getString(mChatJson, "housetitle");
		nickname = getString(mChatJson, "nickname");
		// Falls back to the "title" key when "housetitle" comes back empty.
		if (StringUtils.isNullOrEmpty(housetitle))
			housetitle = getString(mChatJson, "title");
		comarea = getString(mChatJson, "comarea");
		houseprice = getString(mChatJson, "houseprice");
		housecity = getString(mChatJson, "housecity");
		purpose = getString(mChatJson, "purpose");
		checkIDs = getString(mChatJson, "checkIDs");
		clientlg = getString(mChatJson, "clientlg");

		// These values are fixed for every parsed message whatever the JSON says: isComMsg and
		// newcount become 1, falg becomes "1", and the state read above is replaced by "1".
		isComMsg = 1;
		state = "1";
		newcount = 1;
		// The display time comes from messagetime through Tools.getDateTime; an absent messagetime
		// is passed in as an empty string.
		datetime = Tools.getDateTime(messagetime);

		// An empty body is replaced by "%20", the URL-encoded space, so message is never empty
		// after parsing.
		if (StringUtils.isNullOrEmpty(message))
			message = "%20";
		// The sender form becomes the other party and the recipient sendto becomes the local user;
		// both feed user_key below.
		tousername = form;
		username = sendto;
		falg = "1";
		issort=0;
		// notice gives issort 2; decoration_notice gives 3 for purpose zxb_secretary, 1 for
		// zxb_workAlert and otherwise stays 0; every other command keeps 0.
		if ("notice".equals(command) || "decoration_notice".equals(command)) {
			// notice 消息形式
			if ("notice".equals(command)){
				issort = 2;
			} else if ("decoration_notice".equals(command)) {
				if ("zxb_secretary".equals(purpose)) {// 置顶
					issort = 3;
				} else if ("zxb_workAlert".equals(purpose)) {// 工作提醒
					issort = 1;

				}
			}
			// Example: username u1, command notice and no purpose give "u1_notice_", so notices
			// with different purposes get separate keys.
			user_key = username + "_" + command + "_" + purpose;// 给本地的一个唯一标识
		} else if ("group_chat".equals(command)
				|| "group_img".equals(command)
				|| "group_voice".equals(command)
				|| "group_video".equals(command)
				|| "invitegroup_ret".equals(command)
				|| "group_card".equals(command)
				|| "group_house".equals(command)) {
			// 群组消息形式
			user_key = ChatInit.getImusername() + "_" + houseid + "chat_";
		} else {
			// 其他消息形式
			if ("chat".equals(command) || "card".equals(command)
					|| "house".equals(command) || "img".equals(command)
					|| "video".equals(command) || "voice".equals(command)) {
				// Example: username u1 and tousername u2 give "u1_u2chat_", with no separator
				// before chat_, so chat, card, house, img, video and voice between the same pair
				// share one key; the group commands above instead key on ChatInit.getImusername()
				// plus houseid.
				user_key = username + "_" + tousername + "chat_";
			} else {
				// Example: command tip with business_id 7 gives "u1_u2tip_7", so each command and
				// business id forms its own conversation.
				user_key = username + "_" + tousername + command + "_"
						+ business_id;
			}
		}
	}
	/**
	 * 从JSON对象解析消息
	 * @param mChatJson
	 * @throws Exception
	 */
	public Chat(JSONObject mChatJson) throws Exception {

		messagekey = getString(mChatJson, "messagekey");
		title = getString(mChatJson, "title");
		command = getString(mChatJson, "command");
		messageid = getString(mChatJson, "messageid");
		houseid = getString(mChatJson, "houseid");
		form = getString(mChatJson, "form");
		sendtime = getString(mChatJson, "sendtime");
		sendto = getString(mChatJson, "sendto");
		agentname = getString(mChatJson, "agentname");
		message = getString(mChatJson, "message");
		messagetime = getString(mChatJson, "messagetime");
		type = getString(mChatJson, "type");
		clienttype = getString(mChatJson, "clienttype");
		state = getString(mChatJson, "state");
		ip = getString(mChatJson, "ip");
		typeid = getString(mChatJson, "typeid");
		port = getString(mChatJson, "port");
		City = getString(mChatJson, "City");
		business_id = getString(mChatJson, "business_id");
		token = getString(mChatJson, "token");
		projname = getString(mChatJson, "projname");
		projinfo = getString(mChatJson, "projinfo");
		housetype = getString(mChatJson, "housetype");
		name = getString(mChatJson, "name");
		customerId = getString(mChatJson, "customerId");
		agentId = getString(mChatJson, "agentId");
		saleorLease = getString(mChatJson, "saleorLease");
		shopType = getString(mChatJson, "shopType");
		shopID = getString(mChatJson, "shopID");
		msgPageName = getString(mChatJson, "msgPageName");
		mallName = getString(mChatJson, "mallName");
		msgContent = getString(mChatJson, "msgContent");
		housetitle = getString(mChatJson, "housetitle");
		nickname = getString(mChatJson, "nickname");
		if (StringUtils.isNullOrEmpty(housetitle))
			housetitle = getString(mChatJson, "title");
		comarea = getString(mChatJson, "comarea");
		houseprice = getString(mChatJson, "houseprice");
		housecity = getString(mChatJson, "housecity");
		purpose = getString(mChatJson, "purpose");
		checkIDs = getString(mChatJson, "checkIDs");
		clientlg = getString(mChatJson, "clientlg");

		isComMsg = 1;
		state = "1";
		newcount = 1;
		datetime = Tools.getDateTime(messagetime);

		if (StringUtils.isNullOrEmpty(message))
			message = "%20";
		tousername = form;
		username = sendto;
		falg = "1";
		issort=0;
		if ("notice".equals(command) || "decoration_notice".equals(command)) {
			// 置顶
			if ("notice".equals(command)){
				issort = 2;
			} else if ("decoration_notice".equals(command)) {
				if ("zxb_secretary".equals(purpose)) {// 置顶
					issort = 3;
				} else if ("zxb_workAlert".equals(purpose)) {// 工作提醒
					issort = 1;
				}
			}
			user_key = username + "_" + command + "_" + purpose;// 给本地的一个唯一标识
		} else if ("notice".equals(command)) {
			user_key = username + "_" + command + "_" + purpose;// 给本地的一个唯一标识
		} else if ("group_chat".equals(command)
				|| "group_img".equals(command)
				|| "group_voice".equals(command)
				|| "group_video".equals(command)
				|| "invitegroup_ret".equals(command)
				|| "card".equals(command)) {
			// Here card is in the group list: with a non-empty houseid it takes the group key,
			// otherwise the pair key "u1_u2chat_". group_card, group_house and house are not
			// matched in this constructor, so they fall to the
			// username_tousername+command_business_id form.
			if ("card".equals(command) && !StringUtils.isNullOrEmpty(houseid)) {
				user_key = ChatInit.getImusername() + "_" + houseid + "chat_";
			} else if ("card".equals(command)) {
				user_key = username + "_" + tousername + "chat_";
			} else {
				user_key = ChatInit.getImusername() + "_" + houseid + "chat_";
			}
		} else {
			if ("chat".equals(command) || "img".equals(command)
					|| "video".equals(command) || "voice".equals(command)) {
				user_key = username + "_" + tousername + "chat_";
			} else {
				user_key = username + "_" + tousername + command + "_"
						+ business_id;
			}
		}
	}

	/**
	 * Returns the value URL-decoded as UTF-8, e.g. "a%20b+c" becomes "a b c". A missing key makes
	 * json.getString throw, which is swallowed so the result is "". A value that fails to decode
	 * is kept raw, and the result is never null.
	 */
	private String getString(JSONObject json, String key) {
		String result = "";
		try {
			result = json.getString(key);
			try {
				result = URLDecoder.decode(result, "utf-8");
			} catch (Exception e) {
			}
			if (StringUtils.isNullOrEmpty(result))
				result = "";
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Parses each element with the JSONObject constructor and keeps array order. A missing or
	 * non-array "message", or a non-object element, throws and no list is returned; entries with
	 * repeated user_key are all kept.
	 */
	public static List<Chat> getChatList(String json) throws Exception {
		List<Chat> list = new ArrayList<Chat>();
		JSONObject work;
		JSONObject object = new JSONObject(json);
		JSONArray array = object.getJSONArray("message");
		for (int i = 0; i < array.length(); i++) {
			work = array.getJSONObject(i);
			Chat item = new Chat(work);
			list.add(item);
		}
		return list;
	}

	@Override
	public String toString() {
		return "Chat [_id=" + _id + ", command=" + command + ", messageid="
				+ messageid + ", form=" + form + ", sendto=" + sendto
				+ ", message=" + message + ", messagetime=" + messagetime
				+ ", datetime=" + datetime + ", type=" + type + ", ip=" + ip
				+ ", houseid=" + houseid + ", clienttype=" + clienttype
				+ ", sendtime=" + sendtime + ", state=" + state + ", typeid="
				+ typeid + ", port=" + port + ", City=" + City + ", isComMsg="
				+ isComMsg + ", newcount=" + newcount + ", username="
				+ username + ", tousername=" + tousername + ", user_key="
				+ user_key + ", business_id=" + business_id + ", token="
				+ token + ", projname=" + projname + ", projinfo=" + projinfo
				+ ", housetype=" + housetype + ", name=" + name
				+ ", customerId=" + customerId + ", agentId=" + agentId
				+ ", saleorLease=" + saleorLease + ", shopType=" + shopType
				+ ", shopID=" + shopID + ", msgPageName=" + msgPageName
				+ ", mallName=" + mallName + ", msgContent=" + msgContent
				+ ", housetitle=" + housetitle + ", comarea=" + comarea
				+ ", houseprice=" + houseprice + ", housecity=" + housecity
				+ ", purpose=" + purpose + ", falg=" + falg + ", messagekey="
				+ messagekey + ", messagetype=" + messagetype + ", dataname="
				+ dataname + ", videoInfo=" + videoInfo  + ", callstate=" + callstate +", agentname=" + agentname + ", title=" + title + ", checkIDs=" + checkIDs +  ", agentcity=" + agentcity  + ", clientlg=" + clientlg +", nickname=" + nickname+", isdraft=" + isdraft+", issort=" + issort + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only user_key feeds the hash, to match equals; a null key gives 31.
		result = prime * result + ((user_key == null) ? 0 : user_key.hashCode());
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
		Chat other = (Chat) obj;
		// Two chats are equal exactly when their user_key strings are equal or both null; every
		// other field, messageid included, is ignored.
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}
	
}
