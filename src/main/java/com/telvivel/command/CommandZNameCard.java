/*
 * Handles business-card messages with command card or group_card: it names the view classes for
 * list rows, message rows and left or right chat bubbles, builds the outgoing card from the
 * signed-in user's profile, and supplies notification text, intents and the conversation key.
 * Sending starts when the card grid item triggers beforeChatActivityGridViewOnActivityResult,
 * which formats the card and passes it to ChatActivity.sendMessage. Forwarding sets the command to
 * match the target chat type, then hands over to the base class.
 */
package com.telvivel.command;

import android.content.Context;
import android.content.Intent;

import com.telvivel.command.basechatgridview.BaseChatGridItemViewNameCard;
import com.telvivel.command.basechatitem.BaseChatItemViewNameCardLeft;
import com.telvivel.command.basechatitem.BaseChatItemViewNameCardRight;
import com.telvivel.command.basechatlistitem.BaseChatListItemViewNameCard;
import com.telvivel.command.basechatmessageitemview.BaseChatMessageItemViewZNameCard;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandZNameCard extends Command {
	@SuppressWarnings("rawtypes")
	public CommandZNameCard() {
		this.baseChatListItemView = BaseChatListItemViewNameCard.class;
		this.baseChatMessageListItemView = BaseChatMessageItemViewZNameCard.class;
		this.baseChatItemViewLeft = BaseChatItemViewNameCardLeft.class;
		this.baseChatItemViewRight = BaseChatItemViewNameCardRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewNameCard.class);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getchatMessageListActivityItem() {

		return baseChatMessageListItemView;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getListActivityItem() {

		return baseChatListItemView;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getChatActivityItem(TelviVel chat) {
		// Zero isComMsg chooses the right-hand bubble and any other value the left-hand one.
		return chat.isComMsg == 0 ? baseChatItemViewRight : baseChatItemViewLeft;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class getChatActivityGridViewItem(int position) {

		return baseChatGridItemViews.get(position);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		// The incoming message is kept in the inherited field c as well as returned.
		c = chat;
		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> hashMap,
			String group_id) {

		// command is forced to card before dealChat, overwriting any value the caller put in the
		// map.
		hashMap.put("command", "card");
		// 处理聊天记录
		TelviVel c = dealChat(chat, hashMap);
		forGroupChat(c, group_id);
		return c;
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int position) {

		HashMap<String, String> map = new HashMap<String, String>();
		String photourl = ChatInit.getUserInfo().photourl;
		String imusername = ChatInit.getImusername();
		String username = TelviVelStringUtils
				.deleteMH(ChatInit.getImusername());
		String userid = ChatInit.getUserInfo().soufunid;
		String realname = ChatInit.getNickname();
		// The card body is five fields joined by semicolons in a fixed order,
		// photourl;username;imusername;realname;userid, where username is imusername passed
		// through deleteMH.
		String message = photourl + ";" + username + ";" + imusername + ";"
				+ realname + ";" + userid;
		map.put("message", message);
		// The command follows the chat type that Tools.isGroupChat reports, so group cards take
		// the group_card branches of isCommand, getUserkey and isGroupCommand.
		if (Tools.isGroupChat(chat))
			map.put("command", "group_card");
		else {
			map.put("command", "card");
		}
		// 发送消息
		((ChatActivity) context).sendMessage(chat, map);

	}
	
	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int requestCode, Intent data) {
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {

		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> pushMap) {

	}

	@Override
	public Command isCommand(TelviVel chat) {
		return ("card".equals(chat.command) || "group_card"
				.equals(chat.command)) ? this : null;
	}

	@Override
	public String getUserkey(TelviVel chat) {
		String user_key = null;
		// Same layout as the plain chat key: card gives username_tousernamechat_, group_card gives
		// the local imusername_houseidchat_, and other commands give null.
		if ("card".equals(chat.command)) {
			user_key = chat.username + "_" + chat.tousername + "chat_";
		} else if ("group_card".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isInsert() {

		return true;
	}

	@Override
	public boolean isSendByView() {

		return false;
	}

	@Override
	public boolean isGroupCommand(String command) {

		return "group_card".equals(command);
	}

	@Override
	public Intent getNotificationIntent(TelviVel chat) {
		Intent openintent = new Intent();
		openintent.setAction(ChatManager.getInstance().getChatConfigs()
				.getChatIntentAction());
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}
	
	@Override
	public Intent getForegroundNotifyIntent(TelviVel chat) {
		ChatActivity activity=ChatManager.getInstance().getChatActivity();
		// No foreground notice is returned when an open, unfinished ChatActivity is on top and
		// already talking to this message's houseid or sender; in every other case the base class
		// decides.
		if(activity!=null&&!activity.isFinishing()&&Tools.isTopActivity(mContext,activity.getComponentName().toString())&&!TelviVelStringUtils.isNullOrEmpty(activity.getChatToUsername())&&(activity.getChatToUsername().equals(chat.houseid)||activity.getChatToUsername().equals(chat.form))){
			return null;
		}else{
			return super.getForegroundNotifyIntent(chat);
		}
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		String name = chat.agentname;
		if (TelviVelStringUtils.isNullOrEmpty(chat.agentname)) {
			name = chat.form;
		}
		// The sender name falls back to form when agentname is null or empty, and a fixed phrase
		// is appended.
		return name + "给您发送了名片";
	}

	/*
	 * 转发
	 */
	@Override
	public TelviVel getChatTransmit(TelviVel chat, String isGroup) {
		// isGroup "0" means a one-to-one target and any other value a group, so the forwarded
		// message takes the matching card command before super.getChatTransmit runs.
		if (isGroup.equals("0")) {
			chat.command = "card";
		} else {
			chat.command = "group_card";
		}
		return super.getChatTransmit(chat, isGroup);
	}
}
