package com.solvivo.jc.photopicker.view;

import android.graphics.Bitmap;

/**
 * 大图页: 先显示缩略图与进度, 原图取得后显示, 或显示错误
 */
public interface ImageDetailView {
	void loadImage();

	void showImage(Bitmap bitmap);

	void showError(String failureStr);
}
