package com.solvivo.home.net;

/**
 * JSON replies of H's interfaces into entity objects (fields matched by name); null for an
 * empty or malformed reply. The parsing is J's JsonParser's.
 */
public class JsonParser extends com.solvivo.jc.net.JsonParser {

	public static <T> T parseJson(String json, Class<T> clazz) {
		return parse(json, clazz);
	}

	public static <T> T getBean(String json, Class<T> clazz) {
		return parse(json, clazz);
	}
}
