package com.solvivo.jc.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solvivo.jc.AgentApp;

/**
 * 请求头里的设备与网络信息
 */
public class ApiConstants {

	public static Context context;
	/** 当前联网方式, ConnectivityManager.TYPE_* , -1 为未联网 */
	public static int connType = -1;
	public static boolean isFastNetwork = true;
	public static String imei = "";
	/** 本机的 IP 地址(问答接口上报) */
	public static String IP = "";
	public static String phoneNumber = "";
	public static int isPos = 0;
	public static String isCard = "0";
	public static String company = "";
	public static String phoneType = Build.MODEL;
	public static String phoneModel = Build.MODEL;
	public static String osVersion = Build.VERSION.RELEASE;
	public static String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;

	/** 每次请求前读取联网方式与设备信息 */
	public static void prepareRequest() {
		if (context == null) {
			context = AgentApp.getInstance();
		}
		if (context == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		connType = info == null || !info.isConnected() ? -1 : info.getType();
		if (info != null && info.isConnected()) {
			isFastNetwork = isConnectionFast(info.getType(), info.getSubtype());
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				isCard = tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "1" : "0";
				company = tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** 联网方式的名称 */
	public static String connModeName(int type) {
		switch (type) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		case -1:
			return "none";
		default:
			return "other";
		}
	}

	/** 当前联网方式的名称 */
	public static String getConnMode(Context ctx) {
		if (ctx == null) {
			return connModeName(connType);
		}
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return connModeName(info == null || !info.isConnected() ? -1 : info.getType());
	}

	/** 是否快速网络: wifi 或 3G 以上的移动网络 */
	public static boolean isConnectionFast(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			default:
				return true;
			}
		}
		return false;
	}

	/** 网页请求(WebView)带的应用头信息 */
	public static java.util.Map<String, String> getHeaders() {
		java.util.Map<String, String> headers = new java.util.HashMap<String, String>();
		headers.put("version", com.solvivo.jc.utils.LogUtils.appVersion);
		headers.put("imei", imei);
		headers.put("app-name", "Android_home");
		headers.put("phonetype", phoneType);
		headers.put("osversion", osVersion);
		return headers;
	}
}
