/*
 * Handles plain and group chat messages whose purpose is "anli", which are the only ones isCommand
 * claims. It supplies the view classes for the chat list, the message list, chat rows and one grid
 * entry. The grid entry opens NewSelectCaseActivity with request code 233. When that returns, the
 * "message" extra is sent back through ChatActivity as a chat message. Conversation keys combine
 * both usernames for one-to-one chat and the current user with houseid for group chat.
 */
package com.solvivo.chat.command;

import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.command.basechatgridview.BaseChatGridViewAnli;
import com.solvivo.jc.activity.NewSelectCaseActivity;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.Command;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewChatRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewChat;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewChat;

import java.util.ArrayList;
import java.util.HashMap;

public class CommandZAnli extends Command {
	public CommandZAnli(){
		// Only one grid class is registered, so getChatActivityGridViewItem accepts position 0
		// only; any other position throws IndexOutOfBoundsException.
		baseChatGridItemViews = new ArrayList<Class>(2);
		baseChatGridItemViews.add(BaseChatGridViewAnli.class);
		baseChatItemViewRight = BaseChatItemViewChatRight.class;
		baseChatItemViewRight = BaseChatItemViewChatRight.class;
		baseChatMessageListItemView = BaseChatMessageItemViewChat.class;
		baseChatListItemView = BaseChatListItemViewChat.class;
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
		// A non-zero isComMsg selects baseChatItemViewLeft, which this constructor does not
		// assign; zero selects the right-side view.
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
	public TelviVel getChatFromSend(TelviVel chat,
			HashMap<String, String> hashMap,String group_id) {
		// dealChat builds the outgoing message from the map, then forGroupChat applies group_id to
		// that result.
		TelviVel c = dealChat(chat, hashMap);
		forGroupChat(c, group_id);
		return c;
	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int requestCode,
			Intent data) {
		// 233 must match the request code used in beforeChatActivityGridViewOnActivityResult. A
		// null data Intent sends nothing.
		if(requestCode == 233){
			if(data!=null){
				HashMap<String, String> map = new HashMap<String, String>();
				String msg  = data.getStringExtra("message");
				map.put("command", "chat");
				map.put("message", msg);
				((ChatActivity)context).sendMessage(chat, map);
			}
		}
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(Context context,TelviVel chat, int position) {
		Intent intent = new Intent(context, NewSelectCaseActivity.class);
		intent.putExtra("chat", chat);
		// The "from" value 1 is passed to NewSelectCaseActivity along with the current chat.
		intent.putExtra("from", 1);
		((ChatActivity)context).startActivityForResult(intent, 233);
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
		// A message needs both a chat or group_chat command and the purpose "anli"; otherwise null
		// lets another handler claim it.
		if("chat".equals(chat.command) || "group_chat".equals(chat.command)){
			if("anli".equals(chat.purpose)){
				return this;
			}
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
		if ("chat".equals(chat.command)) {
			// username "u1" and tousername "u2" give "u1_u2chat_". For group_chat, imusername "me"
			// and houseid "h9" give "me_h9chat_". Any other command returns null.
			user_key = chat.username + "_" + chat.tousername + "chat_";
		} else if ("group_chat".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid+ "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}

	@Override
	public boolean isGroupCommand(String command) {
		if ("group_chat".equals(command)) {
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
		// Falls back to the form field when agentname is null or empty. Agentname null, form "bob"
		// and message "hi" give "bob:hi".
		String name = chat.agentname;
		if(TelviVelStringUtils.isNullOrEmpty(chat.agentname)){
			name=chat.form;
		}
		return name + ":" + chat.message;
	}

	@Override
	public boolean isInsertChatListTable(TelviVel chat) {
		return false;
	}
}
