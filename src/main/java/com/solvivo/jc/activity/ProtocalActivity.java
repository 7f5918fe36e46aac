/*
 * Shows the registration agreement in a WebView with JavaScript enabled, loading Protocol.html
 * from the host in the solvivo.server system property or a fixed default.
 */
package com.solvivo.jc.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.solvivo.home.R;

/**
 * 注册协议页面
 */

public class ProtocalActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.protocal_webview_layout);
		setBaseTitle("建材帮注册");
		webView = (WebView) findViewById(R.id.wv_protocal);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.loadUrl(System.getProperty("solvivo.server", "http://dianpu.example") + "/passport/Protocol.html");
	}
}
