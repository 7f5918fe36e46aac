package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * A voice message in the message list.
 */
public class BaseChatMessageItemViewVoice extends BaseChatMessageItemViewChat {

	public BaseChatMessageItemViewVoice(Context context) {
		super(context);
	}

	@Override
	String contentOf(TelviVel chat) {
		return "[语音]";
	}
}
