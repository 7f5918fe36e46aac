package com.pelmetro.homecloud.utils;

import com.solvivo.jc.utils.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求参数的组装：接口名(messagename)、接口版本与返回格式加上业务参数（由 RequestBuilder 组装）
 */
public class VersionUtil {
	private static VersionUtil mVersionUtil;

	private VersionUtil() {
	}

	public static VersionUtil getVersionUtilSelf() {
		if (mVersionUtil == null) {
			mVersionUtil = new VersionUtil();
		}
		return mVersionUtil;
	}

	/**
	 * @param appVersion 接口版本，如 "v4.5"
	 * @param isGet 取数据(否则为提交)
	 * @param method 接口名
	 * @param parameter 业务参数
	 * @param isJson 返回json(否则返回xml)
	 */
	public Map<String, String> getMap(String appVersion, boolean isGet, String method,
			HashMap<String, String> parameter, boolean isJson) {
		return RequestBuilder.getInstance().build(appVersion, isGet, method, parameter, isJson);
	}

	/** 新接口：只有接口名与业务参数，返回json */
	public Map<String, String> getMapNew(String method, HashMap<String, String> parameter) {
		return RequestBuilder.getInstance().buildNewParams(method, parameter);
	}
}
