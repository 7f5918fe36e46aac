package com.solvivo.home.utils.analytics;

import android.content.Context;

/**
 * Entry to H's tracking: Analytics.AnalyticsTracker is the tracker (its static methods report),
 * tracker the instance the Application made.
 */
public class Analytics {
	public static AnalyticsTracker tracker;

	/** Reports an event through the tracker (AnalyticsTracker.trackEvent). */
	public static void trackEvent(String category, String action, String label) {
		AnalyticsTracker.trackEvent(category, action, label);
	}

	public static class AnalyticsTracker extends com.solvivo.home.utils.analytics.AnalyticsTracker {
		public AnalyticsTracker(Context ctx) {
			super(ctx);
			tracker = this;
		}
	}
}
