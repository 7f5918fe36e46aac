/*
 * WebView that applies one fixed set of settings from every constructor and loads only non-empty
 * URLs. initSettings enables JavaScript and DOM storage, turns off zoom and the saving of form
 * data and passwords, and sets up an app cache in the context's cache directory.
 */
package com.solvivo.jc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;

public class MyWebView extends WebView {
	Context context;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initSettings();
	}

	public MyWebView(Context context) {
		super(context);
		this.context = context;
		initSettings();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initSettings();
	}

	 @SuppressLint("NewApi")
	private void initSettings() {
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setDrawingCacheEnabled(true);

		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);//DOM storage API的WebView功能
		// 1024 * 1024 * 8 is 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		// Exceptions here are ignored; settings applied above stay in effect, but the cache steps
		// after the failing call are skipped.
		try {
			String appCachePath = context.getCacheDir().getAbsolutePath();
			webSettings.setAppCachePath(appCachePath);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
		} catch (Exception e) {
		}
	}

	@Override
	public void loadUrl(String url) {
		// URLs for which StringUtils.isNullOrEmpty returns true are dropped silently; others are
		// logged under "webview_url" and then loaded.
		if (!StringUtils.isNullOrEmpty(url)) {
			LogUtils.log("webview_url", url);
			super.loadUrl(url);
		}
	}
}
