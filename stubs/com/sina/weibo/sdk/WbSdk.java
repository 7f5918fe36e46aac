// Stand-in for the Sina Weibo SDK: SDK set-up with the app key.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

	private static AuthInfo authInfo;

	private WbSdk() {
	}

	public static void install(Context context, AuthInfo info) {
		authInfo = info;
	}
}
