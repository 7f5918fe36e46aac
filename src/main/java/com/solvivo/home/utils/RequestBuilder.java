package com.solvivo.home.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of an interface request of H (the same map as VersionUtil.getMap):
 * the values plus messagename and version.
 */
public class RequestBuilder {
	private static RequestBuilder instance;

	public static RequestBuilder getInstance() {
		if (instance == null) {
			instance = new RequestBuilder();
		}
		return instance;
	}

	public Map<String, String> buildParams(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		return VersionUtil.getVersionUtilSelf().getMap(version, isEncrypt, messageName, values, isMock);
	}

	public Map<String, String> buildUrl(String version, boolean isEncrypt, String messageName,
			HashMap<String, String> values, boolean isMock) {
		return buildParams(version, isEncrypt, messageName, values, isMock);
	}
}
