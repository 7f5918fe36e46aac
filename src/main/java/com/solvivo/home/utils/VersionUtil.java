package com.solvivo.home.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of an interface request of H: the values plus messagename (the
 * interface) and version.
 */
public class VersionUtil {
	private static VersionUtil versionUtil;

	public static VersionUtil getVersionUtilSelf() {
		if (versionUtil == null) {
			versionUtil = new VersionUtil();
		}
		return versionUtil;
	}

	/**
	 * @param version     the interface version
	 * @param isEncrypt   kept for the callers' form; H's server takes plain parameters
	 * @param messageName the interface name
	 * @param values      the request's own values (may be null)
	 * @param isMock      kept for the callers' form
	 */
	public Map<String, String> getMap(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		Map<String, String> map = new HashMap<String, String>();
		if (values != null) {
			map.putAll(values);
		}
		map.put("messagename", messageName);
		map.put("version", version);
		return map;
	}
}
