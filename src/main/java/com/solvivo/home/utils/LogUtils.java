package com.solvivo.home.utils;

import android.util.Log;

/**
 * Log switch and the names that H's analytics labels are built from.
 */
public class LogUtils {
	/** Logging is on only in debug builds. */
	public static boolean isDebug = com.solvivo.home.BuildConfig.DEBUG;
	public static String appName = "Android_home";
	public static String platform = "android";
	public static String versionName = "4.5.5";
	/** The version used in analytics labels. */
	public static String appVersion = versionName;
	/** Whether logged crashes are sent to the server (on Wi-Fi). */
	public static boolean reportExceptions = false;
	public static String exceptionUrl = System.getProperty("solvivo.server", "http://log.homeapp.example") + "/exception";
	/** The AccreditID the pay and bank-card interfaces are called with. */
	public static String accreditId = "";
	/** 1: requests carry their method in a header; 2: plain requests. */
	public static int requestMode = 2;

	public static void log(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void print(String tag, String msg) {
		log(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, String.valueOf(msg));
		}
	}
}
