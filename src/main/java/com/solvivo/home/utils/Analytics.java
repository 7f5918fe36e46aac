package com.solvivo.home.utils;

import android.content.Context;

/**
 * Entry to H's tracking (the same tracker as utils.analytics.Analytics): the Application makes
 * the AnalyticsTracker; its static methods report page views and events through Umeng.
 */
public class Analytics {
	public static AnalyticsTracker tracker;

	public static class AnalyticsTracker extends com.solvivo.home.utils.analytics.AnalyticsTracker {
		public AnalyticsTracker(Context ctx) {
			super(ctx);
			tracker = this;
		}
	}
}
