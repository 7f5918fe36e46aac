package com.calderel.zxchatz.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.chat.comment.R;

/**
 * The "more" panel entry that sends a picture.
 */
public class BaseChatGridItemViewImg extends BaseChatGridItemView {

	/** The entry's icon and name; the other entries set their own in them. */
	ImageView iv_function_icon;
	TextView tv_function_name;

	public BaseChatGridItemViewImg(Context context) {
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
		tv_function_name.setText("图片");
		iv_function_icon.setImageResource(android.R.drawable.ic_menu_gallery);
	}
}
