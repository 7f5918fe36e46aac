package com.solvivo.home.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.solvivo.home.AgentApp;
import com.solvivo.home.utils.UtilsLog;

/**
 * The device's connection (type and proxy, refreshed by init()) and the device facts H sends in
 * its request headers.
 */
public class Apn {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	public static int M_APN_TYPE = TYPE_NONE;
	public static boolean M_USE_PROXY = false;
	public static String M_APN_PROXY;
	public static int M_APN_PORT = 80;

	public static String imei = "";
	public static String phoneNumber = "";
	/** 1 when location is enabled. */
	public static int ispos = 0;
	public static String iscard = "";
	/** The channel name; AssetsFileManager reads it from company.txt. */
	public static String APP_COMPANY = "";
	public static String version = UtilsLog.version;
	public static String model = Build.MODEL;
	public static String osVersion = Build.VERSION.RELEASE;

	/** Reads the current connection type and the proxy to use for it. */
	public static void init() {
		M_APN_TYPE = TYPE_NONE;
		AgentApp app = AgentApp.getInstance();
		if (app != null) {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				M_APN_TYPE = info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
			}
		}
		String proxyHost = System.getProperty("http.proxyHost");
		M_USE_PROXY = M_APN_TYPE == TYPE_MOBILE && proxyHost != null && proxyHost.length() > 0;
		if (M_USE_PROXY) {
			M_APN_PROXY = proxyHost;
			try {
				M_APN_PORT = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			} catch (NumberFormatException e) {
				M_APN_PORT = 80;
			}
		}
	}

	/** The header name of a connection type. */
	public static String getApnName(int type) {
		switch (type) {
		case TYPE_WIFI:
			return "wifi";
		case TYPE_MOBILE:
			return "mobile";
		default:
			return "none";
		}
	}
}
