/*
 * Handles voice chat messages. It registers the list, message-list and bubble view classes, and
 * has no grid entry: the grid list is null, the grid item lookup returns null, and both
 * activity-result hooks are empty. Incoming voice chats get falg "0" and a copy of message in
 * msgContent. Outgoing ones move message into videoInfo before clearing it. The commands "voice"
 * and "group_voice" are claimed, with keys and notification suppression built the same way as for
 * video.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVoiceLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewVoiceRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewVoice;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewVoice;

import java.util.HashMap;

public class CommandZVoice extends Command {
	
	public CommandZVoice() {
		baseChatListItemView = BaseChatListItemViewVoice.class;
		baseChatMessageListItemView = BaseChatMessageItemViewVoice.class;
		baseChatItemViewLeft = BaseChatItemViewVoiceLeft.class;
		baseChatItemViewRight = BaseChatItemViewVoiceRight.class;
		// Voice has no grid button, so getChatActivityGridViewItem returns null rather than
		// indexing this list.
		baseChatGridItemViews = null;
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
	public Class getChatActivityItem(TelviVel tempchat) {
		return tempchat.isComMsg.intValue() != 0 ? baseChatItemViewLeft
				: baseChatItemViewRight;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		return null;
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		// This changes the passed chat in place; msgContent receives the unchanged message text.
		c = chat;
		c.falg = "0";
		c.msgContent = chat.message;
		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel currentChat,HashMap<String, String> data, String houseId) {
		TelviVel chat = dealChat(currentChat, data);
		chat.messagetype = "voiceMessage";
		// The copy must come before message is cleared; swapping these lines would store "" in
		// videoInfo.
		chat.videoInfo = chat.message;
		
		chat.message = "";
		forGroupChat(chat, houseId);
		return chat;
	}

	/**
	 * Both hooks are empty because voice starts no child activity from the grid.
	 */
	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int requestCode, Intent data) {
		
	}
	
	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,
			TelviVel chat, int position) {
	
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chat", chat);
		context.startActivity(intent);
	}

	@Override
	public void createChat(HashMap<String, String> chatArg) {
	}

	@Override
	public Command isCommand(TelviVel chat) {
		if ("voice".equals(chat.command)
				|| "group_voice".equals(chat.command)) {
			return this;
		} else {
			return null;
		}
	}

	@Override
	public boolean isInsert() {

		return true;
	}

	@Override
	public String getUserkey(TelviVel mChat) {
		String user_key = null;
		// "me" with tousername "bob" gives "me_bobchat_"; group_voice uses houseid, and any other
		// command gives null.
		if ("voice".equals(mChat.command))
			user_key = ChatInit.getImusername() + "_"
					+ mChat.tousername + "chat_";
		else if ("group_voice".equals(mChat.command)) {
			user_key = ChatInit.getImusername() + "_"
					+ mChat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {

		return true;
	}

	@Override
	public boolean isGroupCommand(String command) {

		return "group_voice".equals(command);
	}

	@Override
	public Intent getNotificationIntent(TelviVel tochat) {
		Intent openintent = new Intent();
		openintent.setAction(ChatManager.getInstance().getChatConfigs()
				.getChatIntentAction());
		openintent.putExtra("chat", tochat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public Intent getForegroundNotifyIntent(TelviVel tochat) {

		ChatActivity chatActivity = ChatManager.getInstance()
				.getChatActivity();
		// The open chat screen suppresses the notification when its peer matches houseid or form;
		// otherwise the base class builds it.
		if (chatActivity != null && !chatActivity.isFinishing()
				&& Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())
				&& !TelviVelStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())
				&& (chatActivity.getChatToUsername().equals(tochat.houseid) || chatActivity
						.getChatToUsername().equals(tochat.form)))
			return null;

		return super.getForegroundNotifyIntent(tochat);
	}

	@Override
	public String getNotificationContent(TelviVel tochat) {

		return notificationUtils.getName() + "发来一段声音";
	}

}
