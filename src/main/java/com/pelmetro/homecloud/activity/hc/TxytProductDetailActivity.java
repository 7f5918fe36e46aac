/*
 * Shows a product's web page and a full-screen purchase popup where a logged-in, certified
 * customer picks a version, a number of months and, if the version's jdata asks for one, a loupan
 * or duankou count. onResume loads the versions with GetVersionInfoAsy. Opening the popup or
 * picking a version runs setPopversionData, which loads that version's price, discount and ranges,
 * resets the counters and starts GetOpenTimeAsy to decide whether buying is allowed. Plus and
 * minus clicks recompute the price and post codes to mHandler, which updates the icons. Buying
 * runs GetCheckAsy then GetPopupBuyAsy (or GetPopupBuyAsy alone for flags 2 to 4) and opens
 * OrderPaymentActivity on success.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.CompanyAuthActivity;
import com.pelmetro.homecloud.activity.PersonalAuthActivity;
import com.pelmetro.homecloud.entity.BuyProductDetailsEntity;
import com.pelmetro.homecloud.entity.BuyProductDetailsJsonEntity;
import com.pelmetro.homecloud.entity.CreateProductOderEntity;
import com.pelmetro.homecloud.entity.CreateProductOderEntity.BatchInfoVOBean;
import com.pelmetro.homecloud.entity.CreateProductOderEntity.OrderDetailVOListBean;
import com.pelmetro.homecloud.entity.CreateProductOderEntity.OrderExtInfoVOBean;
import com.pelmetro.homecloud.entity.CreateProductOderEntity.OrderInfoVOBean;
import com.pelmetro.homecloud.entity.OrderOpenTimeInfo;
import com.pelmetro.homecloud.entity.ProductCofigTXYTDataInfo;
import com.pelmetro.homecloud.entity.ProductOderBean;
import com.pelmetro.homecloud.entity.ProductTXYTBugBtnInfo;
import com.pelmetro.homecloud.entity.ProductVersionInfo;
import com.pelmetro.homecloud.entity.SalerTelephoneEntity;
import com.pelmetro.homecloud.entity.VersionJsonEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.DoubleUtil;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.AlertDialog;
import com.pelmetro.homecloud.view.MyWebView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.FUTAnalyticsConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品详情
 */

public class TxytProductDetailActivity extends BaseActivity {
    /**
     * Fields taken from popupView belong to the purchase popup, which is inflated once in initView
     * and reused for every showing; the other views come from the activity layout.
     */
    private RelativeLayout layout_popup_buy_product_outside, rl_root, rl_select_txy_pop;
    private ImageView layout_popup_buy_product_icon, iv_loupan_reduce,
            iv_loupan_add, iv_reduce, iv_add, iv_arrow_left_pop;
    private TextView layout_popup_buy_product_price, tv_loupan_num, tv_customer_name,
            layout_popup_buy_product_price_dis, tv_productName, tv_num, tv_time, tv_duankou_num;
    private LinearLayout ll_txyt_loupan_num, ll_jcb_duankou, ll_loupan_reduce,
            ll_duankou_reduce, ll_duankou_add, ll_loupan_add, ll_reduce, ll_add,
            ll_dial, ll_gotobuy;
    private ImageView iv_duankou_reduce, iv_duankou_add;
    private GridView gv_version_pop;
    private Button layout_popup_buy_product_buy;
    private PopupWindow window;
    /**
     * Created in GetVersionInfoAsy whenever a non-empty version list arrives, but only attached to
     * gv_version_pop when there are two or more versions.
     */
    private VersionAdapter versionAdapter;
    private List<ProductCofigTXYTDataInfo> listData = new ArrayList<>();
    private Dialog mProcessDialog;
    private View popupView;
    private DisplayMetrics metrics;
    private MyWebView my_webview;
    private ProgressBar progressBar;
    /**
     * Index into subversionList of the version whose data setPopversionData loads; reset to 0 each
     * time the popup opens and changed by grid clicks.
     */
    private int selectedVersionPosition = 0;
    private ScrollView sv_parent;
    /**
     * Copied from the intent extra "flag" in initData, and -1 when that extra is absent. It picks
     * the page URL, product id, popup icon, displayed name and analytics names. Values 3 and 4
     * share a URL and product id but keep different entries of the version list.
     */
    private int flag = 0;
    /**
     * Scratch copies of the counter values, read back from the TextViews at the start of each plus
     * or minus click.
     */
    int totalNum = 0, months = 0, duankouNum = 0;
    /**
     * Undiscounted price: realPriceStr times the number of month units times the number of loupan
     * or duankou units. setPrice applies the discount to it.
     */
    double priceS = 0.00;
    /**
     * Counts of pricing units, made by integer division of a counter by its unit size: months by
     * month_avrStr, and loupan and duankou by defStr. For example, 6 months with month_avrStr "3"
     * gives 2, while 4 months gives 1 because the remainder is dropped.
     */
    int clickMonthNum = 1, clickLoupanNum = 1, clickduankouNum = 1;
    /**
     * -1 while the popup is closed and set to flag while it is open, so getPageName reports the
     * popup's page name only while the popup shows.
     */
    private int categoryTwo = -1;
    private String url = null, city;
    private Map<String, String> fmap;
    private ProductVersionInfo.DataBean dataInfo = new ProductVersionInfo.DataBean();
    private ProductVersionInfo.DataBean.ProductInfoBean productInfo = new ProductVersionInfo.DataBean.ProductInfoBean();
    private List<ProductVersionInfo.DataBean.VersionListBeanX> versionList = new ArrayList<>();
    private List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> subversionList = new ArrayList<>();
    private VersionJsonEntity jsonEntity = new VersionJsonEntity();
    /**
     * These strings are parsed with Integer.parseInt or Double.parseDouble at each use, so they
     * must hold plain numbers. The count default and range come from the selected version's jdata
     * in setPopversionData, the month range and product name from the product info in
     * GetVersionInfoAsy, and the price, discount and month unit from the version's packageInfo. A
     * null or empty buyResonStr is what lets the popup's buy button start an order.
     */
    private String jDataStr = null, //产品jdata
    defStr = "1", //默认数量
     startStr = "1", //数量开始值
     spaceStr = "1", //数量间距
     endStr = "90", //数量结束值
     month_avrStr = "1", //默认版本月数（数量）
     month_defStr = "1", //默认月数 ---范围
     month_startStr = "1", //开始月数 ---范围
     month_spaceStr = "1", //月数间距 ---范围
     month_endStr = "30", //结束月数 --范围
     realPriceStr = "0", //实际价格
     saleStr = "0", //优惠价格/打折比率
     productNameStr = "天下优推", //产品名称
     versionId = null, //当前选择的版本Id
     versionName = null, //当前选择的版本名字
     buyResonStr = null; //获取开通时间失败说明（暂无开通时间）跟点击立即购买是否继续跳转弹窗的接口
    private CreateProductOderEntity createOderInfo;
    private BatchInfoVOBean batchInfoVOBean;
    private OrderInfoVOBean orderInfoVOBean;
    private OrderExtInfoVOBean orderExtInfoVOBean;
    private OrderDetailVOListBean orderDetailVOListBean;
    private BuyProductDetailsJsonEntity extraParamJsonEntity;
    private BuyProductDetailsEntity buyJsonEntity;
    private BuyProductDetailsEntity.ProductExtraParamBean productExtraParam;
    private BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean packagedetailBean;

