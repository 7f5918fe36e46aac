/*
 * Handles incoming notice messages: each one is saved as a row in a local notification table
 * through ChatNotificationDbData, and the chat list shows one summary entry built from that table
 * instead of per-message chat rows. Notices are never sent and have no chat-screen views, so those
 * hooks return null or do nothing. Tapping the list entry opens ChatNotificationListActivity,
 * while a system notification opens ChatNotifyDetailActivity with the notice attached.
 */
package com.telvivel.command;

import android.content.Context;
import android.content.Intent;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.utils.StringUtils;
import com.telvivel.activity.ChatNotificationListActivity;
import com.telvivel.activity.ChatNotifyDetailActivity;
import com.telvivel.command.basechatlistitem.BaseChatListItemViewZNotice;
import com.telvivel.entity.ChatNotificationDB;
import com.telvivel.manager.ChatNotificationDbData;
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
	 * Shared store: getChatFromService writes rows into it, and getStructureDataList reads the
	 * latest row and the count from it.
	 */
	ChatNotificationDbData cndd;

	@SuppressWarnings("rawtypes")
	public CommandZNotice() {
		baseChatListItemView = BaseChatListItemViewZNotice.class;
		// Bound to the application object rather than an activity, so it can be built before any
		// screen exists.
		cndd = new ChatNotificationDbData(SolviVoApplication.getSelf());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getchatMessageListActivityItem() {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getListActivityItem() {

		return baseChatListItemView;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getChatActivityItem(TelviVel chat) {

		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getChatActivityGridViewItem(int position) {

		return null;
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		// 插入通知表
		ChatNotificationDB cn = new ChatNotificationDB();
		cn.setSoufunid(ChatInit.getUserInfo().soufunid);
		cn.setSendto(chat.sendto);
		cn.setCommand(chat.command);
		cn.setHousetitle(chat.housetitle);
		cn.setMsgContent(chat.msgContent);
		cn.setMessage(chat.message);
		cn.setPurpose(chat.purpose);
		// Each stored row starts with isDel and isOpen both 0.
		cn.setIsDel(0);
		cn.setMessagetime(chat.messagetime);
		cn.setIsOpen(0);
		JSONObject object;
		// LogoUrl and UserTitle are read from msgContent as JSON; if parsing throws JSONException,
		// the trace is printed and the row is still stored without them.
		try {
			object = new JSONObject(chat.msgContent);
			String logourl = StringUtils.getJsonNodeString(object, "LogoUrl");
			String usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
			cn.setLogourl(logourl);
			cn.setUsertitle(usertitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		cndd.addNotification(cn);
		return chat;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> hashMap,
			String group_id) {

		return null;
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int position) {

	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int requestCode, Intent data) {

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

		return "notice".equals(chat.command) ? this : null;
	}

	@Override
	public boolean isInsert() {

		return false;
	}

	@Override
	public String getUserkey(TelviVel chat) {

		// Notices are keyed per user and purpose, e.g. purpose tongzhi gives
		// imusername_notice_tongzhi, the same key getStructureDataList puts on its summary entry.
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
		// Targets ChatNotifyDetailActivity explicitly as well as setting an action, and marks the
		// extras with flag decoration_notice rather than message.
		Intent openintent = new Intent(SolviVoApplication.getSelf(), ChatNotifyDetailActivity.class);
		openintent.setAction("com.solvivo.intent.notifincation");
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "decoration_notice");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		String name = chat.agentname;
		if (TelviVelStringUtils.isNullOrEmpty(chat.agentname)) {
			name = chat.form;
		}
		return name + "发来一条通知";
	}

	@Override
	public List<TelviVel> getStructureDataList(Context context) {
		List<TelviVel> list = new ArrayList<TelviVel>();
		// 通知
		TelviVel tz = new TelviVel();
		ChatNotificationDB chatNotificationDB = new ChatNotificationDB();
		// Takes the newest tongzhi notification for the current user; when there is none, the
		// entry gets no title or message time.
		chatNotificationDB = cndd.getLastNotifyFortime(
				ChatInit.getUserInfo().soufunid,
				ChatNotificationDbData.NotifyTypeEnum.tongzhi);
		if (chatNotificationDB != null) {
			tz.housetitle = chatNotificationDB.getHousetitle();
			tz.messagetime = chatNotificationDB.getMessagetime();
		}
		tz.sendto = ChatInit.getImusername();
		tz.command = "notice";
		tz.purpose = "tongzhi";
		tz.issort = 2;
		tz.user_key = ChatInit.getImusername() + "_notice_tongzhi";
		// newcount holds whatever count cndd reports for this user's tongzhi notices.
		tz.newcount = cndd.count(
				ChatNotificationDbData.NotifyTypeEnum.tongzhi,
				ChatInit.getUserInfo().soufunid);
		list.add(tz);
		// The list always holds exactly one entry, even when no notices are stored.
		return list;
	}

	@Override
	public boolean isInsertChatListTable(TelviVel chat) {
		return false;
	}

	@Override
	public void showDialog(Context mContext, TelviVel chat,ViewCallBack mViewCallBack) {

	}
	
	@Override
	public Intent getForegroundNotifyIntent(TelviVel chat) {
		return null;
	}
}
