/*
 * Grid cell for the chat more-functions panel that shows a fixed 案例 label and case icon. initView
 * inflates the shared more-item layout and caches its views, and initData fills them, ignoring
 * chat and position, so it depends on initView having run.
 */
package com.solvivo.chat.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;

public class BaseChatGridViewAnli extends BaseChatGridItemView{
	
    TextView tv_function_name;
    ImageView iv_function_icon;

	public BaseChatGridViewAnli(Context context) {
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
		tv_function_name.setText("案例");
		iv_function_icon.setImageResource(R.drawable.im_case);
	}
}
