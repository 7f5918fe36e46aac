/*
 * Singleton that holds the chat alert settings (open, sound, vibrate, wake lock) in the
 * "sp_chat_notify_set" preferences file, where each flag defaults to true. The getter loads the
 * bean once and caches it; the setters write through with commit and either replace the cached
 * bean or clear it.
 */
package com.solvivo.chat.comment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solvivo.chat.comment.bean.SettingNotityBean;

/**
 *  设置消息提醒值，与获得消息提醒值
 *
 */
public class SettingNotityManager implements ChatConstants{
	
	static SettingNotityManager instance;
	
	public static SettingNotityManager getInstance(){
		if(instance == null){
			instance = new SettingNotityManager();
		}
		return instance;
	}

	SettingNotityBean settingBean;
	
	/**
	 * 获得值
	 */
	public SettingNotityBean getSettingNotityManager() {
		
		// Loaded only once; later calls return the same bean until a setter replaces it or clears
		// it.
		if(settingBean == null){
			settingBean = new SettingNotityBean();
			Context mContext = ChatInit.getMyapp();
			SharedPreferences sp = mContext.getSharedPreferences("sp_chat_notify_set", Context.MODE_PRIVATE);
			settingBean.isOpen = sp.getBoolean("open", true);
			settingBean.isSoundOn = sp.getBoolean("sound", true);
			settingBean.isVibrateOn = sp.getBoolean("vibrate", true);
			settingBean.isWakeLockOn = sp.getBoolean("wakelock", true);
		}
		return settingBean;
	}
	
	
	/**
	 * 设置值
	 */
	public void setSettingNotityManager(SettingNotityBean snb){
		
		// The caller's bean is cached by reference, so changes the caller makes to snb afterwards
		// show up in the cache without being saved.
		settingBean = snb;
		
		Context mContext = ChatInit.getMyapp();
		
		SharedPreferences sp = mContext.getSharedPreferences("sp_chat_notify_set", 
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		
		editor.putBoolean("open", snb.isOpen);
		editor.putBoolean("sound", snb.isSoundOn);
		editor.putBoolean("vibrate", snb.isVibrateOn);
		editor.putBoolean("wakelock", snb.isWakeLockOn);
		
		// commit writes synchronously on the calling thread.
		editor.commit();
	}
	
	
	/**
	 * 设置某个key的值
	 */
	public void setSettingNotityManagerKey(String key,boolean value){
		
		Context mContext = ChatInit.getMyapp();
		
		SharedPreferences sp = mContext.getSharedPreferences("sp_chat_notify_set", 
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		
		// Only "open", "sound", "vibrate" and "wakelock" are read back into the bean; any other
		// key is saved but has no effect on it.
		editor.putBoolean(key, value);
		
		
		editor.commit();
		
		// Clearing the cache makes the next getSettingNotityManager call reload from preferences
		// and pick up the new value.
		settingBean = null;
	}
}
