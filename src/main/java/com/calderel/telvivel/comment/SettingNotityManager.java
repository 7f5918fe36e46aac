package com.calderel.telvivel.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.calderel.telvivel.comment.manage.ChatManager;
import com.solvivo.chat.comment.bean.SettingNotityBean;

/**
 * 设置消息提醒值，与获得消息提醒值 (kept in the "sp_chat_notify_set" preferences)
 */
public class SettingNotityManager implements ChatConstants {

	static SettingNotityManager instance;

	public static SettingNotityManager getInstance() {
		if (instance == null) {
			instance = new SettingNotityManager();
		}
		return instance;
	}

	SettingNotityBean settingBean;

	private SharedPreferences getPreferences() {
		return ChatManager.getInstance().getContext().getSharedPreferences(SP_CHAT_NOTIFY_SETTING, Context.MODE_PRIVATE);
	}

	/** 获得值 */
	public SettingNotityBean getSettingNotityManager() {
		if (settingBean == null) {
			settingBean = new SettingNotityBean();
			SharedPreferences sp = getPreferences();
			settingBean.isOpen = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_OPEN, true);
			settingBean.isSoundOn = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_SOUND, true);
			settingBean.isVibrateOn = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_VIBRATE, true);
			settingBean.isWakeLockOn = sp.getBoolean(SP_CHAT_NOTIFY_SETTING_WAKELOCK, true);
		}
		return settingBean;
	}

	/** 设置值 */
	public void setSettingNotityManager(SettingNotityBean snb) {
		settingBean = snb;
		Editor editor = getPreferences().edit();
		editor.putBoolean(SP_CHAT_NOTIFY_SETTING_OPEN, snb.isOpen);
		editor.putBoolean(SP_CHAT_NOTIFY_SETTING_SOUND, snb.isSoundOn);
		editor.putBoolean(SP_CHAT_NOTIFY_SETTING_VIBRATE, snb.isVibrateOn);
		editor.putBoolean(SP_CHAT_NOTIFY_SETTING_WAKELOCK, snb.isWakeLockOn);
		editor.commit();
	}

	/** 设置某个key的值 */
	public void setSettingNotityManagerKey(String key, boolean value) {
		Editor editor = getPreferences().edit();
		editor.putBoolean(key, value);
		editor.commit();
		settingBean = null;
	}
}
