/*
 * Handles location messages: it picks the view classes for them and, from the chat grid, launches
 * MapSendActivity with request 111. When that activity returns, the map snapshot at the "img" path
 * is saved as a JPEG in the small-image cache and sent through ChatActivity.sendMessage. The
 * returned title and "latlng" values are kept in fields that getChatFromSend later places in the
 * message text and JSON content. The other methods map "location" and "group_location" to this
 * class and build user keys, notification intents and notification text.
 */
package com.calderel.zxchatz.command;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.activity.MapSendActivity;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemViewMap;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewMapLeft;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemViewMapRight;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemViewMap;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemViewMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 位置类
 * 
 * 
 */
public class CommandZMap extends Command {
	/**
	 * Filled by afterChatActivityGridViewOnActivityResult from the picker's extras and read by
	 * getChatFromSend, so a message built before any pick carries nulls.
	 */
	private String	lonlat;
	private String	title;

	public CommandZMap() {
		baseChatListItemView = BaseChatListItemViewMap.class;
		baseChatMessageListItemView = BaseChatMessageItemViewMap.class;
		baseChatItemViewLeft = BaseChatItemViewMapLeft.class;
		baseChatItemViewRight = BaseChatItemViewMapRight.class;
		baseChatGridItemViews = new ArrayList<Class>();
		baseChatGridItemViews.add(BaseChatGridItemViewMap.class);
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
		// A value of 0 selects the right-hand bubble class; any other value selects the left-hand
		// one.
		if (chat.isComMsg == 0) {
			return baseChatItemViewRight;
		}
		return baseChatItemViewLeft;
	}

	@Override
	public Class getChatActivityGridViewItem(int position) {
		// Only position 0 exists, because the constructor adds one class.
		return baseChatGridItemViews.get(position);
	}

	@Override
	public TelviVel getChatFromService(TelviVel chat) {
		c = chat;
		return c;
	}

	@Override
	public TelviVel getChatFromSend(TelviVel chat, HashMap<String, String> hashMap, String group_id) {

		TelviVel actualChat = dealChat(chat, hashMap);
		actualChat.messagetype = "imgMessage";
		actualChat.falg = "";
		// The coordinate string goes into message, and the title goes into a one-entry map
		// serialised by TelviVelUtils.toJson.
		actualChat.message = lonlat;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		actualChat.msgContent = TelviVelUtils.toJson(map);
		forGroupChat(actualChat, group_id);
		return actualChat;
	}

	@Override
	public void createChat(HashMap<String, String> hashMap) {

	}

	@Override
	public void afterChatActivityGridViewOnActivityResult(final Context context, final TelviVel chat, int requestCode, final Intent intent) {
		// 111 must match the request code used in beforeChatActivityGridViewOnActivityResult;
		// other request codes are ignored.
		if (requestCode == 111) {
			String imgUrl = intent.getStringExtra("img");
			title = intent.getStringExtra("title");
			lonlat = intent.getStringExtra("latlng");
			// Decoded at full size, unlike images, and later re-encoded at JPEG quality 100; if
			// decoding yields null, the stream is still opened, flushed and closed, and the
			// message is still sent.
			Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
			String imgName = ChatFileCacheManager.getInstance().createImgFile();

			String smallImgFilePath = ChatFileCacheManager.getInstance().getSmallImgPath() + File.separator + imgName;
			// A null or empty name skips both saving and sending; a write failure returns before
			// sending.
			if (!TelviVelStringUtils.isNullOrEmpty(imgName)) {
				try {
					FileOutputStream ops = new FileOutputStream(smallImgFilePath);
					try {
						if (bitmap != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ops);
						}
						ops.flush();
					} finally {
						ops.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				// Sent with the "location" command and the saved snapshot path as dataname.
				map.put("command", "location");
				map.put("message", "");
				map.put("dataname", smallImgFilePath);
				((ChatActivity) context).sendMessage(chat, map);
			}
		}
	}

	@Override
	public TelviVel getChatTransmit(TelviVel chat, String userType) {
		// Any userType other than "0" selects the group command; a null userType throws
		// NullPointerException.
		if (userType.equals("0")) {
			chat.command = "location";
		} else
			chat.command = "group_location";
		return super.getChatTransmit(chat, userType);
	}

	@Override
	public void beforeChatActivityGridViewOnActivityResult(final Context context, TelviVel chat, int position) {
		Intent intent = new Intent(context, MapSendActivity.class);
		((ChatActivity) context).startActivityForResult(intent, 111);
	}

	@Override
	public Command isCommand(TelviVel chat) {
		// Returns this handler for either location command and null for anything else.
		if ("location".equals(chat.command) || "group_location".equals(chat.command)) {
			return this;
		}
		return null;
	}

	@Override
	public void jumpChatListActivityItem(Context context, TelviVel chat) {
		Intent i = new Intent(context, ChatActivity.class);
		i.putExtra("chat", chat);
		context.startActivity(i);
	}

	@Override
	public String getUserkey(TelviVel chat) {
		// Same key scheme as images: own user name, an underscore, the peer name or houseid, then
		// "chat_"; other commands yield null.
		String user_key = null;
		if ("location".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.tousername + "chat_";
		} else if ("group_location".equals(chat.command)) {
			user_key = ChatInit.getImusername() + "_" + chat.houseid + "chat_";
		}
		return user_key;
	}

	@Override
	public boolean isSendByView() {
		return true;
	}

	@Override
	public boolean isInsert() {
		return true;
	}

	@Override
	public boolean isGroupCommand(String command) {
		if ("group_location".equals(command)) {
			return true;
		}
		return false;
	}

	@Override
	public Intent getNotificationIntent(TelviVel chat) {
		Intent openintent = new Intent();
		openintent.setAction(ChatManager.getInstance().getChatConfigs().getChatIntentAction());
		openintent.putExtra("chat", chat);
		openintent.putExtra("flag", "message");
		openintent.putExtra("fromwhere", "notify");
		return openintent;
	}

	@Override
	public Intent getForegroundNotifyIntent(TelviVel chat) {
		// Returns null to suppress the notification when the open chat screen is on top and
		// already talking to the message's houseid or form; otherwise the base class decides.
		ChatActivity chatActivity = ChatManager.getInstance().getChatActivity();
		if (chatActivity != null && !chatActivity.isFinishing() && Tools.isTopActivity(mContext, chatActivity.getComponentName().toString())
				&& !TelviVelStringUtils.isNullOrEmpty(chatActivity.getChatToUsername())
				&& (chatActivity.getChatToUsername().equals(chat.houseid) || chatActivity.getChatToUsername().equals(chat.form))) {
			return null;
		}
		return super.getForegroundNotifyIntent(chat);
	}

	@Override
	public String getNotificationContent(TelviVel chat) {
		// A group location with a non-empty house title reads as that title followed by ":[位置]";
		// every other case uses the sender's name and a fixed phrase.
		if ("group_location".equals(chat.command) && !TelviVelStringUtils.isNullOrEmpty(chat.housetitle)) {
			return (chat.housetitle + ":[位置]");
		}
		return notificationUtils.getName() + "分享了一个位置信息";
	}
}
