// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the link to the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	/** Sends req to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);

	/** Hands an answer WeChat sent (as an Intent) to handler; false when intent holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
