/*
 * Draws a received name-card message bubble. initView inflates the left card layout and finds its
 * views. initData fills the shared parts through initCommenData and parses the card from
 * chat.message with dealAgentCard. It then sets a tap that opens the configured user-detail screen
 * with the card's user name, and a long press that offers forwarding. The imusername field links
 * the parse to the tap handler, which reads it when tapped.
 */
package com.telvivel.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.view.zxbxlist.RemoteImageView;
import com.solvivo.home.R;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.util.List;

public class BaseChatItemViewNameCardLeft extends BaseChatItemView {

    public BaseChatItemViewNameCardLeft(Context context) {
        super(context);

    }

    private TextView ll_mp;
    private RemoteImageView iv_mp_icon;
    private TextView tv_mp_mz, tv_mp_id;
    /**
     * Third card field, set only when dealAgentCard parses a card; the tap handler reads it at tap
     * time.
     */
    private String imusername;
    private LinearLayout ll_itemdetals;

    @Override
    public void initView() {
        getLayoutInflater().inflate(
                R.layout.hc_telvivel_discut_namecard_left, this,
                true);
        super.initCommenView();
        ll_mp = (TextView) findViewById(R.id.ll_mp);
        iv_mp_icon = (RemoteImageView) findViewById(R.id.iv_mp_icon);
        tv_mp_mz = (TextView) findViewById(R.id.tv_mp_mz);
        tv_mp_id = (TextView) findViewById(R.id.tv_mp_id);
        ll_itemdetals = (LinearLayout) findViewById(R.id.ll_telvivel_itemdetals);
    }

    @Override
    public void initData(final TelviVel chat, int position, List<TelviVel> mValues) {

        super.initCommenData(chat, position, mValues, true);
        dealAgentCard(chat);

        ll_itemdetals.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChatManager.getInstance().getChatConfigs()
                        .getChatUserDetailActivity());
                intent.putExtra("agentName", imusername);
                context.startActivity(intent);
            }
        });
        ll_itemdetals.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A single "转发" option, which forwards this chat through transmit.
                showPopWindow(new String[]{"转发"}, true, new MessagePopupWindowListener() {

                    @Override
                    public void onItemClick(String item) {
                        if ("转发".equals(item)) {
                            transmit(chat);
                        }

                    }
                });
                return true;
            }
        });

    }

    private void dealAgentCard(final TelviVel chat) {
        // 代理人名片
        if (TelviVelStringUtils.isNullOrEmpty(chat.message)) {
            return;
        }

        // Fields are photo url, fallback name, user name, card name and id. Limit -1 keeps
        // trailing empties, so "p;n;u;c;" still yields five fields with an empty id, while fewer
        // than five leaves the views untouched.
        String[] cardMessage = chat.message.split(";", -1);
        if (cardMessage.length < 5) {
            return;
        }
        String cardPhotourl = cardMessage[0];
        imusername = cardMessage[2];// imusername属性在这里做字段用
        String cardName = cardMessage[3];
        String cardId = cardMessage[4];
        // Made visible first because the checks below may hide it for a card without an id.
        tv_mp_id.setVisibility(View.VISIBLE);
        if (cardPhotourl != null) {
            iv_mp_icon.setImage(cardPhotourl, R.drawable.telvivel_user_avater_default, 0.0F);
        }
        // Card names counting over 15 are cut by getSubString to 13.
        if (TelviVelStringUtils.getCharCount(cardName) > 15) {
            cardName = TelviVelStringUtils.getSubString(cardName, 13, true);
        }
        // Name handling is the same in both branches. An id of "0" is shown as is, while other ids
        // longer than 13 characters become their first 11 plus "...", e.g. "123456789012345" shows
        // "ID:12345678901...".
        if ("0".equals(cardMessage[4])) {
            if (!TelviVelStringUtils.isNullOrEmpty(cardName)) {
                tv_mp_mz.setText(cardName);
            } else {
                tv_mp_mz.setText(cardMessage[1]);
            }
            if (!TelviVelStringUtils.isNullOrEmpty(cardId)) {
                tv_mp_id.setText("ID:" + cardId);
            } else {
                tv_mp_id.setVisibility(View.GONE);
            }

        } else {
            if (!TelviVelStringUtils.isNullOrEmpty(cardName)) {
                tv_mp_mz.setText(cardName);
            } else {
                tv_mp_mz.setText(cardMessage[1]);
            }
            if (!TelviVelStringUtils.isNullOrEmpty(cardId)) {
                if (cardId.length() > 13) {
                    cardId = cardId.substring(0, 11) + "...";
                }
                tv_mp_id.setText("ID:" + cardId);
            } else {
                tv_mp_id.setVisibility(View.GONE);
            }

        }
    }
}
