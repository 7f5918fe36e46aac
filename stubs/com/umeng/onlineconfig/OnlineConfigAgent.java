// Stand-in for Umeng's online-config SDK (com.umeng.onlineconfig, not on Maven Central; Umeng
// analytics 6.x moved MobclickAgent.updateOnlineConfig here): no online parameters are fetched.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {
	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** Would fetch the app's online parameters from Umeng; the stand-in keeps none. */
	public void updateOnlineConfig(Context context) {
	}
}
