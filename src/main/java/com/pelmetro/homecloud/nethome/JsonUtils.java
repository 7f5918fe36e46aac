package com.pelmetro.homecloud.nethome;

import com.alibaba.fastjson.JSON;

/**
 * 接口返回的json解析；返回内容带强制下线标记时交给 XmlParserManager.getVersion 处理，结果为null
 */
public class JsonUtils {

	public static <T> T getJson(String str, Class<T> cl) {
		T result = null;
		if (str == null) {
			return null;
		}
		if (!isNewVersion(str)) {
			try {
				result = JSON.parseObject(str, cl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			XmlParserManager.getVersion(str);
		}
		return result;
	}

	public static boolean isNewVersion(String htmlStr) {
		return htmlStr.toLowerCase().contains("<trainserrmsgandroidios>");
	}
}
