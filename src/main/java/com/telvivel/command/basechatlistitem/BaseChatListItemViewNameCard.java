/*
 * Builds the one-line preview for a business-card chat entry in the chat list. initView creates
 * the text view and must run before initData, which writes into it. initData acts only when
 * Tools.isChat accepts the entry and its command is "card" or "group_card"; otherwise the view is
 * left as it was.
 */
package com.telvivel.command.basechatlistitem;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatlistitem.BaseChatListItemView;

import java.util.List;

/**
 * 名片消息 对应list_item布局
 */
public class BaseChatListItemViewNameCard extends BaseChatListItemView {
    private TextView tv_message;

    public BaseChatListItemViewNameCard(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // Kept in a field so initData updates the same view that initView returned.
        tv_message = new TextView(context);
        tv_message.setSingleLine();
        return tv_message;
    }

    @Override
    public void initData(TelviVel telviVel, int position, List<TelviVel> mValues) {
        if (Tools.isChat(telviVel)) {
            if ("card".equals(telviVel.command) || "group_card".equals(telviVel.command)) {// 个人名片
                // In group chats the sender's nickname goes before the label, e.g. nickname "A"
                // gives "A:[名片]". A null or empty nickname falls back to the bare label.
                if (Tools.isGroupChat(telviVel)) {//群聊
                    String nickName = Tools.getNickName(telviVel,context);
                    if (TelviVelStringUtils.isNullOrEmpty(nickName)) {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText("[名片]");
                    } else {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(nickName + ":[名片]");
                    }
                } else {
                    tv_message.setVisibility(View.VISIBLE);
                    tv_message.setText("[名片]");
                }
                // The identity icon is shown only for one-to-one chats.
                if (!Tools.isGroupChat(telviVel)) {
                    showIdentityIcon(telviVel);
                }
            }

        }
    }
}
