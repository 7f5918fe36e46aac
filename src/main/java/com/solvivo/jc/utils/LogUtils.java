package com.solvivo.jc.utils;

import android.util.Log;

import java.net.URI;

/**
 * 日志工具类, 以及应用的版本、统计前缀与接口主机等配置
 */
public class LogUtils {

	/** 是否输出日志 */
	public static boolean isDebug = false;

	/** 应用版本 */
	public static String appVersion = "4.5.0";
	public static String version = appVersion;

	/** 统计用的应用名与前缀 */
	public static String appName = "建材帮";
	public static String eventPrefix = appName;
	public static String eventGroup = appVersion;
	public static String eventCategory = appName;
	public static String pagePrefix = appName;
	public static String pageSection = appVersion;
	public static String pageCategory = appName;
	public static String pageName = appName;
	public static String pageTitle = appName;
	public static String page = appName;
	public static String moduleName = appVersion;
	public static String module = appVersion;
	public static String categoryPrefix = appName;
	public static String categoryName = appVersion;
	public static String accreditId = "";

	/** 请求方式: 1 为RSA加密POST, 2 为GET/DES */
	public static int requestMode = 2;

	/** 服务器地址: 取系统属性 solvivo.server(本机的替身服务器) */
	public static String serverUrl = System.getProperty("solvivo.server", "http://127.0.0.1:18765");
	public static String scheme = URI.create(serverUrl).getScheme();
	public static String interfaceHost = URI.create(serverUrl).getRawAuthority();
	public static String homeServiceHost = URI.create(serverUrl).getRawAuthority();
	/** 自定义SSL证书 */
	public static boolean useCustomSsl = false;

	/** 是否上报异常, 以及上报地址 */
	public static boolean reportExceptions = false;
	public static String exceptionUrl = serverUrl + "/exception";

	public static void log(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, "" + msg);
		}
	}

	public static void debug(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, "" + msg);
		}
	}

	public static void info(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, "" + msg);
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}
}
