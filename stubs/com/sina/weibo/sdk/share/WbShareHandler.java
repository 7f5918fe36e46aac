// Stand-in for the Sina Weibo SDK: shares through the Weibo app. No Weibo app or web share is reachable here: a share fails (onWbShareFail of the sharing activity, on the main thread); doResultIntent reads the result code Weibo puts in an Intent (0 done, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

	private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

	private final Activity activity;

	public WbShareHandler(Activity activity) {
		this.activity = activity;
	}

	public boolean registerApp() {
		return true;
	}

	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
		if (activity instanceof WbShareCallback) {
			final WbShareCallback cb = (WbShareCallback) activity;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					cb.onWbShareFail();
				}
			});
		}
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		if (intent == null || callback == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return;
		}
		switch (intent.getIntExtra(EXTRA_ERRCODE, -1)) {
		case 0:
			callback.onWbShareSuccess();
			break;
		case 1:
			callback.onWbShareCancel();
			break;
		default:
			callback.onWbShareFail();
			break;
		}
	}
}
