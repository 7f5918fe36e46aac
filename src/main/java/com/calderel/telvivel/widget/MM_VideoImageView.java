package com.calderel.telvivel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calderel.telvivel.chatitembaseview.ChatItemVideoImpl;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fileoption.FilePostDown;
import com.calderel.telvivel.fileoption.FilePostUpload;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.calderel.telvivel.utils.TelviVelUtils;
import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.chatmanager.tools.ChatFileCacheManager;

import java.io.File;

/**
 * Chat video cell: shows the local video's thumbnail and uploads a video still to be sent, or
 * downloads a received one; the result goes to the row's callback.
 */
public class MM_VideoImageView extends ImageView {

	public MM_VideoImageView(Context context) {
		super(context);
	}

	public MM_VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isSend true for a video of this user (shown from its file, uploaded while falg is
	 *            "0"), false for a received one (downloaded from its message URL)
	 */
	public void setImage(TelviVel chat, boolean isSend, ChatItemVideoImpl.ViewHolder holder, String city, FileBackDataI callback) {
		holder.ll_chat_video_pb.setVisibility(View.GONE);
		if (isSend && chat.isComMsg == 0) {
			String dataPath = chat.dataname;
			if (TelviVelStringUtils.isNullOrEmpty(dataPath) || !new File(dataPath).exists()) {
				setImageResource(R.drawable.telvivel_newicon_loadvideo);
				return;
			}
			Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(dataPath, MediaStore.Images.Thumbnails.MINI_KIND);
			if (thumbnailImg != null) {
				setImageBitmap(thumbnailImg);
			} else {
				setImageResource(R.drawable.telvivel_newicon_loadvideo);
			}
			if ("0".equals(chat.falg)) {
				// 上传中
				chat.falg = "100";
				ChatManager.getInstance().getChatDbManager().updateColum(chat.messagekey, "falg", chat.falg);
				holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
				new FilePostUpload(callback).execute(ChatManager.imei, dataPath);
			}
		} else if ("Loading".equals(chat.dataname)) {
			holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
		} else if (!TelviVelStringUtils.isNullOrEmpty(chat.dataname)) {
			if ("fail".equals(chat.dataname)) {
				setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
			} else {
				Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(chat.dataname, MediaStore.Images.Thumbnails.MINI_KIND);
				if (thumbnailImg != null) {
					setImageBitmap(thumbnailImg);
				} else {
					setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
				}
			}
		} else if (Tools.hasSdcard()) {
			if (!TelviVelStringUtils.isNullOrEmpty(chat.message)) {
				chat.dataname = "Loading";
				holder.ll_chat_video_pb.setVisibility(View.VISIBLE);
				String url = chat.message.contains(";") ? chat.message.substring(0, chat.message.indexOf(';')) : chat.message;
				String dataname = ChatFileCacheManager.getInstance().getVideoPath() + File.separator
						+ ChatFileCacheManager.getInstance().createVideoFile();
				new FilePostDown(callback).execute(url, dataname);
			}
		} else {
			TelviVelUtils.showToast(getContext(), "手机无SD卡,该功能无法使用");
		}
	}
}
