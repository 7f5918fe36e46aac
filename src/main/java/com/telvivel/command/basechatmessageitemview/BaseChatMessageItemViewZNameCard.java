/*
 * Shows a business-card message inside a conversation as the fixed text "[名片]". initView builds
 * the text view with a 12dp left margin, an 8dp right margin, 17sp size and dark grey color, then
 * adds it to this layout. initData fills the inherited username and chattime views from the
 * message and then sets the label.
 */
package com.telvivel.command.basechatmessageitemview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatmessageitem.BaseChatMessageItemView;

import java.util.List;

/**
 * 名片消息
 */
public class BaseChatMessageItemViewZNameCard extends BaseChatMessageItemView {
    private TextView chatcontent;

    public BaseChatMessageItemViewZNameCard(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        chatcontent = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dip2px(mContext, 12);
        params.rightMargin = dip2px(mContext, 8);
        chatcontent.setLayoutParams(params);
        chatcontent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
        chatcontent.setTextColor(Color.parseColor("#333333"));
        addView(chatcontent);
    }

    @Override
    public void initData(TelviVel chat, int position, List<TelviVel> chats) {
        try {
            if (chat != null) {
                // The sender name uses nickname first and falls back to agentname. When both are
                // empty, the previous name text stays.
                if (!TextUtils.isEmpty(chat.nickname)) {
                    username.setText(TelviVelStringUtils.deleteMH(chat.nickname));
                } else if (!TextUtils.isEmpty(chat.agentname)) {
                    username.setText(TelviVelStringUtils.deleteMH(chat.agentname));
                }

                if (!TextUtils.isEmpty(chat.messagetime)) {
                    // Only a time with exactly three colon-separated parts is shortened, e.g.
                    // "12:34:56" becomes "12:34"; any other shape leaves chattime unchanged.
                    String[] messagetime = chat.messagetime.split(":");
                    if (messagetime.length == 3) {
                        chattime.setText(messagetime[0] + ":" + messagetime[1]);
                    }
                }
            }
            // This is set even when chat is null. Any exception in these steps is printed and
            // caught here, so it does not leave initData.
            chatcontent.setText("[名片]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
