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

	/** 消息提醒时段(全天 / 指定时段) */
	public void setMsgMode(int mode) {
		prefs.edit().putInt("msg_mode", mode).commit();
	}

	public int getMsgMode() {
		return prefs.getInt("msg_mode", 0);
	}

	public void setMsgOn(boolean on) {
		prefs.edit().putBoolean("msg_on", on).commit();
	}

	/** 是否接收消息提醒(默认开) */
	public boolean isMsgOn() {
		return prefs.getBoolean("msg_on", true);
	}

	public void setAutoReplyOn(boolean on) {
		prefs.edit().putBoolean("auto_reply_on", on).commit();
	}

	public void setAutoReplyText(String text) {
		prefs.edit().putString("auto_reply_text", text).commit();
	}

	/** 是否开启自动回复(默认关) */
	public boolean isAutoReplyOn() {
		return prefs.getBoolean("auto_reply_on", false);
	}

	/** 自动回复的文字 */
	public String getAutoReplyText() {
		return prefs.getString("auto_reply_text", "");
	}
}
