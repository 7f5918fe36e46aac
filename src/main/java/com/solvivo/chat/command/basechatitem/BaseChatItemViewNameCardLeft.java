/*
 * Chat bubble for a received name-card message. initView inflates the left-side card layout and
 * caches its views. initData binds the common message parts, then dealAgentCard splits the
 * semicolon-separated message into photo, names and ID and keeps the card's username in
 * imusername. Tapping the card opens the chat user detail activity from ChatManager's activity
 * style, passing that username as "agentName".
 */
package com.solvivo.chat.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.widget.RemoteImageView;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.util.List;

/**
 * 聊天详情界面 聊天click item管线类
 */
public class BaseChatItemViewNameCardLeft extends BaseChatItemView {

	private LinearLayout ll_itemdetals;
	private TextView ll_mp;
	private RemoteImageView iv_mp_icon;
	private TextView tv_mp_mz;
	private TextView tv_mp_id;
    /**
     * Written by dealAgentCard and read by the click listener at tap time, so a tap uses the
     * username from the last card that parsed. A message that is empty or has fewer than five
     * fields leaves the previous value in place.
     */
    private String imusername;

	public BaseChatItemViewNameCardLeft(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.telvivel_discut_namecard_left, this, true);
		super.initCommenView();
		ll_mp = (TextView) findViewById(R.id.ll_mp);
		iv_mp_icon = (RemoteImageView) findViewById(R.id.iv_mp_icon);
		tv_mp_mz = (TextView) findViewById(R.id.tv_mp_mz);
		tv_mp_id = (TextView) findViewById(R.id.tv_mp_id);
		ll_itemdetals = (LinearLayout) findViewById(R.id.ll_telvivel_itemdetals);
	}

	/**
	 * 这里处理common中没有的chat属性
	 */
	@Override
	public void initData(final TelviVel mchat, int position, List<TelviVel> mValues) {
		super.initCommenData(mchat, position, mValues, true);
		// 在这里对chat的属性处理和内容的显示
		dealAgentCard(mchat);
		ll_itemdetals.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,ChatManager.getInstance().getActivityStyle().getChatUserDetailActivity());
				intent.putExtra("agentName",imusername);
				context.startActivity(intent);
			}
		});
	}
	// 处理agentCard格式的消息体
	private void dealAgentCard(TelviVel mchat) {
		// message 以分号分隔：0 头像, 1 备用名称, 2 用户名, 3 名称, 4 ID
		if (!TelviVelStringUtils.isNullOrEmpty(mchat.message)) {
			// The -1 limit keeps trailing empty fields, so "p;n;u;;" yields five elements with an
			// empty ID rather than three, and passes the length check.
			String[] cardMessage = mchat.message.split(";", -1);
			if (cardMessage.length < 5) {
				return;
			}
			String cardPhotourl  = cardMessage[0];
			imusername  = cardMessage[2];
			String cardName  = cardMessage[3];
			String cardId  = cardMessage[4];
			tv_mp_id.setVisibility(View.VISIBLE);
			if (cardPhotourl != null){
				iv_mp_icon.loadImage(cardPhotourl,R.drawable.telvivel_user_avater_default, 0);
			}
			if(TelviVelStringUtils.getCharCount(cardName)>15){
				cardName=TelviVelStringUtils.getSubString(cardName, 13, true);
			}

			if ("0".equals(cardMessage[4])) {
				if (!TelviVelStringUtils.isNullOrEmpty(cardName)) {
					tv_mp_mz.setText(cardName);
				} else
					tv_mp_mz.setText(cardMessage[1]);

				if (!TelviVelStringUtils.isNullOrEmpty(cardId)) {
					tv_mp_id.setText("ID:" + cardId);
				} else {
					tv_mp_id.setVisibility(View.GONE);
				}
			} else {
				if (!TelviVelStringUtils.isNullOrEmpty(cardName)) {
					tv_mp_mz.setText(cardName);
				} else
					tv_mp_mz.setText(cardMessage[1]);

				if (!TelviVelStringUtils.isNullOrEmpty(cardId)) {
					// For a 15-character ID only the first 11 characters are kept plus "...",
					// giving 14 characters; IDs of 13 or fewer characters are shown whole.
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
}
