/*
 * Hosts an in-app browser for the cloud dynamic and knowledge pages. onCreate reads the intent,
 * binds the views, seeds the filter state, wires the WebView callbacks, and then shows either
 * inline HTML or the list page URL. Loads the activity starts itself go through display, which may
 * add a src=client6 parameter and, for the dynamic list, an id filter built from checked and
 * checkedIds. display then calls loadUrl, which adds request headers. Page start and resume both
 * run matchListPage, which uses URL regexes to pick the title bar widgets and sets isList, and
 * isList decides whether the publish icon opens the post menu or the share popup.
 */
package fang.transaction.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.activity.hc.DynamicStateListActivity;
import com.pelmetro.homecloud.activity.hc.PublishDynamicState;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.popupwindow.DynamicPopupWindow;
import com.pelmetro.homecloud.popupwindow.DynamicSelectPopupWindow;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.ShareRealization;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.UtilsVar;
import com.share.SolvivoShare;
import com.share.bean.ShareInfo;
import com.solvivo.home.R;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SolviVoBrowserActivity extends BaseActivity implements View.OnClickListener, DynamicSelectPopupWindow.CallBackForSelect {
    private MyWebView wv_content;// 本页面的WebView控件
    private ProgressBar progressBar;// 进度条
    private final int WV_DESTORY = 131;// WebView销毁
    private String url;// 要载入的URL
    private String htmlData;// 要加载的网页数据
    private String from = "";// 本页面的来源
    private LinearLayout ll_btn_back;
    private DynamicPopupWindow dynamicPopupWindow;
    private ImageView iv_publish;
    private ImageView iv_renovate;
    private RelativeLayout rl_dynamic_title;
    private ImageView title_iv_left;
    private DynamicSelectPopupWindow dynamicSelectPopupWindow;
    private RadioGroup rg;
    private String type;// Intent传进来的type
    private String headerTitle = "";// 网页标题
    private boolean useWapTitle = false;
    private TextView tv_dynamic_title;
    /**
     * The last URL seen by onPageFinished or shouldOverrideUrlLoading. selectSure reloads it, and
     * the override callback compares against it.
     */
    private String load_url = "";
    private Boolean forcedReturn = false;
    private Boolean isDestory = false;
    private Boolean destoryOk = false;
    private String right1Type = "";
    private String contentString;
    private String urlKnowlege;
    /**
     * Filter flags, parallel to checkedIds by index. The same array object is handed to the filter
     * popup, and addIdsForUrl reads it when it builds the id parameter.
     */
    private boolean[] checked;
    /**
     * Id digits joined into the dynamic list's id parameter for every index whose checked flag is
     * true.
     */
    private int[] checkedIds;
    /**
     * 处理内存泄露
     */
    private Handler mHandler = new Handler() {
        // Runs on the thread that created the handler, so the delayed destroy posted from
        // onPause's background thread reaches the WebView on that thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WV_DESTORY: {
                    if (wv_content != null) {
                        wv_content.destroy();
                    }
                    break;
                }
            }
        }
    };
    private String firstUrl = "";
    /**
     * Stays true until the first onPageFinished, and while true loadUrl records each URL it loads
     * into firstUrl.
     */
    private Boolean firstIn = true;
    private SolvivoShare share;
    private ShareInfo shareinfo;
    private int sysVersion;
    /**
     * True only when matchListPage last saw the dynamic list page as a user whose BStatus is 3,
     * and onClick reads it to choose between the post menu and the share popup.
     */
    private boolean isList;
    private boolean isSecond;
    private ShareRealization shareRealization;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solvivo_browser);
        fetchIntents();
        initViews();
        initData();
        registerListener();

        // Inline HTML passed in the intent takes priority, and url is loaded only when there is
        // none.
        if (!StringUtils.isNullOrEmpty(htmlData)) {
            diaplayHtml(htmlData);
        } else {
            display(url);
        }
    }

    private void fetchIntents() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        url = intent.getStringExtra("url");
        htmlData = intent.getStringExtra("htmlData");
        type = intent.getStringExtra("type");
        useWapTitle = intent.getBooleanExtra("useWapTitle", false);
        if (UtilsLog.isTest) {
            // Both branches overwrite url whatever the intent held. The address is the
            // solvivo.server system property, or the built-in default, plus the city code from
            // UtilsVar. The knowledge URL always uses the bj path.
            url = System.getProperty("solvivo.server", "http://m.test.portal.example") + "/news/" + UtilsVar.CITYJIANPIN + "/clouds.html";
            urlKnowlege = System.getProperty("solvivo.server", "http://m.test.portal.example") + "/news/bj/cloudknowledge.html";
        } else {
            url = System.getProperty("solvivo.server", "https://m.portal.example") + "/news/" + UtilsVar.CITYJIANPIN + "/clouds.html";
            urlKnowlege = System.getProperty("solvivo.server", "https://m.portal.example") + "/news/bj/cloudknowledge.html";
        }
    }

    /**
     * 初始化布局控件
     */
    private void initViews() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);// Activity透明显示
        wv_content = (MyWebView) findViewById(R.id.wv_content);
        // Falls back to a WebView created in code when the layout has none, but that instance is
        // never added to rl_content here.
        if (wv_content == null) {
            wv_content = new MyWebView(this);
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_content);

        wv_content.requestFocusFromTouch();
        // This listener is replaced in registerListener, which runs later in onCreate and installs
        // an identical one.
        wv_content.setDownloadListener(new MyWebViewDownLoadListener());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ll_btn_back = (LinearLayout) findViewById(R.id.ll_btn_back);
        iv_publish = (ImageView) findViewById(R.id.iv_publish);
        iv_renovate = (ImageView) findViewById(R.id.iv_renovate);
        rl_dynamic_title = (RelativeLayout) findViewById(R.id.rl_dynamic_title);
        title_iv_left = (ImageView) findViewById(R.id.title_iv_left);
        rg = (RadioGroup) findViewById(R.id.rg);
        tv_dynamic_title = (TextView) findViewById(R.id.tv_dynamic_title);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        load_url = url;
        // Seeds the filter so only the third entry is on, which makes the first dynamic list load
        // carry id=6.
        checked = new boolean[]{false, false, true};
        checkedIds = new int[]{4, 5, 6};

    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        ll_btn_back.setOnClickListener(this);
        iv_publish.setOnClickListener(this);
        iv_renovate.setOnClickListener(this);
        wv_content.requestFocus();
        // Hands every download URL to the system as an ACTION_VIEW intent instead of downloading
        // inside the WebView.
        wv_content.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears the first-load flag once a page finishes, which stops loadUrl from
                // overwriting firstUrl after the first page.
                if (firstIn) {
                    firstIn = false;
                }
                // Keeps the final address, including redirects, so that a filter confirm reloads
                // what is actually shown.
                load_url = url;
                forcedReturn = false;
                if ("chat".equals(right1Type)) {
                    right1Type = "";
                }
                // Only when the intent asked for it does the page's own title become headerTitle.
                if (useWapTitle) {
                    headerTitle = view.getTitle();
                }

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The two list pages are navigation roots, so the back button is hidden there and
                // shown on every other page.
                if (matchDynamicListPage(url) || matchKnowlegeListPage(url)) {
                    ll_btn_back.setVisibility(View.GONE);
                } else {
                    ll_btn_back.setVisibility(View.VISIBLE);
                }
                // Reconfigures the title bar as soon as navigation starts instead of waiting for
                // the page to finish.
                matchListPage(url);
            }

            ;

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            ;

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            ;

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error aborts that load, and the page or resource with the bad
                // certificate is not shown.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Repeats the back button rule from onPageStarted, because this callback can fire
                // for a link before that page starts.
                if (matchDynamicListPage(url) || matchKnowlegeListPage(url)) {
                    ll_btn_back.setVisibility(View.GONE);
                } else {
                    ll_btn_back.setVisibility(View.VISIBLE);
                }
                // An http(s) URL equal to the last one seen returns false, so the WebView loads it itself.
                // Any other URL is intercepted, and load_url is updated first so the same http(s) URL
                // will not be intercepted a second time.
                if (StringUtils.isNullOrEmpty(load_url) || !load_url.equals(url)
                        || !(url.startsWith("http:") || url.startsWith("https:"))) {
                    load_url = url;
                    forcedReturn = false;
                    boolean result;
                    if (url.startsWith("tel:")) {
                        // The extension marker 转 in a phone link becomes a comma, which a dialer
                        // treats as a pause before the extension digits. The dialer is only
                        // opened, and nothing is called directly.
                        url = url.replace("转", ",");
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        result = true;
                    } else if (url.startsWith("wtai:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("wtai://wp/mc;", "tel:")));
                        startActivity(intent);
                        result = true;
                    } else if (url.startsWith("http:") || url.startsWith("https:")) {
                        // Web links are re-routed through display so site URLs get src=client6,
                        // the dynamic list gets its id filter, and the load carries the header
                        // map. The original navigation is then cancelled by returning true.
                        display(url);
                        result = true;
                    } else {
                        try {
                            // 其他协议交给系统处理
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unknown scheme with no app to handle it is still consumed, so the
                            // WebView does not try to load it and show an error page.
                            result = true;
                        }
                    }
                    return result;
                } else {
                    return false;
                }
            }

        });

        wv_content.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // Returning false leaves the alert to the WebView's default handling.
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String s, String s1, JsResult jsResult) {
                return super.onJsConfirm(webView, s, s1, jsResult);
            }

            @Override
            public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
                return super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
            }

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden. A later load reporting less than 100 makes it visible
                // again before the progress is set.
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
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tabs switch between the dynamic list and the knowledge list. Both go through
                // display, so the dynamic list gets the current id filter.
                switch (checkedId) {
                    case R.id.dynatic:
                        display(url);
                        break;
                    case R.id.knowlege:
                        display(urlKnowlege);
                        break;
                    default:
                        break;
                }
            }
        });
        title_iv_left.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView pause and resume calls are only made from API level 11 upward.
        if (Build.VERSION.SDK_INT >= 11) {
            wv_content.onResume();
        }
        // Resets the status bar colour each time the activity comes to the front.
        setBarStatus(false, 0xff0875e7);
        // Restores the title bar state for the page on screen, for example after returning from
        // the publish screen. Before any load the URL is null, which matchListPage treats as a
        // plain dynamic page.
        matchListPage(wv_content.getUrl());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            wv_content.onPause();
        }
        // 处理 WebView 内存泄露
        if (isDestory) {
            // When destruction is flagged, the wait runs on a worker thread, and only the destroy
            // call is posted back through mHandler.
            new Thread(new Runnable() {// 防止内存释放阻塞UI线程，造成卡顿
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);// 防止WebView内存泄露
                        // Skips the delayed destroy if onDestroy has already destroyed the WebView
                        // and set destoryOk.
                        if (destoryOk != null && !destoryOk) {
                            mHandler.sendEmptyMessage(WV_DESTORY);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches every view from the window before destroying the WebView, so the WebView no
        // longer sits in the hierarchy when it is torn down.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        if (wv_content != null) {
            wv_content.destroy();
            // Tells the delayed thread from onPause that the WebView is already destroyed.
            destoryOk = true;
        }
    }


    /**
     * WebView设置DownLoadListener的下载实现类
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Same behaviour as the anonymous listener set in registerListener: the download URL
            // is opened by whatever app handles ACTION_VIEW.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }


    /**
     * 判断url是否是站内域名，是则加src=client6
     */
    private void display(String currentUrl) {
        // A null or empty URL loads nothing at all.
        if (!StringUtils.isNullOrEmpty(currentUrl)) {

            // On the show and ad hosts, unless the page was opened from jiajuTag, the parameter is
            // added only when StringUtils accepts the part after the last "://". The ? and & test
            // also looks only at that part. For example, a URL on one of those hosts ending a.html
            // becomes a.html?src=client6, one ending a.html? gets src=client6 appended, and one
            // ending a.html?k=1 becomes a.html?k=1&src=client6.
            if (!"jiajuTag".equals(from) && (currentUrl.contains("mshow.portal.example")
                    || currentUrl.contains("mshow.portal-alt.example")
                    || currentUrl.contains("adshow.portal.example")
                    || currentUrl.contains("adshow.portal-alt.example"))) {
                if (!currentUrl.contains("src=client6")) {
                    String[] arr = currentUrl.split("://");
                    if (StringUtils.isSolvivoUrl(arr[arr.length - 1])) {
                        if (!arr[arr.length - 1].contains("&") && !arr[arr.length - 1].contains("?")) {
                            currentUrl = currentUrl + "?" + "src=client6";
                        } else if (currentUrl.endsWith("?")) {
                            currentUrl = currentUrl + "src=client6";
                        } else {
                            currentUrl = currentUrl + "&" + "src=client6";
                        }
                    }
                }
                loadUrl(addIdsForUrl(currentUrl));
            } else if (!"jiajuTag".equals(from) && StringUtils.isSolvivoUrl(currentUrl)) {
                // 站内url，添加上src=client6
                if (!currentUrl.contains("src=client6")) {
                    if (!currentUrl.contains("&") && !currentUrl.contains("?")) {
                        currentUrl = currentUrl + "?" + "src=client6";
                    } else if (currentUrl.endsWith("?")) {
                        currentUrl = currentUrl + "src=client6";
                    } else {
                        currentUrl = currentUrl + "&" + "src=client6";
                    }
                }
                loadUrl(addIdsForUrl(currentUrl));
            } else {
                loadUrl(addIdsForUrl(currentUrl));
            }
        }
    }

    private String addIdsForUrl(String s) {
        // Only the dynamic list page gets an id filter, and every other URL is returned untouched.
        if (matchDynamicListPage(s)) {
            if (s.contains("&id=")) {
                // Cuts everything from the first &id= onward, including any parameters after it,
                // so repeated filter changes replace the old id instead of adding another.
                int index = s.indexOf("&id=");
                s = s.substring(0, index);
            }
            String ids = "";
            // The ids are joined without separators. With checked {false, false, true} and
            // checkedIds {4, 5, 6} the loop gives "6", so "&id=6" is appended, and with all three
            // on it gives "&id=456".
            for (int i = 0; i < checked.length; i++) {
                if (checked[i]) {
                    ids = ids + checkedIds[i];
                }
            }
            String idContent = "&id=" + ids;
            s = s + idContent;
        }
        return s;
    }

    /**
     * 显示HTML页面
     */
    private void diaplayHtml(String data) {
        // With a null base URL the HTML has no origin, so relative links and resources in it do
        // not resolve against a site.
        wv_content.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);// text/html 标准编码
    }

    /**
     * 加载URL操作。
     */
    private void loadUrl(String url) {
        // Reads the API level from the string constant. From level 9 upward the header map from
        // Apn is used with a Referer added, and older levels load the URL without extra headers.
        sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
        if (sysVersion > 8) {
            Map<String, String> map = Apn.getHeadsNoZip();
            // The Referer is the page currently shown, which is null on the very first load.
            map.put("Referer", wv_content.getUrl());
            wv_content.loadUrl(url, map);
        } else {
            wv_content.loadUrl(url);
        }
        if (firstIn) {
            firstUrl = url;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_btn_back:
                // The back button does nothing when the WebView has no history, and it never
                // closes the activity.
                if (wv_content.canGoBack()) {
                    wv_content.goBack();
                }
                break;
            case R.id.title_iv_left:
                // The filter popup gets this activity as its callback, and confirming it calls
                // selectSure.
                dynamicSelectPopupWindow = new DynamicSelectPopupWindow(this, this, checked);
                dynamicSelectPopupWindow.showAsDropDown(rl_dynamic_title);
                dynamicSelectPopupWindow.update();
                break;
            case R.id.iv_publish:
                // On the dynamic list, for a user with BStatus 3, the icon opens a menu leading to
                // the user's own posts or the publish screen. Everywhere else the same icon is the
                // share button.
                if (isList) {
                    dynamicPopupWindow = new DynamicPopupWindow(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dynamicPopupWindow.dismiss();
                            Intent intent = new Intent();
                            switch (v.getId()) {
                                case R.id.tv_my:
                                    intent.setClass(mContext, DynamicStateListActivity.class);
                                    startActivity(intent);
                                    break;
                                case R.id.tv_free:
                                    intent.setClass(SolviVoBrowserActivity.this, PublishDynamicState.class);
                                    startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dynamicPopupWindow.showAsDropDown(rl_dynamic_title);
                    dynamicPopupWindow.update();
                } else {
                    share();
                }
                break;
            case R.id.iv_renovate:
                // Reloads the current page as is, without going through display, so the URL and
                // filter stay as they were.
                wv_content.reload();
                break;
        }
    }

    /**
     * 筛选确认后重新加载当前页面
     */
    @Override
    public void selectSure() {
        // Re-runs display on the last known URL, and addIdsForUrl rebuilds the id parameter from
        // the checked flags as they are now.
        display(load_url);
    }

    /**
     * 判断当前页面是否为列表页
     */
    private void matchListPage(String currentUrl) {
        boolean isMatch = false;
        if (matchDynamicListPage(currentUrl)) {
            rg.setVisibility(View.VISIBLE);
            tv_dynamic_title.setVisibility(View.GONE);
            // Visitors on the dynamic list see the tabs but no filter, refresh or publish buttons.
            if (CloundCity.isVistor(this)) {
                iv_renovate.setVisibility(View.GONE);
                iv_publish.setVisibility(View.GONE);
                title_iv_left.setVisibility(View.GONE);
            } else if (mApp.getUserInfo() != null && mApp.getUserInfo().BStatus == 3) {
                iv_renovate.setVisibility(View.GONE);
                iv_publish.setVisibility(View.VISIBLE);
                iv_publish.setImageResource(R.drawable.ic_add_white);
                title_iv_left.setVisibility(View.VISIBLE);
                isMatch = true;
            } else {
                iv_renovate.setVisibility(View.GONE);
                iv_publish.setVisibility(View.GONE);
                title_iv_left.setVisibility(View.VISIBLE);
            }
        } else if (matchKnowlegeListPage(currentUrl)) {
            rg.setVisibility(View.VISIBLE);
            tv_dynamic_title.setVisibility(View.GONE);
            iv_renovate.setVisibility(View.GONE);
            iv_publish.setVisibility(View.GONE);
            title_iv_left.setVisibility(View.GONE);
        } else if (matchKnowlegeDetailPage(currentUrl)) {
            rg.setVisibility(View.GONE);
            tv_dynamic_title.setVisibility(View.VISIBLE);
            tv_dynamic_title.setText("知识");
            title_iv_left.setVisibility(View.GONE);
            iv_publish.setVisibility(View.VISIBLE);
            iv_publish.setImageResource(R.drawable.ic_share_white);
            iv_renovate.setVisibility(View.VISIBLE);
        } else {
            rg.setVisibility(View.GONE);
            tv_dynamic_title.setVisibility(View.VISIBLE);
            tv_dynamic_title.setText("动态");
            title_iv_left.setVisibility(View.GONE);
            iv_publish.setVisibility(View.VISIBLE);
            iv_publish.setImageResource(R.drawable.ic_share_white);
            iv_renovate.setVisibility(View.VISIBLE);
        }
        isList = isMatch;
    }

    private boolean matchDynamicListPage(String url) {
        boolean isMatch = false;
        if (!StringUtils.isNullOrEmpty(url)) {
            // find() matches anywhere in the URL, the city segment must be lower-case letters, and
            // the unescaped dot matches any character. For example, /news/bj/clouds.html matches.
            Pattern pattern = Pattern.compile("/news/([a-z]+)/clouds.html");// "/news/bj/clouds.html"
            Matcher m = pattern.matcher(url);
            if (m.find()) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    private boolean matchKnowlegeListPage(String url) {
        boolean isMatch = false;
        if (!StringUtils.isNullOrEmpty(url)) {
            // Same rule as the dynamic list check, but for the cloudknowledge page of any
            // lower-case city code.
            Pattern knowlegeListPattern = Pattern.compile("/news/([a-z]+)/cloudknowledge.html");// "/news/bj/cloudknowledge.html"
            Matcher knowlegeListMatcher = knowlegeListPattern.matcher(url);
            if (knowlegeListMatcher.find()) {
                isMatch = true;
            }
        }
        return isMatch;
    }

    private boolean matchDynamicDetailPage(String url) {
        boolean isMatch = false;
        if (!StringUtils.isNullOrEmpty(url)) {
            Pattern pattern = Pattern.compile("/news/([a-z]+)/([0-9]+)_");
            Matcher m = pattern.matcher(url);
            if (m.find()) {
                isMatch = true;
            }
        }
        return isMatch;
    }


    /**
     * Matches only the fixed bj path followed by 05_, for example /news/bj/05_ followed by digits.
     * Knowledge articles for other city codes fall through to the generic page branch in
     * matchListPage.
     */
    private boolean matchKnowlegeDetailPage(String url) {
        boolean isMatch = false;
        if (!StringUtils.isNullOrEmpty(url)) {
            Pattern knowlegeDetailPattern = Pattern.compile("/news/bj/05_");// "/news/bj/05_5947281/"
            Matcher knowlegeDetailMatcher = knowlegeDetailPattern.matcher(url);
            if (knowlegeDetailMatcher.find()) {
                isMatch = true;
            }
        }
        return isMatch;
    }


    private void share() {
        // A new ShareInfo and share instance are created on every tap, and shareContent fills the
        // info only after an item is picked.
        shareinfo = new ShareInfo();
        share = SolvivoShare.createInstance(this);
        share.setOnItemClick(share.new OnSolvivoShareItemCilckLisner(){
            @Override
            public void OnClick(int i) {
                super.OnClick(i);
                // Item codes 100 to 106 all fill the share info the same way, and any other code
                // leaves it empty.
                switch (i){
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
                }

            }
        });
        share.setShareID("","WX_APP_ID_PLACEHOLDER","");
        // The popup is shown only after the item listener and share ids are set, so a tap on an
        // item finds them in place.
        share.showPopup(this);
    }

    private void shareContent() {
        // Title and link come from the page shown at the moment of the tap, while content and
        // image are left empty.
        shareinfo.title = wv_content.getTitle();
        shareinfo.content = "";
        shareinfo.imageUrl = "";
        shareinfo.shareUrl = wv_content.getUrl();
        share.setShareInfo(shareinfo);
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share helper only after share() has created it at least
        // once, and the base class always gets them afterwards.
        if(share != null)
            share.solvivoQQshareOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
