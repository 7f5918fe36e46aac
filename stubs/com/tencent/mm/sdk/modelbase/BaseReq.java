// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	/** The kind of request (see ConstantsAPI in the real SDK: 1 sign-in, 2 share, 5 pay). */
	public abstract int getType();
}
