/*
 * Draws the user's own name-card message bubble. initView inflates the right card layout, finds
 * its views and sets a tap that opens the configured user-detail screen for the current user with
 * a fixed fromActivity label. initData fills the shared parts through initCommenData, parses the
 * card from chat.message and sets a long press that offers forwarding. Unlike the left bubble, the
 * photo comes from the current user's info, not from the message.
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
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.util.List;

public class BaseChatItemViewNameCardRight extends BaseChatItemView {

    public BaseChatItemViewNameCardRight(Context context) {
        super(context);

    }

    private TextView ll_mp;
    private RemoteImageView iv_mp_icon;
    private TextView tv_mp_mz, tv_mp_id;
    private LinearLayout ll_itemdetals;

    @Override
    public void initView() {
        getLayoutInflater().inflate(
                R.layout.hc_telvivel_discut_namecard_right, this,
                true);
        super.initCommenView();
        ll_mp = (TextView) findViewById(R.id.ll_mp);
        iv_mp_icon = (RemoteImageView) findViewById(R.id.iv_mp_icon);
        tv_mp_mz = (TextView) findViewById(R.id.tv_mp_mz);
        tv_mp_id = (TextView) findViewById(R.id.tv_mp_id);
        ll_itemdetals = (LinearLayout) findViewById(R.id.ll_telvivel_itemdetals);

        ll_itemdetals.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, ChatManager.getInstance().getChatConfigs()
                        .getChatUserDetailActivity());
                // The tap target is the current user's name, not a card field, so the listener can
                // be set once in initView.
                intent.putExtra("agentName", ChatInit.getImusername());
                intent.putExtra("fromActivity", "联系人列表");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void initData(final TelviVel chat, int position, List<TelviVel> mValues) {

        super.initCommenData(chat, position, mValues, true);
        dealAgentCard(chat);
        ll_itemdetals.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A single "转发" option, which forwards this chat through transmit; the second
                // argument is false here and true in the left bubble.
                showPopWindow(new String[]{"转发"}, false, new MessagePopupWindowListener() {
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

        // The escaped ";" splits the same as a plain one. Limit -1 keeps trailing empties, and
        // fewer than five fields leaves the views untouched. Fields used: 1 is the fallback name,
        // 3 the card name and 4 the id.
        String[] cardMessage = chat.message.split("\\;", -1);
        if (cardMessage.length < 5) {
            return;
        }
        // The photo comes from the configured current-user info rather than from field 0.
        String cardPhotourl = ChatManager.getInstance().getChatConfigs().getTelviVelUserInfo().photourl;
        String cardName = cardMessage[3];
        String cardId = cardMessage[4];
        if (cardPhotourl != null) {
            iv_mp_icon.setImage(cardPhotourl, R.drawable.telvivel_user_avater_default, 0.0F);
        }
        // Reset to visible before the checks below may hide it for a card without an id.
        tv_mp_id.setVisibility(View.VISIBLE);
        // Names counting over 15 are cut by getSubString to 13.
        if (TelviVelStringUtils.getCharCount(cardName) > 15) {
            cardName = TelviVelStringUtils.getSubString(cardName, 13, true);
        }
        // Both branches set the name alike. An id of "0" is shown unchanged, while other ids over
        // 13 characters keep their first 11 plus "...", e.g. the 14-character "12345678901234"
        // shows "ID:12345678901...".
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
