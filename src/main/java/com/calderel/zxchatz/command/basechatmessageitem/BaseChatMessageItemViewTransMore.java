/*
 * Shows a forwarded batch of chat messages as one row whose body is the fixed label [聊天记录], not
 * the messages themselves. initView builds the text view in code and adds it to this item.
 * initData then sets the sender name and short time in the same way as the image item.
 */
package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.utils.TelviVelStringUtils;

import java.util.List;

public class BaseChatMessageItemViewTransMore extends BaseChatMessageItemView {
	private TextView chatcontent;

	public BaseChatMessageItemViewTransMore(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		chatcontent = new TextView(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = dip2px(mContext, 12);
		layoutParams.rightMargin = dip2px(mContext, 8);
		layoutParams.topMargin = dip2px(mContext, 7);
		layoutParams.bottomMargin = dip2px(mContext, 7);
		chatcontent.setLayoutParams(layoutParams);
		// The size is in sp, so it follows the user's font scale setting.
		chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		chatcontent.setTextColor(Color.parseColor("#333333"));
		// initData writes to chatcontent, so initView must run before it.
		addView(chatcontent);
	}

	@Override
	public void initData(TelviVel chat, int position, List<TelviVel> chats) {
		try {
			if (chat != null) {
				if (!TextUtils.isEmpty(chat.groupnickname))
					username.setText(TelviVelStringUtils.deleteMH((chat.groupnickname)));
				else if (!TextUtils.isEmpty(chat.nickname))
					username.setText(TelviVelStringUtils.deleteMH((chat.nickname)));
				else if (!TextUtils.isEmpty(chat.agentname))
					username.setText(TelviVelStringUtils.deleteMH((chat.agentname)));

				if (!TextUtils.isEmpty(chat.messagetime)) {
					String[] messagetime = chat.messagetime.split(":");
					// Only an H:M:S string is shortened, e.g. 09:30:00 becomes 09:30.
					if (messagetime.length == 3)
						chattime.setText(messagetime[0] + ":" + messagetime[1]);
				}
			}
			// Set even when chat is null.
			chatcontent.setText("[聊天记录]");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
