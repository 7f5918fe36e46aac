package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * A video message in the message list.
 */
public class BaseChatMessageItemViewVideo extends BaseChatMessageItemViewChat {

	public BaseChatMessageItemViewVideo(Context context) {
		super(context);
	}

	@Override
	String contentOf(TelviVel chat) {
		return "[视频]";
	}
}
