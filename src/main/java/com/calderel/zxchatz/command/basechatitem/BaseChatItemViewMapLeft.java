/*
 * Shows a map message on the left side. initData puts the part of the msgContent "title" before
 * the first ";" into the title view, and dealImg loads the msgContent "pic" into the image. A
 * click opens MapReadActivity with the chat, and a long press offers only forward. No database
 * columns are written here.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.MapReadActivity;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.widget.MM_ImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseChatItemViewMapLeft extends BaseChatItemView {
	private MM_ImageView mmiv_img;
	private RelativeLayout rl_mm_img;
	private LinearLayout ll_chat_img_pb;
	private int touchY;
	private TextView name;

	public BaseChatItemViewMapLeft(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		this.getLayoutInflater().inflate(R.layout.telvivel_discut_map_left, this, true);
		super.initCommenView();
		rl_mm_img = (RelativeLayout) findViewById(R.id.rl_mm_img);
		mmiv_img = (MM_ImageView) findViewById(R.id.mmiv_img);
		name = (TextView) findViewById(R.id.tv_chat_title);
		ll_chat_img_pb = (LinearLayout) findViewById(R.id.ll_chat_img_pb);
		pop_text_action = LayoutInflater.from(context).inflate(R.layout.telvivel_chat_map_pop, null);
	}

	@Override
	public void initData(final TelviVel chat, final int position, List<TelviVel> mValues) {
		super.initCommenData(chat, position, mValues, false);
		mmiv_img.setImageResource(R.drawable.telvivel_newicon_loadpic);
		try {
			JSONObject jsonObject = new JSONObject(chat.msgContent);
			String title = jsonObject.getString("title");
			// The title view is set only when the title contains a ";", so "Park;Main St" shows
			// "Park". A title without one leaves the view holding its earlier text.
			String[] split = title.split(";");
			if (split.length > 1) {
				name.setText(split[0]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dealImg(chat, position);
	}

	private void dealImg(final TelviVel chat, final int position) {
		// Stays empty if msgContent fails to parse or lacks "pic", and that empty string is what
		// reaches setImage.
		String pic = "";
		try {
			JSONObject jsonObject = new JSONObject(chat.msgContent);
			pic = jsonObject.getString("pic");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// No callback is passed, so this picture is only displayed and never triggers a send.
		mmiv_img.setImage(pic, ll_chat_img_pb, null);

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
				showPopWindow(texts, true, new MessagePopupWindowListener() {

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
