// Stand-in for the Baidu panorama SDK's ScreenUtils: screen size from the display metrics.
package com.baidu.panosdk.plugin.indoor.util;

import android.content.Context;

public class ScreenUtils {

	private ScreenUtils() {
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
