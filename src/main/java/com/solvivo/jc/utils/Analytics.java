package com.solvivo.jc.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计: 页面与事件经友盟统计上报
 */
public class Analytics {

	/** 事件与页面统计, 应用启动时以 new EventTracker(context) 初始化 */
	public static class EventTracker {
		private static Context context;

		public EventTracker(Context context) {
			EventTracker.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		}

		/** 事件: 类别 */
		public static void trackEvent(String category) {
			if (context != null) {
				MobclickAgent.onEvent(context, category);
			}
		}

		/** 事件: 类别, 动作, 标签 */
		public static void trackEvent(String category, String action, String label) {
			if (context != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(action, label);
				MobclickAgent.onEvent(context, category, map);
			}
		}

		/** 页面浏览 */
		public static void trackPage(String page) {
			MobclickAgent.onPageStart(page);
			MobclickAgent.onPageEnd(page);
		}
	}
}
