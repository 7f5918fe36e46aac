package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * A tip shown in the middle of the chat.
 */
public class BaseChatItemViewTips extends BaseChatItemView {

	private TextView tv_chat_middle;
	private TextView tv_time;

	public BaseChatItemViewTips(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.telvivel_chat_item_middle, this, true);
		tv_chat_middle = (TextView) findViewById(R.id.tv_chat_middle);
		tv_time = (TextView) findViewById(R.id.tv_sendtime);
	}

	@Override
	public void initData(TelviVel chat, int position, List<TelviVel> mValues) {
		tv_time.setText(chat.messagetime);
		tv_chat_middle.setText(chat.message == null ? "" : Html.fromHtml(chat.message));
	}
}
