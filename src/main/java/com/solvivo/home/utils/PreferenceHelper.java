package com.solvivo.home.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes string values in a named SharedPreferences file.
 */
public class PreferenceHelper {
	private final Context context;

	public PreferenceHelper(Context context) {
		this.context = context;
	}

	public void put(String fileName, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public String getString(String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

}
