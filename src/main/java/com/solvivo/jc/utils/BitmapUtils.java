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
}
