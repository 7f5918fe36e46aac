/*
 * Shows a local network-warning page in a WebView, under a BaseActivity header with a back label
 * and a title.
 */
package com.solvivo.telvivel.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvivo.home.R;

public class NetErrorActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.telvivel_net_error);
		setLeft("返回");
		setTitle("未能连接到互联网");
		WebView wView = (WebView) findViewById(R.id.wv_1);
		WebSettings wSet = wView.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setJavaScriptEnabled(true);
		wSet.setSaveFormData(false);
		wSet.setSavePassword(false);
		wSet.setSupportZoom(false);
		wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wView.loadUrl("file:///android_asset/network_warning.htm");

	}
}
