// Stand-in for the Baidu map SDK: SDK start-up; there is no map engine to start here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	public static void initialize(Context context) {
		// nothing to load: the stand-in map draws nothing
	}
}
