/*
 * Holds one chat message or group notice, filled from server JSON, together with the conversation
 * key it belongs to. The String constructor parses a raw reply that carries house and shop
 * details. The JSONObject constructor picks a parser by command: initChat for single and group
 * messages, initToastChat for join, kick and exit tips, and initChatNotification for decoration
 * notices. All of these read fields through getString, which turns missing or empty keys into ""
 * and URL-decodes values. Each parser that sets user_key ends by building it, and equals and
 * hashCode compare only that key.
 */
package com.solvivo.home.chatManager.tools;

import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.service.ChatService;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.telvivel.chatmanager.tools.Tools;

import java.io.Serializable;
import java.net.URLDecoder;

import org.json.JSONObject;

public class Chat implements Serializable{
	private static final long serialVersionUID = 1L;
	public long _id = 0;
	public String command;
	public String messageid;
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
	 * Set to "1" here and again by the String constructor; ChatContactAdapter appends the unread
	 * count only while it is "1".
	 */
	public String state = "1" ; // 命令类 0;消息类
	public String typeid;
	public String port;
	public String City;
	public Integer isComMsg = 0; // 0 命令消息;1普通消息 
	public Integer newcount = 0;//新消息条数
	public String username;//当前登录人
	public String tousername;//聊天对象
	/**
	 * Built at the end of each parse from the user, the partner and the command; equals and
	 * hashCode look at nothing else.
	 */
	public String user_key;// 聊天标志
	public String business_id;//个人房源id
	
	public String token;
	public String projname;//楼盘名
	public String projinfo;// 楼盘简介
	public String housetype;
	public String name;
	public String customerId;
	public String agentId;
	public String saleorLease;// 出售出租
	public String shopType;// 商铺类别
	public String shopID;
	public String msgPageName;//界面 
	public String mallName;// 界面、广场名
	public String msgContent;
	public String housetitle;//标题
	public String comarea;//所属区域
	public String houseprice;//价格
	public String housecity;	//城市
	public String purpose;//房屋目的
	public String falg = "0";//是否为当前用户的消息判断标志
	public String messagekey;
	public String messagetype;
	public String dataname;//聊天语音名称
	public String videoInfo;
	public String callstate;	
	public String agentname;
	public String agentcity;
	
	public boolean isSendVice = false;
	public String isCommand = "";
	public String groupid = "";
	/**
	 * initChat sets 2 for group messages, 1 when houseid is non-empty and 0 otherwise;
	 * initToastChat always sets 2.
	 */
	public int issinglechat = 0;//0:单聊  1:房源咨询 2:群聊
	public int isdraft ;
	public String logoHead;
	/**
	 * Numeric prefix of agentname before "$@", or -1 when initChat finds no such marker; other
	 * parse paths leave it at 0.
	 */
	public int status;
	public String whokit;//被踢人
	public Chat(){}
	
