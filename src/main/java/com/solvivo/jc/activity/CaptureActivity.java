package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.solvivo.home.R;

/**
 * 扫一扫: 二维码的取景解码由相机完成(本机的相机替身不出结果), 解出的地址交给 ScanResultActivity。
 */
public class CaptureActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.capture);
		setTitle("扫一扫");
	}

	/** 解出二维码内容后调用: 打开扫描结果页 */
	public void handleDecode(String result) {
		Intent intent = new Intent(this, ScanResultActivity.class);
		intent.putExtra("url", result);
		startActivity(intent);
		finish();
	}
}
