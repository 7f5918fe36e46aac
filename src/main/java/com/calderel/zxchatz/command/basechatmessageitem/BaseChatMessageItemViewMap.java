package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * A location message in the message list.
 */
public class BaseChatMessageItemViewMap extends BaseChatMessageItemViewChat {

	public BaseChatMessageItemViewMap(Context context) {
		super(context);
	}

	@Override
	String contentOf(TelviVel chat) {
		String title = "";
		try {
			title = new org.json.JSONObject(chat.msgContent).optString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "[位置]" + title;
	}
}
