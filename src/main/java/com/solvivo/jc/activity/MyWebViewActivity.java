/*
 * Shows a web page whose URL, optional title and cookie flag come from the launching Intent.
 * onCreate binds the views, reads the Intent, installs the clients and only then loads the page,
 * so any cookie is set and the clients see the first navigation. A URL starting with "gap" closes
 * the screen instead of loading.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solvivo.home.R;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.widget.MyWebView;

public class MyWebViewActivity extends BaseActivity {
	private String url = "";
	long startTime;
	private String pageTitle;
	private MyWebView webView;
	private ProgressBar progressBar;

	private int webWidth = 320;
	private float density = 1.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mywebview);
		initViews();
		readIntent();
		// Uses webView from initViews, so it must run after it.
		setupWebClients();
		computeWebWidth();
		String cityname = mApp.getUserInfo2().cityname;
		LogUtils.debug("MainActivity",cityname);
		loadPage();
	}

	private void setupWebClients() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				if (url.startsWith("gap")) {
					MyWebViewActivity.this.finish();
					flag = true;
				} else {
					// The default WebViewClient returns false here, so other URLs load inside this
					// WebView.
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int position) {
				progressBar.setProgress(position);
				if (position == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, position);
			}
		});
	}

	private void readIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		LogUtils.debug("tag","打开的网页"+url);
		String title = intent.getStringExtra("title");
		// With a title the header shows a back button and that title; without one the header is
		// hidden.
		if (!StringUtils.isNullOrEmpty(title)) {
			setLeft1("返回");
			setTitle(title);
		} else {
			closeTitle();
		}
		boolean isCookie = intent.getBooleanExtra("isCookie", false);
		if (isCookie)
			syncCookies(); // 设置cookie 同步到当前页面

	}

	/**
	 * 设置cookie 同步到网页
	 */
	private void syncCookies() {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Existing cookies are cleared first so the page gets only the sfut cookie built from the
		// user's stored value, set for the URL read just above.
		cookieManager.removeAllCookie();
		cookieManager.setCookie(url, "sfut=" + mApp.getUserInfo2().usersfut_cookie);
		CookieSyncManager.getInstance().sync();// 同步
	}

	private void computeWebWidth() {
		webWidth = getResources().getDisplayMetrics().widthPixels;
		density = getResources().getDisplayMetrics().density;
		// A width under 10 pixels falls back to 300 density-scaled pixels, e.g. 600 at density
		// 2.0; otherwise 20 density-scaled pixels are taken off, e.g. 1080 - 20 * 3.0 = 1020.
		if (webWidth < 10) {
			webWidth = (int) (300 * density);
		} else {
			webWidth = (int) (webWidth - 20 * density);
		}
	}

	private void initViews() {
		webView = (MyWebView) findViewById(R.id.wv_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	private void loadPage() {
		if (!StringUtils.isNullOrEmpty(url)) {
			startTime = System.currentTimeMillis();
			webView.loadUrl(url);
		}
	}
}
