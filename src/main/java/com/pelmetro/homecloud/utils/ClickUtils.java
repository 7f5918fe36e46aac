package com.pelmetro.homecloud.utils;

/**
 * 防连击
 */
public class ClickUtils {
	private static long lastClickTime;

	/** 距上次点击不到 interval 毫秒时返回 true */
	public static boolean isFastDoubleClick(int interval) {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < interval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
