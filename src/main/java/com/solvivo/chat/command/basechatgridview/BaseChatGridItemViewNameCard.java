/*
 * One cell of the chat more-functions grid. initView inflates the shared more-item layout and
 * caches its icon and title views. initData sets a fixed 我的名片 label and name-card icon whatever
 * the chat or position, and it uses those cached views, so initView must run first.
 */
package com.solvivo.chat.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;

/**
 * 聊天更多功能面板中的“我的名片”项
 */
public class BaseChatGridItemViewNameCard extends BaseChatGridItemView {
	
    TextView tv_function_name;
    ImageView iv_function_icon;

	public BaseChatGridItemViewNameCard(Context context) {
		super(context);
	}

	@Override
	public void initView() {
			LayoutInflater.from(mContext).inflate(R.layout.telvivel_gv_message_type_more_item,this, true);
			iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
	        tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
	}
	
	@Override
	public void initData(TelviVel mchat, int position) {
		tv_function_name.setText("我的名片");
		iv_function_icon.setImageResource(R.drawable.telvivel_chat_pop_namecard);
	}
}
