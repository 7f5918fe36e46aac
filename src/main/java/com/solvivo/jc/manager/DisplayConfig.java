package com.solvivo.jc.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账号管理: 保存登录的用户名、密码与是否已登录; 以及屏幕宽度
 */
public class DisplayConfig {
	/** 屏幕宽度(像素) */
	public static int screenWidth;

	private static final String PREFS = "login_account";
	private SharedPreferences prefs;

	public DisplayConfig(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** 保存登录信息: 用户名, 密码(null 为不保存), 是否已登录 */
	public void saveLoginInfo(String username, String password, boolean loggedIn) {
		prefs.edit().putString("username", username).putString("password", password)
				.putBoolean("loggedin", loggedIn).commit();
	}

	/** 登录信息: [用户名, 密码], 未保存时为 null */
	public String[] getLoginInfo() {
		return new String[] { prefs.getString("username", null), prefs.getString("password", null) };
	}

	/** 是否已登录 */
	public boolean isLoggedIn() {
		return prefs.getBoolean("loggedin", false);
	}
}
