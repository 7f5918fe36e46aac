package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.ActivityCallback;
import com.solvivo.jc.net.ApiConstants;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.widget.MyWebView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 扫描结果页面
 */
public class ScanResultActivity extends BaseActivity implements ActivityCallback {
	Context context;
	MyWebView webView;
	String url;
	TextView urlText;
	ImageView leftButton;
	ImageView rightButton;
	ImageView refreshButton;
	private ProgressBar progressBar;
	/**
	 * Becomes true once progress reaches 90 or more in the current load and drops back to false
	 * when a new load reports lower progress, so the refresh button is restored once per load.
	 */
	private boolean pageLoaded = false;
	private Timer timer = new Timer();
	private String lastUrl = "";

	/**
	 * Created with the activity on the main thread, so messages sent from the timer thread are
	 * handled here, where views may be touched; 1 is the only message code used.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refreshButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}

		};
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.scan_result);

		context = this;
		// The navigation buttons must be bound before the listeners below are attached to them.
		bindViews();
		url = getIntent().getStringExtra("url");
		if (url != null && url.contains("http://m.portal.example/appspread.d?m=entrance_zxb")) {
			setBaseTitle("扫一扫");
		} else {
			setBaseTitle("扫描结果");
		}
		urlText = (TextView) findViewById(R.id.tv_wap);
		webView = (MyWebView) findViewById(R.id.wv_wap);
		if (!StringUtils.isNullOrEmpty(url)) {
			if (!url.startsWith("http://")) {
				urlText.setVisibility(View.VISIBLE);
				urlText.setText(url);
				webView.setVisibility(View.GONE);
			} else {
				urlText.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		}
		// Downloads are not handled inside the web view; the address is handed to whichever app
		// answers a view intent for it.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		if (!StringUtils.isNullOrEmpty(url)) {
			int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
			LogUtils.debug("url", url);
			// Extra headers are sent only when the SDK level is above 8 and the address starts
			// with one of the two entrance pages; every other case loads without them.
			if (sysVersion > 8) {
				if (url.startsWith("http://m.portal.example/appspread.d?m=entrance_zxb") || url.startsWith("http://m.portal.example/appspread.d?m=sweeperweima_zxb")) {
					LogUtils.log("cj", "111111111111");
					webView.loadUrl(url, ApiConstants.getHeaders());
				} else {
					webView.loadUrl(url);
				}
			} else {
				webView.loadUrl(url);
			}

			webView.setWebViewClient(new WebViewClient() {
				// Returning true tells the web view the app has taken over the navigation. The
				// page is loaded here instead, so the same header rule applies to links followed
				// inside the view.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					LogUtils.info("result", "shouldOverrideUrlLoading-->" + url);
					refreshButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
					if (sysVersion > 8) {
						if (url.startsWith("http://m.portal.example/appspread.d?m=entrance_zxb") || url.startsWith("http://m.portal.example/appspread.d?m=sweeperweima_zxb")) {
							webView.loadUrl(url, ApiConstants.getHeaders());
						} else {
							webView.loadUrl(url);
						}
					} else {
						view.loadUrl(url);
					}

					return true;
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					LogUtils.info("result", "onPageFinished-->" + url);
				}

				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
		}
		View.OnClickListener OnListener = new NavClickListener();
		leftButton.setOnClickListener(OnListener);
		rightButton.setOnClickListener(OnListener);
		refreshButton.setOnClickListener(OnListener);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Example: progress reports of 30, 90 and 100 schedule one task at 90, since
				// pageLoaded is already true at 100. A later reload reporting 10 resets the flag,
				// so the next 90 schedules again.
				if (newProgress >= 90) {
					if (!pageLoaded) {
						// The timer task runs off the main thread, so it posts a message to the
						// handler rather than changing views itself.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}, 10);
					}
					pageLoaded = true;
				} else {
					pageLoaded = false;
				}
				super.onProgressChanged(view, newProgress);
			}

		});

	}

	@Override
	protected void onDestroy() {
		// Detaching the client, cancelling the timer and removing pending messages keeps progress
		// callbacks and queued view updates from reaching a destroyed screen.
		webView.setWebChromeClient(null);
		timer.cancel();
		handler.removeMessages(1);
		super.onDestroy();
	}

	private void bindViews() {
		leftButton = (ImageView) findViewById(R.id.iv_left);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		refreshButton = (ImageView) findViewById(R.id.iv_refresh);
		progressBar = (ProgressBar) findViewById(R.id.progressBar3);
	}

	private class NavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.iv_right:
				webView.goForward();
				break;
			case R.id.iv_refresh:
				// Refresh shows the progress bar again, and the progress callback hides it once
				// the reload nears completion.
				refreshButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				webView.reload();
				break;
			}
		}
	}
}
