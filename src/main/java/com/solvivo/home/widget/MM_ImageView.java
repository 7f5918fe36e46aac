/*
 * Binds a chat picture message to this view and starts its transfer. For an outgoing message it
 * shows the local file and, if the upload status in chat.falg is still empty, sets it to "100" in
 * memory and in the database before starting FilePostUpload. For an incoming one it shows the
 * saved file, or starts FilePostDown into a new cache path. The progress view passed in is made
 * visible only when a transfer starts.
 */
package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solvivo.fileoption.FilePostDown;
import com.solvivo.fileoption.FilePostUpload;
import com.solvivo.home.R;
import com.solvivo.home.activity.ChatActivity;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.chatManager.tools.ChatFileCacheManager;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.net.AgentHttpClient;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.interfaces.FileBackDataI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MM_ImageView extends ImageView {
	private final String TAGS = "MM_ImageView";
	private Context mContext;
	private ChatDbManager chatDbManager = null;
	private FileBackDataI mBackData;

	public MM_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MM_ImageView(Context context) {
		super(context);
		mContext = context;
	}

	public void setImage(Chat chat, boolean isComMsg, View ll_chat_img_pb,
			Object object, String city,FileBackDataI backData) {
		mBackData=backData;
		strcity = city;
		// 先隐藏进度条
		ll_chat_img_pb.setVisibility(View.GONE);
		if (isComMsg) {
			if (!StringUtils.isNullOrEmpty(chat.dataname)) {
				File imgFile = new File(chat.dataname);
				// Files shorter than 10 bytes count as unusable and are deleted along with missing
				// ones.
				if (imgFile.exists() && (imgFile.length() >= 10)) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(imgFile);
						setImageBitmap(BitmapFactory
								.decodeStream(fis));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// An empty status means no upload was started. Setting it to "100" and saving
					// it first keeps a later bind of this message from starting a second upload.
					if (StringUtils.isNullOrEmpty(chat.falg)) {
						ll_chat_img_pb.setVisibility(View.VISIBLE);
						UtilsLog.e(TAGS, "正在通过httppost发送图片");
						chat.falg = "100";
						if (null == chatDbManager) {
							chatDbManager = new ChatDbManager(mContext);
						}
						chatDbManager.updateColum(chat._id, "falg", chat.falg);
						new FilePostUpload(mBackData, AgentHttpClient.getHeadrs(),
								ll_chat_img_pb, object, strcity).execute(
								System.getProperty("solvivo.server", "http://upload.example") + "/http/ChatPhoto", chat.dataname);
					} else {
						// Because the progress view was hidden at the top, any non-empty status
						// leaves it hidden.
						if ("0".equals(chat.falg) || "100".equals(chat.falg)) {
						} else {
							ll_chat_img_pb.setVisibility(View.GONE);
						}
					}
				} else {
					imgFile.delete();
				}
			}
		} else {
			if (ChatActivity.hasSdcard()) {
				if (!StringUtils.isNullOrEmpty(chat.dataname)) {
					ll_chat_img_pb.setVisibility(View.GONE);
					if ("fail".equals(chat.dataname)) {
						setImageResource(R.drawable.chat_not_load_or_upload);
					} else {
						setImageBitmap(BitmapFactory.decodeFile(chat.dataname));
					}
				} else {
					if (!StringUtils.isNullOrEmpty(chat.message)) {
						// The new cache path is stored on the chat before downloading, so later
						// binds of the same chat take the decode branch.
						chat.dataname = new StringBuilder(String.valueOf(ChatFileCacheManager
								.getInstance().getSmallImgPath())).append(File.separator).append(ChatFileCacheManager
								.getInstance().createImgFile()).toString();
						ll_chat_img_pb.setVisibility(View.VISIBLE);
						new FilePostDown(mBackData, ll_chat_img_pb, object).execute(
								chat.message, chat.dataname);
					} else {
						UtilsLog.e("chatdev", "接收图片url为空");
					}
				}
			}else {//沒有sd卡
				Utils.toast(mContext, "手机无SD卡,该功能无法使用");
			}
		}
	}

	/**
	 * City forwarded to FilePostUpload with the upload.
	 */
	private String strcity;
}
