/*
 * Shows a fixed "recommended group chats" entry in the chat list. The item data is ignored: the
 * time is hidden, and the name, recommend-group drawable avatar and a fixed promotional line
 * (recommending quality housing chat groups in your city) are set on every bind.
 */
package com.calderel.zxchatz.command.basechatlistitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.utils.TelviVelUtils;

import java.util.List;

public class BaseChatListItemViewRecommendGroup extends BaseChatListItemView {
	
	private TextView tv_message;

	public BaseChatListItemViewRecommendGroup(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		tv_message = new TextView(context);
		tv_message.setSingleLine();
		tv_message.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		return tv_message;
	}

	@Override
	public void initData(TelviVel chatItem, int position, List<TelviVel> mValues) {
		tv_time.setVisibility(View.GONE);
		tv_name.setVisibility(View.VISIBLE);
		iv_left_icon.setVisibility(View.VISIBLE);
		tv_message.setVisibility(View.VISIBLE);
		tv_name.setText("群聊推荐");
		// An empty URL is passed with the local drawable, so the avatar comes from the drawable
		// resource.
		TelviVelUtils.showAvatar(context, "",R.drawable.telvivel_recommend_group, iv_left_icon);
		tv_message.setText("为您推荐本市优质房聊群");
	}
}
