package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;

/**
 * A tip shown in the middle of the chat (drawn as the notices of BaseChatItemViewMiddle).
 */
public class BaseChatItemViewTips extends BaseChatItemViewMiddle {

	public BaseChatItemViewTips(Context context) {
		super(context);
	}
}
