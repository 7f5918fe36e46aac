/*
 * Hands the intent this activity was started with to the WeChat SDK, which calls back into onReq
 * or onResp on the same instance. onResp turns the result code into a toast message, records
 * success in the static isShared flag, and then closes the activity.
 */
package com.pelmetro.homecloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信客户端回调activity示例
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Static, so it keeps its value after this activity finishes and across instances. Only ERR_OK
	 * sets it true; every other result code resets it to false.
	 */
	public static boolean isShared = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsLog.i("msg","WXEntryActivity  onCreate");

		Intent intent = getIntent();
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Passing this as the handler is what routes the parsed message into onReq or onResp
		// below.
		api.handleIntent(intent, this);
	}

	//微信发送的请求将回调到onReq方法，微信请求App提供内容时将回调该方法
    //该示例暂时没有请求，可直接忽略
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	//分享结果回调
	@Override
	public void onResp(BaseResp resp) {
		String result = null;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			UtilsLog.i("msg","onResp 发送成功");
			result = "发送成功";
			isShared = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UtilsLog.i("msg","onResp 发送取消");
			result = "发送取消";
			isShared = false;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			isShared = false;
			break;
		default:
			result = "出现异常";
			isShared = false;
			break;
		}
		
		
		// The toast is shown before finish, so the activity shows no screen of its own beyond this
		// message.
		Utils.toast(this, result);
		this.finish();
	}
}
