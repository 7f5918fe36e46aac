package com.pelmetro.homecloud.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.UtilsVar;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络接入点与设备信息，以及接口请求的公共请求头。
 */
public class Apn {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	/** 当前网络类型 */
	public static int M_APN_TYPE = TYPE_NONE;
	/** 是否走代理 */
	public static boolean M_USE_PROXY = false;
	public static String M_APN_PROXY = null;
	public static int M_APN_PORT = 80;

	public static String version = UtilsLog.version;
	public static String imei = "";
	public static String phoneNumber = "";
	public static String model = Build.MODEL;
	public static String osVersion = Build.VERSION.RELEASE;
	/** 渠道 */
	public static String APP_COMPANY = "";
	/** 是否开启定位 */
	public static int ispos = 0;
	/** 是否插卡 */
	public static String iscard = "0";

	/** 读取当前网络与设备信息 */
	public static void init() {
		Context context = SolviVoApplication.getSelf();
		if (context == null) {
			return;
		}
		version = UtilsLog.version;
		M_USE_PROXY = false;
		M_APN_PROXY = null;
		M_APN_PORT = 80;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			M_APN_TYPE = TYPE_NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			M_APN_TYPE = TYPE_WIFI;
		} else {
			M_APN_TYPE = TYPE_MOBILE;
			String proxy = android.net.Proxy.getDefaultHost();
			if (!StringUtils.isNullOrEmpty(proxy)) {
				M_USE_PROXY = true;
				M_APN_PROXY = proxy;
				M_APN_PORT = android.net.Proxy.getDefaultPort();
			}
		}
		if (StringUtils.isNullOrEmpty(imei)) {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			imei = id == null ? "" : id;
		}
	}

	/** 网络类型名 */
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

	/** 未登录时的请求头 */
	public static Map<String, String> getVisitorHeads() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", version);
		map.put("connmode", getApnName(M_APN_TYPE));
		map.put("imei", imei);
		map.put("phoneNumber", phoneNumber);
		map.put("posmode", "gps,wifi");
		map.put("ispos", ispos + "");
		map.put("iscard", iscard);
		map.put("company", APP_COMPANY);
		map.put("deviceAgentType", "2");
		map.put("lng", UtilsVar.LOCATION_X);
		map.put("lat", UtilsVar.LOCATION_Y);
		map.put("User-Agent", "Android_home~" + model + "~" + osVersion);
		map.put("app-name", "Android_home");
		map.put("phonetype", model);
		map.put("osversion", osVersion);
		map.put("city", UtilsVar.CITY);
		return map;
	}

	/** 请求头(不压缩)：访客头加上登录用户的凭证 */
	public static Map<String, String> getHeadsNoZip() {
		Map<String, String> map = getVisitorHeads();
		Userinfo info = SolviVoApplication.getSelf() == null ? null : SolviVoApplication.getSelf().getUserInfo();
		if (info != null) {
			if (!StringUtils.isNullOrEmpty(info.BCity)) {
				map.put("city", info.BCity);
			}
			if (!StringUtils.isNullOrEmpty(info.SfutCookie)) {
				map.put("sfut", info.SfutCookie);
			}
			if (!StringUtils.isNullOrEmpty(info.sfyt)) {
				map.put("sfyt", info.sfyt);
			}
			map.put("uuid", info.PassportID);
			map.put("username", info.PassportUserName);
		}
		return map;
	}

	/** 接口请求头，返回内容可gzip压缩 */
	public static Map<String, String> getHeads() {
		Map<String, String> map = getHeadsNoZip();
		map.put("Accept-Encoding", "gzip");
		return map;
	}
}
