/*
 * Shows one of the portal's help or password-recovery pages in an embedded web view, chosen by the
 * "type" intent extra. onCreate sets the title and URL, then calls initViews, setupWebView and
 * loadPage in that order, because the later steps use the view found first. Links the page tries
 * to follow are routed: tel: links dial, portal links reload in place with src=client, and any
 * other link raises a popup offering an external browser. Timer ticks and link events reach the UI
 * through the shared handler, whose message code decides whether the popup opens.
 */
package com.solvivo.home.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.MyWebView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MyMoneyReminderActivity extends BaseActivity {
	private MyWebView webView;
	private int loadState = 0;
	private String url = "";
	/**
	 * The last link intercepted by shouldOverrideUrlLoading, with src=client appended for portal
	 * links; the popup's view button opens this URL.
	 */
	private String currentUrl = "";
	String extraText, extraTitle;
	private int popupWidth = 320;
	private float density = 1.0f;
	private String type = "";
	long lastLoadTime;
	/**
	 * A single timer whose tasks only post to the handler. onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	/**
	 * Set once progress reaches 90 and cleared below 90, so at most one timer task is scheduled
	 * each time a load crosses that mark.
	 */
	private boolean reminderScheduled = false;
	int sdkVersion;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mymoneyreminder_activity);
		setLeft1("返回");

		// A missing or unknown type matches no branch, leaving url empty, so loadPage loads
		// nothing.
		type = getIntent().getStringExtra("type");

		if ("mymoney".equals(type)) {
			setTitle("常见问题");
			// The base address can be overridden by the solvivo.server system property; "mymoney"
			// and "why" give the same page and title.
			url = System.getProperty("solvivo.server", "http://m.portal-one.example") + "/my/?c=my&a=cjwt&&city=bj&src=client";
			Analytics.tracker.track("UtilsLog.APPNAME-" + LogUtils.appName + "-常见问题页");
		}else if ("findpw".equals(type)) {
			setTitle("找回密码");
			url = System.getProperty("solvivo.server", "http://m.portal-one.example") + "/my/?c=my&a=usergetbackpassword&city=bj&src=client";
			Analytics.tracker.track("UtilsLog.APPNAME-" + LogUtils.appName + "-忘记密码页");
		}else if ("why".equals(type)) {
			setTitle("常见问题");
			url = System.getProperty("solvivo.server", "http://m.portal-one.example") + "/my/?c=my&a=cjwt&&city=bj&src=client";
			Analytics.tracker.track("UtilsLog.APPNAME-" + LogUtils.appName + "-常见问题页");
		}

		initViews();
		setupWebView();
		loadPage();

	}

	private void initViews() {
		webView = (MyWebView) findViewById(R.id.mwv_mymoneyreminder);
	}

	/**
	 * Loads url only on SDK versions above 8; older versions get a fixed different page instead.
	 */
	private void loadPage() {
		if (!StringUtils.isEmpty(url)) {
			lastLoadTime = System.currentTimeMillis();
			  sdkVersion =  Integer.parseInt(android.os.Build.VERSION.SDK);
			if(sdkVersion>8){
				webView.loadUrl(url);
			}else{
				webView.loadUrl("http://www.baidu.com");
			}
			
		}
	}

	/**
	 * Builds a bottom-centred popup 320 pixels wide, raised 100 pixels above the bottom edge, that
	 * either opens currentUrl with ACTION_VIEW or just closes.
	 */
	private void showPopup() {
		final PopupWindow win = new PopupWindow(context);
		View view = LayoutInflater.from(context).inflate(R.layout.news_detail_pop, null);
		TextView tv_view = (TextView) view.findViewById(R.id.tv_view);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);

		tv_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();
				Uri u = Uri.parse(currentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, u);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Reached when no app handles ACTION_VIEW for the link; the popup is already
					// dismissed.
					ToastUtils.show(context, "没有找到系统可用浏览器");
					e.printStackTrace();
				}

			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				win.dismiss();

			}
		});

		win.setContentView(view);
		win.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_window_bg));
		win.setOutsideTouchable(true);// 点击外边取消pop
		win.setFocusable(true);
		win.setTouchable(true);
		win.setWidth(popupWidth);
		win.setHeight(LayoutParams.WRAP_CONTENT);
		win.setAnimationStyle(R.style.AnimBottom);
		// If showing fails, the exception is discarded and no popup appears.
		try {
			win.showAtLocation((View) findViewById(R.id.frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -100);
		} catch (Exception e) {

		}

	}
	private void setupWebView(){
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				//加载完毕才讲html压入js代码
				view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('soufunclient')[0].innerHTML);");
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				lastLoadTime = System.currentTimeMillis();
				currentUrl = url;
				// Commas in a tel: URI make the dialer pause before the following digits, so "转"
				// is replaced by "," to dial an extension.
				if(currentUrl.startsWith("tel:")){
					url = url.replace("转", ",");
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}

				// Hosts that are not portal hosts, including links with no host at all, post an
				// empty message whose what is 0, and the handler turns that into the popup.
				if (!isPortalHost(currentUrl)) {
					handler.obtainMessage().sendToTarget();
					return true;
				} else {
					// Ensures src=client is present: "a.html" becomes "a.html?src=client" and
					// "a.html?x=1" becomes "a.html?x=1&src=client"; a URL already holding
					// "?src=client" or "&src=client" is left as is.
					if (currentUrl.indexOf("?") > -1) {
						if (currentUrl.indexOf("?src=client") > -1 || currentUrl.indexOf("&src=client") > -1) {

						} else {
							currentUrl += "&src=client";
						}
						LogUtils.debug("url_0528", "====" + currentUrl);
					} else {
						currentUrl += "?src=client";
						LogUtils.debug("url_0528", "====" + currentUrl);
					}
					// Both branches load the same URL in this web view; returning true stops the
					// web view from also loading the unmodified link.
					if(sdkVersion>8){
						webView.loadUrl(currentUrl);
					}else{
						webView.loadUrl(currentUrl);
					}
					return true;
				}

			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context).setTitle("提示").setMessage(message).setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.cancel();

							}
						});
				builder.create();
				builder.show();
				return true;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The task runs after 10 ms and sends what 1, which handleMessage ignores.
				if (newProgress >= 90) {
					if (!reminderScheduled) {
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}, 10);
					}
					reminderScheduled = true;
				} else {
					reminderScheduled = false;
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Matches case-insensitively after lowercasing with Locale.US. A host must equal one of the
	 * two portal domains or end with a dot plus that domain, so a host that merely ends in the
	 * same letters without the dot fails.
	 */
	private boolean isPortalHost(String link) {
		String host = Uri.parse(link).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("portal-one.example") || host.endsWith(".portal-one.example")
				|| host.equals("portal-two.example") || host.endsWith(".portal-two.example");
	}

	@Override
	protected void onDestroy() {
		// No progress callback may schedule on the cancelled timer.
		webView.setWebChromeClient(null);
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Created during construction, before onCreate, on the main thread, so messages from the timer
	 * thread are handled on the UI thread. Messages with what 1 do nothing; any other value shows
	 * the popup.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what != 1) {
				showPopup();
				super.handleMessage(msg);
			}
		};
	};

}
