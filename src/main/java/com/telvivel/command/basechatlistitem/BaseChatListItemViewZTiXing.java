/*
 * Binds a secretary, FAQ or work-alert entry to a chat-list row. It uses the single-line message
 * view from initView plus the icon, name, time and badge views inherited from
 * BaseChatListItemView. initData picks the icon and title from purpose: three purposes share the
 * system-message look, and "zxb_workAlert" gets the reminder look. Any other purpose leaves the
 * icon and name as they were. The badge, draft and title/time steps then run the same way as in
 * the notice row.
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

public class BaseChatListItemViewZTiXing extends BaseChatListItemView {
    private TextView tv_message;

    public BaseChatListItemViewZTiXing(Context context) {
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
        // The constant is compared first, so a null purpose simply fails each test instead of
        // throwing.
        if ("zxb_secretary".equals(telviVel.purpose) || "jjy_txqkxuyue".equals(telviVel.purpose) || "jiajuyun_faqs".equals(telviVel.purpose)){//系统通知
            ImageUtils.setImage(null,R.drawable.telvivel_newicon_gonggao,iv_left_icon);
            tv_name.setText("系统消息");
        } else if ("zxb_workAlert".equals(telviVel.purpose)){//工作提醒
            ImageUtils.setImage(null,R.drawable.telvivel_newicon_tixing,iv_left_icon);
            tv_name.setText("提醒");
        }
        // A count of 100 or more shows "99+", 1 to 99 shows the number, and 0 or less hides the
        // badge.
        if(telviVel.newcount>99){
            tv_pic.setVisibility(View.VISIBLE);
            tv_pic.setText("99+");
        }else if (telviVel.newcount > 0) {
            tv_pic.setVisibility(View.VISIBLE);
            tv_pic.setText("" + telviVel.newcount);
        }else{
            tv_pic.setVisibility(View.GONE);
        }
        // For a draft, only the name keeps its slot in the layout, as INVISIBLE; the message and
        // time are removed with GONE.
        if (1 == telviVel.isdraft) {
            tv_message.setVisibility(View.GONE);
            tv_time.setVisibility(View.GONE);
            tv_name.setVisibility(View.INVISIBLE);
        } else {
            tv_message.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.VISIBLE);
            tv_name.setVisibility(View.VISIBLE);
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
                // The raw message time goes through StringUtils.getGeLinNiTime before
                // Tools.getChatImListDate formats it for the list.
                String createtime = StringUtils.getGeLinNiTime(telviVel.messagetime);
                tv_time.setText(Tools.getChatImListDate(createtime));
            }
        }
    }
}
