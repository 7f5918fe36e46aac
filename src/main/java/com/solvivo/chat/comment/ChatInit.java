/*
 * Supplies the chat module with the current user's identity and device data, read from AgentApp,
 * AppConfig and AppSettings, and tells whether the app is on screen. getUserInfo never returns
 * null, so getImusername, getPhoto and getChatZhongzhuan read its fields directly. getHttpHeaders
 * builds request headers, and getChatZhongzhuan builds the parameters of a "login" command.
 * isFront, isRefreshChatView and isRefreshNotifyView all rely on getForemostActivity and match its
 * class name by substring.
 */
package com.solvivo.chat.comment;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;

import com.solvivo.chat.comment.manage.ChatManager;
import com.solvivo.home.AgentApp;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AppConfig;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.telvivel.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatInit {

	public static String publickey = null;
	/**
	 * 在聊天界面
	 */
	public static String[] chatStringActivity = {
			"com.solvivo.home.activity.MainActivity",
			"com.solvivo.home.activity.MainActivity",
			"com.solvivo.telvivel.activity.ChatActivity",
			"com.solvivo.telvivel.activity.ChatListActivity",
			"com.solvivo.telvivel.activity.ChatAddFriendBySearchActivity",
			"com.solvivo.telvivel.activity.ChatTabCoustomerListActivity" };
	/**
	 * 在通知界面
	 */
	public static String[] notifyStringActivity = {
			"com.solvivo.telvivel.activity.ChatNotificationListActivity",
			"com.solvivo.telvivel.activity.ChatNotifySendActivity", };

	/**
	 * Builds a new header map on each call from static device and location fields; loginid is
	 * always empty and deviceAgentType is always "2".
	 */
	public static Map<String, String> getHttpHeaders() {
		HashMap<String, String> chatHeaders = new HashMap<String, String>();
		chatHeaders.put("loginid", "");
		chatHeaders.put("version", LogUtils.appVersion);
		chatHeaders.put("connmode", AppConfig.getConnMode(AppConfig.appContext));
		chatHeaders.put("imei", AppConfig.imei);
		chatHeaders.put("phoneNumber", AppConfig.phoneNumber);
		chatHeaders.put("posmode", "gps,wifi");
		chatHeaders.put("ispos", AppConfig.positionState + "");
		chatHeaders.put("iscard", AppConfig.isCard);
		chatHeaders.put("company", AppConfig.company);
		chatHeaders.put("deviceAgentType", 2 + "");
		chatHeaders.put("X1", AppSettings.locationX);
		chatHeaders.put("Y1", AppSettings.locationY);
		chatHeaders.put("User-Agent", "Android_home~" + AppConfig.deviceModel + "~"
				+ AppConfig.systemVersion);
		chatHeaders.put("app-name", "Android_home");

		try { // 因为http请求的时候，header中不能包含中文，所以需要编码
			chatHeaders.put("city",
					URLEncoder.encode(AppSettings.cityName, "utf-8"));
			// User headers are added only when a user is loaded, and sfut is left out when the
			// cookie is null or empty, so such a request carries no sfut header at all.
			if (AgentApp.getInstance().getUserInfo() != null) {
				UserInfo info = AgentApp.getInstance().getUserInfo();
				if (!StringUtils.isNullOrEmpty(info.usersfut_cookie)) {
					chatHeaders.put("sfut", info.usersfut_cookie);
				}
				chatHeaders.put("uuid", info.soufunid);
				chatHeaders.put("username", URLEncoder.encode(info.username, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding city throws, the user headers after it are skipped as well, and the map
			// is returned without them.
			e.printStackTrace();
		}
		return chatHeaders;
	}

	public static AgentApp getMyapp() {
		return AgentApp.getInstance();
	}

	public static void LogOut() {

	}

	/**
	 * Returns an empty UserInfo when no user is loaded, so callers never get null but may get
	 * unset fields.
	 */
	public static UserInfo getUserInfo() {
		UserInfo info = getMyapp().getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		return info;
	}

	/**
	 * Returns "home_q" when the app name contains 企业, and "home" otherwise, including when reading
	 * the name throws.
	 */
	public static String getUserType() {
		String type = "home";
		try{if (AgentApp.getInstance().getString(R.string.app_name).indexOf("企业") > -1) {
			type += "_q";
		}}catch (Exception e) {
			
		}
		return type;
	}

	/**
	 * The IM account name is "h:" plus the username, e.g. "h:abc" for "abc".
	 */
	public static String getImusername() {
		return "h:" + getUserInfo().username;
	}

	/**
	 * knowcurrent 0 selects ebs_logo; any other value selects is4s_logo.
	 */
	public static String getPhoto() {
		UserInfo userInfo = getUserInfo();
		String photoUrl = "";
		if (userInfo.knowcurrent == 0) {
			photoUrl = userInfo.ebs_logo;
		} else {
			photoUrl = userInfo.is4s_logo;
		}
		return photoUrl;
	}

	public static String getX() {
		return AppSettings.locationX;
	}

	public static String getY() {
		return AppSettings.locationY;
	}

	public static int isDingweiSucess() {
		return AppConfig.positionState;
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isFront(){
		boolean isFront = false;
		String foremostActivity = getForemostActivity();
		if(foremostActivity.indexOf("com.solvivo.home") > -1 || foremostActivity.indexOf("com.solvivo.telvivel") > -1)
			isFront = true;
		KeyguardManager mKeyguardManager = (KeyguardManager) AgentApp.getInstance().getSystemService(AgentApp.getInstance().KEYGUARD_SERVICE);
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			isFront = false;
		}
		return isFront;
	}

	public static String getNickname() {
		return getUserInfo().agentname;
	}

	/**
	 * Requires isFront, then a top activity matching an entry of chatStringActivity;
	 * isRefreshNotifyView does the same with notifyStringActivity.
	 */
	public static boolean isRefreshChatView() {
		boolean isFront = isFront();
		if (isFront) {
			String foremostActivity = getForemostActivity();
			for(String str : ChatInit.chatStringActivity){
				if (foremostActivity.indexOf(str) > -1)
					return true;
			}
		}
		return false;
	}

	public static boolean isRefreshNotifyView() {
		boolean isFront = isFront();
		if (isFront) {
			String foremostActivity = getForemostActivity();
			for(String str : ChatInit.notifyStringActivity){
				if (foremostActivity.indexOf(str) > -1)
					return true;
			}
		}
		return false;
	}

	public static String getForemostActivity() {
		ActivityManager mAm = (ActivityManager) getMyapp()
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);

		// Asks for up to two tasks but reads only the first, whose top activity is the one on
		// screen; an empty list gives "", which makes isFront false.
		List<RunningTaskInfo> taskList = mAm.getRunningTasks(2);
		if (taskList.isEmpty())
			return "";
		// 获取当前运行的activity.getClassName()返回的是包含包名的全名,
		// getShortClassName()返回的是不加包名的名字
		ComponentName cn = taskList.get(0).topActivity;
		String activityName = cn.getClassName();
		return activityName;
	}

	/**
	 * Each call returns a new map of login parameters; password and verifycode are copied as
	 * stored in UserInfo, and the command is always "login".
	 */
	public static HashMap<String, String> getChatZhongzhuan() {
		HashMap<String, String> map = null;
		UserInfo info = getUserInfo();
		if (info == null) {
			LogUtils.log("userinfo", "UserInfo为空");
		} else {
			LogUtils.log("userinfo", "UserInfo=========" + info.toString());
		}
		map = new HashMap<String, String>();
		map.put("imei", ChatManager.imei);
		map.put("os", "android");
		map.put("agentid", info.soufunid);
		map.put("username", getImusername());
		map.put("password", info.password);
		map.put("city", info.cityname);
		map.put("verifycode", info.verifycode);
		map.put("usertype", getUserType());
		map.put("nickname", getNickname());
		map.put("version", ChatManager.version);
		map.put("command", "login");
		return map;
	}
}
