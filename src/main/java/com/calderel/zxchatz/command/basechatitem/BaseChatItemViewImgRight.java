/*
 * Renders an image chat message on the right side of the list. initView inflates the layout and
 * caches the child views, including the image's original layout params. initData sizes the image
 * from the "size" field of msgContent and then calls dealImg. dealImg chooses what to display. For
 * a message with isComMsg 0 whose falg is none of "1", "2" or "3", it first writes falg "3" to the
 * database and then either waits for the image-load callback to send or sends at once. A click
 * opens the picture album, and a long press offers save or forward.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatPictureAlbumActivity;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.calderel.telvivel.utils.SavePicTask;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_ImageView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class BaseChatItemViewImgRight extends BaseChatItemView {
	private MM_ImageView mmiv_img;
	private RelativeLayout rl_mm_img;
	private LinearLayout ll_chat_img_pb;
	/**
	 * Y coordinate of the most recent ACTION_DOWN on the image, written by the touch listener set
	 * in dealImg.
	 */
	private int touchY;
	/**
	 * Layout params from the inflated layout. They are restored for images no larger than 340 on
	 * either side, so a reused view does not keep a size computed for an earlier large image.
	 */
	private ViewGroup.LayoutParams originalImgParams;

	public BaseChatItemViewImgRight(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		this.getLayoutInflater().inflate(R.layout.telvivel_discut_pic_right, this, true);
		super.initCommenView();
		rl_mm_img = (RelativeLayout) findViewById(R.id.rl_mm_img);
		iv_fail = (ImageView) findViewById(R.id.iv_fail);
		mmiv_img = (MM_ImageView) findViewById(R.id.mmiv_img);
		// Captured here, before initData can replace the params with scaled ones.
		originalImgParams = mmiv_img.getLayoutParams();
		ll_chat_img_pb = (LinearLayout) findViewById(R.id.ll_chat_img_pb);
		ll_chat_img_pb = (LinearLayout) findViewById(R.id.ll_chat_img_pb);
		// Inflated without a parent and stored in the inherited pop_text_action field.
		pop_text_action = LayoutInflater.from(context).inflate(R.layout.telvivel_chat_map_pop, null);
	}

	@Override
	public void initData(final TelviVel chat, final int position, List<TelviVel> mValues) {
		super.initCommenData(chat, position, mValues, false);
		// The placeholder also clears the previous message's bitmap when this view is rebound,
		// until setImage loads the real one.
		mmiv_img.setImageResource(R.drawable.telvivel_newicon_loadpic);
		if (!TelviVelStringUtils.isNullOrEmpty(chat.msgContent)) {
			try {
				JSONObject jsonObject = new JSONObject(chat.msgContent);
				String orgsize = jsonObject.getString("size");
				// "size" holds "width*height", and the asterisk is escaped because split takes a
				// regex. Each part is parsed as a float and then truncated, so "120.5*80" gives
				// 120 by 80.
				String[] sizes = orgsize.split("\\*");
				int jsonWidth = (int) Float.parseFloat(sizes[0]);
				int jsonHeight = (int) Float.parseFloat(sizes[1]);
				// The longer side is scaled to 340 and the aspect ratio is kept. For example,
				// 680*340 gives rate 2 and a 340 by 170 view, while 200*500 is scaled by height to
				// 136 by 340.
				if (jsonWidth > 340 || jsonHeight > 340) {
					// Copies the current params but zeroes the margins before wrapping them as
					// RelativeLayout params.
					ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mmiv_img.getLayoutParams());
					margin.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
					int newPictureWidth;
					int newPictureHeight;
					// Equal sides fall to the else branch, which fixes the height at 340.
					if (jsonWidth > jsonHeight) {
						float rate = jsonWidth / 340f;
						newPictureWidth = 340;
						newPictureHeight = (int) (jsonHeight / rate);
					} else {
						float rate = jsonHeight / 340f;
						newPictureWidth = (int) (jsonWidth / rate);
						newPictureHeight = 340;
					}
					layoutParams.height = newPictureHeight;
					layoutParams.width = newPictureWidth;
					mmiv_img.setLayoutParams(layoutParams);
				} else {
					mmiv_img.setLayoutParams(originalImgParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dealImg(chat, position);
	}


	/**
	 * Picks the path passed to setImage and, for a pending message, the callback that completes
	 * the send. Writing falg "3" to the database before loading means a later rebind takes the
	 * else branch and shows the local file instead of sending again.
	 */
	private void dealImg(final TelviVel chat, final int position) {
		String path = null;
		FileBackDataI onImgDeal = null;
		if (chat.isComMsg == 0 && !"1".equals(chat.falg) && !"2".equals(chat.falg) && !"3".equals(chat.falg)) {
			if (!TelviVelStringUtils.isNullOrEmpty(chat.dataname)) {
				path = chat.dataname;
				chat.falg = "3";
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
				// The callback looks up the current list entry by messagekey and falls back to the
				// bound chat. On failure it sets falg "2", posts 7 to the activity handler and
				// stores "fail" as message. On success it stores the returned data as message,
				// then calls forGroupChat and sendMessage. The message column is persisted in both
				// cases.
				onImgDeal = new FileBackDataI() {
					@Override
					public void onPostBack(String data, boolean isSuccess) {
						TelviVel temp = chatActivity.getListChatWithMessageKey(chat.messagekey);
						if (temp == null) {
							temp = chat;
						}
						if (!isSuccess) {
							temp.falg = "2";
							chatActivity.handler.sendEmptyMessage(7);
							ChatManager.getInstance().getChatDbManager().updateColum(temp.messagekey, "falg", temp.falg);
							temp.message = "fail";
						} else {
							temp.message = data;
							chatActivity.forGroupChat(temp);
							temp.agentname = ChatInit.getNickname();
							chatActivity.sendMessage(temp, position);
						}
						ChatManager.getInstance().getChatDbManager().updateColum(temp.messagekey, "message", temp.message);
					}
				};
			} else if (!TelviVelStringUtils.isNullOrEmpty(chat.message)) {
				path = chat.message;
				chat.falg = "3";
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "message", chat.message);
				chatActivity.forGroupChat(chat);
				chat.agentname = ChatInit.getNickname();
				chatActivity.sendMessage(chat, position);
			} else {
				chat.falg = "2";
				chatActivity.handler.sendEmptyMessage(7);
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
				chat.message = "fail";
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "message", chat.message);
			}
		} else {
			if ("3".equals(chat.falg) || ("2".equals(chat.falg) && !TelviVelStringUtils.isNullOrEmpty(chat.dataname))) {
				path = "file://" + chat.dataname;
			} else {
				path = chat.message;
			}
		}
		mmiv_img.setImage(path, ll_chat_img_pb, onImgDeal);
		mmiv_img.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The album opens only when an SD card is present and the chat has a dataname or a
				// message; otherwise a click with a card does nothing.
				if (Tools.hasSdcard()) {
					Intent intent = new Intent(context, ChatPictureAlbumActivity.class);
					if (!TelviVelStringUtils.isNullOrEmpty(chat.dataname) || !TelviVelStringUtils.isNullOrEmpty(chat.message)) {
						intent.putExtra("_id", chat._id);
						intent.putExtra("chat", chat);
						context.startActivity(intent);
					}
				} else {
					TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
				}

			}
		});


		// 长点击handle
		mmiv_img.setOnLongClickListener(new android.view.View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The two menu entries are save and forward.
				String[] texts = {"保存", "转发"};
				showPopWindow(texts, false, new MessagePopupWindowListener() {

					@Override
					public void onItemClick(String text) {
						if ("保存".equals(text)) {
							ChatFileCacheManager chatFileCacheManager = ChatFileCacheManager.getInstance();
							// Save copies chat.dataname into a new name from createImgFile under
							// getSavePicPath, using SavePicTask.
							String name = chatFileCacheManager.createImgFile();
							String savePath = chatFileCacheManager.getSavePicPath() + File.separator + name;
							SavePicTask savePicTask = new SavePicTask(chatFileCacheManager, context);
							savePicTask.execute(chat.dataname, savePath);
						} else if ("转发".equals(text)) {
							transmit(chat);
						}

					}
				});
				// Returning true consumes the long press so the click listener does not also fire.
				return true;
			}
		});
		mmiv_img.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 记录y坐标
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchY = (int) event.getY();
						break;
					default:
						break;
				}
				// Returning false leaves the event to the click and long-click handling.
				return false;
			}
		});
	}
}
