/*
 * Chat bubble for a name-card message on the sending side. initView inflates the right-side card
 * layout, caches its views and attaches the click listener once. initData binds the common message
 * parts, then dealAgentCard fills name and ID from the semicolon-separated message and the avatar
 * from the current user's info. Tapping opens the chat user detail activity for the logged-in
 * username, not a name from the card, with a "fromActivity" extra.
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
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.zxchatz.command.basechatitem.BaseChatItemView;

import java.util.List;

/**
 * 聊天详情界面 聊天click item管线类
 */
public class BaseChatItemViewNameCardRight extends BaseChatItemView {

	private LinearLayout ll_itemdetals;
	private TextView ll_mp;
	private RemoteImageView iv_mp_icon;
	private TextView tv_mp_mz;
	private TextView tv_mp_id;

	public BaseChatItemViewNameCardRight(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.telvivel_discut_namecard_right, this, true);
		super.initCommenView();
		ll_mp = (TextView) findViewById(R.id.ll_mp);
		iv_mp_icon = (RemoteImageView) findViewById(R.id.iv_mp_icon);
		tv_mp_mz = (TextView) findViewById(R.id.tv_mp_mz);
		tv_mp_id = (TextView) findViewById(R.id.tv_mp_id);
		ll_itemdetals = (LinearLayout) findViewById(R.id.ll_telvivel_itemdetals);
		// Set once here; it reads no bound message data, only ChatInit.getImusername() at tap
		// time, so rebinding through initData never needs to replace it.
		ll_itemdetals.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,ChatManager.getInstance().getActivityStyle().getChatUserDetailActivity());
				intent.putExtra("agentName",ChatInit.getImusername());
				intent.putExtra("fromActivity","联系人列表");
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 这里处理common中没有的chat属性
	 */
	@Override
	public void initData(final TelviVel mchat, int position, List<TelviVel> mValues) {
		super.initCommenData(mchat, position, mValues, true);
		// 在这里对chat的属性处理和内容的显示
		dealAgentCard(mchat);
	}

	// 处理agentCard格式的消息体
	private void dealAgentCard(TelviVel mchat) {
		// message 以分号分隔：1 备用名称, 3 名称, 4 ID；头像取当前用户的
		if (!TelviVelStringUtils.isNullOrEmpty(mchat.message)) {
			// The escaped semicolon splits the same as a plain one, and the -1 limit keeps
			// trailing empty fields, so "a;b;c;d;" gives five elements with an empty ID.
			String[] cardMessage = mchat.message.split("\\;", -1);
			if (cardMessage.length < 5) {
				return;
			}
			String cardPhotourl  = ChatManager.getInstance().getChatInterFaces().getUserInfo().photourl;
			String cardName  = cardMessage[3];
			String cardId  = cardMessage[4];
			if (cardPhotourl != null){
				iv_mp_icon.loadImage(cardPhotourl,R.drawable.telvivel_user_avater_default, 0);
			}
			tv_mp_id.setVisibility(View.VISIBLE);
			// Names whose getCharCount exceeds 15 are cut through getSubString with length 13. The
			// ID field "0" is shown as "ID:0", while other IDs longer than 13 characters keep
			// their first 11 plus "...".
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
