package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * The "more" panel entry that sends a location.
 */
public class BaseChatGridItemViewMap extends BaseChatGridItemViewImg {

	public BaseChatGridItemViewMap(Context context) {
		super(context);
	}

	@Override
	public void initData(TelviVel chat, int position) {
		tv_function_name.setText("位置");
		iv_function_icon.setImageResource(android.R.drawable.ic_menu_mylocation);
	}
}
