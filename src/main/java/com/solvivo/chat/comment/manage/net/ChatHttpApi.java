/*
 * Turns ChatHttp responses into objects with Gson, choosing a GET, a POST or the notify GET for
 * each call. Every method returns null instead of throwing when the request fails, the status is
 * not 200 or the body does not parse.
 */
package com.solvivo.chat.comment.manage.net;

import com.google.gson.Gson;
import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.telvivel.chatmanager.tools.ChatMessage;
import com.solvivo.telvivel.entity.ChatMsgHistoryInfo;
import com.solvivo.telvivel.entity.GetAlreadySendInfo;
import com.solvivo.telvivel.entity.RemarksNameInfo;

import java.util.Map;

public class ChatHttpApi implements ChatConstants {

	public static Object HttpGet(Map<String, String> map, Class clzz) {
		Object obj = null;
		try {
			obj = getObject(map, clzz, false);
		} catch (Exception e) {
		}
		return obj;
	}

	public static Object HttpPost(Map<String, String> map, Class clzz) {
		Object obj = null;
		try {
			obj = getObject(map, clzz, true);
		} catch (Exception e) {
		}
		return obj;
	}

	/**
	 * Uses the app-server (non-chat) variants. Gson gives null for an empty or null body, and a
	 * non-JSON body such as TIME_OUT makes fromJson throw, which is caught here.
	 */
	private static Object getObject(Map<String, String> map, Class clzz, boolean isPost) {
		try {
			String json = "";
			if (isPost) {
				json = ChatHttp.doPost(map);
			} else {
				json = ChatHttp.doGet(map);
			}
			Gson gson = new Gson();
			return gson.fromJson(json, clzz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Posts the map as a JSON body to the chat /HttpConnection path.
	 */
	public static ChatMessage getChatMessage(Map<String, String> map) {
		ChatMessage info = null;
		try {
			String json = ChatHttp.doPost(map, true);
			Gson gson = new Gson();
			info = gson.fromJson(json, ChatMessage.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Sends a chat GET to /ClientInterface, with keys sorted and empty values dropped.
	 */
	public static ChatMsgHistoryInfo getChatMsgHistory(Map<String, String> map) {
		ChatMsgHistoryInfo info = null;
		try {
			String json = ChatHttp.doGet(map, true);
			Gson gson = new Gson();
			info = gson.fromJson(json, ChatMsgHistoryInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Uses doGetNotify, which keeps the map's order and sends every value.
	 */
	public static GetAlreadySendInfo getAlreadySendInfo(Map<String, String> map) {
		GetAlreadySendInfo info = null;
		try {
			String json = ChatHttp.doGetNotify(map);
			Gson gson = new Gson();
			info = gson.fromJson(json, GetAlreadySendInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	public static RemarksNameInfo getRemarksUpdateInfo(Map<String, String> map) {
		RemarksNameInfo info = null;
		try {
			String json = ChatHttp.doGet(map, true);
			Gson gson = new Gson();
			info = gson.fromJson(json, RemarksNameInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
