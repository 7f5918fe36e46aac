/*
 * Handles "notice" messages, which are stored as notification records rather than shown as chat
 * rows. getChatFromService copies each incoming notice into a ChatNotificationDB record and saves
 * it through cndd. getStructureDataList builds one summary entry for the chat list from the latest
 * stored notice and the unread count. Opening that entry starts ChatNotificationListActivity, and
 * the system notification targets ChatNotifyDetailActivity. The chat-view and send methods return
 * null or do nothing.
 */
package com.solvivo.chat.command;

import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.activity.ChatNotificationListActivity;
import com.solvivo.chat.activity.ChatNotifyDetailActivity;
import com.telvivel.command.basechatlistitem.BaseChatListItemViewZNotice;
import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.chat.manager.ChatNotificationDbData;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.utils.StringUtils;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.interfaces.ViewCallBack;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandZNotice extends Command {
	/**
	 * Created once per handler with the application instance and shared by getChatFromService,
	 * getStructureDataList and the count query.
	 */
	ChatNotificationDbData cndd;
	public CommandZNotice(){
		baseChatListItemView=BaseChatListItemViewZNotice.class;
		cndd = new ChatNotificationDbData(AgentApp.getInstance());
	}
	
	
	@Override
	public Class getchatMessageListActivityItem() {
		return null;
	}
	
	@Override
	public Class getListActivityItem() {
		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(TelviVel chat) {
		return null;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		/**
		 * 通过解析，包装后，存到ChatNotification这个表中
		 */
		ChatNotificationDB cn = new ChatNotificationDB();
		cn.setSoufunid(ChatInit.getUserInfo().soufunid);
		cn.setSendto(chat.sendto);
		cn.setCommand(chat.command);
		cn.setHousetitle(chat.housetitle);
		cn.setMsgContent(chat.msgContent);
		cn.setMessage(chat.message);
		cn.setPurpose(chat.purpose);
		// New records start with isDel and isOpen both 0.
		cn.setIsDel(0);
		cn.setMessagetime(chat.messagetime);
		cn.setIsOpen(0);

		// Reads LogoUrl and UserTitle from msgContent as JSON. If parsing fails, the record is
		// still saved, just without a logo and title.
		try {
			JSONObject object = new JSONObject(chat.msgContent);
			String logourl=StringUtils.getJsonString(object, "LogoUrl");
			String usertitle=StringUtils.getJsonString(object, "UserTitle");
			cn.setLogourl(logourl);
			cn.setUsertitle(usertitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The record is saved before the unchanged chat is returned to the caller.
		cndd.addNotification(cn);
		return chat;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat,
			HashMap<String, String> hashMap,String group_id) {
		return null;
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int requestCode,
			Intent data) {
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int position) {
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {
		Intent intent = new Intent();
		intent.setClass(context, ChatNotificationListActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> map) {
		
	}

	@Override
	public Command isCommand(TelviVel chat) {
		if("notice".equals(chat.command)){
			return this;
		}
		return null;
	}

	@Override
	public boolean isInsert() {
		// Returns false so the notice is not inserted like an ordinary chat message; it goes only
		// to the notification table.
		return false;
	}

	@Override
	public String getUserkey(TelviVel chat) {
		// With imusername "me" and purpose "tongzhi" this gives "me_notice_tongzhi", the same key
		// getStructureDataList builds for its summary entry.
		return ChatInit.getImusername() + "_notice_" + chat.purpose;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isGroupCommand(String command) {
		return false;
	}

	@Override
	public Intent getNotificationIntent(TelviVel chat) {
		// An explicit target class plus an action, so the notification opens
		// ChatNotifyDetailActivity with the chat and a "decoration_notice" flag.
		Intent openintent = new Intent(AgentApp.getInstance(), ChatNotifyDetailActivity.class);
		openintent.setAction("com.solvivo.intent.notifincation");
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "decoration_notice");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		String name = chat.agentname;
		if(TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
			name=chat.form;
		}
		// The sender name, falling back to form, followed by a fixed literal.
		return name + "发来一条通知";
	}

	@Override
	public List<TelviVel> getStructureDataList(Context context) {
		List<TelviVel> list=new ArrayList<TelviVel>();
		
		TelviVel tz=new TelviVel();
		ChatNotificationDB chatNotificationDB = new ChatNotificationDB();
		chatNotificationDB=cndd.getLastNotifyFortime(ChatInit.getUserInfo().soufunid, ChatNotificationDbData.NotifyTypeEnum.tongzhi);
		// With no stored notice, housetitle and messagetime keep their defaults, but the entry is
		// still added so it always appears in the list.
		if(chatNotificationDB!=null){
			tz.housetitle =chatNotificationDB.getHousetitle();
			tz.messagetime=chatNotificationDB.getMessagetime();
		}
		tz.sendto = ChatInit.getImusername();
		tz.command = "notice";
		tz.purpose="tongzhi";
		tz.issort = 2;
		// The key matches getUserkey for purpose "tongzhi", so this entry and stored notices share
		// one conversation key.
		tz.user_key = ChatInit.getImusername() + "_"+ tz.command + "_" + tz.purpose;
		// The unread badge is the count of stored "tongzhi" notices for the current user's
		// soufunid.
		int count=cndd.count(ChatNotificationDbData.NotifyTypeEnum.tongzhi,ChatInit.getUserInfo().soufunid);
		tz.newcount = count;
		
		list.add(tz);
		return list;
	
	}

	@Override
	public boolean isInsertChatListTable(TelviVel chat) {
		return false;
	}

	@Override
	public void showDialog(Context mContext, TelviVel chat, ViewCallBack viewCallBack) {
	}
}
