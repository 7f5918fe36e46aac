/*
 * Grid entry in the chat "more" panel for a name card. initView inflates the shared more-item
 * layout and finds its icon and title, and initData, which needs those lookups done first, sets a
 * fixed title and the name-card icon.
 */
package com.telvivel.command.basechatgridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.zxchatz.command.basechatgridview.BaseChatGridItemView;

public class BaseChatGridItemViewNameCard extends BaseChatGridItemView {
    public BaseChatGridItemViewNameCard(Context context) {
        super(context);
    }

    TextView tv_function_name;
    ImageView iv_function_icon;

    @Override
    public void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.telvivel_gv_message_type_more_item, this, true);
        iv_function_icon = (ImageView) findViewById(R.id.iv_message_type_more_icon);
        tv_function_name = (TextView) findViewById(R.id.tv_message_type_more_title);
    }

    @Override
    public void initData(TelviVel chat, int position) {
        // Chat and position are ignored, so every bind shows the same label.
        tv_function_name.setText("我的名片");
        iv_function_icon.setImageResource(R.drawable.telvivel_chat_pop_namecard);
    }
}
