package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.chat.comment.R;

/**
 * The "more" panel entry that sends a video.
 */
public class BaseChatGridItemViewVideo extends BaseChatGridItemView {

	private ImageView iv_function_icon;
	private TextView tv_function_name;

	public BaseChatGridItemViewVideo(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.telvivel_gv_message_type_more_item, this, true);
		iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
		tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
	}

	@Override
	public void initData(TelviVel chat, int position) {
		tv_function_name.setText("视频");
		iv_function_icon.setImageResource(android.R.drawable.ic_menu_camera);
	}
}
