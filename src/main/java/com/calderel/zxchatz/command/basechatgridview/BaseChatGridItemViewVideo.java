package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;

import com.calderel.telvivel.chatmanager.tools.TelviVel;

/**
 * The "more" panel entry that sends a video.
 */
public class BaseChatGridItemViewVideo extends BaseChatGridItemViewImg {

	public BaseChatGridItemViewVideo(Context context) {
		super(context);
	}

	@Override
	public void initData(TelviVel chat, int position) {
		tv_function_name.setText("视频");
		iv_function_icon.setImageResource(android.R.drawable.ic_menu_camera);
	}
}
