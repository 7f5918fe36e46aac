package com.calderel.telvivel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calderel.telvivel.comment.ChatInit;

/**
 * The chat's own flags, kept per IM user.
 */
public class SharedPreferencesUtils {

	private final SharedPreferences sp;

	public SharedPreferencesUtils(Context context) {
		sp = context.getSharedPreferences("telvivel_" + ChatInit.getImusername(), Context.MODE_PRIVATE);
	}

	public boolean PreferenceGetBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void PreferenceSetBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