	/**
	 * Malformed JSON makes the JSONObject constructor throw, and the exception leaves this
	 * constructor. Unlike the JSONObject constructor, this one reads house and shop fields and can
	 * put business_id into the key.
	 */
	public Chat(String result )throws Exception{
		JSONObject json = new JSONObject(result);
		command = getString(json, "command");
		messageid = getString(json, "messageid");
		houseid = getString(json, "houseid");
		form = getString(json, "form");
		sendtime = getString(json, "sendtime");
		sendto = getString(json, "sendto");
		message = getString(json, "message");
		messagetime = getString(json, "messagetime");
		type = getString(json, "type");
		clienttype = getString(json, "clienttype");
		ip = getString(json, "ip");
		typeid = getString(json, "typeid");
		port = getString(json, "port");
		City = getString(json, "City");
		business_id = getString(json, "business_id");
		token = getString(json, "token");
		
		projname = getString(json, "projname");
		projinfo = getString(json, "projinfo");
		housetype = getString(json, "housetype");
        name = getString(json, "name");
		customerId = getString(json, "customerId");
		agentId = getString(json, "agentId");
		saleorLease = getString(json, "saleorLease");
		shopType = getString(json, "shopType");
		shopID = getString(json, "shopID");
		msgPageName = getString(json, "msgPageName");
		mallName = getString(json, "mallName");
		msgContent = getString(json, "msgContent");
		housetitle = getString(json, "housetitle");
		agentname = getString(json, "agentname");
		// 没有housetitle时使用title
		if ( housetitle == null || "".equals(housetitle) )
			housetitle = getString(json, "title");
		comarea = getString(json, "comarea");
		houseprice = getString(json, "houseprice");	
		housecity = getString(json, "housecity");
		purpose = getString(json, "purpose");
		
		isComMsg = 1;//判断是否是命令类型,系统自己生成
		state = "1";
		newcount = 1;
		datetime = Tools.getDateTime(messagetime);// 计算"消息时间"

		// Plain "chat" clears business_id, so its key below ends in "_" with no id.
		if ("chat".equals(command)) {
			business_id = "";
		}
		// The message is incoming: the sender (form) becomes the partner and the recipient
		// (sendto) becomes the local user.
		tousername = form;
		username = sendto;
		falg = "1";
		
		// Notice commands leave the partner out of the key: user u1, command comp_msg and
		// business_id 55 give "u1_comp_msg_55". Media commands with partner a2 give "u1_a2chat_".
		// "chat" reaches the last branch and also gives "u1_a2chat_" because its id was cleared.
		if ("comp_msg".equals(command) || "area_msg".equals(command) || "shop_msg".equals(command) || "solvivo_msg".equals(command) || "short_msg".equals(command))
			user_key = username + "_" + command + "_"+ business_id;
		else if ("img".equals(command) || "video".equals(command) 
				|| "voice".equals(command) || "repvideo".equals(command)
				|| "handupvideo".equals(command) || "guiseChat".equals(command) )
			user_key = username + "_" + tousername + "chat" + "_";
		else
			user_key = username + "_" + tousername +  command + "_" + business_id;// 计算聊天标志
		
	}
	/**
	 * Checks run in order. A command containing "group_" but not "_ret" is a group message only
	 * while a user is logged in; otherwise it is parsed as a single chat. Anything containing
	 * "_ret", or "client_notice", becomes a tip. "decoration_notice" fills only notice fields, and
	 * everything else, including an empty command, is a single chat.
	 */
	public Chat(JSONObject json)throws Exception{
		//判断是否为群消息
		command = getString(json, "command");
		if(!StringUtils.isNullOrEmpty(command)&&command.contains("group_")&&!command.contains("_ret")&&AgentApp.getInstance().getUserInfo()!=null){
			//群聊
			initChat(json,true);
		}else if(!StringUtils.isNullOrEmpty(command)&&(command.contains("_ret")||"client_notice".equals(command))){
			//聊天提示处理
			initToastChat(json,true);
		}else if(!StringUtils.isNullOrEmpty(command)&&command.equals("decoration_notice")){
			initChatNotification(json);
		}else 
			initChat(json,false);
	}
	
	/**
	 * Returns "" when the key is missing, the lookup fails or the value is empty. Otherwise it
	 * returns the value URL-decoded as UTF-8, so "a%20b" and "a+b" both become "a b"; if decoding
	 * throws, the raw value is kept. Callers can use the result without null checks.
	 */
	private String getString(JSONObject json,String key){
		try {
			String value = json.getString(key);
			try{value = URLDecoder.decode(value,"utf-8");}catch(Exception e){}
			if(!StringUtils.isNullOrEmpty(value))
				return value;
			return "";
		} catch (Exception e) {
			return "";
		}
	}
	
	public String toString(){
		 return "Chat [_id=" + _id + ", command=" + command + ", messageid="
					+ messageid + ", form=" + form + ", sendto=" + sendto + ", message="
					+ message + ", messagetime=" + messagetime + ", datetime="
					+ datetime + ", type=" + type + ", ip=" + ip + ", houseid=" + houseid + ", clienttype=" + clienttype
					+ ", sendtime=" + sendtime + ", state=" + state + ", typeid=" + typeid + ", port=" + port
					+ ", City=" + City + ", isComMsg=" + isComMsg + ", newcount=" + newcount + ", username=" + username 
					+ ", tousername=" + tousername + ", user_key=" + user_key 
					+ ", business_id=" + business_id + ", token=" + token
					+ ", projname=" + projname + ", projinfo=" + projinfo + ", housetype="
					+ housetype + ", name=" + name + ", customerId=" + customerId + ", agentId=" + agentId
					+ ", saleorLease=" + saleorLease + ", shopType=" + shopType + ", shopID=" + shopID
					+ ", msgPageName=" + msgPageName + ", mallName=" + mallName + ", msgContent=" + msgContent
					+ ", housetitle=" + housetitle + ", comarea=" + comarea + ", houseprice=" + houseprice
					+ ", housecity=" + housecity + ", purpose=" + purpose + ", falg=" + falg
					+ ", messagekey=" + messagekey + ", messagetype=" + messagetype + ", dataname=" + dataname 
					+ ", videoInfo=" + videoInfo + ", callstate=" + callstate
					+ ", agentname=" + agentname + ", agentcity=" + agentcity
					+ ", isCommand=" + isCommand + ", groupid="+groupid+", issinglechat="+issinglechat
					+ ", isdraft="+isdraft+ ", logoHead="+logoHead + ", status="+status
					+ ", whokit="+whokit + "]";
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		if (user_key == null) {
			if (other.user_key != null)
				return false;
		} else if (!user_key.equals(other.user_key))
			return false;
		return true;
	}
	
