package com.solvivo.jc.photopicker.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solvivo.jc.photopicker.view.ImageDetailView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载原图交给大图页
 */
public class ImageDetailPresenter {
	private final ImageDetailView view;

	public ImageDetailPresenter(ImageDetailView view) {
		this.view = view;
	}

	public void fetchImage(final String imageUrl) {
		view.loadImage();
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return download(imageUrl);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					view.showImage(bitmap);
				} else {
					view.showError("图片加载失败");
				}
			}
		}.execute();
	}

	/** 下载并解码图片, 失败时返回 null */
	static Bitmap download(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
