package com.solvivo.home.utils;

import android.util.Log;

/**
 * H's log helper and its server settings. The hosts come from the system property
 * solvivo.server (scheme stripped), so every request of H goes to that one server.
 */
public class UtilsLog {
	public static boolean isTest = false;
	/** True picks the payment test host in AgentConstants. */
	public static boolean isdefault = false;
	public static String APPNAME = "Android_home";
	/** The accredit id sent as "AccreditID" with the payment interface calls (J's LogUtils.accreditId). */
	public static String AccreditID = "";
	public static String version = "4.5.5";
	public static String HTTP_HOST = hostOf(System.getProperty("solvivo.server", "http://agent.homeapp.example"));
	/** The chat host with its path's leading "/" (its callers append the path straight after it). */
	public static String CHAT_HOST = hostOf(System.getProperty("solvivo.server", "http://chat.homeapp.example")) + "/";
	public static String CHAT_URL = "http://" + CHAT_HOST;

	private static String hostOf(String base) {
		String h = base.replaceFirst("^[a-zA-Z]+://", "");
		int slash = h.indexOf('/');
		return slash >= 0 ? h.substring(0, slash) : h;
	}

	public static void e(String tag, String msg) {
		if (com.solvivo.home.BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (com.solvivo.home.BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void log(String tag, String msg) {
		i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (com.solvivo.home.BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}
}