    /**
     * Cleared and refilled on every order, so it carries exactly the one detail entry built by
     * GetPopupBuyAsy.
     */
    private List<OrderDetailVOListBean> orderDetailVOList = new ArrayList<>();
    private String packageid = null; //套餐id
    /**
     * Stays "0" unless GetCheckAsy succeeds and stores the id it returns. Flags 2 to 4 skip that
     * check and send whatever value this field holds.
     */
    private String bizUniqueID = "0"; //创建订单时传的唯一id
    private String referPageName = "";
    private String pageName = "";
    /**
     * Number dialed by the contact button. GetCustomerUserInfoInterfaceTask replaces it with the
     * first saler's mobile and restores this default when that mobile is empty.
     */
    private String tel = "400-000-0000";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionView(R.layout.activity_product_detail_txyt, true);
        // initView must run first because initData configures my_webview and the popup views that
        // initView finds, and registerListener needs gv_version_pop. The version data itself is
        // fetched later, from onResume.
        initView();
        initData();
        registerListener();
    }

    @Override
    public String getPageName() {
        // Chooses the analytics page name from flag, login state and categoryTwo. Flag 0 ignores
        // login. Flags 1 and 2 give the popup name when categoryTwo >= 0, and a visitor name when
        // nobody is logged in. Any other flag, including -1, never yields a popup name. For
        // example, flag 1 with a logged-in user and the popup open gives the ytzx_gmy name.
        return (flag == 0) ? ((categoryTwo >= 0) ? ("ytjc_gmy^qt_jiajuapp") : ("ytjc_jsy^qt_jiajuapp"))
                : ((flag == 1) ? ((mApp.getUserInfo() != null) ? ((categoryTwo >= 0) ? ("ytzx_gmy^qt_jiajuapp") : ("ytzx_jsy^qt_jiajuapp")) : ("ykytzx_jsy^qt_jiajuapp"))
                : ((flag == 2) ? ((mApp.getUserInfo() != null) ? ((categoryTwo >= 0) ? ("jc_gmy^qt_jiajuapp") : ("jc_jsy^qt_jiajuapp")) : ("ykjc_jsy^qt_jiajuapp"))
                : ((mApp.getUserInfo() != null) ? ("zx_jsy^qt_jiajuapp") : ("ykzx_jsy^qt_jiajuapp"))));
    }

    /**
     * 打点开始
     */
    private void logrecordStart() {
        //结束第一个页面
        FUTAnalytics.recordPageEnd();
        // pageName is read before categoryTwo changes, so it still names the page being left. It
        // becomes the refer page stored on the intent, and the previous refer moves to
        // BEFOREREFERPAGENAME.
        pageName = getPageName();
        referPageName = getIntent().getStringExtra(FUTAnalyticsConfig.REFERPAGENAME);
        getIntent().putExtra(FUTAnalyticsConfig.REFERPAGENAME, pageName);
        getIntent().putExtra(FUTAnalyticsConfig.BEFOREREFERPAGENAME, referPageName);
        // From here on, getPageName returns the popup's name until logrecordEnd resets
        // categoryTwo.
        categoryTwo = flag;
        //打开第二个页面
        FUTAnalytics.recordPageStart(this);
    }

    /**
     * 结束
     */
    private void logrecordEnd() {
        //结束第二个页面
        FUTAnalytics.recordPageEnd();
        // Mirror of logrecordStart, run from the popup window's dismiss override. The popup's name
        // becomes the refer page, and categoryTwo goes back to -1 so getPageName names the product
        // page again.
        pageName = getPageName();
        referPageName = getIntent().getStringExtra(FUTAnalyticsConfig.REFERPAGENAME);
        getIntent().putExtra(FUTAnalyticsConfig.REFERPAGENAME, pageName);
        getIntent().putExtra(FUTAnalyticsConfig.BEFOREREFERPAGENAME, referPageName);
        categoryTwo = -1;
        //打开第一个页面
        FUTAnalytics.recordPageStart(this);
    }

    private void initView() {
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        ll_dial = (LinearLayout) findViewById(R.id.ll_dial);
        ll_gotobuy = (LinearLayout) findViewById(R.id.ll_gotobuy);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        my_webview = (MyWebView) findViewById(R.id.my_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBarjjy);
        //popupwindow部分初始化
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_txyt_product, null);
        // These lookups go through popupView, inflated without a parent just above, because its
        // views are not part of the activity layout until showPopupWindow hands it to the
        // PopupWindow.
        layout_popup_buy_product_outside = (RelativeLayout) popupView.findViewById(R.id.layout_popup_buy_product_outside);
        layout_popup_buy_product_icon = (ImageView) popupView.findViewById(R.id.layout_popup_buy_product_icon);
        layout_popup_buy_product_price = (TextView) popupView.findViewById(R.id.layout_popup_buy_product_price);
        layout_popup_buy_product_price_dis = (TextView) popupView.findViewById(R.id.layout_popup_buy_product_price_dis);
        tv_productName = (TextView) popupView.findViewById(R.id.tv_productName);
        ll_txyt_loupan_num = (LinearLayout) popupView.findViewById(R.id.ll_txyt_loupan_num);
        ll_loupan_reduce = (LinearLayout) popupView.findViewById(R.id.ll_loupan_reduce);
        ll_loupan_add = (LinearLayout) popupView.findViewById(R.id.ll_loupan_add);
        ll_reduce = (LinearLayout) popupView.findViewById(R.id.ll_reduce);
        ll_add = (LinearLayout) popupView.findViewById(R.id.ll_add);
        tv_loupan_num = (TextView) popupView.findViewById(R.id.tv_loupan_num);
        tv_num = (TextView) popupView.findViewById(R.id.tv_num);
        tv_time = (TextView) popupView.findViewById(R.id.tv_time);
        layout_popup_buy_product_buy = (Button) popupView.findViewById(R.id.layout_popup_buy_product_buy);

        iv_loupan_reduce = (ImageView) popupView.findViewById(R.id.iv_loupan_reduce);
        iv_loupan_add = (ImageView) popupView.findViewById(R.id.iv_loupan_add);
        iv_reduce = (ImageView) popupView.findViewById(R.id.iv_reduce);
        iv_add = (ImageView) popupView.findViewById(R.id.iv_add);
        rl_select_txy_pop = (RelativeLayout) popupView.findViewById(R.id.rl_select_txy_pop);
        gv_version_pop = (GridView) popupView.findViewById(R.id.gv_version_pop);
        iv_arrow_left_pop = (ImageView) popupView.findViewById(R.id.iv_arrow_left_pop);

        ll_jcb_duankou = (LinearLayout) popupView.findViewById(R.id.ll_jcb_duankou);
        ll_duankou_reduce = (LinearLayout) popupView.findViewById(R.id.ll_duankou_reduce);
        ll_duankou_add = (LinearLayout) popupView.findViewById(R.id.ll_duankou_add);
        iv_duankou_reduce = (ImageView) popupView.findViewById(R.id.iv_duankou_reduce);
        iv_duankou_add = (ImageView) popupView.findViewById(R.id.iv_duankou_add);
        tv_duankou_num = (TextView) popupView.findViewById(R.id.tv_duankou_num);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        // Defaults to -1 when the extra is missing. That value matches none of the flag branches,
        // so no page URL gets loaded.
        flag = getIntent().getIntExtra("flag", -1);
        // City used in the page URLs: the logged-in user's BCity, otherwise a fixed default city.
        if (mApp.getUserInfo() == null) {
            city = "北京";
        } else {
            if (StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) {
                city = "北京";
            } else {
                city = mApp.getUserInfo().BCity;
            }
        }
        // Overriding dismiss means every close that goes through it (the back arrow, a touch
        // outside, or a placed order) also ends the popup's analytics page through logrecordEnd.
        window = new PopupWindow(this) {
            @Override
            public void dismiss() {
                super.dismiss();
                logrecordEnd();
            }
        };
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WebSettings webSettings = my_webview.getSettings();

        //允许我们使用js
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //MIXED_CONTENT_ALWAYS_ALLOW: 允许从任何来源加载内容，即使起源是不安全的；
            //MIXED_CONTENT_NEVER_ALLOW: 不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；
            //MIXED_CONTENT_COMPATIBILITY_MODE: 当涉及到混合式内容时，WebView 会尝试去兼容最新Web浏览器的风格。
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setSupportZoom(false);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //增加JS interface，样式是  app.方法名
        //target.addJavascriptInterface(object, name);  其中，name是对象名。
        my_webview.addJavascriptInterface(new RunJavascript(), "app");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        my_webview.setWebViewClient(new WebViewClient());
        my_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress 100 hides the bar. Any lower value shows the bar again if it was hidden
                // and updates it, so each new load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    if (progressBar.getVisibility() == View.GONE)//开始加载网页时显示进度条
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
        // Visitors on flags 0 and 1 get one shared page; everyone else gets the flag-specific page
        // from setWebView. The server base comes from a system property with a built-in default.
        if (CloundCity.isVistor(this) && (flag == 0 || flag == 1)) {
            url = System.getProperty("solvivo.server", "https://m.homeapp.example") + "/home/b/txyt?cityname=" + city;
            my_webview.loadUrl(url);
        } else {
            setWebView();
        }
        // Only started for a logged-in user, because the task reads the customer id and tokens
        // from getUserInfo without a null check.
        if (mApp.getUserInfo() != null) {
            new GetCustomerUserInfoInterfaceTask().execute();
        }
    }

    /**
     * 设置listeners
     */
    private void registerListener() {
        ll_dial.setOnClickListener(onClickListener);
        ll_gotobuy.setOnClickListener(onClickListener);
        // Picking a version makes setPopversionData reset every counter to its default. So each
        // plus and minus icon is first put back to its starting state: minus dimmed, plus active.
        gv_version_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                versionAdapter.setSelectedItem(position);
                versionAdapter.notifyDataSetChanged();
                selectedVersionPosition = position;

                iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                iv_add.setBackgroundResource(R.drawable.product_bug_add);

                iv_loupan_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                iv_loupan_add.setBackgroundResource(R.drawable.product_bug_add);

                iv_duankou_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                iv_duankou_add.setBackgroundResource(R.drawable.product_bug_add);

                setPopversionData();
            }
        });
    }

    /**
     * Loads the version at selectedVersionPosition into the popup: the icon by flag, the ids and
     * package data, the count range from jdata, which counter row is visible, the product name,
     * the counter defaults and the price. It then starts GetOpenTimeAsy to learn whether this
     * version can be bought. Callers must make sure subversionList has an entry at that index.
     */
    private void setPopversionData() {
        if (flag == 1) {
            layout_popup_buy_product_icon.setBackgroundResource(R.drawable.home_product_youtui);
        } else if (flag == 2) {
            layout_popup_buy_product_icon.setBackgroundResource(R.drawable.home_product_jcb);
        } else if (flag == 0) {
            layout_popup_buy_product_icon.setBackgroundResource(R.drawable.home_product_youtui);
        } else if (flag == 3 || flag == 4) {
            layout_popup_buy_product_icon.setBackgroundResource(R.drawable.home_prodcut_zxb);
        }

        // Empty months or price fall back to "1" and "0". With no discount entry, saleStr becomes
        // "1", so setPrice shows the same figure in both price views.
        if (subversionList.get(selectedVersionPosition) != null) {
            versionId = subversionList.get(selectedVersionPosition).versionId;
            versionName = subversionList.get(selectedVersionPosition).versionName;
            if (subversionList.get(selectedVersionPosition).packageInfo != null) {
                packageid = subversionList.get(selectedVersionPosition).packageInfo.id;
                jDataStr = subversionList.get(selectedVersionPosition).packageInfo.productJdata;
                if (StringUtils.isNullOrEmpty(subversionList.get(selectedVersionPosition).packageInfo.months)) {
                    month_avrStr = "1";
                } else {
                    month_avrStr = subversionList.get(selectedVersionPosition).packageInfo.months;
                }
                if (StringUtils.isNullOrEmpty(subversionList.get(selectedVersionPosition).packageInfo.price)) {
                    realPriceStr = "0";
                } else {
                    realPriceStr = subversionList.get(selectedVersionPosition).packageInfo.price;
                }
                if (subversionList.get(selectedVersionPosition).packageInfo.discountList != null && subversionList.get(selectedVersionPosition).packageInfo.discountList.size() > 0) {
                    //有多个折扣时取第一个
                    saleStr = subversionList.get(selectedVersionPosition).packageInfo.discountList.get(0).discount;
                } else {
                    saleStr = "1";
                }
            } else {
                // A version without packageInfo clears packageid and jDataStr, which hides both
                // counter rows below.
                packageid = null;
                jDataStr = null;
            }
        }
        // jdata is JSON, and only its first custItems entry is read. Its data gives the default,
        // start, step and end of the count, and its name decides whether the loupan row, the
        // duankou row or neither is shown.
        if (!StringUtils.isNullOrEmpty(jDataStr)) {
            jsonEntity = new Gson().fromJson(jDataStr, VersionJsonEntity.class);
        } else {
            jsonEntity = null;
        }
        if (jsonEntity != null) {
            if (jsonEntity.custItems != null && jsonEntity.custItems.size() > 0) {
                if (jsonEntity.custItems.get(0).data != null) {
                    if (StringUtils.isNullOrEmpty(jsonEntity.custItems.get(0).data.def)) {
                        defStr = "1";
                    } else {
                        defStr = jsonEntity.custItems.get(0).data.def;
                    }

                    if (StringUtils.isNullOrEmpty(jsonEntity.custItems.get(0).data.start)) {
                        startStr = "1";
                    } else {
                        startStr = jsonEntity.custItems.get(0).data.start;
                    }
                    if (StringUtils.isNullOrEmpty(jsonEntity.custItems.get(0).data.space)) {
                        spaceStr = "1";
                    } else {
                        spaceStr = jsonEntity.custItems.get(0).data.space;
                    }
                    if (StringUtils.isNullOrEmpty(jsonEntity.custItems.get(0).data.end)) {
                        endStr = "90";
                    } else {
                        endStr = jsonEntity.custItems.get(0).data.end;
                    }
                }
                // The name is compared with two fixed labels; any other name hides both counter
                // rows.
                if (jsonEntity.custItems.get(0).name.equals("楼盘数")) {
                    ll_txyt_loupan_num.setVisibility(View.VISIBLE);
                    ll_jcb_duankou.setVisibility(View.GONE);
                } else if (jsonEntity.custItems.get(0).name.equals("端口数")) {
                    ll_jcb_duankou.setVisibility(View.VISIBLE);
                    ll_txyt_loupan_num.setVisibility(View.GONE);
                } else {
                    ll_jcb_duankou.setVisibility(View.GONE);
                    ll_txyt_loupan_num.setVisibility(View.GONE);
                }
            } else {
                ll_jcb_duankou.setVisibility(View.GONE);
                ll_txyt_loupan_num.setVisibility(View.GONE);
            }
        } else {
            ll_jcb_duankou.setVisibility(View.GONE);
            ll_txyt_loupan_num.setVisibility(View.GONE);
        }
        // Flags 2 to 4 show the product's show name from GetVersionInfoAsy, and flag 1 shows the
        // version name; flag 0 leaves the text as it is.
        if (flag == 2 || flag == 3 || flag == 4) {
            tv_productName.setText(productNameStr);
        } else if (flag == 1) {
            tv_productName.setText(versionName);
        }

        // Every counter restarts at its default, which is why callers reset the plus and minus
        // icons alongside this call.
        tv_num.setText(month_defStr);
        tv_loupan_num.setText(defStr);
        tv_duankou_num.setText(defStr);

        // The counts were just set to defStr, so both count units are defStr / defStr, which is 1,
        // while the month units are month_defStr / month_avrStr. With realPriceStr "200",
        // month_defStr "6" and month_avrStr "3", the loupan price is 200 * 2 * 1 = 400.
        clickLoupanNum = Integer.parseInt(tv_loupan_num.getText().toString()) / Integer.parseInt(defStr);
        clickduankouNum = Integer.parseInt(tv_duankou_num.getText().toString()) / Integer.parseInt(defStr);
        clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
        if (ll_txyt_loupan_num.getVisibility() == View.VISIBLE) {
            priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickLoupanNum;
        } else if (ll_jcb_duankou.getVisibility() == View.VISIBLE) {
            priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickduankouNum;
        }
        // A parse failure inside setPrice, such as a non-numeric saleStr, is caught here, and the
        // undiscounted priceS is shown unformatted instead.
        try {
            setPrice(priceS);
        } catch (Exception e) {
            layout_popup_buy_product_price.setText(priceS + "");
        }
        new GetOpenTimeAsy().execute();
    }

    /**
     * Shows the price twice. layout_popup_buy_product_price_dis gets the undiscounted figure
     * struck through, and layout_popup_buy_product_price gets that figure multiplied by saleStr
     * through DoubleUtil.mul. The order tasks read both views back: the struck one as the total
     * amount and the other as the paid amount. For example, price 400 with saleStr "0.8" shows
     * 400.0 struck through beside the product 320.
     */
    private void setPrice(double price) {
        double disprice = DoubleUtil.mul(price, Double.valueOf(saleStr));
        String text = price + "";
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        layout_popup_buy_product_price_dis.setText(spannable);
        layout_popup_buy_product_price.setText((disprice) + "");

    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_dial://电话
                    // The first event goes out while the map is still empty; the second carries
                    // tel under an empty key.
                    fmap = new HashMap<String, String>();
                    FUTAnalytics.onEvent("icon-联系客服-", fmap);
                    fmap.put("", tel);
                    FUTAnalytics.onEvent("联系客服-确认呼叫-", fmap);

                    // ACTION_CALL places the call directly instead of opening the dialer, which
                    // Android allows only when the call-phone permission has been granted.
                    if (!StringUtils.isNullOrEmpty(tel)) {
                        Uri uri = Uri.parse("tel:" + tel);
                        Intent intent1 = new Intent(Intent.ACTION_CALL, uri);
                        intent1.setAction(Intent.ACTION_CALL);
                        startActivity(intent1);
                    }

                    break;
                case R.id.ll_gotobuy://立即购买
                    fmap = new HashMap<String, String>();
                    FUTAnalytics.onEvent("icon-立即购买-", fmap);
                    // When isVistorAndJump returns true, the click ends here; otherwise the
                    // branches below read getUserInfo directly.
                    if (!CloundCity.isVistorAndJump(TxytProductDetailActivity.this)) { // 游客状态不可操作跳转
                        // A BStatus of 3 goes straight to buying. Otherwise customerType 1 or 2
                        // gets a dialog leading to personal or company certification, and any
                        // other type gets no response.
                        if (mApp.getUserInfo().BStatus == 3) {// 已经认证直接去购买
                            // Flag 0 hands the whole dataInfo and the selected index to
                            // JcbProductBugActivity instead of using the popup. dataInfo is null
                            // only when the last version fetch returned code "1" with no data.
                            if (flag == 0) { //flag为0时跳转套餐购买页，不弹popupwindow
                                Intent intent = new Intent(TxytProductDetailActivity.this, JcbProductBugActivity.class);
                                intent.putExtra("selectedVersionPosition", selectedVersionPosition);
                                intent.putExtra("dataInfo", dataInfo);
                                if (dataInfo != null) {
                                    startActivity(intent);
                                } else {
                                    Utils.toast(mContext, "暂无套餐");
                                }
                            } else {
                                // subversionList can be null or empty after a fetch whose first
                                // version group has no entries. The popup needs at least one
                                // entry, because setPopversionData reads the selected index.
                                if (subversionList != null && subversionList.size() > 0) {
                                    showPopupWindow();
                                } else {
                                    Utils.toast(mContext, "暂无套餐");
                                }
                            }
                        } else if (mApp.getUserInfo().customerType == 1) {//个人
                            final AlertDialog dialog = new AlertDialog(TxytProductDetailActivity.this);
                            dialog.builder().setTitle("提示")
                                    .setMsg("您需要进行个人认证才能体验完整功能，购买产品。")
                                    .setPositiveButton("去认证", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(TxytProductDetailActivity.this, PersonalAuthActivity.class).putExtra("isReturnBuy", true));
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if (mApp.getUserInfo().customerType == 2) {
                            final AlertDialog dialog = new AlertDialog(TxytProductDetailActivity.this);
                            dialog.builder().setTitle("提示")
                                    .setMsg("您需要进行企业认证才能体验完整功能，购买产品。")
                                    .setPositiveButton("去认证", new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(TxytProductDetailActivity.this, CompanyAuthActivity.class)
                                                    .putExtra("tempInfo", mApp.getUserInfo())
                                                    .putExtra("isReturnBuy", true));
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("取消", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示popupwindow
     */
    private void showPopupWindow() {
        // Opening the popup always starts from the first version: the analytics page switches
        // first, then the selection, data and icons are reset. versionAdapter is non-null here
        // because GetVersionInfoAsy creates it in the same step that fills subversionList.
        logrecordStart();
        versionAdapter.setSelectedItem(0);
        versionAdapter.notifyDataSetChanged();
        selectedVersionPosition = 0;
        setPopversionData();
        iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
        iv_add.setBackgroundResource(R.drawable.product_bug_add);

        iv_loupan_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
        iv_loupan_add.setBackgroundResource(R.drawable.product_bug_add);

        iv_duankou_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
        iv_duankou_add.setBackgroundResource(R.drawable.product_bug_add);

        // The listeners are set again on every opening, but setOnClickListener replaces the
        // previous one, so they do not pile up. Each handler reads its counter back from its
        // TextView, so the TextViews hold the counts.
        ll_loupan_reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                totalNum = Integer.parseInt(tv_loupan_num.getText().toString());
                // Minus acts only above startStr. Message 4 (minus dimmed) is sent once the value
                // reaches start or below, and 6 (both active) otherwise. Example with start 1 and
                // space 1: 3 becomes 2 and sends 6, then 2 becomes 1 and sends 4.
                if (totalNum > Integer.parseInt(startStr)) {
                    totalNum = totalNum - Integer.parseInt(spaceStr);
                    tv_loupan_num.setText(totalNum + "");
                    // 通知handler刷新加减按钮
                    Message msg = new Message();
                    if (totalNum <= Integer.parseInt(startStr)) {
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 6;
                        mHandler.sendMessage(msg);
                    }
                    clickLoupanNum = Integer.parseInt(tv_loupan_num.getText().toString()) / Integer.parseInt(defStr);
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickLoupanNum;
                    setPrice(priceS);
                }
            }
        });
        ll_loupan_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                totalNum = Integer.parseInt(tv_loupan_num.getText().toString());
                // Plus acts only below endStr. Message 5 dims plus when the new value equals
                // endStr exactly; otherwise 6 keeps both buttons active.
                if (totalNum < Integer.parseInt(endStr)) {
                    totalNum = totalNum + Integer.parseInt(spaceStr);
                    tv_loupan_num.setText(totalNum + "");
                    // 通知handler刷新加减按钮
                    Message msg = new Message();
                    if (totalNum == Integer.parseInt(endStr)) {
                        msg.what = 5;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 6;
                        mHandler.sendMessage(msg);
                    }
                    clickLoupanNum = Integer.parseInt(tv_loupan_num.getText().toString()) / Integer.parseInt(defStr);
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickLoupanNum;
                    setPrice(priceS);
                }
            }
        });

        // Same pattern for months, using the month range from GetVersionInfoAsy and messages 1 and
        // 3. The price multiplies by whichever count row is visible.
        ll_reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                months = Integer.parseInt(tv_num.getText().toString());
                if (months > Integer.parseInt(month_startStr)) {
                    months = months - Integer.parseInt(month_spaceStr);
                    tv_num.setText(months + "");
                    // 通知handler刷新加减按钮
                    Message msg = new Message();
                    if (months <= Integer.parseInt(month_startStr)) {
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    if (ll_txyt_loupan_num.getVisibility() == View.VISIBLE) {
                        clickLoupanNum = Integer.parseInt(tv_loupan_num.getText().toString()) / Integer.parseInt(defStr);
                        priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickLoupanNum;
                    } else if (ll_jcb_duankou.getVisibility() == View.VISIBLE) {
                        clickduankouNum = Integer.parseInt(tv_duankou_num.getText().toString()) / Integer.parseInt(defStr);
                        priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickduankouNum;
                    }
                    setPrice(priceS);
                }
            }
        });
        ll_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                months = Integer.parseInt(tv_num.getText().toString());
                // The step is clamped with Math.min so the end is reached exactly and message 2
                // fires. With month_endStr 12 and month_spaceStr 3, a value of 10 becomes 12
                // rather than 13.
                if (months < Integer.parseInt(month_endStr)) {
                    months = Math.min(months + Integer.parseInt(month_spaceStr), Integer.parseInt(month_endStr));
                    tv_num.setText(months + "");
                    // 通知handler刷新加减按钮
                    Message msg = new Message();
                    if (months == Integer.parseInt(month_endStr)) {
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    if (ll_txyt_loupan_num.getVisibility() == View.VISIBLE) {
                        clickLoupanNum = Integer.parseInt(tv_loupan_num.getText().toString()) / Integer.parseInt(defStr);
                        priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickLoupanNum;
                    } else if (ll_jcb_duankou.getVisibility() == View.VISIBLE) {
                        clickduankouNum = Integer.parseInt(tv_duankou_num.getText().toString()) / Integer.parseInt(defStr);
                        priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickduankouNum;
                    }
                    setPrice(priceS);
                }
            }
        });

        //端口数加减监听
        ll_duankou_reduce.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The duankou counter follows the loupan pattern with messages 7, 8 and 9. It
                // shares startStr, spaceStr and endStr with the loupan counter, since a version
                // shows at most one of the two rows.
                duankouNum = Integer.parseInt(tv_duankou_num.getText().toString());
                if (duankouNum > Integer.parseInt(startStr)) {
                    duankouNum = duankouNum - Integer.parseInt(spaceStr);
                    tv_duankou_num.setText(duankouNum + "");
                    // 通知handler刷新加减按钮
                    Message msg = new Message();
                    if (duankouNum <= Integer.parseInt(startStr)) {
                        msg.what = 7;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 9;
                        mHandler.sendMessage(msg);
                    }
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    clickduankouNum = Integer.parseInt(tv_duankou_num.getText().toString()) / Integer.parseInt(defStr);
                    priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickduankouNum;
                    setPrice(priceS);
                }
            }
        });
        ll_duankou_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                duankouNum = Integer.parseInt(tv_duankou_num.getText().toString());
                if (duankouNum < Integer.parseInt(endStr)) {
                    duankouNum = duankouNum + Integer.parseInt(spaceStr);
                    tv_duankou_num.setText(duankouNum + "");
                    // 通知handler刷新加减按钮
                    Message msg = new Message();
                    if (duankouNum == Integer.parseInt(endStr)) {
                        msg.what = 8;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 9;
                        mHandler.sendMessage(msg);
                    }
                    clickMonthNum = Integer.parseInt(tv_num.getText().toString()) / Integer.parseInt(month_avrStr);
                    clickduankouNum = Integer.parseInt(tv_duankou_num.getText().toString()) / Integer.parseInt(defStr);
                    priceS = Double.parseDouble(realPriceStr) * clickMonthNum * clickduankouNum;
                    setPrice(priceS);
                }
            }
        });

        iv_arrow_left_pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The buy button is gated only by buyResonStr, which GetOpenTimeAsy fills; while it is
        // set, the reason is toasted again. Flags 2 to 4 create the order directly; other flags
        // run GetCheckAsy first, which supplies bizUniqueID.
        layout_popup_buy_product_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNullOrEmpty(buyResonStr)) {// 可以购买
                    if (flag == 2 || flag == 3 || flag == 4) {
                        new GetPopupBuyAsy().execute();
                    } else {
                        new GetCheckAsy().execute();
                    }
                } else {
                    Utils.toast(mContext, buyResonStr);
                }

            }
        });

        // The popup fills the screen over a half-transparent background, takes focus so it
        // receives back presses, and closes on outside touches. It is shown anchored to the bottom
        // of rl_root.
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80F8F8F8")));
        window.setContentView(popupView);
        window.setAnimationStyle(R.style.popupAnimationstyle);
        window.setOutsideTouchable(true);
        window.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);
    }


    /**
     * Loads the product page for logged-in users and for visitors on flags 2 to 4. Flags 3 and 4
     * share the same page, and any other flag loads nothing.
     */
    private void setWebView() {
        if (flag == 0) {
            url = System.getProperty("solvivo.server", "https://m.homeapp.example") + "/home/b/txytjc?cityname=" + city;
            my_webview.loadUrl(url);
        } else if (flag == 1) {
            url = System.getProperty("solvivo.server", "https://m.homeapp.example") + "/home/b/txytzx?cityname=" + city;
            my_webview.loadUrl(url);
        } else if (flag == 2) {
            url = System.getProperty("solvivo.server", "https://m.homeapp.example") + "/home/b/jcb?cityname=" + city;
            my_webview.loadUrl(url);
        } else if (flag == 3) {
            url = System.getProperty("solvivo.server", "https://m.homeapp.example") + "/home/b/zxb?cityname=" + city;
            my_webview.loadUrl(url);
        } else if (flag == 4) {
            url = System.getProperty("solvivo.server", "https://m.homeapp.example") + "/home/b/zxb?cityname=" + city;
            my_webview.loadUrl(url);
        }
    }

    // 根据数量是否到达上下限切换加减按钮的背景
    private Handler mHandler = new Handler() {
        // Codes come from the counter click handlers: 1 to 3 are for months, 4 to 6 for loupan,
        // and 7 to 9 for duankou. In each group the first code dims minus (at start), the second
        // dims plus (at end), and the third shows both active. The Handler is created with the
        // activity on the main thread, so these updates run there after the click returns.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                    iv_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
                case 2:
                    iv_add.setBackgroundResource(R.drawable.product_bug_unadd);
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    break;
                case 3:
                    iv_add.setBackgroundResource(R.drawable.product_bug_add);
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    break;
                case 4:
                    iv_loupan_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                    iv_loupan_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
                case 5:
                    iv_loupan_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    iv_loupan_add.setBackgroundResource(R.drawable.product_bug_unadd);
                    break;
                case 6:
                    iv_loupan_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    iv_loupan_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
                case 7:
                    iv_duankou_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                    iv_duankou_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
                case 8:
                    iv_duankou_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    iv_duankou_add.setBackgroundResource(R.drawable.product_bug_unadd);
                    break;
                case 9:
                    iv_duankou_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    iv_duankou_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
            }
        }
    };

    /**
     * Grid adapter over the version list. selectedItem is only a display marker; the grid click
     * handler and showPopupWindow keep the activity's selectedVersionPosition in step with it.
     */
    public class VersionAdapter extends BaseAdapter {
        List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> versionList;
        LayoutInflater mInflater;
        int selectedItem = 0;

        public VersionAdapter(List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> dataSource) {
            versionList = dataSource;
            this.mInflater = LayoutInflater.from(TxytProductDetailActivity.this);
        }

        public int getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        public int getCount() {
            return versionList.size();
        }

        @Override
        public Object getItem(int position) {
            return versionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible. Background and text colour are set on both branches,
            // so a reused row never keeps another row's highlight.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_product_select_version, null);
            }
            TextView version = (TextView) convertView.findViewById(R.id.item_version);
            version.setText(versionList.get(position).versionName);

            if (position == selectedItem) {
                convertView.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                version.setTextColor(Color.parseColor("#228ce3"));
            } else {
                convertView.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                version.setTextColor(Color.parseColor("#394043"));
            }
            return convertView;
        }
    }

    /**
     * 获取版本套餐信息接口
     */
    class GetVersionInfoAsy extends AsyncTask<Void, Void, ProductVersionInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ProductVersionInfo doInBackground(Void... voids) {
            // Asks for the package info of the product id tied to flag: 0 → 53, 1 → 52, 2 → 54,
            // anything else → 59. Without a logged-in user the city is empty, and visitors send no
            // user tokens.
            try {
                Map<String, String> map = new HashMap<String, String>();
                //传参 city productId
                map.put("city", ((mApp.getUserInfo() != null) ? (mApp.getUserInfo().BCity) : ""));
                if (flag == 0) {
                    map.put("productId", "53");
                } else if (flag == 1) {
                    map.put("productId", "52");
                } else if (flag == 2) {
                    map.put("productId", "54");
                } else {
                    map.put("productId", "59");
                }

                Map<String, String> header = Apn.getHeads();
                if (!CloundCity.isVistor(TxytProductDetailActivity.this)) {
                    header.put("sfut", mApp.getUserInfo().getSfutCookie());
                    header.put("sfyt", mApp.getUserInfo().getSfyt());
                }
                ProductVersionInfo result = HttpApi.HttpGet("productcenter/getPackageInfo",
                        map, header, ProductVersionInfo.class);
                return result;
            } catch (Exception e) {
                // Any exception returns null, which onPostExecute skips, leaving all state as it
                // was.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProductVersionInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only code "1" is used. Empty month settings fall back to "1", including
                // month_endStr, so a product without an end allows just one month.
                if (("1").equals(result.code)) {
                    dataInfo = result.data;
                    if (dataInfo != null) {
                        productInfo = dataInfo.productInfo;
                        if (productInfo != null) {
                            productNameStr = productInfo.productshowname; //产品showname

                            month_defStr = productInfo.def; //月数数量
                            month_startStr = productInfo.start;
                            month_spaceStr = productInfo.space;
                            month_endStr = productInfo.end;

                            if (StringUtils.isNullOrEmpty(month_defStr)) {
                                month_defStr = "1";
                            }
                            if (StringUtils.isNullOrEmpty(month_startStr)) {
                                month_startStr = "1";
                            }
                            if (StringUtils.isNullOrEmpty(month_spaceStr)) {
                                month_spaceStr = "1";
                            }
                            if (StringUtils.isNullOrEmpty(month_endStr)) {
                                month_endStr = "1";
                            }
                        }
                        // Only the first version group's list is used. When it has at least two
                        // entries, flag 3 drops the first and flag 4 the second, so the two flags
                        // share one product id but offer different versions.
                        if (dataInfo.versionList != null && dataInfo.versionList.size() > 0) {
                            versionList.clear();
                            subversionList.clear();
                            versionList = dataInfo.versionList;
                            subversionList = versionList.get(0).versionList;
                            if (subversionList != null && subversionList.size() > 0) {
                                if (flag == 3 && subversionList.size() >= 2) {
                                    subversionList.remove(0);
                                } else if (flag == 4 && subversionList.size() >= 2) {
                                    subversionList.remove(1);
                                }
                                // With a single version the grid stays hidden and gets no adapter.
                                // With more versions it is shown, keeps the current selection, and
                                // is sized by setHeight before the adapter is attached.
                                if (subversionList.size() == 1) {
                                    versionAdapter = new VersionAdapter(subversionList);
                                    rl_select_txy_pop.setVisibility(View.GONE);
                                } else {
                                    rl_select_txy_pop.setVisibility(View.VISIBLE);
                                    versionAdapter = new VersionAdapter(subversionList);
                                    versionAdapter.setSelectedItem(selectedVersionPosition);
                                    setHeight();
                                    gv_version_pop.setAdapter(versionAdapter);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    class GetCustomerUserInfoInterfaceTask extends AsyncTask<Void, Void, SalerTelephoneEntity> {
        String str;
        String json;

        @Override
        protected SalerTelephoneEntity doInBackground(Void... params) {
            // verifyCode is the MD5 of the customer id, the date string from
            // StringUtils.getStringDate2 and a fixed suffix. It is sent in a JSON body together
            // with the same id.
            str = StringUtils.getMD5Str("bids=" + mApp.getUserInfo().customerId
                    + StringUtils.getStringDate2()
                    + "VERIFY_SALT_PLACEHOLDER");
            SalerTelephoneEntity result = null;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("bids", mApp.getUserInfo().customerId);// 经纪人id
            pairs.put("verifyCode", str);
            json = new Gson().toJson(pairs);
            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            try {
                result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "user/getAgentSalers",
                        true, map, header, json, SalerTelephoneEntity.class);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(SalerTelephoneEntity customerUserInfoEntity) {
            super.onPostExecute(customerUserInfoEntity);
            // With Success 1, the first saler supplies tel and the label. An empty mobile restores
            // the default number and the generic label, a name containing a fixed phrase also gets
            // the generic label, and any other name is shown. An empty saler list leaves both
            // unchanged; failures show the generic label.
            if (customerUserInfoEntity != null) {
                if (customerUserInfoEntity.Success == 1) {
                    if (customerUserInfoEntity.getSalers().size() >= 1) {
                        tel = customerUserInfoEntity.getSalers().get(0).Mobile;
                        String name = customerUserInfoEntity.getSalers().get(0).SalerServiceName;
                        if (StringUtils.isNullOrEmpty(tel)) {
                            tel = "400-000-0000";
                            tv_customer_name.setText("联系客服");
                        } else if (!StringUtils.isNullOrEmpty(name) && name.contains("房天下专属客户经理")) {
                            tv_customer_name.setText("联系客服");
                        } else {
                            tv_customer_name.setText(name);
                        }
                    }
                } else {
                    tv_customer_name.setText("联系客服");
                }
            } else {
                tv_customer_name.setText("联系客服");
            }
        }
    }

    /**
     * 动态设置popupwindow  版本选本高度
     */
    public void setHeight() {
        // Grows the version grid to fit all rows, counting three items per row: rows = ceil(count
        // / 3). Item i's measured height stands for row i's height, plus 10 px between rows. For 5
        // versions that is 2 rows, and height = h0 + h1 + 10.
        int count = 0;
        int height = 0;
        if ((versionAdapter.getCount()) % 3 == 0) {
            count = versionAdapter.getCount() / 3;
        } else {
            count = versionAdapter.getCount() / 3 + 1;
        }
        for (int i = 0; i < count; i++) {
            View itemView = versionAdapter.getView(i,
                    null, gv_version_pop);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
            // natural size.
            itemView.measure(0, 0);
            if (count > 0) {
                height = height + itemView.getMeasuredHeight() + ((i > 0) ? 10 : 0);
            }
        }
        LayoutParams params = gv_version_pop.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = height;
        gv_version_pop.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the version fetch on every resume, so coming back from certification or another
        // screen reloads the versions and month settings.
        new GetVersionInfoAsy().execute();
    }

    private class RunJavascript {
        @JavascriptInterface
        public void productDetailGoBack() {
            finish();
        }
    }

    /**
     * 获取开通时间
     */
    class GetOpenTimeAsy extends AsyncTask<Void, Void, OrderOpenTimeInfo> {
        String json;

        @Override
        protected OrderOpenTimeInfo doInBackground(Void... voids) {
            // Reads getUserInfo without a null check; in this class it is only started from
            // setPopversionData, which runs inside the logged-in buy flow. The body names the
            // selected versionId as productid, and sends producttype 2 when identityTypeVosId is
            // "8", otherwise 1.
            try {
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("test", "0");
                Map<String, Object> pairs = new HashMap<String, Object>();
                pairs.put("api_key", "");
                pairs.put("productcategoryid", 0);
                // Integer.parseInt throws for a non-numeric customerId. The catch below then
                // returns null, which onPostExecute treats as no open time.
                pairs.put("bid", Integer.parseInt(mApp.getUserInfo().customerId));
                if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
                    pairs.put("producttype", 2);//招商经纪人
                } else {
                    pairs.put("producttype", 1);//经纪人
                }
                pairs.put("cityname", ((!StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) ? (mApp.getUserInfo().BCity) : ("北京")));
                pairs.put("productid", versionId);
                pairs.put("signature", "");
                pairs.put("timestamp", System.currentTimeMillis() + "");
                json = new Gson().toJson(pairs);
                Map<String, String> header = Apn.getHeads();
                if (mApp.getUserInfo() != null) {
                    header.put("sfut", mApp.getUserInfo().getSfutCookie());
                    header.put("sfyt", mApp.getUserInfo().getSfyt());
                }
                OrderOpenTimeInfo result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "refresh/homecloudbooth/getboothopentime", true, maps, header, json, OrderOpenTimeInfo.class);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(OrderOpenTimeInfo result) {
            super.onPostExecute(result);
            // Three outcomes matter. iscanbuy "0" stores the server's reason and grays the button.
            // An opentime clears buyResonStr, turns the button blue and sets the label that the
            // order tasks later split. Anything else, including failures and null results, stores
            // a reason (the server's or a fixed one), grays the button and toasts the reason.
            if (result != null) {
                if (("1").equals(result.result)) {
                    if (result.data != null) {
                        if (("0").equals(result.data.iscanbuy)) {
                            buyResonStr = result.data.reason;
                            tv_time.setVisibility(View.GONE);
                            layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                            Utils.toast(mContext, buyResonStr);
                        } else if (!StringUtils.isNullOrEmpty(result.data.opentime)) {
                            buyResonStr = null;
                            tv_time.setVisibility(View.VISIBLE);
                            layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#2F91F9"));
                            // The order tasks take split(" ")[1] of this text, so only the part of
                            // opentime before its first space becomes the start date.
                            tv_time.setText("开通时间为 " + result.data.opentime);
                        } else {
                            if (!StringUtils.isNullOrEmpty(result.data.reason)) {
                                buyResonStr = result.data.reason;
                            } else {
                                buyResonStr = "暂无开通时间";
                            }
                            tv_time.setVisibility(View.GONE);
                            layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                            Utils.toast(mContext, buyResonStr);
                        }
                    } else {
                        buyResonStr = "暂无开通时间";
                        tv_time.setVisibility(View.GONE);
                        layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                        Utils.toast(mContext, buyResonStr);
                    }
                } else {
                    buyResonStr = "暂无开通时间";
                    tv_time.setVisibility(View.GONE);
                    layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                    Utils.toast(mContext, buyResonStr);
                }
            } else {
                buyResonStr = "暂无开通时间";
                tv_time.setVisibility(View.GONE);
                layout_popup_buy_product_buy.setBackgroundColor(Color.parseColor("#bdc3c4"));
                Utils.toast(mContext, buyResonStr);
            }
        }
    }

    /**
     * 下订单前校验
     */
    class GetCheckAsy extends AsyncTask<Void, Void, ProductTXYTBugBtnInfo> {
        String json;
        String moneyNum = "", loupanNum = "", mothNum = "", beginDate = "", duankouNum = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog and the captured values are set up only when no progress dialog
            // is already showing. Values are read here on the main thread, because doInBackground
            // must not touch views.
            if (null == mProcessDialog || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(TxytProductDetailActivity.this, "请求数据...");
                // Any dismissal of the progress dialog cancels the task, and a cancelled AsyncTask
                // runs onCancelled instead of onPostExecute.
                mProcessDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GetCheckAsy.this.cancel(true);
                    }
                });
                // moneyNum is read from the discounted price view; beginDate is the text after the
                // label's first space.
                moneyNum = layout_popup_buy_product_price.getText().toString();
                loupanNum = tv_loupan_num.getText().toString();
                mothNum = tv_num.getText().toString();
                duankouNum = tv_duankou_num.getText().toString();
                beginDate = tv_time.getText().toString().split(" ")[1];
            }
        }

        @Override
        protected ProductTXYTBugBtnInfo doInBackground(Void... voids) {
            try {
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("test", "0");
                Map<String, Object> pairs = new HashMap<String, Object>();
                // Counts are sent as strings exactly as displayed. endtime comes from beginDate
                // plus the month count, through StringUtils.endtimeForMonth.
                pairs.put("allestatecount", loupanNum);//（总套餐下楼盘数量）
                pairs.put("allmonthcount", mothNum);//（总套餐下月数量）
                pairs.put("allportcount", duankouNum);//（总套餐下端口数量）
                pairs.put("bid", Integer.parseInt(mApp.getUserInfo().customerId));
                pairs.put("cityname", ((!StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) ? (mApp.getUserInfo().BCity) : ("北京")));
                pairs.put("productcategoryid", 0);
                pairs.put("productid", versionId);
                if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
                    pairs.put("producttype", 2);//招商经纪人
                } else {
                    pairs.put("producttype", 1);//经纪人
                }
                pairs.put("starttime", beginDate);
                pairs.put("endtime", StringUtils.endtimeForMonth(beginDate, Integer.parseInt(mothNum)));
                json = new Gson().toJson(pairs);
                Map<String, String> header = Apn.getHeads();
                if (mApp.getUserInfo() != null) {
                    header.put("sfut", mApp.getUserInfo().getSfutCookie());
                    header.put("sfyt", mApp.getUserInfo().getSfyt());
                }
                ProductTXYTBugBtnInfo result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "refresh/homecloudbooth/addboothorder", true, maps, header, json, ProductTXYTBugBtnInfo.class);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProductTXYTBugBtnInfo result) {
            super.onPostExecute(result);
            if (null != mProcessDialog && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            // On result "1", the returned data is kept as bizUniqueID and the order is created
            // next with GetPopupBuyAsy. Otherwise the server message or a network-error toast is
            // shown, and the popup stays open.
            if (result != null) {
                if (("1").equals(result.result)) {
                    bizUniqueID = result.data;
                    new GetPopupBuyAsy().execute();
                } else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }

    /**
     * 立即购买 弹窗购买
     */
    class GetPopupBuyAsy extends AsyncTask<Void, Void, ProductOderBean> {
        String json;
        String moneyNum = "", moneyTotal = "", loupanNum = "", mothNum = "", beginDate = "", duankouNum = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (null == mProcessDialog || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(TxytProductDetailActivity.this, "请求数据...");
                mProcessDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GetPopupBuyAsy.this.cancel(true);
                    }
                });
                // moneyNum is the discounted figure and moneyTotal the struck-through undiscounted
                // one from setPrice; they become the order's paid and total amounts.
                moneyNum = layout_popup_buy_product_price.getText().toString();
                moneyTotal = layout_popup_buy_product_price_dis.getText().toString();
                loupanNum = tv_loupan_num.getText().toString();
                mothNum = tv_num.getText().toString();
                duankouNum = tv_duankou_num.getText().toString();
                beginDate = tv_time.getText().toString().split(" ")[1];
            }
        }

        @Override
        protected ProductOderBean doInBackground(Void... voids) {
            try {
                // All request objects are created fresh on each run, assigned to activity fields
                // and then serialized. Nothing from a previous order carries over except
                // orderDetailVOList, which is cleared below.
                extraParamJsonEntity = new BuyProductDetailsJsonEntity();
                buyJsonEntity = new BuyProductDetailsEntity();
                productExtraParam = new BuyProductDetailsEntity.ProductExtraParamBean();
                packagedetailBean = new BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean();

                createOderInfo = new CreateProductOderEntity();
                batchInfoVOBean = new BatchInfoVOBean();
                orderInfoVOBean = new OrderInfoVOBean();
                orderExtInfoVOBean = new OrderExtInfoVOBean();
                orderDetailVOListBean = new OrderDetailVOListBean();

                //BatchInfoVO
                batchInfoVOBean.bizUniqueID = bizUniqueID;
                batchInfoVOBean.createBID = Long.valueOf(mApp.getUserInfo().customerId);
                batchInfoVOBean.cityName = (!StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) ? (mApp.getUserInfo().BCity) : ("北京");
                batchInfoVOBean.dataSource = 2;

                //OrderInfoVO
                orderInfoVOBean.countAmount = Double.parseDouble(moneyTotal);
                orderInfoVOBean.customerID = Long.parseLong(mApp.getUserInfo().customerId);
                if ("4".equals(mApp.getUserInfo().identityTypeVosId)) {
                    orderInfoVOBean.customerType = 0; //个人
                } else {
                    orderInfoVOBean.customerType = 3; //企业
                }
                orderInfoVOBean.freeState = 0;
                orderInfoVOBean.groupName = "JJ"; //产品分组
                orderInfoVOBean.moneyCheckState = 1;
                orderInfoVOBean.newCode = "";
                // packageid is null for a version without packageInfo. parseInt then throws, the
                // catch returns null, and the user sees the network-error toast.
                orderInfoVOBean.packageID = Integer.parseInt(packageid);
                // priceTimes is the same unit product used for priceS; for example, 2 month units
                // times 3 loupan units gives 6.
                if (ll_txyt_loupan_num.getVisibility() == View.VISIBLE) {
                    orderInfoVOBean.priceTimes = clickMonthNum * clickLoupanNum;
                } else if (ll_jcb_duankou.getVisibility() == View.VISIBLE) {
                    orderInfoVOBean.priceTimes = clickMonthNum * clickduankouNum;
                }
                // Product ids follow the same flag mapping as in GetVersionInfoAsy.
                if (flag == 0) {
                    orderInfoVOBean.productID = 53;//产品id
                } else if (flag == 1) {
                    orderInfoVOBean.productID = 52;//产品id
                } else if (flag == 2) {
                    orderInfoVOBean.productID = 54;//产品id
                } else {
                    orderInfoVOBean.productID = 59;//产品id
                }
                orderInfoVOBean.productName = productNameStr;//产品名字
                orderInfoVOBean.productType = versionName;//产品版本名
                orderInfoVOBean.productVersion = versionId;
                orderInfoVOBean.projectName = "";
                orderInfoVOBean.realityAmount = Double.valueOf(moneyNum);
                orderInfoVOBean.serviceDateStart = beginDate;
                orderInfoVOBean.serviceDateEnd = StringUtils.endtimeForMonth(beginDate, Integer.parseInt(mothNum));
                orderInfoVOBean.source = 1;
                // testState is "0" when UtilsLog.isTest is set and "1" otherwise.
                if (UtilsLog.isTest) {
                    orderInfoVOBean.testState = "0";
                } else {
                    orderInfoVOBean.testState = "1";
                }

                //OrderExtInfoVO
                orderExtInfoVOBean.biz_id = "";
                orderExtInfoVOBean.buyMounth = Integer.parseInt(mothNum);
                orderExtInfoVOBean.clueNum = "";
                orderExtInfoVOBean.confirmUrlBeforePay = "";
                orderExtInfoVOBean.contactTelephone = "";
                orderExtInfoVOBean.giftTimes = 0;
                orderExtInfoVOBean.historyCode = "";
                orderExtInfoVOBean.jumpUrlOrderDetail = "";
                orderExtInfoVOBean.launchCity = "";
                orderExtInfoVOBean.limitCloseTime = 2;
                orderExtInfoVOBean.minDiscount = 0;
                orderExtInfoVOBean.platform = "android";
                // producTextraparam and jdata are nested JSON strings built with fastjson, while
                // the whole request body is serialized with Gson further down. The count is sent
                // only when the duankou row is shown.
                if (flag == 0) {
                    extraParamJsonEntity.pid = 53 + "";
                } else if (flag == 1) {
                    extraParamJsonEntity.pid = 52 + "";
                } else if (flag == 2) {
                    extraParamJsonEntity.pid = 54 + "";
                } else {
                    extraParamJsonEntity.pid = 59 + "";
                }
                if (ll_jcb_duankou.getVisibility() == View.VISIBLE) {
                    extraParamJsonEntity.count = duankouNum;
                } else {
                    extraParamJsonEntity.count = "";
                }
                orderExtInfoVOBean.producTextraparam = JSON.toJSONString(extraParamJsonEntity);
                orderExtInfoVOBean.productCode = "JJ";
                orderExtInfoVOBean.subTitle = versionName;
                orderExtInfoVOBean.subscription = versionName;
                orderExtInfoVOBean.title = productNameStr;
                orderExtInfoVOBean.trade_type = "";
                orderExtInfoVOBean.yiFangID = 0;
                orderExtInfoVOBean.yiFangName = "";

                orderDetailVOListBean.clueNum = "";
                packagedetailBean.productName = "";
                packagedetailBean.version = versionName;
                packagedetailBean.duration = mothNum;
                packagedetailBean.durationUnit = "个月";
                // The package detail records the version, the months with their unit, and the
                // visible counter's value with its unit, or empty strings when no counter row is
                // shown.
                if (ll_txyt_loupan_num.getVisibility() == View.VISIBLE) {
                    packagedetailBean.specifications = loupanNum;
                    packagedetailBean.specificationsUnit = "个楼盘";
                } else if (ll_jcb_duankou.getVisibility() == View.VISIBLE) {
                    packagedetailBean.specifications = duankouNum;
                    packagedetailBean.specificationsUnit = "个端口";
                } else {
                    packagedetailBean.specifications = "";
                    packagedetailBean.specificationsUnit = "";
                }
                packagedetailBean.openTime = beginDate;
                packagedetailBean.more = "";
                productExtraParam.packagedetail = packagedetailBean;
                buyJsonEntity.productExtraParam = productExtraParam;
                orderDetailVOListBean.jdata = JSON.toJSONString(buyJsonEntity);
                orderDetailVOListBean.mainOrSub = 1;
                orderDetailVOListBean.serviceDateStart = beginDate;
                // The start and end dates repeat those on orderInfoVOBean and are computed the
                // same way.
                orderDetailVOListBean.serviceDateEnd = StringUtils.endtimeForMonth(beginDate, Integer.parseInt(mothNum));
                orderDetailVOListBean.subOrderID = "";
                orderDetailVOListBean.userBid = Long.parseLong(mApp.getUserInfo().customerId);
                orderDetailVOListBean.subOrderCountAmount = Double.parseDouble(moneyTotal);
                orderDetailVOListBean.subOrderRealityAmount = Double.valueOf(moneyNum);
                orderDetailVOList.clear();
                orderDetailVOList.add(orderDetailVOListBean);

                createOderInfo.batchInfoVO = batchInfoVOBean;
                createOderInfo.orderInfoVO = orderInfoVOBean;
                createOderInfo.orderExtInfoVO = orderExtInfoVOBean;
                createOderInfo.orderDetailVOList = orderDetailVOList;


                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("test", "0");
                json = new Gson().toJson(createOderInfo);
                Map<String, String> header = Apn.getHeads();
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().getSfyt());
                ProductOderBean result = (ProductOderBean) HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "api/create/single", true, maps, header, json, ProductOderBean.class);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProductOderBean result) {
            super.onPostExecute(result);
            if (null != mProcessDialog && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (result != null) {
                // On success, window.dismiss also ends the popup's analytics page.
                // OrderPaymentActivity then gets the discounted price and the order number, and a
                // category extra is added only for flags 1 and 2.
                if (("1").equals(result.code)) {
                    window.dismiss();
                    Intent intent = new Intent(TxytProductDetailActivity.this, OrderPaymentActivity.class);
                    if (flag == 1) {
                        intent.putExtra("category", "ytzc");
                    } else if (flag == 2) {
                        intent.putExtra("category", "jcb");
                    }
                    intent.putExtra("price", Double.parseDouble(moneyNum));
                    if (result.data != null) {
                        intent.putExtra("tradecode", result.data.orderNumber);
                    }
                    startActivity(intent);
                } else {
                    Utils.toast(mContext, result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }
    }
}
