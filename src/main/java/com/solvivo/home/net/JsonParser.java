package com.solvivo.home.net;

import com.alibaba.fastjson.JSON;

/**
 * JSON replies of H's interfaces into entity objects (fields matched by name); null for an
 * empty or malformed reply.
 */
public class JsonParser {

	public static <T> T parse(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		return parse(json, clazz);
	}

	public static <T> T parseJson(String json, Class<T> clazz) {
		return parse(json, clazz);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return parse(json, clazz);
	}

	public static <T> T getBean(String json, Class<T> clazz) {
		return parse(json, clazz);
	}

	public static <T> T a(String json, Class<T> clazz) {
		return parse(json, clazz);
	}
}
