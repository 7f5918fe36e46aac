/*
 * Shows the chat list preview for forwarded chat-history items. The view is a grey, 14dip,
 * single-line text. Every bind sets the fixed label "[聊天记录]" ("chat history") regardless of the
 * item's content.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.manager.ChatDbManager;

import java.util.List;

public class BaseChatListItemViewTransMore extends BaseChatListItemView{

	private TextView tv_message;
	private ChatDbManager chatManager;

	public BaseChatListItemViewTransMore(Context context) {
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
		// The item, position and list are ignored; every row of this type shows the same label.
		tv_message.setText("[聊天记录]");
	}

	
}
