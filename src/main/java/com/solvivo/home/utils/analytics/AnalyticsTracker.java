package com.solvivo.home.utils.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * H's page and event tracking, sent through Umeng analytics. The Application makes one tracker;
 * the static methods then report with its context.
 */
public class AnalyticsTracker {
	private static Context context;

	public AnalyticsTracker(Context ctx) {
		context = ctx.getApplicationContext();
	}

	/** A page view. */
	public static void trackPage(String pageName) {
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onPageEnd(pageName);
	}

	public static void trackPageView(String pageName) {
		trackPage(pageName);
	}

	public static void track(String pageName) {
		trackPage(pageName);
	}

	/** An event: category (page), action and label. */
	public static void trackEvent(String category, String action, String label) {
		if (context != null) {
			MobclickAgent.onEvent(context, category, action + "-" + label);
		}
	}

	/** An event with a count. */
	public static void trackEvent(String category, String action, String label, int value) {
		if (context != null) {
			for (int i = 0; i < value; i++) {
				MobclickAgent.onEvent(context, category, action + "-" + label);
			}
		}
	}

	public static void execute(String category, String action, String label) {
		trackEvent(category, action, label);
	}
}
