/*
 * Renders one image message in the chat list. initView inflates the item layout and finds the
 * picture view, then initData fills in the sender name and short time, loads the image and sets a
 * click that opens the picture album screen. The name falls back from group nickname to nickname
 * to agent name, each passed through deleteMH.
 */
package com.calderel.zxchatz.command.basechatmessageitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatPictureAlbumActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.solvivo.telvivel.manager.image.ImageUtils;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_ImageView;

import java.util.List;

/**
 * 
 * 图片消息
 * 
 * 
 */
public class BaseChatMessageItemViewImg extends BaseChatMessageItemView {
	private MM_ImageView chatpicture;

	public BaseChatMessageItemViewImg(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.telvivel_message_img_item, this,
				true);
		chatpicture = (MM_ImageView) findViewById(R.id.mmiv_img);
	}

	@Override
	public void initData(TelviVel chat, int position, List<TelviVel> chats) {
		try {
			// Final copy so the click listener can read the message when it fires later.
			final TelviVel c = chat;
			if (chat != null) {
				if (!TextUtils.isEmpty(chat.groupnickname))
					username.setText(TelviVelStringUtils
							.deleteMH((chat.groupnickname)));
				else if (!TextUtils.isEmpty(chat.nickname))
					username.setText(TelviVelStringUtils
							.deleteMH((chat.nickname)));
				else if (!TextUtils.isEmpty(chat.agentname))
					username.setText(TelviVelStringUtils
							.deleteMH((chat.agentname)));

				if (!TextUtils.isEmpty(chat.messagetime)) {
					// A time such as 14:05:33 splits into three parts and shows as 14:05; any
					// other shape leaves the time label as it was.
					String[] messagetime = chat.messagetime.split(":");
					if (messagetime.length == 3)
						chattime.setText(messagetime[0] + ":"
								+ messagetime[1]);

				}
			}
			// chat.message is the image source, with the not-loaded placeholder drawable passed in
			// for the picture view.
			ImageUtils
					.setImage(chat.message,
							R.drawable.telvivel_chat_not_load_or_upload,
							chatpicture);
			chatpicture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an SD card the album is not opened, and a toast says the feature
					// cannot be used.
					if (Tools.hasSdcard()) {
						Intent picIntent = new Intent(mContext,
								ChatPictureAlbumActivity.class);
						// The album opens only when the message has a data name or a message body;
						// otherwise the click does nothing.
						if (TelviVelStringUtils.isNullOrEmpty(c.dataname)
								&& TelviVelStringUtils.isNullOrEmpty(c.message)) {
						} else {
							picIntent.putExtra("_id", c._id);
							picIntent.putExtra("chat", c);
							mContext.startActivity(picIntent);
						}
					} else {
						TelviVelUtils.showToast(mContext, "手机无SD卡,该功能无法使用");
					}
				}

			});
		} catch (Exception e) {
			// A failure while binding is only logged, so the row may be left partly filled.
			e.printStackTrace();
		}

	}

}
