package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.List;

/**
 * A text message in the message list.
 */
public class BaseChatMessageItemViewChat extends BaseChatMessageItemView {

	private TextView chatcontent;

	public BaseChatMessageItemViewChat(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		chatcontent = new TextView(mContext);
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		chatcontent.setPadding(dip2px(mContext, 12), dip2px(mContext, 7), dip2px(mContext, 8), dip2px(mContext, 7));
		addView(chatcontent);
	}

	@Override
	public void initData(TelviVel chat, int position, List<TelviVel> chats) {
		showHead(chat);
		if (chat != null) {
			chatcontent.setText(contentOf(chat));
		}
	}

	/** The line shown for the message; the other kinds show their own label. */
	String contentOf(TelviVel chat) {
		return chat.message;
	}
}
