package com.pelmetro.homecloud.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存目录(ACache)下的文件缓存
 */
public class ACacheUtils {
	private final File cacheDir;

	private ACacheUtils(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/** 取得 context 的缓存目录下的 ACache 缓存 */
	public static ACacheUtils get(Context context) {
		return new ACacheUtils(new File(context.getCacheDir(), "ACache"));
	}
}
