/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to an IWXAPI, which then
 * calls onReq or onResp on this activity. onResp maps the response code to a toast message and
 * records outcomes in two static flags. It then finishes the activity in every case.
 */
package com.solvivo.home.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Set true only by a successful SendAuth response; nothing in this class resets it to false.
	 */
	public static boolean isSucess = false;
	public static boolean isShared = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilsLog.i("msg", "WXEntryActivity  onCreate");
		Intent intent = getIntent();
		IWXAPI api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", false);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			UtilsLog.i("msg", "onResp 发送成功");
			// A successful auth response is handed to LoginNewActivity and shows no toast, while
			// any other successful response counts as a share.
			if (resp instanceof SendAuth.Resp) {
				LoginNewActivity.resp = resp;
				isSucess = true;
				isShared = false;
			} else {
				isShared = true;
				result = "发送成功";
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UtilsLog.i("msg", "onResp 发送取消");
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

		// The result stays empty only in the successful auth case, which therefore skips the
		// toast.
		if (!StringUtils.isNullOrEmpty(result))
			Utils.toast(this, result);
		WXEntryActivity.this.finish();
	}
}
