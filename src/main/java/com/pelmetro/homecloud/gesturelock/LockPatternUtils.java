package com.pelmetro.homecloud.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 手势密码: 是否已存过手势(登录后没有就去设置手势, LoginActivity)。手势存在本应用的 SharedPreferences 里。
 */
public class LockPatternUtils {
	private static final String PREFS = "gesture_lock";
	private static final String KEY_PATTERN = "lock_pattern";
	private final SharedPreferences prefs;

	public LockPatternUtils(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean savedPatternExists() {
		return prefs.contains(KEY_PATTERN);
	}
}
