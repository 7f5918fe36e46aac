package com.solvivo.jc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具: 第一个参数为文件名, 第二个为键
 */
public class DataHelper {
	private Context context;

	public DataHelper(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 未保存时返回空串 */
	public String getString(String name, String key) {
		return prefs(name).getString(key, "");
	}

	public void putString(String name, String key, String value) {
		prefs(name).edit().putString(key, value).commit();
	}

	/** 未保存时返回0 */
	public long getLong(String name, String key) {
		return prefs(name).getLong(key, 0L);
	}

	public void putLong(String name, String key, long value) {
		prefs(name).edit().putLong(key, value).commit();
	}
}
