/*
 * Shows an image chat message. initView must run before initData because it saves the image view's
 * inflated layout params in defaultImgParams, which restore small images. initData sizes the image
 * view from a "size" entry in the msgContent JSON, then dealImg loads chat.message into it and
 * wires its listeners. A click opens ChatPictureAlbumActivity only when Tools.hasSdcard() is true.
 * A long click offers save, which copies chat.dataname into a new file under the cache manager's
 * save directory via SavePicTask, or forward.
 */
package com.calderel.zxchatz.command.basechatitem;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvivo.chat.comment.R;
import com.calderel.telvivel.activity.ChatPictureAlbumActivity;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.utils.SavePicTask;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.calderel.telvivel.widget.MM_ImageView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 从新封装图片信息对象
 */
public class BaseChatItemViewImgLeft extends BaseChatItemView {

	private RelativeLayout rl_mm_img;
	private MM_ImageView mmiv_img;
	private LinearLayout ll_chat_img_pb;
	private ViewGroup.LayoutParams defaultImgParams;

	public BaseChatItemViewImgLeft(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		getLayoutInflater().inflate(R.layout.telvivel_discut_pic_left, this, true);
		super.initCommenView();
		rl_mm_img = (RelativeLayout) findViewById(R.id.rl_mm_img);
		mmiv_img = (MM_ImageView) findViewById(R.id.mmiv_img);
		defaultImgParams = mmiv_img.getLayoutParams();
		ll_chat_img_pb = (LinearLayout) findViewById(R.id.ll_chat_img_pb);

	}

	/**
	 * Written on each touch-down on the image and not read elsewhere in this class.
	 */
	private int touchY;

	@Override
	public void initData(final TelviVel chat, int position, List<TelviVel> mValues) {
		super.initCommenData(chat, position, mValues, true);
		mmiv_img.setImageResource(R.drawable.telvivel_newicon_loadpic);
		if (!TelviVelStringUtils.isNullOrEmpty(chat.msgContent)) {
			try {
				// size has the form "W*H". The asterisk is escaped because split takes a regex,
				// and each part is parsed as a float and truncated, so "680.5*400" gives 680 and
				// 400. A missing key or a malformed value throws and is caught, leaving the
				// current layout params as they are.
				String size = new JSONObject(chat.msgContent).getString("size");
				String split = "\\*";
				String[] size2 = size.split(split);
				int jsonWidth = (int) Float.parseFloat(size2[0]);
				int jsonHeight = (int) Float.parseFloat(size2[1]);
				// The longer side is scaled to 340 and the aspect ratio kept, e.g. 680*400 becomes
				// 340*200 and 300*900 becomes 113*340. Images within 340 on both sides get back the
				// layout params the view was inflated with.
				if (jsonWidth > 340 || jsonHeight > 340) {
					ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(
							mmiv_img.getLayoutParams());
					margin9.setMargins(0, 0, 0, 0);
					RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(margin9);
					int newPictureHeight;
					int newPictureWidth;
					// Square images take the else branch: 500*500 becomes 340*340.
					if (jsonWidth > jsonHeight) {
						float rate = (float) jsonWidth / (float) 340;
						newPictureWidth = 340;
						newPictureHeight = (int) ((float) jsonHeight / rate);
					} else {
						float rate = (float) jsonHeight / (float) 340;
						newPictureHeight = 340;
						newPictureWidth = (int) ((float) jsonWidth / rate);
					}
					layoutParams9.height = newPictureHeight;
					layoutParams9.width = newPictureWidth;
					mmiv_img.setLayoutParams(layoutParams9);
				} else if (mmiv_img.getLayoutParams() != defaultImgParams) {
					mmiv_img.setLayoutParams(defaultImgParams);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dealImg(chat, position);
	}

	private void dealImg(final TelviVel chat, int position) {
		mmiv_img.setImage(chat.message, ll_chat_img_pb, null);
		mmiv_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Tools.hasSdcard()) {
					Intent picIntent = new Intent(context, ChatPictureAlbumActivity.class);
					// The album opens unless both dataname and message are empty. Without an SD
					// card, a toast is shown instead.
					if (!(TelviVelStringUtils.isNullOrEmpty(chat.dataname) && TelviVelStringUtils
							.isNullOrEmpty(chat.message))) {
						picIntent.putExtra("_id", chat._id);
						picIntent.putExtra("chat", chat);
						context.startActivity(picIntent);
					}
				} else {
					TelviVelUtils.showToast(context, "手机无SD卡,该功能无法使用");
				}
			}
		});
		mmiv_img.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showPopWindow(new String[] { "保存", "转发" }, true, new MessagePopupWindowListener() {

					@Override
					public void onItemClick(String item) {
						if ("保存".equals(item)) {
							ChatFileCacheManager cacheManager = ChatFileCacheManager.getInstance();
							// The new file name from createImgFile is joined to the save
							// directory, and SavePicTask receives the source (chat.dataname) and
							// that target path.
							String imgName = cacheManager.createImgFile();
							String savePicPath = cacheManager.getSavePicPath() + File.separator + imgName;

							SavePicTask savePicTask = new SavePicTask(cacheManager, context);
							savePicTask.execute(chat.dataname, savePicPath);
						} else if ("转发".equals(item)) {
							transmit(chat);
						}
					}
				});
				return true;
			}
		});
		// Returning false leaves the click and long-click listeners above free to handle the same
		// gesture.
		mmiv_img.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					touchY = (int) event.getY();
					break;

				case MotionEvent.ACTION_UP:

					break;

				case MotionEvent.ACTION_CANCEL:
					break;

				case MotionEvent.ACTION_MOVE:
					break;
				}
				return false;
			}
		});
	}
}
