package com.calderel.telvivel.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calderel.telvivel.utils.TelviVelStringUtils;

/**
 * Opens a link of a chat message (extras "chatCommonUrl", "chatTitle") in a web view.
 */
public class ChatCommonWebActivity extends BaseActivity {

	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		setContentView(webView);
		String title = getIntent().getStringExtra("chatTitle");
		setTitle(TelviVelStringUtils.isNullOrEmpty(title) ? "" : title);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("chatCommonUrl");
		if (!TelviVelStringUtils.isNullOrEmpty(url)) {
			if (!url.startsWith("http")) {
				url = "http://" + url;
			}
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
