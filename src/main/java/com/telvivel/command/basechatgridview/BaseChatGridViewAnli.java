/*
 * Grid entry in the chat "more" panel for sending a case. initView inflates the shared more-item
 * layout and finds its icon and title, and initData, which relies on those lookups, sets the fixed
 * title and case icon.
 */
package com.telvivel.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;

/**
 * 描述：案例发送功能入口
 *
 */
public class BaseChatGridViewAnli extends BaseChatGridItemView {
    public BaseChatGridViewAnli(Context context) {
        super(context);
    }

    ImageView iv_function_icon;
    TextView tv_function_name;

    @Override
    public void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.telvivel_gv_message_type_more_item, this, true);
        iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
        tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
    }

    @Override
    public void initData(TelviVel chat, int position) {
        // Chat and position are ignored, so every bind shows the same label and icon.
        tv_function_name.setText("案例");
        iv_function_icon.setImageResource(R.drawable.im_case);
    }
}
