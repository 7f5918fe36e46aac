/*
 * Holds the URL, method byte, parameters and headers for one HTTP request, with default headers
 * filled in by the constructor. The headers identify the app, device model and OS release.
 * getMethodName turns the method byte into an HTTP verb name using Task's constants. The parameter
 * and header maps are handed out directly, so callers can change them.
 */
package com.solvivo.home.net;

import android.os.Build;

import com.solvivo.home.utils.UtilsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求实体类
 * 
 */
public class RequestEntity {

	private static final String METHOD_GET_NAME = "GET";
	private static final String METHOD_POST_NAME = "POST";

	private static final String MODEL = Build.MODEL;
	private static final String VERSION_RELEASE = Build.VERSION.RELEASE;
	private static final String ACCEPT = "application/vnd.wap.xhtml+xml,application/xml,text/vnd.wap.wml,"
			+ "text/html,application/xhtml+xml,image/jpeg;q=0.5,image/png;q=0.5,image/gif;q=0.5,image/*;q=0.6,video/*,audio/*,*/*;q=0.6";
	private static final String ACCEPT_ENCODING = "gzip,deflate";
	private static final String CONNECTION = "Close";
	private static final String VALUE_XFES = "Android_home";
	private static final String TAG_USER_AGENT = "user-agent"; // User-Agent
	/**
	 * Built once at class load as app tag, model and release joined by "~".
	 */
	private static final String USER_AGENT = VALUE_XFES + "~" + MODEL + "~"
			+ VERSION_RELEASE;
	public static String USER_AGENT_NEW = VALUE_XFES + "~" + MODEL + "~"
			+ VERSION_RELEASE;
	private HashMap<String, String> mHeaderMap = new HashMap<String, String>();
	private HashMap<String, String> mParamsMap = new HashMap<String, String>();
	private String mUrl;
	private byte mMethod;

	public RequestEntity() {
		// headers
		addHeader("Accept", ACCEPT);
		addHeader("Accept-Encoding", ACCEPT_ENCODING);
		addHeader("Connection", CONNECTION);
		addHeader("User-Agent", USER_AGENT);
		// HashMap keys are case-sensitive, so this lowercase key is stored as a second entry next
		// to "User-Agent".
		addHeader(TAG_USER_AGENT, USER_AGENT);

		addHeader("app_name", VALUE_XFES); // app_name
		addHeader("osVersion", VERSION_RELEASE); // os
		addHeader("model", MODEL); // model
		addHeader("version", UtilsLog.version); // version
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public void setMethod(byte method) {
		this.mMethod = method;
	}

	public byte getMethod() {
		return mMethod;
	}

	public String getMethodName() {
		// mMethod starts at 0, which equals Task.METHOD_GET, and any value other than METHOD_POST
		// (1) also yields "GET".
		return mMethod == Task.METHOD_POST ? METHOD_POST_NAME
				: METHOD_GET_NAME;
	}

	/* params */
	public void addParam(String name, String value) {
		mParamsMap.put(name, value);
	}

	public String getParam(String name) {
		return mParamsMap.get(name);
	}

	public void removeParam(String name) {
		mParamsMap.remove(name);
	}

	/**
	 * The live map is returned, so edits through it change this request.
	 */
	public Map<String, String> getParams() {
		return mParamsMap;
	}

	/* headers */
	public void addHeader(String name, String value) {
		mHeaderMap.put(name, value);
	}

	public void getHeader(String name) {
		mHeaderMap.get(name);
	}

	public void removeHeader(String name) {
		mHeaderMap.remove(name);
	}

	public Map<String, String> getHeaders() {
		return mHeaderMap;
	}
}
