package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 用 Glide 显示图片
 */
public class GlideUtils {
	private static GlideUtils instance;

	public static GlideUtils getInstance() {
		if (instance == null) {
			instance = new GlideUtils();
		}
		return instance;
	}

	public void displayImage(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).into(imageView);
	}

	/** defaultImage：加载中与失败时的图 */
	public void displayImage(Context context, String url, ImageView imageView, int defaultImage) {
		Glide.with(context).load(url).placeholder(defaultImage).error(defaultImage).into(imageView);
	}

	/** 圆形头像 */
	public void displayCircleHeader(Context context, String url, ImageView imageView) {
		Glide.with(context).load(url).transform(new CircleTransform(context)).into(imageView);
	}
}
