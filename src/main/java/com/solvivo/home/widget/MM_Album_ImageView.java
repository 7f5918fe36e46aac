package com.solvivo.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.jc.widget.ImageViewTouchBase;

import java.io.File;

/**
 * One zoomable page of the chat picture album: shows the chat's picture (the local file when it is
 * there, else the url the message carries) and the flipper pinches and pans it.
 */
public class MM_Album_ImageView extends ImageViewTouchBase {

	public MM_Album_ImageView(Context context) {
		super(context);
	}

	public MM_Album_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlbumImage(Chat chat, View progress) {
		setAlbumImage(chat.dataname, chat.message, progress);
	}

	/** The same for a chat of com.solvivo.telvivel (its album flipper). */
	public void setAlbumImage(com.solvivo.telvivel.chatmanager.tools.Chat chat, View progress) {
		setAlbumImage(chat.dataname, chat.message, progress);
	}

	private void setAlbumImage(String dataname, String message, final View progress) {
		File file = dataname == null ? null : new File(dataname);
		if (file != null && file.exists()) {
			setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else if (message != null && message.startsWith("http")) {
			ImageLoader.getInstance().displayImage(message, this, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					hideProgress(progress);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					hideProgress(progress);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					hideProgress(progress);
				}
			});
			return;
		}
		hideProgress(progress);
	}

	private static void hideProgress(View progress) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	/** Height of the picture before zooming, in pixels. */
	public float getImageHeight() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
	}

	/** Width of the picture before zooming, in pixels. */
	public float getImageWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
	}

	/** Moves the picture down by dy pixels (the flipper uses it to pull an edge back in view). */
	public void postTranslateDur(float dy, float durationMs) {
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(0, dy);
		setImageMatrix(matrix);
	}
}
