// Stand-in for the vendor's user-tracking SDK (com.pelmetro.usertrack): page and event records are
// kept in memory only; nothing is sent anywhere.
package com.pelmetro.usertrack;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FUTAnalytics {
	private static final List<String> records = new ArrayList<String>();
	private static String currentPage;

	public static void onEvent(String eventName, Map<String, String> params) {
		records.add("event:" + eventName + (params == null ? "" : params.toString()));
	}

	public static void onPageParameters(Map<String, String> params) {
		records.add("params:" + currentPage + (params == null ? "" : params.toString()));
	}

	public static void recordPageStart(Context page) {
		currentPage = page == null ? null : page.getClass().getName();
		records.add("start:" + currentPage);
	}

	public static void recordPageEnd() {
		records.add("end:" + currentPage);
		currentPage = null;
	}
}
