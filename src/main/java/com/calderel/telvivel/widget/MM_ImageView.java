package com.calderel.telvivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.fileoption.FilePostUpload;
import com.calderel.telvivel.interfaces.FileBackDataI;
import com.solvivo.chat.comment.R;
import com.solvivo.telvivel.manager.image.ImageUtils;

/**
 * Chat picture cell: shows a picture (URL or file://) and, with an upload callback, first uploads
 * the local picture and hands the server's answer to the callback.
 */
public class MM_ImageView extends ImageView {

	public MM_ImageView(Context context) {
		super(context);
	}

	public MM_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(String path, final View progressBar, final FileBackDataI onImgDeal) {
		if (path == null) {
			setImageResource(R.drawable.telvivel_chat_not_load_or_upload);
			return;
		}
		if (onImgDeal != null) {
			ImageUtils.displayImage(path.startsWith("/") ? "file://" + path : path, this, R.drawable.telvivel_newicon_loadpic);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			new FilePostUpload(new FileBackDataI() {
				@Override
				public void onPostBack(String result, boolean isSuccess) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					onImgDeal.onPostBack(result, isSuccess);
				}
			}).execute(ChatManager.imei, path.startsWith("file://") ? path.substring("file://".length()) : path);
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			ImageUtils.displayImage(path, this, R.drawable.telvivel_chat_not_load_or_upload);
		}
	}
}
