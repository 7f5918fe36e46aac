package com.solvivo.jc.net;

import com.alibaba.fastjson.JSON;

/**
 * json 解析: 接口返回的 json 文本转为实体类
 */
public class JsonParser {

	/** json 转为实体, 文本为空或格式不对时返回 null */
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

	public static <T> T fromJson(String json, Class<T> clazz) {
		return parse(json, clazz);
	}
}
