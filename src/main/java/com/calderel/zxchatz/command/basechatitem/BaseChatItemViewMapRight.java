/*
 * Shows a map message on the right and, for a pending message, completes the send once its map
 * image loads. initData reads the msgContent "title" into title1 before calling dealImg, which
 * captures that title for the load callback. On a successful load, the callback rebuilds
 * msgContent from the returned pic and that title, then sends it. A click opens MapReadActivity,
 * and a long press offers forward.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.MapReadActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_ImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChatItemViewMapRight extends BaseChatItemView {
	private MM_ImageView mmiv_img;
	private LinearLayout ll_chat_img_pb;
	private TextView name;
	/**
	 * Reset to null on every bind so that a parse failure cannot carry an earlier message's title
	 * into the send callback.
	 */
	private String title1;

	public BaseChatItemViewMapRight(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		this.getLayoutInflater().inflate(R.layout.telvivel_discut_map_right, this, true);
		super.initCommenView();
		mmiv_img = (MM_ImageView) findViewById(R.id.mmiv_img);
		ll_chat_img_pb = (LinearLayout) findViewById(R.id.ll_chat_img_pb);
		name = (TextView) findViewById(R.id.tv_chat_title);
	}

	@Override
	public void initData(final TelviVel chat, final int position, List<TelviVel> mValues) {
		super.initCommenData(chat, position, mValues, false);
		mmiv_img.setImageResource(R.drawable.telvivel_newicon_loadpic);
		// Cleared before parsing, so a failed parse leaves the callback's title null.
		title1 = null;
		try {
			JSONObject jsonObject = new JSONObject(chat.msgContent);
			title1 = jsonObject.getString("title");
			String[] split = title1.split(";");
			if (split.length > 1) {
				name.setText(split[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dealImg(chat, position);
	}

	private void dealImg(final TelviVel chat, final int position) {
		String path = "";
		FileBackDataI onImgDeal = null;
		// Pending means isComMsg is 0 and falg is none of "1", "2" or "3". Such a message loads
		// its local dataname with a callback, and falg is set to "3" on the object beforehand.
		if (chat.isComMsg == 0 && !"1".equals(chat.falg) && !"2".equals(chat.falg) && !"3".equals(chat.falg)) {
			path = chat.dataname;
			chat.falg = "3";
			// Copied into a final local because the anonymous callback can run after a later
			// initData has overwritten title1.
			final String title = title1;
			onImgDeal = new FileBackDataI() {
				@Override
				public void onPostBack(String data, boolean isSuccess) {
					// Prefers the current list entry with the same messagekey and falls back to
					// the bound chat.
					TelviVel temp = chatActivity
							.getListChatWithMessageKey(chat.messagekey);
					if (temp == null)
						temp = chat;
					if (!isSuccess) {
						temp.falg = "2";
						// On failure, falg "2" is persisted, 7 is posted to the handler and
						// message becomes "fail".
						chatActivity.handler
								.sendEmptyMessage(7);
						ChatManager.getInstance().getChatDbManager().updateColum(temp.messagekey,
								"falg", temp.falg);
						temp.message = "fail";
					} else {
						// On success, msgContent becomes a JSON object whose "pic" is the returned
						// data and whose "title" is the captured title.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("pic", data);
						map.put("title", title);
						temp.msgContent = TelviVelUtils.toJson(map);
						chatActivity.forGroupChat(temp);
						temp.agentname = ChatInit.getNickname();
						chatActivity.sendMessage(temp, position);
					}
					// Both message and msgContent are persisted after either outcome. On failure,
					// msgContent keeps its earlier value.
					ChatManager.getInstance().getChatDbManager().updateColum(temp.messagekey,
							"message", temp.message);
					ChatManager.getInstance().getChatDbManager().updateColum(temp.messagekey,
							"msgContent", temp.msgContent);
				}
			};
		} else {
			// A message in state "3", or in state "2" with a local file, is shown from that file.
			// Otherwise the "pic" from msgContent is used, or the empty string if parsing fails.
			if ("3".equals(chat.falg)
					|| ("2".equals(chat.falg) && !TelviVelStringUtils.isNullOrEmpty(chat.dataname))) {
				path = "file://" + chat.dataname;
			} else {
				try {
					JSONObject jsonObject = new JSONObject(chat.msgContent);
					path = jsonObject.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
		mmiv_img.setImage(path, ll_chat_img_pb, onImgDeal);

		mmiv_img.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MapReadActivity.class);
				intent.putExtra("chat", chat);
				context.startActivity(intent);
			}
		});
		// 长点击handle
		mmiv_img.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String[] texts = {"转发"};
				showPopWindow(texts, false, new MessagePopupWindowListener() {

					@Override
					public void onItemClick(String text) {
						if ("转发".equals(text)) {
							transmit(chat);
						}
					}
				});
				// Consumes the long press so the click listener does not also open the map.
				return true;
			}
		});
	}
}