	/**
	 * Reads the static ChatService.userName; group messages use it as their recipient.
	 */
	private String getUserName(){
		return ChatService.userName;
	}
	private String getGroupName(String groupid){
		String groupName = "";
		if(StringUtils.isNullOrEmpty(groupName)){
			groupName = "群消息";
		}
		try {
		 if(groupName.contains(",")){
			groupName = groupName.split(",")[0];
		 }
		} catch (Exception e) {
			groupName = "群消息";
		}
		return groupName;
		
	}
	/**
	 * For groups the partner becomes the group id taken from houseid, so a group message with
	 * command "group_chat" from user me in group G1 keys as "me_G1chat_".
	 */
	public void initChat(JSONObject json,boolean isGroup){
		command = getString(json, "command");
		//群聊
		if(isGroup){
			// replaceAll takes a regex, but "group_" holds no special characters. "group_img"
			// therefore becomes "img" and falls under the media key rule below.
			command = command.replaceAll("group_", "");
		}
		messageid = getString(json, "messageid");
		form = getString(json, "form");
		sendtime = getString(json, "sendtime");
		groupid = isGroup?getString(json, "houseid"):"";
		houseid = getString(json, "houseid");
		
		// For groups the local user is taken as the recipient, and the JSON sendto is not read.
		sendto = isGroup? getUserName() :getString(json, "sendto");
		if(isGroup)
			issinglechat = 2;
		else
			if(!StringUtils.isNullOrEmpty(houseid))
				issinglechat = 1;
			else
				issinglechat = 0;
		//头像名处理
		 if (getString(json, "message").contains("$^&")) {
		        UtilsLog.i("str",getString(json, "message"));
                 message=getString(json, "message").substring(getString(json, "message").indexOf("&")+1);
                 logoHead=getString(json, "message").substring(0, getString(json, "message").indexOf("$"));
		 } else {
	                 message=getString(json, "message");
	                 logoHead="";
		 }
		msgContent = getString(json, "msgContent");
		messagetime = getString(json, "messagetime");
		type = getString(json, "type");
		clienttype = getString(json, "clienttype");
		agentId = getString(json, "agentId");
		agentcity = getString(json, "agentcity");
		token = getString(json, "token");
		business_id = getString(json, "business_id");
		isComMsg = 1;//判断是否是命令类型,系统自己生成
		
		tousername = isGroup?groupid:getString(json, "form");
		username = sendto;
		
	      agentname = getString(json, "agentname");
	        
	        // "3$@Alice" gives status 3 and name "Alice". A non-numeric prefix throws
	        // NumberFormatException out of the constructor. When there is no name part, name keeps
	        // its earlier value.
	        if (agentname.contains("$@")) {
                status=Integer.parseInt(agentname.split("\\$\\@")[0]);
                if(agentname.split("\\$\\@").length>=2)
                    name=agentname.split("\\$\\@")[1];
            }else {
                status=-1;
                name=agentname;
            }
	        
		// A non-empty msgContent replaces the name taken from agentname.
		if(!StringUtils.isNullOrEmpty(msgContent))
			name = msgContent;
		// With user u1 and partner a2, "img" gives "u1_a2chat_", the same key as command "chat",
		// so media sits in the text conversation. business_id never enters this key.
		if ("img".equals(command) || "video".equals(command) || "voice".equals(command)
				|| "repvideo".equals(command) || "handupvideo".equals(command) || "guiseChat".equals(command))
			user_key = username + "_" + tousername + "chat" + "_";// 计算聊天标志
		else
			user_key = username + "_" + tousername +  command + "_";// 计算聊天标志
	}
	/**
	 * Removes the "_ret" suffix first, so "kick_ret" is handled as "kick". The key built at the
	 * end, "me_G1chat_" for user me in group G1, equals the key initChat gives a group message
	 * with command "chat". Tips therefore join that group's conversation.
	 */
	public void initToastChat(JSONObject json,boolean isGroup){
		command = getString(json, "command");
		//提示
		if(command.contains("_ret")){
			command = command.replace("_ret", "");
		}
		message = getString(json, "message");
		form = getString(json, "form");
		
		msgContent = getString(json, "msgContent");
		isCommand = "1";
		
		messageid = getString(json, "messageid");
		sendtime = getString(json, "sendtime");
		
		// Only the group branch reads ChatService; otherwise the recipient is the logged-in user's
		// soufunname from AgentApp.
		sendto=isGroup? getUserName():AgentApp.getInstance().getUserInfo().soufunname;
		messagetime = getString(json, "messagetime");
		type = getString(json, "type");
		clienttype = getString(json, "clienttype");
		agentname = getGroupName(groupid);
		agentId = getString(json, "agentId");
		agentcity = getString(json, "agentcity");
		token = getString(json, "token");
		business_id = getString(json, "business_id");
		isComMsg = 1;//判断是否是命令类型,系统自己生成
		issinglechat = 2;
		
		
		// The group id comes first in message, and the affected member comes first in msgContent,
		// both separated by commas. Any exception raised in this block is printed, and the fields
		// after it are still set.
		try{
			if("invitegroup".equals(command)||"joingroup".equals(command)){
				//邀请用户加入群和加入成功提示
				groupid = message.split(",")[0];
				// Names may carry a prefix before ":". For example, form "x:bob" is compared as
				// "bob": the current user sees "你已经加入本群", and others see "bob加入本群".
				if(getChatNameString(form).equals(AgentApp.getInstance().getUserInfo().soufunname)){
					message = "你已经加入本群";
				}else{
					message = getChatNameString(form)+"加入本群";
				}
				houseid = groupid;
				agentname = getGroupName(groupid);
			}else if("kick".equals(command)){
				groupid = message.split(",")[0];
				name = msgContent.split(",")[0];
				name = getChatNameString(name);
				message = name+"被移出群";
				whokit = getChatNameString(msgContent.split(",")[0]);
				houseid = groupid;
				agentname = getGroupName(groupid);
			}else if("exitgroup".equals(command)){
				//判断是否是自己
				UserInfo info = AgentApp.getInstance().getUserInfo();
				// If the member leaving is the current user, the method returns here. tousername,
				// username and user_key are never assigned and keep their earlier values, which
				// are null on a new Chat.
				if(info!=null&&info.username.equals(getChatNameString(form))){
					return;
				}
				//群聊
				issinglechat = 2;
				groupid = message.split(",")[0];
				agentname = getGroupName(groupid);
				message = getChatNameString(form)+"退出本群";
				whokit = getChatNameString(msgContent.split(",")[0]);
				houseid = groupid;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		tousername = isGroup?groupid:form;
		username = sendto;
		// For tips without a group id, such as client_notice, groupid stays "", so user me gets
		// the key "me_chat_".
		user_key = username + "_" +  groupid +  "chat" + "_";// 计算聊天标志
	}
	/**
	 * Only notice fields are read. user_key stays null, so all such notices are equal to each
	 * other.
	 */
	public void initChatNotification(JSONObject json){
		command = getString(json, "command");
		sendto = getString(json, "sendto");
		message = getString(json, "message");
		agentname = getString(json, "housetitl");
		msgContent = getString(json, "msgContent");
		purpose = getString(json, "purpose");
		messageid = getString(json, "messageid");
		messagetime = getString(json, "messagetime");
	}
	/**
	 * Drops everything up to and including the first ":", so "uid:alice" becomes "alice". Null and
	 * names without a colon come back unchanged.
	 */
	public  String getChatNameString(String name){
		String chatname = name;
		if(chatname!=null&&chatname.contains(":")){
			try{
				chatname = chatname.substring((chatname.indexOf(":")+1));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return chatname;
	}

}
