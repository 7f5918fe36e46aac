/*
 * Stores business messages in the local notification table and then passes each one either to live
 * chat observers or to a status-bar notification. isyewuHandler takes only decoration_notice
 * messages with the secretary or work-alert purpose, derives an order id and taked flag from
 * msgContent, and returns whether it handled the message. yewuHandler stores any message it is
 * given, sets chat.user_key, and dispatches it the same way. Both choose between observers and
 * notification through ChatInit.isRefreshChatView.
 */
package com.solvivo.chat.comment;

import android.content.Context;

import com.solvivo.chat.comment.manage.ChatManager;
import com.telvivel.entity.ChatNotificationDB;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatNotificationDbData;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.utils.StringUtils;

import org.json.JSONObject;

/**
 *  业务消息处理类
 *
 */
public class ChatYeWuMessage {
	
	/**
	 * 判断并处理
	 * @param chat 消息
	 */
	public static boolean isyewuHandler(Chat chat, UserInfo user, Context mContext) {
		boolean bool = false;
		// Any other command or purpose is left untouched and false is returned, so the caller can
		// route the message somewhere else.
		if ("decoration_notice".equals(chat.command) && (String.valueOf(ChatNotificationDbData.NotifyTypeEnum.zxb_secretary).equals(chat.purpose) || String.valueOf(ChatNotificationDbData.NotifyTypeEnum.zxb_workAlert).equals(chat.purpose))) {
			ChatNotificationDB cn = new ChatNotificationDB();
			cn.setSoufunid(user.soufunid);
			cn.setSendto(chat.sendto);
			cn.setCommand(chat.command);
			cn.setHousetitle(chat.housetitle);

			cn.setMsgContent(chat.msgContent);
			cn.setMessage(chat.message);
			cn.setPurpose(chat.purpose);
			cn.setIsDel(0);
			try {
				// Worked cases: "12345" gives orderId "12345" and taked "1";
				// {"orderid":"9","taked":"0"} gives "9" and "0"; an empty msgContent or the
				// literal "zxb_secretary" is stored raw with taked "0".
				if (!StringUtils.isNullOrEmpty(chat.msgContent) && !chat.msgContent.equals("zxb_secretary")) {
					// This is a substring test, so text that only mentions orderid goes down the
					// JSON path; if it is not valid JSON, the catch below stores it raw with taked
					// "0".
					if (!chat.msgContent.toString().contains("orderid")) {
						String orderid = chat.msgContent.toString();
						cn.setOrderId(orderid);
						cn.setTaked("1");
					} else {
						JSONObject object = new JSONObject(chat.msgContent);
						String orderid = StringUtils.getJsonNodeString(object, "orderid");
						String taked = StringUtils.getJsonNodeString(object, "taked");
						cn.setOrderId(orderid);
						cn.setTaked(taked);
					}
				} else {
					cn.setOrderId(chat.msgContent);
					cn.setTaked("0");
				}
			} catch (Exception e) {
				cn.setOrderId(chat.msgContent);
				cn.setTaked("0");
			}
			cn.setMessagetime(chat.messagetime);
			cn.setIsOpen(0);

			ChatNotificationDbData cndd = new ChatNotificationDbData(mContext);
			cndd.saveNotification(cn);

			// When the chat view is refreshing, observers receive the message and no status-bar
			// notification is posted.
			if (ChatInit.isRefreshChatView())
				ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
			else
				ChatNotifyManager.getInstance(mContext).chatNotify(chat);
			bool = true;
		}
		return bool;
	}

	/**
	 * 处理系统通知与聊天提醒消息
	 * @param chat 消息
	 */
	public static void yewuHandler(Chat chat, UserInfo user, Context mContext) {
		// 处理系统通知与聊天提醒 消息入库
		ChatNotificationDB cn = new ChatNotificationDB();
		cn.setCommand(chat.command);
		cn.setHousetitle(chat.housetitle);
		cn.setIsDel(0);
		cn.setMessage(chat.message);
		cn.setPurpose(chat.purpose);
		cn.setSendto(chat.sendto);
		cn.setSoufunid(user.soufunid);
		cn.setMessagetime(chat.messagetime);
		
		// For the tongzhi purpose only LogoUrl and UserTitle are taken from msgContent and
		// msgContent itself is not stored; if JSON parsing fails both are saved as empty strings.
		if (String.valueOf(ChatNotificationDbData.NotifyTypeEnum.tongzhi).equals(chat.purpose)) {
			try {
				JSONObject object = new JSONObject(chat.msgContent);
				String logourl = StringUtils.getJsonNodeString(object, "LogoUrl");
				String usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
				cn.setLogourl(logourl);
				cn.setUsertitle(usertitle);
			} catch (Exception e) {
				e.printStackTrace();
				cn.setLogourl("");
				cn.setUsertitle("");
			}
			// user_key becomes the notification map key in ChatNotifyManager, e.g. form "u1" and
			// purpose "p" give "u1pnotify_", so each sender gets its own key; other purposes share
			// one key per purpose.
			chat.user_key = chat.form + chat.purpose + "notify_";
		} else {
			cn.setMsgContent(chat.msgContent);
			chat.user_key = chat.purpose + "notify_";
		}
		ChatNotificationDbData cndd = new ChatNotificationDbData(mContext);
		cndd.saveNotification(cn);

		if (ChatInit.isRefreshChatView())
			ChatManager.getInstance().getChatMsgManager().notifyObservers(chat);
		else
			ChatNotifyManager.getInstance(mContext).chatNotify(chat);
	}
}
