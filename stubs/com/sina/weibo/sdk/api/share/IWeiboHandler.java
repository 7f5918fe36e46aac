// Stand-in for the Sina Weibo SDK: gets the answers of Weibo.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
