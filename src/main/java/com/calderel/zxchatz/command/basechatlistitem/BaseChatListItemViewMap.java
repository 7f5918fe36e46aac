package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.List;

/**
 * Row of a conversation whose last message is a location.
 */
public class BaseChatListItemViewMap extends BaseChatListItemViewMiddle {

	public BaseChatListItemViewMap(Context context) {
		super(context);
	}

	@Override
	public void initData(TelviVel chatItem, int position, List<TelviVel> mValues) {
		tv_message.setText("[位置]");
	}
}
