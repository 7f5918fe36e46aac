// Stand-in for Google Analytics for Android (v2): its logger, writing to android.util.Log.
package com.google.analytics.tracking.android;

public final class Log {

	private static final String TAG = "GAV2";

	private Log() {
	}

	public static int e(String msg) {
		return android.util.Log.e(TAG, String.valueOf(msg));
	}
}
