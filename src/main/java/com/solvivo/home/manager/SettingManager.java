package com.solvivo.home.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * H's settings: the homecloud SettingManager (message box, sound, shake, auto-login) plus the
 * login forms H's screens and ChatService use.
 */
public class SettingManager extends com.pelmetro.homecloud.manager.SettingManager {

	private Context mContext;

	public SettingManager(Context context) {
		super(context);
		this.mContext = context;
	}

	/** Saves the username, password and auto-login flag of the last login. */
	public void saveLoginInfo(String username, String password, boolean autoLogin) {
		saveLoginInfo(username, autoLogin);
		SharedPreferences sp = mContext.getSharedPreferences(LOGIN_INFO, 0);
		sp.edit().putString(LOGIN_PASSWORD, password).commit();
	}

	/** Turns auto-login on or off, keeping the saved account. */
	public void changeAutoLogin(boolean autoLogin) {
		SharedPreferences sp = mContext.getSharedPreferences(LOGIN_INFO, 0);
		sp.edit().putBoolean(LOGIN_AUTOLOGIN, autoLogin).commit();
	}
}
