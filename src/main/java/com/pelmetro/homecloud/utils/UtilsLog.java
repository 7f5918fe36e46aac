package com.pelmetro.homecloud.utils;

import android.util.Log;

/**
 * 日志开关与服务器地址。地址都取自 solvivo.server 设置(服务器的基地址)，HTTP_HOST_* 为不带协议的主机部分，
 * 协议由 isTest 选择(http 为测试服务器)。
 */
public class UtilsLog {

	/** 服务器基地址 */
	private static final String SERVER = System.getProperty("solvivo.server", "https://appcloud.example");
	/** 测试服务器走 http，正式服务器走 https */
	public static boolean isTest = SERVER.startsWith("http://");
	/** 协议(取自 solvivo.server) */
	public static final String SCHEME = SERVER.startsWith("http://") ? "http" : "https";
	private static final String HOST = SERVER.replaceFirst("^https?://", "").replaceAll("/+$", "");

	public static final String HTTP_HOST_XF = HOST + "/";
	public static final String HTTP_HOST_Z = HOST;
	public static final String HTTP_HOST_HOME = HOST;
	public static final String HTTP_ZXB_HOME = HOST;
	public static final String APP_UPDATE_HOST = HOST;
	public static final String HTTP_ASK = SERVER + "/ask/";
	public static final String HTTP_DATA = SERVER + "/data/?city=";

	public static String version = "8.6.3";
	/** 0:不加密 1:RSA 2:MD5签名 */
	public static int cipherType = 2;

	public static boolean isLog = true;

	public static void d(String tag, String msg) {
		if (isLog && msg != null)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isLog && msg != null)
			Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isLog && msg != null)
			Log.i(tag, msg);
	}
}
