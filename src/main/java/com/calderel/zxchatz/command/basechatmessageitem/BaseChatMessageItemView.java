package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.chat.comment.R;

import java.util.List;

/**
 * A row of a conversation's message list (messages of one kind): the sender and the time above,
 * the kind's own content (initView) below.
 */
public abstract class BaseChatMessageItemView extends LinearLayout {

	protected Context mContext;
	protected TextView username;
	protected TextView chattime;
	private final LayoutInflater inflater;

	public BaseChatMessageItemView(Context context) {
		super(context);
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		setOrientation(VERTICAL);
		inflater.inflate(R.layout.telvivel_message_item_head, this, true);
		username = (TextView) findViewById(R.id.tv_message_item_username);
		chattime = (TextView) findViewById(R.id.tv_message_item_time);
		initView();
	}

	protected LayoutInflater getLayoutInflater() {
		return inflater;
	}

	protected static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Adds the kind's own content. */
	public abstract void initView();

	public abstract void initData(TelviVel chat, int position, List<TelviVel> chats);

	/** Shows the sender (group card, nickname or agent name) and the time "HH:mm". */
	protected void showHead(TelviVel chat) {
		if (chat == null) {
			return;
		}
		if (chat.groupnickname != null && chat.groupnickname.length() > 0) {
			username.setText(com.calderel.telvivel.utils.TelviVelStringUtils.deleteMH(chat.groupnickname));
		} else if (chat.nickname != null && chat.nickname.length() > 0) {
			username.setText(com.calderel.telvivel.utils.TelviVelStringUtils.deleteMH(chat.nickname));
		} else if (chat.agentname != null && chat.agentname.length() > 0) {
			username.setText(com.calderel.telvivel.utils.TelviVelStringUtils.deleteMH(chat.agentname));
		}
		if (chat.messagetime != null) {
			String[] messagetime = chat.messagetime.split(":");
			if (messagetime.length == 3) {
				chattime.setText(messagetime[0] + ":" + messagetime[1]);
			}
		}
	}
}
