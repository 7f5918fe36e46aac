package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.Share;
import com.pelmetro.homecloud.entity.ShareEntity;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.ShareRealization;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.MyWebView;
import com.share.SolvivoShare;
import com.share.bean.ShareInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseWebActivity extends BaseActivity {

	private MyWebView mWebView;// 链接网页的webView
	private String url = null;
	private String titleText = null;
	private String mCode;
	private ProgressBar progressBar;// 加载loading动画
	boolean isSecond;// 是否为网页返回过来的

	private Map<String, String> header;
	private ShareInfo shareinfo;// 分享内容实体
	private SolvivoShare share;// 分享

	CookieManager cookieManager;
	private SolviVoApplication mApp;

	private ShareRealization shareRealization;// 分享类

	private String cookieStr;
	private boolean useWebTitle = false;
	private String from;

	private String contentString;
	private String sessionHost;

	private View ll_header_left;
	private Dialog mProcessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fetchIntent();
		mApp = SolviVoApplication.getSelf();
		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
			url = "http://" + url;
		}
		// Fixed once at creation; later links re-sync cookies only when their host equals this
		// one, ignoring case.
		sessionHost = Uri.parse(url).getHost();
		if (mApp.getUserInfo() != null) {
			synCookies();
		}
		initView();
	}

	/**
	 * Chooses the layout, so it must run before initView calls findViewById.
	 */
	private void fetchIntent() {
		if (getIntent() != null) {
			titleText = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			mCode = getIntent().getStringExtra("code");
			boolean isNoTitle = getIntent().getBooleanExtra("NoTitle", false);
			from = getIntent().getStringExtra("from");
			useWebTitle = getIntent().getBooleanExtra("useWebTitle", false);
			if (isNoTitle) {
				setImmersionView(R.layout.web_layout);
			} else {
				setView(R.layout.web_layout);
				if (!StringUtils.isNullOrEmpty(titleText)) {
					setTitle(titleText);
				}
				// For the "dt" source, the share and refresh icons are shown, and
				// handleHeaderEventRight1 acts on them.
				if ("dt".equals(from)) {
					setRight1Drawable(R.drawable.share_wap);
					setRight2Drawable(R.drawable.ic_refresh_wap);
				}
				ll_header_left = findViewById(R.id.ll_header_left);
				// The left header button steps back through web history and only closes the
				// activity when there is none.
				ll_header_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mWebView.canGoBack()) {
							mWebView.goBack();
						} else {
							finish();
						}
					}
				});
			}
		}
	}

	protected void handleHeaderEventRight1(View view) {
		super.handleHeaderEventRight1(view);
		// The clicked view's id picks the action: the right header shares, and any other id
		// reloads the page.
		if (view.getId() == R.id.ll_header_right) {
			share();
		} else {
			mWebView.reload();
		}
	}

	private void share() {
		shareinfo = new ShareInfo();
		share = SolvivoShare.createInstance(this);
		// Item types 100 through 106 all fill the share content the same way; any other type does
		// nothing.
		share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {

			@Override
			public void OnClick(int SocialShareItemType) {
				super.OnClick(SocialShareItemType);
				switch (SocialShareItemType) {
				case 100:
					shareContent();
					break;
				case 101:
					shareContent();
					break;
				case 102:
					shareContent();
					break;
				case 103:
					shareContent();
					break;
				case 104:
					shareContent();
					break;
				case 105:
					shareContent();
					break;
				case 106:
					shareContent();
					break;

				default:
					break;
				}

			}
		});
		share.setShareID("", "YOUR_WECHAT_APP_ID", "");
		share.showPopup(this);
	}

	private void shareContent() {
		if ("ask".equals(from)) {
			if (!StringUtils.isNullOrEmpty(contentString)) {
				// "[$$]" is a character class matching a single '$', so "T$$B" splits into "T",
				// "", "B". This is why strs[0] is the title and strs[2] is the body, with strs[0]
				// reused when the body is empty.
				String[] strs = contentString.split("[$$]");
				if (strs != null && strs.length > 2) {
					shareinfo.title = strs[0];
					if (!StringUtils.isNullOrEmpty(strs[2])) {
						shareinfo.content = strs[2];
					} else {
						shareinfo.content = strs[0];
					}
				} else {
					shareinfo.title = mWebView.getTitle();
					shareinfo.content = mWebView.getTitle();
				}
			} else {
				shareinfo.title = mWebView.getTitle();
				shareinfo.content = mWebView.getTitle();
			}
		} else {
			// Outside the "ask" source, the page title is the share title and the body is left
			// empty.
			shareinfo.title = mWebView.getTitle();
			shareinfo.content = "";
		}
		shareinfo.shareUrl = mWebView.getUrl();
		shareinfo.imageUrl = "";
		share.setShareInfo(shareinfo);
	}

	@Override
	public String getPageName() {
		// Three fixed codes map to their own page names; any other or empty code falls back to the
		// base name.
		if (!StringUtils.isNullOrEmpty(mCode)) {
			if (mCode.equals("10520106"))
				return "gg_xgsj^qt_jiajuapp";
			if (mCode.equals("10520104"))
				return "gg_yhhx^qt_jiajuapp";
			if (mCode.equals("10520105"))
				return "gg_jk^qt_jiajuapp";
		}
		return super.getPageName();
	}

	private void initView() {
		mWebView = (MyWebView) findViewById(R.id.wv);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_header_left = findViewById(R.id.ll_header_left);
		header = new HashMap<String, String>();
		// The same header map is sent with every loadUrl, including loads from link clicks and
		// injected scripts.
		header.put("JIAJUYUN", "jiajuyun");

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The page script sees these bridges as window.nativeApp, window.app and window.local_obj.
		mWebView.addJavascriptInterface(new JSInterface(), "nativeApp");
		mWebView.addJavascriptInterface(new RunJavascript(), "app");
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
		webSettings.setBlockNetworkImage(false);// 解决图片不显示
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// Every load goes to the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 手机浏览器打开不需要http://，但webview需要
		if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
			url = "http://" + url;
		}

		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 加载完成隐藏进度条
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		mWebView.loadUrl(url, header);
	}

	/**
	 * 将cookies同步到webview
	 *
	 */
	@SuppressWarnings("deprecation")
	private void synCookies() {
		// Each cookie is set with path=/ for the current url, and sync then flushes them. It reads
		// the user's sfut and sfyt values, so callers first check that user info is non-null.
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieStr = "sfut=" + mApp.getUserInfo().getSfutCookie() + ";path=/";
		cookieManager.setCookie(url, cookieStr);
		cookieStr = "sfyt=" + mApp.getUserInfo().sfyt + ";path=/";
		cookieManager.setCookie(url, cookieStr);
		cookieStr = "HTTP_JIAJUYUN=jiajuyun;path=/";
		cookieManager.setCookie(url, cookieStr);
		CookieSyncManager.getInstance().sync();

	}

	/**
	 * getSource is called by the script injected in onPageFinished; the stored HTML is what
	 * shareContent later splits for the "ask" source.
	 */
	public final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getSource(String html) {
			contentString = html;
			UtilsLog.d("askget--", html);
		}
	}

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			BaseWebActivity.this.url = url;
			if (BaseWebActivity.this.url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseWebActivity.this.url));
				startActivity(intent);

			} else {
				if (mApp.getUserInfo() != null && sessionHost != null
						&& sessionHost.equalsIgnoreCase(Uri.parse(BaseWebActivity.this.url).getHost())) {
					synCookies();
				}
				view.loadUrl(BaseWebActivity.this.url, header);
			}
			// For the "ask" source, the share button is shown only on answer detail pages and
			// hidden on all others; onPageFinished repeats this check for pages that load without
			// a link click.
			if (matchAskDetailPage(BaseWebActivity.this.url)) {
				if ("ask".equals(from)) {
					setRight1Drawable(R.drawable.share_wap);
				}
			} else {
				if ("ask".equals(from)) {
					baseLayout.ll_header_right.setVisibility(View.GONE);
				}
			}
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			if (useWebTitle) {
				setTitle(view.getTitle());
			}
			if (matchAskDetailPage(url)) {
				if ("ask".equals(from)) {
					setRight1Drawable(R.drawable.share_wap);
				}
			} else {
				if ("ask".equals(from)) {
					baseLayout.ll_header_right.setVisibility(View.GONE);
				}
			}
			// The injected script passes the innerHTML of the element with id 'jjyclient' to
			// local_obj.getSource.
			view.loadUrl("javascript:window.local_obj.getSource(document.getElementById('jjyclient').innerHTML);");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}
	};

	class JSInterface {
		// 表示JS与原生进行交互的接口，JS可以有参数，但是没有返回值，原生需要返回值给JS,可以使用下面没有参数的方法。
		@JavascriptInterface
		public String HtmlcallJava(String str) {
			UtilsLog.d("TTTTT", "HtmlcallJava" + str);
			if ("finish".equals(str)) {
				finish();
			}
			return "javaOk";
		}

		// 表示没有参数的方法
		@JavascriptInterface
		public String HtmlcallJava() {
			UtilsLog.d("TTTTT", "HtmlcallJava无参");
			return "javaOk";
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isSecond || (isSecond && shareRealization != null)) {
			shareRealization.onActivityResult(requestCode, resultCode, data);
		}
		if (share != null) {
			share.solvivoQQshareOnActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	};

	protected void onResume() {
		super.onResume();
		// A new ShareRealization is built on every resume, and GetUserRightTask later uses it to
		// share.
		shareRealization = new ShareRealization(this);
	}

	/**
	 * 获取用户分享权限
	 *
	 */
	private class GetUserRightTask extends AsyncTask<Void, Void, ShareEntity> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog appears only when a network is available, no dialog is showing and the
			// activity is not finishing; dismissing it cancels the task.
			if (Utils.isNetworkAvailable(BaseWebActivity.this)
					&& (mProcessDialog == null || !mProcessDialog.isShowing()) && !isFinishing()) {
				getAllErrorGone();
				mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据,请稍后...");
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected ShareEntity doInBackground(Void... params) {
			ShareEntity result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Any exception while building or sending the request, including one from missing
				// user info, leaves result null, so no share happens.
				map.put("newcode", mApp.getUserInfo().NewCode);
				map.put("userid", mApp.getUserInfo().getPassportID());
				result = HttpApi.HttpGet("xft/ad/GetShareUv", map, ShareEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ShareEntity result) {
			super.onPostExecute(result);
			// A cancelled task does not touch the UI.
			if (isCancelled()) {
				return;
			}
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			// Only result code "100" triggers sharing; content1 appends the share URL to a fixed
			// prefix.
			if (result != null && "100".equals(result.result)) {
				Share share = new Share();
				share.subject = result.title;
				share.content = result.message;
				share.imageurl = result.littleurl;
				share.shareurl = result.shareurl;
				share.content1 = "置业顾问工作台" + share.shareurl;
				shareRealization.setShareInfo(share);
				shareRealization.shareDetail("");
			}

		}
	}

	private class RunJavascript {
		// 用于js调用android方法

		@JavascriptInterface
		public void ready() {
			UtilsLog.i("webapp", "ready()");
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:IsOnAPP='adfasfa';IsAndroid='adfasfa';appsub.ready();", header);
				}
			});
		}

		@JavascriptInterface
		public void showshareBack() {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					// Posted to the UI thread, because an AsyncTask must be started there.
					new GetUserRightTask().execute();// 查询当前账户是否允许分享
				}
			});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back goes to the previous page and the key is consumed; without it, the
		// activity finishes and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 判断webview 是否在首页 **/
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断是否为问答答案详情页
	 */
	private boolean matchAskDetailPage(String src) {
		boolean isMatch = false;
		if (!StringUtils.isNullOrEmpty(src)) {
			// find() matches anywhere in the URL, and the '.' matches any character, so
			// "/ask/ask_123.html?x=1" matches while "/ask/ask_.html" does not.
			Pattern pattern = Pattern.compile("/ask/ask_([0-9]+).html");
			Matcher m = pattern.matcher(src);
			if (m.find()) {
				isMatch = true;
			}
		}
		return isMatch;
	}
}
