/*
 * Binds a notice entry to a chat-list row. The single-line text view from initView shows the
 * entry's housetitle, while the icon, name, time and unread badge come from views inherited from
 * BaseChatListItemView. initView must run first because initData writes into tv_message. When
 * purpose is "tongzhi", the row gets the reminder icon and the "系统提醒" title; otherwise those views
 * keep what they already held.
 */
package com.telvivel.command.basechatlistitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelmetro.homecloud.utils.StringUtils;
import com.solvivo.home.R;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;

import java.util.List;

/**
 * 公告
 */
public class BaseChatListItemViewZNotice extends BaseChatListItemView {
    private TextView tv_message;

    public BaseChatListItemViewZNotice(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        tv_message = new TextView(context);
        tv_message.setSingleLine();
        return tv_message;
    }

    @Override
    public void initData(TelviVel telviVel, int position, List<TelviVel> mValues) {
        tv_message.setVisibility(View.VISIBLE);
        if ("tongzhi".equals(telviVel.purpose)) {//系统提醒（z_notice)
            ImageUtils.setImage(null,R.drawable.telvivel_newicon_tongzhi,iv_left_icon);
            tv_name.setText("系统提醒");
        }
        // Counts above 99 are capped: 150 shows "99+", 5 shows "5", and zero or a negative count
        // hides the badge.
        if(telviVel.newcount>99){
            tv_pic.setVisibility(View.VISIBLE);
            tv_pic.setText("99+");
        }else if (telviVel.newcount > 0) {
            tv_pic.setVisibility(View.VISIBLE);
            tv_pic.setText("" + telviVel.newcount);
        }else{
            tv_pic.setVisibility(View.GONE);
        }
        // A draft entry (isdraft 1) hides its message and time. The name goes INVISIBLE rather
        // than GONE, so it still takes up its space.
        if (1 == telviVel.isdraft) {
            tv_message.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_name.setVisibility(View.INVISIBLE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
            // Title and time are each hidden on their own when null or empty, so a missing time
            // does not hide the title.
            if (StringUtils.isNullOrEmpty(telviVel.housetitle)) {
                tv_message.setVisibility(View.GONE);
            } else {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(telviVel.housetitle);
            }
            if (StringUtils.isNullOrEmpty(telviVel.messagetime)) {
                tv_time.setVisibility(View.GONE);
            } else {
                tv_time.setVisibility(View.VISIBLE);
                String createtime = StringUtils.getGeLinNiTime(telviVel.messagetime);
                tv_time.setText(Tools.getChatImListDate(createtime));
            }
        }
    }
}
