package com.pelmetro.homecloud.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelmetro.homecloud.BaseActivity;

/**
 * 扫一扫: 二维码由相机取景解码(本机的相机替身不出结果); 扫码登录确认页(CaptureConfirmLoginActivity)
 * 通过 {@link #activity} 关掉本页。
 */
public class CaptureActivity extends BaseActivity {

	/** 当前打开的扫码页, 供确认/取消扫码登录后一并关闭 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}
}
