package com.solvivo.jc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求参数的组装: 接口名(messagename)、接口版本与返回格式加上业务参数
 */
public class RequestBuilder {
	private static RequestBuilder instance;

	private RequestBuilder() {
	}

	public static RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	/**
	 * @param appVersion 接口版本, 如 "v4.5"
	 * @param isGet 以GET方式取数据(否则为提交)
	 * @param method 接口名
	 * @param parameter 业务参数
	 * @param isJson 返回json(否则返回xml)
	 */
	public Map<String, String> build(String appVersion, boolean isGet, String method,
			HashMap<String, String> parameter, boolean isJson) {
		Map<String, String> map = new HashMap<String, String>();
		if (parameter != null) {
			map.putAll(parameter);
		}
		map.put("messagename", method);
		map.put("version", appVersion);
		map.put("method", isGet ? "get" : "post");
		map.put("returntype", isJson ? "json" : "xml");
		return map;
	}

	/** 新接口: 只有接口名与业务参数, 返回json */
	public Map<String, String> buildNewParams(String method, HashMap<String, String> parameter) {
		Map<String, String> map = new HashMap<String, String>();
		if (parameter != null) {
			map.putAll(parameter);
		}
		map.put("messagename", method);
		map.put("returntype", "json");
		return map;
	}
}
