/*
 * Handles name-card messages with the command "card" or "group_card". It supplies left and right
 * chat row views, list views and one grid entry. Tapping the grid entry builds a card from the
 * current user's profile and sends it at once through ChatActivity. No other activity is started,
 * so afterChatActivityGridViewOnActivityResult has nothing to do. Conversation keys follow the
 * same username or houseid scheme as plain chat.
 */
package com.solvivo.chat.command;

import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.command.basechatgridview.BaseChatGridItemViewNameCard;
import com.solvivo.chat.command.basechatitem.BaseChatItemViewNameCardLeft;
import com.solvivo.chat.command.basechatitem.BaseChatItemViewNameCardRight;
import com.telvivel.command.basechatlistitem.BaseChatListItemViewNameCard;
import com.telvivel.command.basechatmessageitemview.BaseChatMessageItemViewZNameCard;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandZNameCard extends Command {
	public CommandZNameCard(){
		baseChatListItemView = BaseChatListItemViewNameCard.class;
		baseChatMessageListItemView = BaseChatMessageItemViewZNameCard.class;
		baseChatItemViewLeft=BaseChatItemViewNameCardLeft.class;
		baseChatItemViewRight=BaseChatItemViewNameCardRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewNameCard.class);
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
		// Zero isComMsg selects the right-side card view; any other value selects the left one.
		return chat.isComMsg == 0 ? baseChatItemViewRight : baseChatItemViewLeft;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		// Only position 0 is registered; other positions throw IndexOutOfBoundsException.
		return baseChatGridItemViews.get(position);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		c=chat;
		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat,
			HashMap<String, String> hashMap,String group_id) {
		// Writes "card" into the caller's map before dealChat reads it, so the caller sees that
		// change too.
		hashMap.put("command", "card");
		TelviVel c = dealChat(chat, hashMap);
		forGroupChat(c, group_id);
		return c;
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int requestCode,
			Intent data) {
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		String photourl = ChatInit.getUserInfo().photourl;
		String imusername = ChatInit.getImusername();
		String username = TelviVelStringUtils.deleteMH(ChatInit.getImusername());
		String userid = ChatInit.getUserInfo().soufunid;
		String realname = ChatInit.getNickname();
		// The fields are joined with ";" in a fixed order: photourl, username, imusername,
		// realname, userid. Receivers must split on that order. Null fields become the text "null"
		// through concatenation.
		String message = photourl + ";" + username + ";" + imusername + ";" + realname + ";" + userid;
		map.put("message", message);
		
		// Group conversations get "group_card" so isCommand and getUserkey route them to the
		// houseid key.
		if(Tools.isGroupChat(chat)){
			map.put("command", "group_card");
		}else{
			map.put("command", "card");
		}
		((ChatActivity)context).sendMessage(chat, map);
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
		if("card".equals(chat.command) || "group_card".equals(chat.command)){
			return this;
		}
		return null;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public String getUserkey(TelviVel chat) {
		String user_key = null;
		// "card" gives "u1_u2chat_" for users u1 and u2; "group_card" gives the current user plus
		// houseid, such as "me_h9chat_"; anything else returns null.
		if ("card".equals(chat.command)) {
			user_key = chat.username + "_" + chat.tousername + "chat_";
		} else if ("group_card".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid+ "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {
		return false;
	}

	@Override
	public boolean isGroupCommand(String command) {
		if ("group_card".equals(command)) {
			return true;
		}
		return false;
	}

	@Override
	public Intent getNotificationIntent(TelviVel chat) {
		Intent openintent = new Intent();
		openintent.setAction("com.solvivo.intent.chat.refreshs.zxb");
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		String name = chat.agentname;
		if(TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
			name=chat.form;
		}
		// The sender name, with the same agentname-then-form fallback, is followed by a fixed
		// literal.
		return name + "给您发送了名片";
	}
}
