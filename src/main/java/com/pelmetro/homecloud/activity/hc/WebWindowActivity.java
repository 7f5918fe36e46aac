/*
 * Shows a URL passed in the intent inside a WebView, with an optional in-activity title bar, back
 * and close controls, and a share button. onCreate reads the "flag" extra and inflates the layout.
 * initData then pulls the url, title and isshare extras and binds the views. If a user is logged
 * in, setCookie writes session cookies for the URL before initWebView configures settings and
 * clients and display loads the page. During navigation the WebViewClient keeps mUrl at the latest
 * URL, re-writes cookies for pages on the starting host, and fills in the title that share() later
 * sends, while two JavaScript bridges let the page close the activity or signal readiness.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.share.SolvivoShare;
import com.share.bean.ShareInfo;

/**
 * 弹出新的webview窗口 可在任何地方使用，使相应的url可在此新的窗口显示
 */
public class WebWindowActivity extends BaseActivity implements View.OnClickListener {
    private WebView webview;
    /**
     * Current page URL. It starts from the intent and is replaced on each in-page navigation;
     * setCookie and the share payload both read it.
     */
    private String mUrl;
    private String title;
    private TextView back_tv, close_tv, title_content_tv, share_tv;
    private RelativeLayout title_all_rl;
    /**
     * flag 为 0 时为没有标题界面 为1时有标题界面
     */
    private int flag = 0;
    private CookieManager cookieManager;
    private SolvivoShare share;
    private ShareInfo shareinfo;
    /**
     * Code string picked by the share popup item, assigned just before each shareContent call.
     */
    private String shareToString = "0";
    private ProgressBar pb;
    /**
     * Title for the in-activity bar and for the share title and content. It is filled only when
     * flag is 1, and only once, because later pages keep the first non-empty value.
     */
    private String titleStr;
    private boolean isShare = false;
    private String newUrl;
    private String cookieStr;
    /**
     * Starting URL, kept unchanged so isSameHost can compare the host of later pages against it.
     */
    private String originUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setView and initData because initData uses flag to decide whether the title
        // bar row is shown.
        flag = getIntent().getIntExtra("flag", 0);
        setView(R.layout.webwindow_zxb);
        initData();//初始化数据
        // Cookies are written before the first load so the first request already carries them.
        // This is skipped with no user or no URL, since setCookie dereferences the user info and
        // keys the cookies by mUrl.
        if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mUrl)) {
            setCookie();
        }
        // Settings and clients must be installed before display() calls loadUrl; otherwise the
        // first page would load without JavaScript or the title and progress callbacks.
        initWebView();
        display();
        onListener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Two bridges are installed: window.nativeApp reaches JSInterface and window.app reaches
        // RunJavascript.
        webview.addJavascriptInterface(new JSInterface(), "nativeApp");
        webview.addJavascriptInterface(new
                RunJavascript(), "app");

        webSettings.setAllowFileAccess(true);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        // With setSupportZoom(false) the page cannot be zoomed, even though the built-in zoom
        // controls are switched on above.
        webSettings.setSupportZoom(false);
        // Every load goes to the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 使页面按原比例正常显示
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 打开网络图片
        webSettings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 on, HTTP subresources inside an HTTPS page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Tracks the URL being navigated to, so share() sends the page the user is on and
                // setCookie below writes for it.
                if (!mUrl.equals(url)) {
                    mUrl = url;

                }

                // Cookies are re-written only when this URL's host matches the starting URL's
                // host, compared case-insensitively.
                if (mApp.getUserInfo() != null && isSameHost(url)) {
                    setCookie();
                }

                // The default returns false, so the WebView loads the URL itself instead of
                // handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // With no page title a fixed fallback is used. For flag 1 the fallback depends on
                // isShare; otherwise the intent title, or the fallback when that is empty, goes to
                // the inherited setTitle.
                if (StringUtils.isNullOrEmpty(view.getTitle())) {
                    if (flag == 1) {
                        if (isShare) {
                            titleStr = "家居云活动分享";
                            title_content_tv.setText("家居云活动分享");
                        } else {
                            titleStr = "消息";
                            title_content_tv.setText("消息");

                        }
                    } else {
                        if (StringUtils.isNullOrEmpty(title)) {
                            title = "消息";
                        }
                        setTitle(title);
                    }
                } else {
                    if (flag == 1) {
                        // Only the first non-empty page title is kept. Once titleStr is set, later
                        // pages change neither the bar text nor the share title.
                        if (StringUtils.isNullOrEmpty(titleStr)) {
                            titleStr = view.getTitle().toString().trim();
                            title_content_tv.setText(titleStr);
                        }
                    } else {
                        // The intent title wins when given; the page title is used only when no
                        // title was passed in.
                        if (StringUtils.isNullOrEmpty(title)) {
                            title = view.getTitle().toString().trim();
                        }
                        setTitle(title);
                    }
                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a
                // new navigation brings the progress bar back.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    if (pb.getVisibility() == View.GONE) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    pb.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Must run after setView, because the findViewById calls need the inflated layout.
        mUrl = getIntent().getStringExtra("url");
        originUrl = mUrl;
        title = getIntent().getStringExtra("title");
        isShare = getIntent().getBooleanExtra("isshare", false);
        pb = (ProgressBar) findViewById(R.id.pb);
        title_all_rl = (RelativeLayout) findViewById(R.id.webwindow_title_rl);

        back_tv = (TextView) findViewById(R.id.webwindow_title_back_tv);
        close_tv = (TextView) findViewById(R.id.webwindow_title_close_tv);
        title_content_tv = (TextView) findViewById(R.id.webwindow_title_content_tv);
        share_tv = (TextView) findViewById(R.id.webwindow_title_share_tv);
        // The share button appears only for share pages, and the title bar only when flag is 1, so
        // sharing from the bar needs both.
        if (isShare) {
            share_tv.setVisibility(View.VISIBLE);
        } else {
            share_tv.setVisibility(View.GONE);
        }
        if (flag == 0) {
            title_all_rl.setVisibility(View.GONE);
        } else if (flag == 1) {
            title_all_rl.setVisibility(View.VISIBLE);
        } else if (flag == 2) {
            title_all_rl.setVisibility(View.GONE);

        }
        webview = (WebView) findViewById(R.id.wv_window);

    }

    private void onListener() {
        back_tv.setOnClickListener(this);
        close_tv.setOnClickListener(this);
        share_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.webwindow_title_back_tv:
                // Walks back through the WebView history first, and closes the activity only when
                // there is no earlier page.
                if (webview.canGoBack()) {
                    webview.goBack();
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

    private void share() {
        shareinfo = new ShareInfo();
        share = SolvivoShare.createInstance(this);
        // Each popup item code maps to a share-type string in shareToString. shareContent then
        // pushes the current title and URL to the share object.
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner() {
            @Override
            public void OnClick(int item) {
                super.OnClick(item);
                switch (item) {
                    case 100:
                        shareToString = "1";
                        shareContent();
                        break;
                    case 101:
                        shareToString = "2";
                        shareContent();
                        break;
                    case 102:
                        shareToString = "3";
                        shareContent();
                        break;
                    case 103:
                        shareToString = "7";
                        shareContent();
                        break;
                    case 104:
                        shareToString = "6";
                        shareContent();
                        break;
                    case 105:
                        shareToString = "5";
                        shareContent();
                        break;

                    case 106:
                        shareToString = "4";
                        shareContent();
                        break;

                }
            }
        });

        // The IDs are set before showPopup so they are in place when the user picks an item.
        share.setShareID("", "YOUR_WECHAT_APP_ID", "");
        share.showPopup(this);
    }

    private void shareContent() {
        // Title and content are both titleStr, which stays null unless flag is 1; the URL is the
        // latest mUrl.
        shareinfo.title = titleStr;
        shareinfo.content = titleStr;
        shareinfo.shareUrl = mUrl;

        share.setShareInfo(shareinfo);
    }

    private void shareNoContent() {
        // Same payload as shareContent, but with empty content text.
        shareinfo.title = titleStr;
        shareinfo.content = "";
        shareinfo.shareUrl = mUrl;

        share.setShareInfo(shareinfo);
    }

    private void setCookie() {
        // createInstance must run before the getInstance().sync() call at the end, which pushes
        // both cookies to the WebView's store.
        CookieSyncManager.createInstance(this);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Two cookies, sfyt and sfut, are set for the current URL with path=/, so every path on
        // that host receives them.
        cookieManager.setCookie(mUrl, "sfyt=" + mApp.getUserInfo().sfyt + ";path=/");
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(mUrl, "sfut=" + mApp.getUserInfo().SfutCookie + ";path=/");
        CookieSyncManager.getInstance().sync();
    }

    private boolean isSameHost(String url) {
        // Uri.getHost returns null for strings without an authority, such as a relative path or a
        // javascript: URL. That case counts as a different host.
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(originUrl).getHost());
    }

    private void display() {
        // With no URL nothing loads, leaving an empty WebView.
        if (!StringUtils.isNullOrEmpty(mUrl))
            webview.loadUrl(mUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the title-bar back button. When the history is empty it
        // finishes the activity and still passes the key on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class JSInterface {
        @JavascriptInterface
        public String HtmlcallJava(String str) {
            //h5端调用本地函数写法为：window.js对象.本地函数名(参数);
            UtilsLog.d("TTTTT", "HtmlcallJava" + str);
            // Only the string "finish" closes the activity; every call returns "javaOk" to the
            // calling script.
            if ("finish".equals(str)) {
                finish();
            }
            return "javaOk";
        }

        @JavascriptInterface
        public String HtmlcallJava() {
            //h5端调用本地函数写法为：window.js对象.本地函数名(参数);
            UtilsLog.d("TTTTT", "HtmlcallJava无参");
            return "javaOk";
        }
    }

    private class RunJavascript {

        @JavascriptInterface
        public void ready() {
            // The bridge call arrives off the UI thread, so the script is posted to the WebView.
            // The script sets two global values and then calls the page's appsub.ready().
            UtilsLog.i("zhm", "ready()");

            // "appsub.ready()"这里是H5给出的js方法
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.loadUrl("javascript:IsOnAPP='adfasfa';IsAndroid='adfasfa';appsub.ready();");
                }
            });
        }

        @JavascriptInterface
        public void showshareBack() {

        }
    }
}
