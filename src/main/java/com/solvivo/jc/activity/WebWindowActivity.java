/*
 * Shows a web page named in the launching intent inside a WebView, with either the base screen's
 * title bar or its own bar holding back, close and share buttons. onCreate picks the layout from
 * the "flag" extra, reads the extras and views, stores a session cookie, configures the WebView
 * and loads the page. The url field is shared state: it starts as the intent's url, is replaced by
 * each link the WebView client is asked about, and is what both the cookie and the shared link
 * use. Finished pages fill title or pageTitle, and sharing reads pageTitle.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.share.ShareHelper;
import com.share.bean.ShareInfo;

public class WebWindowActivity extends BaseActivity implements OnClickListener {
	private String title;
	private WebView webView;
	private ProgressBar progressBar;
	private String url;
	private TextView titleText, backText, shareText, closeText;
	private RelativeLayout titleBar;
	private int openMode = 0;// 0:使用基础标题栏 1:使用自带标题栏
	private String pageTitle;
	private ShareHelper shareHelper;
	private ShareInfo shareInfo;
	/**
	 * Set by the share callback to a code for the chosen channel; stays "0" until a channel is
	 * picked.
	 */
	String shareChannel = "0";
	private boolean shareEnabled = false;
	/**
	 * Makes syncCookies wipe the cookie store only on its first call for this screen.
	 */
	private boolean cookiesCleared = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set here, before initViews looks up any view.
		openMode = getIntent().getIntExtra("flag", 0);
		if (openMode == 0) {
			setBaseView(R.layout.webwindow);
		} else if (openMode == 1) {
			setView(R.layout.webwindow);
		}

		// Order matters: initViews reads url and finds webView, which syncCookies and initWebView
		// then use, and loadPage runs only after the clients are attached.
		initViews();
		syncCookies();
		initWebView();
		loadPage();
		bindClickListeners();
	}

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(false);
		// LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Tracks the link being followed so later cookie syncs and shares use it rather
				// than the starting url.
				if (!WebWindowActivity.this.url.equals(url)) {
					WebWindowActivity.this.url = url;
				}
				// The session cookie goes only to the host the screen was opened on.
				String host = url == null ? null : Uri.parse(url).getHost();
				if (host != null
						&& host.equalsIgnoreCase(Uri.parse(getIntent().getStringExtra("url")).getHost())) {
					syncCookies();
				}
				// The default returns false, so the WebView itself goes on to load the link.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			
				if (StringUtils.isNullOrEmpty(view.getTitle()) == false) {
					if (openMode == 1) {
						// Only the first non-empty page title is kept, so later pages in the same
						// window leave the bar text unchanged.
						if (StringUtils.isNullOrEmpty(pageTitle)) {
							pageTitle = view.getTitle().toString().trim();
							titleText.setText(pageTitle);
						}
					} else {
						// A title passed in the intent wins; the page's own title is used only
						// when none was given.
						if (StringUtils.isNullOrEmpty(title)) {
							title = view.getTitle().toString().trim();
						}
						setBaseTitle(title);
					}
				} else {
					// With no page title, the fallback text depends on whether sharing is on, and
					// it is reassigned on every finished page.
					if (openMode == 1) {
						if (shareEnabled) {
							pageTitle = "装修帮活动分享";
							titleText.setText("装修帮活动分享");
						}else{
							pageTitle = "消息";
							titleText.setText("消息");
						}
					} else {
						if (StringUtils.isNullOrEmpty(title)) {
							title = "消息";
						}
						setBaseTitle(title);
					}
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// At 100 the bar hides; any lower value shows it again, so a new load after a
				// finished one brings the bar back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// Sharing is off unless the "isshare" extra is true, which also decides whether the share
		// button shows.
		shareEnabled = getIntent().getBooleanExtra("isshare", false);
		progressBar = (ProgressBar) findViewById(R.id.pb);
		titleBar = (RelativeLayout) findViewById(R.id.webwindow_title_rl);
		backText = (TextView) findViewById(R.id.webwindow_title_back_tv);
		closeText = (TextView) findViewById(R.id.webwindow_title_close_tv);
		titleText = (TextView) findViewById(R.id.webwindow_title_content_tv);
		shareText = (TextView) findViewById(R.id.webwindow_title_share_tv);
		if (shareEnabled) {
			shareText.setVisibility(View.VISIBLE);
		} else {
			shareText.setVisibility(View.GONE);
		}

		if (openMode == 0) {
			titleBar.setVisibility(View.GONE);
		} else if (openMode == 1) {
			closeTitle();
			titleBar.setVisibility(View.VISIBLE);
		}

		webView = (WebView) findViewById(R.id.wv_window);
	}

	/**
	 * 绑定监听事件
	 */
	private void bindClickListeners() {
		backText.setOnClickListener(this);
		closeText.setOnClickListener(this);
		shareText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.webwindow_title_back_tv:
			// The back button steps back through page history and closes the screen only when
			// there is none.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.webwindow_title_close_tv:
			finish();
			break;
		case R.id.webwindow_title_share_tv:
			 share();
			break;
		default:
			break;
		}
	}

	/**
	 * 分享
	 */
	private void share() {
		// A fresh ShareInfo is made on each tap; shareWithContent fills it in, so it depends on
		// this method having run first.
		shareInfo = new ShareInfo();
		shareHelper = ShareHelper.getInstance(this);
		shareHelper.setShareCallback(shareHelper.new ShareCallback() {
			@Override
			public void onChannelClick(int channelType) {
				super.onChannelClick(channelType);
				switch (channelType) {
				// Each channel code sets its own shareChannel value and logs a click event
				// labelled with that channel before sharing.
				case 100:
					shareChannel = "1";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"新浪微博");
					shareWithContent();
					break;
				case 101:
					shareChannel = "2";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"微信好友");
					shareWithContent();
					break;
				case 102:
					shareChannel = "3";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"朋友圈");
					shareWithContent();
					break;
				case 103:
					shareChannel = "7";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"复制链接");
					shareWithContent();
					break;
				case 104:
					shareChannel = "6";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"短信");
					shareWithContent();
					break;
				case 105:
					shareChannel = "5";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"QQ空间");
					shareWithContent();
					break;
				case 106:
					shareChannel = "4";
					EventTracker.trackEvent(LogUtils.appName + "-"
							+ LogUtils.pageName + "-" + "首页广告", "点击",
							"QQ好友");
					shareWithContent();
					break;
				default:
					break;
				}
			}
		});

		shareHelper.setAppIds("", "YOUR_WECHAT_APP_ID", "");
		shareHelper.showShareDialog(this);
	}

	/**
	 * Sends pageTitle as both title and text, along with the current url, which may differ from
	 * the starting url after navigation.
	 */
	final void shareWithContent() {
		shareInfo.title = pageTitle;
		shareInfo.content = pageTitle;
		shareInfo.shareUrl = url;
		shareHelper.share(shareInfo);

	}

	private void shareWithoutContent() {
		shareInfo.title = pageTitle;
		shareInfo.content = "";
		shareInfo.shareUrl = url;
		shareHelper.share(shareInfo);
	}

	/**
	 * 设置Cookies，同步到WebView
	 */
	private void syncCookies() {
		// createInstance has to run before CookieSyncManager.getInstance is called below.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Cookies are wiped only once, so re-syncs during navigation keep cookies the pages have
		// set since.
		if (!cookiesCleared) {
			cookieManager.removeAllCookie();
			cookiesCleared = true;
		}
		// Without a url no cookie is stored, but accepting and syncing still happen.
		if (!StringUtils.isNullOrEmpty(url))
			cookieManager.setCookie(url, "sfut=" + mApp.getUserInfo2().usersfut_cookie);
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 加载页面
	 */
	private void loadPage() {
		// An empty or missing url leaves the WebView blank.
		if (!StringUtils.isNullOrEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks page history first; with none left the screen finishes and the key is
		// still handed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
