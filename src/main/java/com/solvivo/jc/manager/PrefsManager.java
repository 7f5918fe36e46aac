package com.solvivo.jc.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据存储管理器: 应用的键值数据保存在 SharedPreferences 中
 */
public class PrefsManager {
	private final SharedPreferences prefs;

	public PrefsManager(Context context) {
		prefs = context.getSharedPreferences("solvivo_jc_prefs", Context.MODE_PRIVATE);
	}
}
