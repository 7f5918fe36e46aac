/*
 * Shows the URL given in the "url" extra inside a WebView, with an optional "title" header. Before
 * loading, it replaces all stored cookies with an sfut cookie for that URL, taken from the current
 * user's info.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solvivo.home.R;
import com.solvivo.home.utils.StringUtils;

public class WebWindowActivity extends BaseActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private String title;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.webwindow);
		setLeft1("返回");
		initViews();
		// initViews must run first because it assigns webView and url. The cookie is set before
		// loadUrl so the first request carries it.
		configureWebView();
		syncCookies();
		loadUrlIfPresent();
	}

	private void configureWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true); // 打开本地DOM存储
		webSettings.setAllowFileAccess(true);// 允许获取文件
		webSettings.setBuiltInZoomControls(true);// 支持缩放

		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Hides the bar at 100 and shows it again when a new page starts loading.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
	}

	public void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.pb);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		if (!StringUtils.isNullOrEmpty(title))
			setHeaderTitle(title);
		webView = (WebView) findViewById(R.id.wv_window);
	}

	/** 同步Cookie */
	private void syncCookies() {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clears every stored cookie before adding sfut. Doing it in the other order would drop
		// the new cookie.
		cookieManager.removeAllCookie();
		if (!StringUtils.isNullOrEmpty(url))
			cookieManager.setCookie(url, "sfut=" + mApp.getUserInfo().usersfut_cookie);
		CookieSyncManager.getInstance().sync();
	}

	/** 加载URL */
	private void loadUrlIfPresent() {
		if (!StringUtils.isNullOrEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through page history first and closes the screen only when there is none.
			if (webView.canGoBack()) {
				webView.goBack();// 返回前一个页面
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
