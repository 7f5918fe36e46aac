package com.solvivo.jc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码
 */
public class BitmapUtils {

	/** 字节数据解码为图片, 数据为空或无法解码时返回 null */
	public static Bitmap decodeBytes(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** A local picture as a Bitmap (BitmapUtils2.loadBitmap); null when unreadable. */
	public static Bitmap loadBitmap(String path) {
		return BitmapUtils2.loadBitmap(path);
	}

	/** A local picture file as a Bitmap (loadBitmap). */
	public static Bitmap decodeFile(String path) {
		return loadBitmap(path);
	}

	/** The bitmap scaled to width x height (resize). */
	public static Bitmap zoom(Bitmap bitmap, int width, int height) {
		return resize(bitmap, width, height);
	}

	/** The bitmap scaled to width x height (BitmapUtils2.zoomBitmap); null for null. */
	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return BitmapUtils2.zoomBitmap(bitmap, width, height);
	}

	/** The bitmap scaled to width x height (BitmapUtils2.zoomBitmap); null for null. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return BitmapUtils2.zoomBitmap(bitmap, width, height);
	}

	/** The picture at the url, downloaded (BitmapUtils2.downloadBitmap); null when it fails. */
	public static Bitmap getBitmapFromUrl(String url) {
		return BitmapUtils2.downloadBitmap(url);
	}

	/** The bitmap scaled to width x height (BitmapUtils2.zoomBitmap); null for null. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return BitmapUtils2.zoomBitmap(bitmap, width, height);
	}
}
