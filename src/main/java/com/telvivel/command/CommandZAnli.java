/*
 * Handles chat messages whose command is chat or group_chat and whose purpose is anli, supplying
 * the view classes the chat framework draws them with, the key that groups them into a
 * conversation, and their notification text and intent. Outgoing messages are built by dealChat
 * and then passed to forGroupChat, while incoming ones pass through unchanged. A grid item result
 * with request code 233 is sent on as a plain chat message through the hosting ChatActivity.
 */
package com.telvivel.command;

import android.content.Context;
import android.content.Intent;

import com.telvivel.command.basechatgridview.BaseChatGridViewAnli;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewChatRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewChat;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewChat;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *         案例
 */
public class CommandZAnli extends Command {

	public CommandZAnli() {
		// Only one grid entry is registered, so getChatActivityGridViewItem accepts only position
		// 0; any other index makes ArrayList.get throw IndexOutOfBoundsException.
		baseChatGridItemViews = new ArrayList<Class>(2);
		baseChatGridItemViews.add(BaseChatGridViewAnli.class);
		this.baseChatItemViewRight = BaseChatItemViewChatRight.class;
		this.baseChatItemViewRight = BaseChatItemViewChatRight.class;
		this.baseChatMessageListItemView = BaseChatMessageItemViewChat.class;
		this.baseChatListItemView = BaseChatListItemViewChat.class;
	}

	@Override
	public Class getchatMessageListActivityItem() {

		return baseChatMessageListItemView;
	}

	@Override
	public Class getListActivityItem() {

		return baseChatListItemView;
	}

	@Override
	public Class getChatActivityItem(TelviVel chat) {
		// A non-zero isComMsg selects the left-hand view class and zero selects the right-hand
		// one.
		return chat.isComMsg != 0 ? baseChatItemViewLeft : baseChatItemViewRight;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {

		return baseChatGridItemViews.get(position);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {

		return chat;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> hashMap,
			String group_id) {

		// dealChat builds the message from the send map first, and only then does forGroupChat
		// apply group_id to that result.
		TelviVel c = dealChat(chat, hashMap);
		forGroupChat(c, group_id);
		return c;
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int position) {

	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int requestCode, Intent data) {
		// Runs only for request code 233 with a result Intent; the message extra is resent with
		// command chat through ChatActivity.sendMessage, so context must be that activity.
		if (requestCode == 233 && data != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			String msg = data.getStringExtra("message");
			map.put("command", "chat");
			map.put("message", msg);
			((ChatActivity) context).sendMessage(chat, map);
		}
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {

		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> map) {

	}

	@Override
	public Command isCommand(TelviVel chat) {

		// Both the command and the purpose must match; the ternary binds last, so this is returned
		// only when the whole condition holds, otherwise null.
		return ("chat".equals(chat.command) || "group_chat"
				.equals(chat.command))
				&& ("anli".equals(chat.purpose)) ? this : null;
	}

	@Override
	public boolean isInsert() {

		return true;
	}

	@Override
	public String getUserkey(TelviVel chat) {

		String user_key = null;
		if ("chat".equals(chat.command)) {
			// Private chats key on both parties, e.g. username a and tousername b give a_bchat_;
			// group chats key on the local user and houseid; any other command yields null.
			user_key = chat.username + "_" + chat.tousername + "chat_";
		} else if ("group_chat".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}

	@Override
	public boolean isGroupCommand(String command) {

		return "group_chat".equals(command);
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
	public String getNotificationContent(TelviVel chat) {
		// Falls back to form when agentname is null or empty, so form f and message hi give f:hi.
		String name = chat.agentname;
		if (TelviVelStringUtils.isNullOrEmpty(chat.agentname)) {
			name = chat.form;
		}
		return name + ":" + chat.message;
	}

	@Override
	public boolean isInsertChatListTable(TelviVel chat) {
		return false;
	}

	@Override
	public Intent getForegroundNotifyIntent(TelviVel chat) {
		return null;
	}
}
