package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.List;

/**
 * Row of a conversation whose last message is a group or friend notice (shown as its text).
 */
public class BaseChatListItemViewMiddle extends BaseChatListItemView {

	/** The one line of the row; the rows of the other kinds set their own label in it. */
	TextView tv_message;

	public BaseChatListItemViewMiddle(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setTextColor(Color.parseColor("#8D9496"));
		tv_message.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 14);
		return tv_message;
	}

	@Override
	public void initData(TelviVel chatItem, int position, List<TelviVel> mValues) {
		tv_message.setText(chatItem.message);
	}
}
