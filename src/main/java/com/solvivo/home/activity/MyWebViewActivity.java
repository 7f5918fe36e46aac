/*
 * Shows a web page whose address and optional header title come from the launching Intent.
 * onCreate binds views, reads the extras (which can replace every stored cookie with the user's
 * session cookie for that address), installs the WebView clients, measures the screen and then
 * loads the address if there is one. The WebViewClient cancels pages with certificate errors and
 * closes the screen on links starting with "gap". The chrome client drives the progress bar and
 * hides it at 100.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solvivo.home.R;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.widget.MyWebView;

/**
 * 网页浏览界面
 */
public class MyWebViewActivity extends BaseActivity {
	private MyWebView webView;
	private ProgressBar progressBar;
	/**
	 * Overwritten by getStringExtra in initIntentData, which can yield null; loadPage guards
	 * against both null and empty.
	 */
	private String url = "";
	private String title;
	private int webWidth = 320;
	private float density = 1;
	long startTime;




	/**
	 * @Title: onCreate
	 * @Description: 初始化
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mywebview);
		findViews();
		// Must run before loadPage and before the cookie sync inside it, because it is what sets
		// url.
		initIntentData();
		initWebView();
		computeWebWidth();
		// The user's city name is read only to be logged.
		String cityname=mApp.getUserInfo().cityname;
		LogUtils.d("MainActivity", cityname);
		loadPage();
	}

	private void initWebView() {
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result;
				// Returning true stops the WebView from loading the "gap" link and closes the
				// screen instead.
				if (url.startsWith("gap")) {
					MyWebViewActivity.this.finish();
					result = true;
				} else {
					// Every other link keeps the WebView's default handling.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				// Once hidden, the bar is never made visible again here, so later page loads in
				// this view show no progress.
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}
	
	private void initIntentData() {
		// 读取传入的网址和标题
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		
		LogUtils.log("tag", "打开的网页"+url);
		String title=intent.getStringExtra("title");
		// A title gives a back label plus that title; a null or empty title removes the header.
		if(!StringUtils.isNullOrEmpty(title)){
			setLeft1("返回");
			setHeaderTitle(title);
		}else{
			closeTitle();
		}
		// Defaults to false when the extra is absent, so cookies are left untouched.
		boolean isCookie = intent.getBooleanExtra("isCookie", false);
		if (isCookie) {
			syncCookies();
		}
	}

	private void syncCookies() {
		// 同步Cookie
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clearing first means only the sfut session cookie remains afterwards, for every site and
		// not only this url.
		cookieManager.removeAllCookie();// 移除已有cookie
		cookieManager.setCookie(url,
				"sfut=" + mApp.getUserInfo().usersfut_cookie);
		CookieSyncManager.getInstance().sync();
	}

	private void computeWebWidth() {
		// 获取当前屏幕的宽度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		webWidth = dm.widthPixels;
		density = dm.density;
		// Example: widthPixels 1080 and density 3 give 1080 - 20*3 = 1020; a width under 10 falls
		// back to 300*3 = 900.
		if (webWidth < 10)
			webWidth = (int) (300 * density);
		else
			webWidth = (int) (webWidth - 20 * density);
	}

	/**
	 * @Title: findViews
	 * @Description: 加载页面布局
	 */
	private void findViews() {
		webView = (MyWebView) findViewById(R.id.wv_content);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

	}

	/**
	 * @Title: loadPage
	 * @Description: 加载Url
	 */
	private void loadPage() {
		if (!StringUtils.isNullOrEmpty(url)) {
			// Records when the load started, just before it begins.
			startTime = System.currentTimeMillis();
			webView.loadUrl(url);
		}

	}

}
