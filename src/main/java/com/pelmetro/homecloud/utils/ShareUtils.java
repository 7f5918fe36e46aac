package com.pelmetro.homecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写：第一个参数为文件名，第二个为键。
 */
public class ShareUtils {
	private Context mContext;

	public ShareUtils(Context context) {
		this.mContext = context;
	}

	private SharedPreferences getShare(String fileName) {
		return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getStringForShare(String fileName, String key) {
		return getShare(fileName).getString(key, "");
	}

	public void setStringForShare(String fileName, String key, String value) {
		getShare(fileName).edit().putString(key, value).commit();
	}

	/** 未写过的键返回 true(如首次运行标记) */
	public boolean getBooleanForShare(String fileName, String key) {
		return getShare(fileName).getBoolean(key, true);
	}

	public void setBooleanForShare(String fileName, String key, boolean value) {
		getShare(fileName).edit().putBoolean(key, value).commit();
	}

	public void clearShare(String fileName) {
		getShare(fileName).edit().clear().commit();
	}
	/** 默认文件(share_data)里的值，没有时返回 defaultValue */
	public static Object getParam(Context context, String key, String defaultValue) {
		return context.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	/** 存到默认文件(share_data) */
	public static void setParam(Context context, String key, String value) {
		context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
