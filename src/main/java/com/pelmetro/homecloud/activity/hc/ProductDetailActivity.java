/*
 * Shows a product's introduction page in a WebView and lets the user buy the product or apply for
 * a trial through a full-screen popup. onResume runs GetVersionInfoAsy, which fills subversionList
 * (paid versions) and freeversionList (trial versions). onCreate loads the page for the category
 * extra, fetches the assigned sales contact and checks for existing orders. A buy or trial click
 * calls showPopupWindow, which uses setPopversionData and setVersionList to copy the selected
 * version's price, months and clue count into fields, then starts GetDateTimeAsy to fill the start
 * and end dates. The popup's buy button runs GetPopupBuyAsy, which reads the displayed price,
 * month count and start date back from the views, builds an order and posts it.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.CompanyAuthActivity;
import com.pelmetro.homecloud.activity.PersonalAuthActivity;
import com.pelmetro.homecloud.activity.WriteOrderActivity;
import com.pelmetro.homecloud.entity.BuyProductDetailsEntity;
import com.pelmetro.homecloud.entity.BuyProductDetailsJsonEntity;
import com.pelmetro.homecloud.entity.CreateProductOderEntity;
import com.pelmetro.homecloud.entity.MonthQkCountEntity;
import com.pelmetro.homecloud.entity.OrderInfoCountEntity;
import com.pelmetro.homecloud.entity.ProductOderBean;
import com.pelmetro.homecloud.entity.ProductVersionInfo;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.SalerTelephoneEntity;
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
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is kept in fields shared by the click handlers and the AsyncTask callbacks. isTry,
 * selectedPopVersionPosition and the month_* strings must be set before the popup is filled,
 * because the price and order code read them rather than taking parameters.
 */
public class ProductDetailActivity extends BaseActivity {

    private TextView tv_customer_name;
    private LinearLayout ll_dial;
    private LinearLayout ll_gotobuy;
    private RelativeLayout rl_root;

    /**
     * Created in initData with a dismiss override. Every close, whether from an outside tap, the
     * close icon or a successful order, therefore calls logrecordEnd.
     */
    private PopupWindow window;
    private DisplayMetrics metrics;
    private LinearLayout bottom_try_ll;

    /**
     * Inflated once in initView and reused each time the popup opens. showPopupWindow reattaches
     * every listener on each open, and the latest listeners replace the earlier ones.
     */
    private View popupView;

    private ImageView icon;
    private TextView tv_productName;
    private ImageView iv_close;
    private Button buyButton;
    private LinearLayout ll_txy_buy_months;
    private LinearLayout ll_reduce;
    private LinearLayout ll_add;
    private ImageView iv_reduce;
    private ImageView iv_add;
    private TextView tv_num;
    private TextView tv_txytry_days;
    private TextView price;
    private LinearLayout outside;
    private LinearLayout kaitong_time_ll;
    private TextView start_tiem_tv;
    private TextView end_time_tv;
    private ImageView calentor_img;
    private TextView layout_popup_buy_product_price_dis;


    private GridView releaseGrid;
    private TermAdapter termAdapter;
    /**
     * Copied into selectedPopVersionPosition each time the popup opens, so the popup starts on
     * this index.
     */
    private int selectedVersionPosition = 0;
    /**
     * Index into whichever list the popup shows, paid or trial. setVersionList reads the version
     * at this index and TermAdapter highlights it, so it must be in range for that list.
     */
    private int selectedPopVersionPosition = 0;

    private Dialog mProcessDialog;
    /**
     * Month count currently shown in tv_num. Each handler re-reads it from the text before
     * changing it.
     */
    int months = 1;

    /**
     * Price before discount, computed as realPriceStr times clickMonthNum. For example, "200" × 3
     * gives 600.0.
     */
    double priceS = 0.0;
    /**
     * Overwritten in initData by the "category" intent extra. initData and getPageName branch only
     * on "txy" and "ad".
     */
    private String category = "txy";
    /**
     * Starts as the service hotline and is replaced by the first salesperson's mobile number when
     * GetCustomerUserInfoInterfaceTask succeeds. The dial button calls whatever number is here.
     */
    private String tel = "400-000-0000";
    /**
     * "txy" while the popup is open and "" otherwise. getPageName uses it to report the popup as
     * its own analytics page.
     */
    private String categoryTwo = "";

    private String url = null;
    private ProductVersionInfo.DataBean dataInfo = new ProductVersionInfo.DataBean();
    private ProductVersionInfo.DataBean.ProductInfoBean productInfo = new ProductVersionInfo.DataBean.ProductInfoBean();
    private List<ProductVersionInfo.DataBean.VersionListBeanX> versionList = new ArrayList<ProductVersionInfo.DataBean.VersionListBeanX>();

    private List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> subversionList = new ArrayList<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean>();
    private List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> freeversionList = new ArrayList<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean>();

    /**
     * These values are kept as strings and parsed with Integer.parseInt wherever they are used, so
     * they must hold integer text. setVersionList sets month_avrStr, and GetVersionInfoAsy sets
     * the other four.
     */
    private String month_avrStr = "1"; //		每几个月的固定价格
    private String month_defStr = "1"; //		默认月数
    private String month_startStr = "1"; //		开始月数
    private String month_spaceStr = "1"; //		间隔月数
    private String month_endStr = "12"; //		最大月数

    /**
     * Price of one block of month_avrStr months. It is set from the selected version's package, or
     * "0" when the package has no price.
     */
    private String realPriceStr = "0";  //真实价格
    /**
     * Multiplier that setPrice applies to get the shown price. "1" means no discount and is used
     * when the package has no discount list.
     */
    private String saleStr = "0";  //折扣
    private String productNameStr = "天下潜客"; //产品名
    private String versionName = null; //版本名
    private String versionId = null; //版本id
    /**
     * Selects the trial list or the paid list in the popup. It also decides the free flag, the end
     * date and the clue count written into the order.
     */
    private boolean isTry = false;
    /**
     * Package id of the selected version. GetPopupBuyAsy parses it with Integer.parseInt.
     */
    private String packageid = null;
    /**
     * Number of price blocks, computed as shown months divided by month_avrStr with integer
     * division. For example, 7 months with month_avrStr "3" gives 2.
     */
    private int clickMonthNum = 1;
    /**
     * Reused for every order. GetPopupBuyAsy clears it and adds exactly one detail entry before
     * sending.
     */
    private List<CreateProductOderEntity.OrderDetailVOListBean> orderDetailVOList = new ArrayList<CreateProductOderEntity.OrderDetailVOListBean>();
    private BuyProductDetailsEntity buyJsonEntity;
    private BuyProductDetailsJsonEntity extraParamJsonEntity;
    private BuyProductDetailsEntity.ProductExtraParamBean productExtraParam;
    private BuyProductDetailsEntity.TxqkJsonDataVOBean txqkJsonDataVO;
    /**
     * Order count returned as a string by GetTryOrderTask. An empty value or "0" means no matching
     * orders.
     */
    private String tryOrderNum = null;
    /**
     * When true, GetTryOrderTask checks for any paid order and only toggles the trial row. The
     * trial click sets it to false so the next check looks for pending trial orders and then opens
     * the popup.
     */
    private boolean isAllOrder = true;
    private BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean packagedetailBean;
    private CreateProductOderEntity createOderInfo;
    private CreateProductOderEntity.BatchInfoVOBean batchInfoVOBean;
    private CreateProductOderEntity.OrderInfoVOBean orderInfoVOBean;
    private CreateProductOderEntity.OrderExtInfoVOBean orderExtInfoVOBean;
    private CreateProductOderEntity.OrderDetailVOListBean orderDetailVOListBean;
    /**
     * These salesperson fields are filled by GetCustomerUserInfoInterfaceTask, with 0 or "" when
     * the server leaves a value empty. GetPopupBuyAsy copies them into the order JSON.
     */
    private long saleragentBid;
    private String salerNameStr = null;
    private String salerCityStr = null;
    private String saleragentNameStr = null;
    private long salerOAId;
    /**
     * Event parameters for FUTAnalytics. The map is replaced on each tracked click.
     */
    private Map<String, String> fmap;
    /**
     * Earliest allowed start date. GetDateTimeAsy sets it from server time or the local date, and
     * the date picker rejects any earlier choice.
     */
    private String beginDate;

    /**
     * Clue count of the selected package, taken from its productJdata. Paid orders multiply it by
     * the month count.
     */
    private String clueNum;
    private MyWebView my_webview;
    private ProgressBar progressBarjjy_txqk;


    /**
     * initView must run first because initData and registerListener use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setImmersionView(R.layout.activity_product_detail_txy, true);
        initView();
        initData();
        registerListener();

    }

    /**
     * Analytics page name chosen by category and login state. For "txy", a logged-in user gets one
     * of two names depending on whether the popup is open (categoryTwo), and a guest gets a third.
     * For "ad", the name depends only on login. Any other category gives "".
     */
    @Override
    public String getPageName() {
        return "txy".equals(category) ? (mApp.getUserInfo() != null ? (StringUtils.isNullOrEmpty(categoryTwo) ? "qk_jsy^qt_jiajuapp" : "qk_gmy^qt_jiajuapp") : "ykqk_jsy^qt_jiajuapp") :
                "ad".equals(category) ? (mApp.getUserInfo() != null ? "gg_jsy^qt_jiajuapp" : "ykgg_jsy^qt_jiajuapp") : "";
    }

    /**
     * Looks up views in the activity layout and in the popup layout. The popup views exist before
     * the popup is ever shown, so initData and the AsyncTasks can update them at any time.
     */
    private void initView() {
        bottom_try_ll = (LinearLayout) findViewById(R.id.product_detail_txy_try_ll);
        tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
        ll_dial = (LinearLayout) findViewById(R.id.ll_dial);
        ll_gotobuy = (LinearLayout) findViewById(R.id.ll_gotobuy);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);

        //购买商品pop
        popupView = LayoutInflater.from(this).inflate(R.layout.layout_popup_buy_product, null);
        // popupView is inflated with a null parent, so its root layout params are ignored and the
        // PopupWindow size set in showPopupWindow applies.
        icon = (ImageView) popupView.findViewById(R.id.layout_popup_buy_product_icon);
        iv_close = (ImageView) popupView.findViewById(R.id.iv_close);
        ll_txy_buy_months = (LinearLayout) popupView.findViewById(R.id.ll_txy_buy_months);
        ll_reduce = (LinearLayout) popupView.findViewById(R.id.ll_reduce);
        ll_add = (LinearLayout) popupView.findViewById(R.id.ll_add);
        iv_reduce = (ImageView) popupView.findViewById(R.id.iv_reduce);
        iv_add = (ImageView) popupView.findViewById(R.id.iv_add);
        tv_txytry_days = (TextView) popupView.findViewById(R.id.tv_txytry_days);
        price = (TextView) popupView.findViewById(R.id.layout_popup_buy_product_price);
        layout_popup_buy_product_price_dis = (TextView) popupView.findViewById(R.id.layout_popup_buy_product_price_dis);
        releaseGrid = (GridView) popupView.findViewById(R.id.layout_popup_buy_product_release_gridview);
        tv_num = (TextView) popupView.findViewById(R.id.tv_num);
        tv_productName = (TextView) popupView.findViewById(R.id.tv_productName);
        buyButton = (Button) popupView.findViewById(R.id.layout_popup_buy_product_buy);
        outside = (LinearLayout) popupView.findViewById(R.id.layout_popup_buy_product_outside);
        kaitong_time_ll = (LinearLayout) popupView.findViewById(R.id.popup_buy_product_kaitong_ll);
        start_tiem_tv = (TextView) popupView.findViewById(R.id.popup_buy_product_starttime_tv);
        end_time_tv = (TextView) popupView.findViewById(R.id.popup_buy_product_endtime_tv);
        calentor_img = (ImageView) popupView.findViewById(R.id.popup_buy_product_calentor_img);

        my_webview = (MyWebView) findViewById(R.id.my_webview);
        progressBarjjy_txqk = (ProgressBar) this.findViewById(R.id.progressBarjjy_txqk);

    }

    private void initData() {

        // If the extra is missing, category is null, neither branch below runs, and nothing is
        // loaded into the WebView.
        category = this.getIntent().getStringExtra("category");
        String city;
        // The page's city parameter is the user's BCity. Guests and users with no city fall back
        // to a fixed default city.
        if (mApp.getUserInfo() == null) {
            city = "北京";
        } else {
            if (StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) {
                city = "北京";
            } else {
                city = mApp.getUserInfo().BCity;
            }
        }

        //购买pop
        this.window = new PopupWindow(this) {
            // Every close path goes through this override, so the analytics page switches back
            // from the popup page.
            @Override
            public void dismiss() {
                super.dismiss();
                logrecordEnd();
            }
        };
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Only logged-in users fetch a salesperson. Guests keep the default hotline number and the
        // layout's contact text.
        if(mApp.getUserInfo() != null){
            new GetCustomerUserInfoInterfaceTask().execute();
        }

        WebSettings ws = my_webview.getSettings();
        // JavaScript is needed for the page's own scripts and for calls to the "app" bridge
        // registered below.
        ws.setJavaScriptEnabled(true); // 设置js可用

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, which lets an https page load http
            // resources. The setting exists only from API 21.
            ws.setMixedContentMode(0);//适配https
        }

        ws.setSupportZoom(false);// 设置不支持缩放
        ws.setAllowFileAccess(true); // 设置允许访问文件数据
        // No caching, so each visit fetches the page from the network.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes RunJavascript to the page as window.app. Only methods annotated with
        // @JavascriptInterface are callable.
        my_webview.addJavascriptInterface(new RunJavascript(), "app");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        my_webview.setWebViewClient(new WebViewClient());
        my_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100% progress and reappears for the next load, so reloads and
                // in-page navigation show progress again.
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBarjjy_txqk.setVisibility(View.GONE);
                } else {
                    if (progressBarjjy_txqk.getVisibility() == View.GONE)
                        progressBarjjy_txqk.setVisibility(View.VISIBLE);
                    progressBarjjy_txqk.setProgress(newProgress);
                }
            }
        });


        if ("txy".equals(category)) {
            // The "solvivo.server" system property, if set, replaces the host. Otherwise
            // UtilsLog.isTest picks the test host or the live host.
            if (UtilsLog.isTest) {
                url = System.getProperty("solvivo.server", "http://intro.test.example") + "/otherPage/jj_wapIntroduce/jj_wapIntroduce.html?cityname=" + city;
            } else {
                url = System.getProperty("solvivo.server", "http://intro.example") + "/otherPage/jj_wapIntroduce/jj_wapIntroduce.html?cityname=" + city;
            }
            tv_productName.setText("天下潜客");
            my_webview.loadUrl(url);

            // Guests never see the trial row. For logged-in users, GetTryOrderTask with isAllOrder
            // still true shows the row only when no matching order exists.
            if (mApp.getUserInfo() == null) {
                bottom_try_ll.setVisibility(View.GONE);
            } else {
                // Runs on the thread pool, so it can run alongside
                // GetCustomerUserInfoInterfaceTask instead of waiting in AsyncTask's default
                // serial queue.
                new GetTryOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        } else if ("ad".equals(category)) {
            // The ad category has no start date and no trial. Buying opens WriteOrderActivity
            // instead of the popup.
            kaitong_time_ll.setVisibility(View.GONE);
            bottom_try_ll.setVisibility(View.GONE);
            if (UtilsLog.isTest) {
                url = System.getProperty("solvivo.server", "http://ads.test.example") + "/Welcome/JJY.do?cityname=" + city;
            } else {
                url = System.getProperty("solvivo.server", "http://ads.example") + "/Welcome/JJY.do?cityname=" + city;
            }
            my_webview.loadUrl(url);
        }

    }

    /**
     * Each of the three buttons routes to this activity's onClick.
     */
    private void registerListener() {
        bottom_try_ll.setOnClickListener(this);
        ll_dial.setOnClickListener(this);
        ll_gotobuy.setOnClickListener(this);
    }

    /**
     * The super call lets BaseActivity handle its own views first. The switch then handles only
     * the three bottom buttons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_dial:
                // Two events are sent: the first with an empty map, the second with the number
                // being dialed.
                fmap = new HashMap<String, String>();
                FUTAnalytics.onEvent("icon-联系客服-", fmap);
                fmap.put("tel",tel);
                FUTAnalytics.onEvent("联系客服-确认呼叫-", fmap);
                if (!StringUtils.isNullOrEmpty(tel)) {
                    Uri uri = Uri.parse("tel:" + tel);
                    // ACTION_CALL places the call without a dialer confirmation and needs the
                    // CALL_PHONE permission. The explicit setAction repeats the action passed to
                    // the constructor.
                    Intent intent1 = new Intent(Intent.ACTION_CALL, uri);
                    intent1.setAction(Intent.ACTION_CALL);
                    startActivity(intent1);
                }
                break;
            case R.id.product_detail_txy_try_ll: //申请试用
                // isVistorAndJump returns true for a visitor and handles navigation itself, so the
                // handler stops here.
                if (CloundCity.isVistorAndJump(this)) {
                    return;
                }
                // Any BStatus other than 3 is sent to handleJump, which offers the authentication
                // screens instead of the trial.
                if (mApp.getUserInfo().BStatus != 3) {
                    handleJump();
                } else {

                    // A trial is offered only when a salesperson name was loaded. Without one, the
                    // user is asked to call the hotline.
                    if(!StringUtils.isNullOrEmpty(salerNameStr)) {
                        if (freeversionList != null && freeversionList.size() > 0) {
                            // Switching isAllOrder to false makes GetTryOrderTask look for pending
                            // trial orders. If there are none, it sets isTry and opens the popup
                            // itself.
                            isAllOrder = false;
                            new GetTryOrderTask().execute();
                        } else {
                            Utils.toast(mContext, "暂无试用套餐");
                        }
                    } else {
                        Utils.toast(mContext, "为给您提供更优质的试用体验，请拨打客服热线400-000-0000，获得试用名额，谢谢合作");
                    }
                }
                break;
            case R.id.ll_gotobuy:
                fmap = new HashMap<String, String>();
                FUTAnalytics.onEvent("icon-立即购买-", fmap);
                if (CloundCity.isVistorAndJump(this)) {
                    return;
                }
                // Both branches lead to the same purchase steps. The logged-in branch only adds
                // the authentication check first.
                if (mApp.getUserInfo() != null) {
                    if (mApp.getUserInfo().BStatus != 3) {
                        handleJump();
                    } else {
                        if ("ad".equals(category)) {
                            Intent intent = new Intent(mContext, WriteOrderActivity.class);
                            startActivity(intent);
                        } else {
                            if (subversionList != null && subversionList.size() > 0) {
                                // isTry must be cleared before showPopupWindow, because
                                // setPopversionData and the adapter pick the paid list from it.
                                isTry = false;
                                showPopupWindow();
                            } else {
                                Utils.toast(mContext, "暂无套餐");
                            }
                        }
                    }
                } else {
                    if ("ad".equals(category)) {
                        Intent intent = new Intent(mContext, WriteOrderActivity.class);
                        startActivity(intent);
                    } else {
                        if (subversionList != null && subversionList.size() > 0) {
                            isTry = false;
                            showPopupWindow();
                        } else {
                            Utils.toast(mContext, "暂无套餐");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds an authentication prompt for customerType 1 (personal) or 2 (company). For any other
     * type the message is empty and the confirm button only closes the dialog.
     */
    private void handleJump() {
        String content = "";
        if (mApp.getUserInfo().customerType == 1) {
            content = "你需要进行个人认证才能体验完整功能，购买产品。";
        } else if (mApp.getUserInfo().customerType == 2) {
            content = "你需要进行企业认证才能体验完整功能，购买产品。";
        }
        final AlertDialog dialog = new AlertDialog(mContext);
        dialog.builder().setTitle("提示").setMsg(content).setPositiveButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.getUserInfo().customerType == 1) {
                    startActivity(new Intent(mContext, PersonalAuthActivity.class).putExtra("isReturnBuy", true));
                } else if (mApp.getUserInfo().customerType == 2) {
                    // The company screen also receives the current user info as "tempInfo". Both
                    // screens get "isReturnBuy" set to true.
                    startActivity(new Intent(mContext, CompanyAuthActivity.class).putExtra("tempInfo", mApp.getUserInfo()).putExtra("isReturnBuy", true));
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Ends the current analytics page and starts a new one after setting categoryTwo, so the new
     * record picks up the popup's page name from getPageName.
     */
    private void logrecordStart() {
        categoryTwo = "txy";
        FUTAnalytics.recordPageEnd();
        FUTAnalytics.recordPageStart(this);
    }

    /**
     * The reverse of logrecordStart. It clears categoryTwo first, so the restarted record uses the
     * non-popup page name.
     */
    private void logrecordEnd() {
        categoryTwo = "";
        FUTAnalytics.recordPageEnd();
        FUTAnalytics.recordPageStart(this);
    }

    /**
     * Callers check that the list for the current mode is not empty, because setVersionList
     * indexes it directly. Each call resets the selection and price fields and rebinds every popup
     * listener before showing the popup.
     */
    private void showPopupWindow() {
        // This Calendar supplies the date picker's initial date, and the picker's callback updates
        // it with each chosen date.
        final Calendar calendar = Calendar.getInstance();//日历对象  
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        logrecordStart();

        // Each open starts from selectedVersionPosition, discarding any selection made in a
        // previous open.
        selectedPopVersionPosition = selectedVersionPosition;
        // The icons are reset to the state of handler case 1 (reduce disabled, add enabled),
        // because setPopversionData puts the month count back to its default.
        iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
        iv_add.setBackgroundResource(R.drawable.product_bug_add);

        // Fields must be filled before the adapter is built, so that versionId, price and months
        // match the highlighted index.
        setPopversionData();
        if (isTry) {
            termAdapter = new TermAdapter(freeversionList);
        } else {
            termAdapter = new TermAdapter(subversionList);
        }
        releaseGrid.setAdapter(termAdapter);
        termAdapter.setSelectedItem(selectedPopVersionPosition);
        termAdapter.notifyDataSetChanged();

        //套餐选择
        releaseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A click on the current item or any click in trial mode is ignored. In paid mode the
            // new version's data is loaded and the month count goes back to the default.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedPopVersionPosition != position) {
                    if (isTry) {

                    } else {
                        termAdapter.setSelectedItem(position);
                        termAdapter.notifyDataSetChanged();
                        selectedPopVersionPosition = position;
                        iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                        iv_add.setBackgroundResource(R.drawable.product_bug_add);
                        setPopversionData();
                    }
                }
            }
        });

        //减
        ll_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with start "1", space "1", month_avrStr "1" and price "100", going
                // from 3 months gives 2 months, clickMonthNum 2 and a price of 200.0. When the
                // count reaches the start month, message 1 greys out the reduce icon; otherwise
                // message 3 enables both icons.
                months = Integer.parseInt(tv_num.getText().toString());
                if (months > Integer.parseInt(month_startStr)) {
                    months = months - Integer.parseInt(month_spaceStr);
                    tv_num.setText("" + months);
                    clickMonthNum = (Integer.parseInt(tv_num.getText().toString())) / Integer.parseInt(month_avrStr);
                    priceS = Double.valueOf(realPriceStr) * clickMonthNum;
                    setPrice(priceS);

                    // The end date is recomputed from the start date text and the new month count.
                    String endTime = StringUtils.endtimeForMonth(start_tiem_tv.getText().toString(), months);
                    if (!StringUtils.isNullOrEmpty(endTime)) {
                        end_time_tv.setText("-" + endTime);
                    }

                    // The icon update goes through mHandler. Since mHandler was created on the
                    // main thread, handleMessage also runs on the UI thread.
                    Message msg = new Message();
                    if (months <= Integer.parseInt(month_startStr)) {
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }

                }
            }
        });

        //加
        ll_add.setOnClickListener(new View.OnClickListener() {
            // Adds month_spaceStr while the count is below month_endStr. The int on the left of ==
            // is compared with the unboxed Integer, so the check is numeric. For example, with end
            // "12", 11 becomes 12 and message 2 greys out the add icon.
            @Override
            public void onClick(View v) {
                months = Integer.parseInt(tv_num.getText().toString());
                if (months < Integer.valueOf(month_endStr)) {
                    months = months + Integer.parseInt(month_spaceStr);
                    tv_num.setText("" + months);
                    // With month_avrStr "3", a count of 6 gives clickMonthNum 2, so the price is
                    // two blocks of realPriceStr.
                    clickMonthNum = (Integer.parseInt(tv_num.getText().toString())) / Integer.parseInt(month_avrStr);
                    priceS = Double.valueOf(realPriceStr) * clickMonthNum;
                    setPrice(priceS);

                    String endTime = StringUtils.endtimeForMonth(start_tiem_tv.getText().toString(), months);
                    if (!StringUtils.isNullOrEmpty(endTime)) {
                        end_time_tv.setText("-" + endTime);
                    }

                    Message msg = new Message();
                    if (months == Integer.valueOf(month_endStr)) {
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else {
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
        //关闭弹出框
        outside.setOnClickListener(new View.OnClickListener() {
            // outside is a region of the popup layout. Since the popup fills the screen, tapping
            // that region closes it.
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        //购买
        buyButton.setOnClickListener(new View.OnClickListener() {
            // A trial request is sent at once. A paid order needs the start-date row, which
            // GetDateTimeAsy shows only when server time was received and the popup is not in
            // trial mode.
            @Override
            public void onClick(View v) {
                if (isTry) {
                    new GetPopupBuyAsy().execute();
                } else {
                    if (kaitong_time_ll.getVisibility() == View.VISIBLE) {
                        new GetPopupBuyAsy().execute();
                    } else {
                        Utils.toast(mContext, "暂无开通时间");
                    }
                }
            }
        });

        //日历
        calentor_img.setOnClickListener(new View.OnClickListener() {
            // Opens a date picker at the Calendar's current date. The chosen date is accepted only
            // if it is not earlier than beginDate.
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                calendar.set(year, monthOfYear, dayOfMonth);
                                String dateStr = null;
                                // The month is zero-padded but the day is not. For example, year
                                // 2024, monthOfYear 2 and day 5 give "2024-03-5".
                                if (monthOfYear + 1 < 10) {
                                    dateStr = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
                                } else {
                                    dateStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                }

                                // isDateOneBigger returns true when beginDate is strictly later
                                // than the picked date. In that case the start text is left
                                // unchanged.
                                boolean isThanBeginTime = isDateOneBigger(beginDate, dateStr);
                                if (isThanBeginTime) {
                                    Utils.toast(mContext, "开通日期不得早于" + beginDate);
                                } else {
                                    start_tiem_tv.setText(dateStr);
                                    if (!StringUtils.isNullOrEmpty(dateStr)) {
                                        // The end date is rebuilt from the newly picked start date
                                        // and the month count currently shown.
                                        months = Integer.parseInt(tv_num.getText().toString());
                                        String endTime = StringUtils.endtimeForMonth(dateStr, months);
                                        if (!StringUtils.isNullOrEmpty(endTime)) {
                                            end_time_tv.setText("-" + endTime);
                                        }
                                    }
                                }

                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        //显示pop框
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup fills the screen and is focusable, so it takes input (including Back) and is
        // anchored at the bottom of rl_root.
        window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80F8F8F8")));
        window.setContentView(popupView);
        window.setAnimationStyle(R.style.popupAnimationstyle);
        window.setOutsideTouchable(true);
        window.showAtLocation(rl_root, Gravity.BOTTOM, 0, 0);

    }

    //展示pop数据
    private void setPopversionData() {
        // Switches the popup between trial and paid modes, then recomputes the default month
        // count, block count and price from the fields that setVersionList has just set. For
        // example, month_defStr "6", month_avrStr "3" and price "100" give clickMonthNum 2 and a
        // price of 200.0. It ends by starting GetDateTimeAsy, which fills the dates.
        icon.setBackgroundResource(R.drawable.home_product_txy_pop);
        if (this.isTry) {
            tv_txytry_days.setVisibility(View.VISIBLE);
            kaitong_time_ll.setVisibility(View.GONE);
            ll_txy_buy_months.setVisibility(View.GONE);
            buyButton.setText("申请试用");
            setVersionList(freeversionList);
        } else {
            tv_txytry_days.setVisibility(View.GONE);
            ll_txy_buy_months.setVisibility(View.VISIBLE);
            buyButton.setText("立即购买");
            setVersionList(subversionList);
        }

        // Every refill puts the count back to month_defStr. Changing version therefore discards
        // the user's month choice.
        tv_num.setText(month_defStr);
        clickMonthNum = (Integer.parseInt(tv_num.getText().toString())) / Integer.parseInt(month_avrStr);
        tv_productName.setText(productNameStr);
        priceS = Double.parseDouble(realPriceStr) * clickMonthNum;
        setPrice(priceS);
        // Server time is fetched on each refill. Until it returns, the start-date row keeps its
        // earlier visibility.
        new GetDateTimeAsy().execute();

    }

    /**
     * Copies the version at selectedPopVersionPosition into versionId, versionName, packageid,
     * month_avrStr, realPriceStr, saleStr and clueNum. If the version has no packageInfo, only its
     * id and name change and the other fields keep their previous values.
     */
    private void setVersionList(List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> mlist) {
        if (mlist.get(selectedPopVersionPosition) != null) {
            versionId = mlist.get(selectedPopVersionPosition).versionId;
            versionName = mlist.get(selectedPopVersionPosition).versionName;
            if (mlist.get(selectedPopVersionPosition).packageInfo != null) {
                packageid = mlist.get(selectedPopVersionPosition).packageInfo.id;
                if (StringUtils.isNullOrEmpty(mlist.get(selectedPopVersionPosition).packageInfo.months)) {
                    month_avrStr = "1";
                } else {
                    month_avrStr = mlist.get(selectedPopVersionPosition).packageInfo.months;
                }

                if (StringUtils.isNullOrEmpty(mlist.get(selectedPopVersionPosition).packageInfo.price)) {
                    realPriceStr = "0";
                } else {
                    realPriceStr = mlist.get(selectedPopVersionPosition).packageInfo.price;
                }

                if (mlist.get(selectedPopVersionPosition).packageInfo.discountList != null && mlist.get(selectedPopVersionPosition).packageInfo.discountList.size() > 0) {
                    // Only the first entry of the discount list is used as the price multiplier.
                    saleStr = mlist.get(selectedPopVersionPosition).packageInfo.discountList.get(0).discount;
                } else {
                    saleStr = "1";
                }

                String productJdata = mlist.get(selectedPopVersionPosition).packageInfo.productJdata;

                // Gson returns null for null or empty JSON. In that case, and when neither count
                // field is present, clueNum keeps its previous value.
                MonthQkCountEntity monthQkCountEntity = new Gson().fromJson(productJdata, MonthQkCountEntity.class);

                // monthQkCount takes priority. clue is used only when monthQkCount is absent.
                if (monthQkCountEntity != null && monthQkCountEntity.monthQkCount != null) {
                    clueNum = monthQkCountEntity.monthQkCount;
                } else if (monthQkCountEntity != null && monthQkCountEntity.clue != null) {
                    clueNum = monthQkCountEntity.clue;
                }

            }
        }

    }

    /**
     * Shows mprice with a strikethrough as the original price and the discounted price beside it.
     * For example, 200.0 with saleStr "0.8" shows 200.0 crossed out and 160.0 beside it.
     * GetPopupBuyAsy later parses both texts back as doubles, so they must stay plain numbers.
     */
    private void setPrice(double mprice) {
        double disprice = DoubleUtil.mul(mprice, Double.valueOf(saleStr));
        String text = "" + mprice;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置删除线
        layout_popup_buy_product_price_dis.setText(spannable);
        price.setText("" + disprice);

    }

    /**
     * Parses both strings as yyyy-MM-dd and returns true only when the first is strictly later
     * than the second. If either string fails to parse, it returns false. For example,
     * ("2024-05-10", "2024-05-09") gives true, and equal dates give false.
     */
    public static boolean isDateOneBigger(String str1, String str2) {
        boolean isBigger = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sdf.parse(str1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            dt2 = sdf.parse(str2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (dt1 == null || dt2 == null) {
            return isBigger;
        }
        if (dt1.getTime() > dt2.getTime()) {
            isBigger = true;
        } else if (dt1.getTime() <= dt2.getTime()) {
            isBigger = false;
        }
        return isBigger;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the payment screen started by GetPopupBuyAsy. When it also returns
        // result code 100, this screen closes.
        if (requestCode == 100 && resultCode == 100) {
            finish();
        }

    }

    /**
     * 购买
     */
    class GetPopupBuyAsy extends AsyncTask<Void, Void, ProductOderBean> {
        /**
         * These strings are filled in onPreExecute on the UI thread, because doInBackground cannot
         * read views. moneyNum is the discounted price and moneyTotal the original price.
         */
        String moneyNum = "";
        String moneyTotal = "";
        String mothNum = "";
        String beginDateStr = "";
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Dismissing this dialog, including from onPause, cancels the task, so onPostExecute
            // does not run.
            if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                mProcessDialog = Utils.showProcessDialog(ProductDetailActivity.this, "请求数据...");
                mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GetPopupBuyAsy.this.cancel(true);
                    }
                });

                moneyNum = price.getText().toString();
                moneyTotal = layout_popup_buy_product_price_dis.getText().toString();
                mothNum = tv_num.getText().toString();
                beginDateStr = start_tiem_tv.getText().toString();

            }
        }

        @Override
        protected ProductOderBean doInBackground(Void... params) {
            // Any exception in this block, such as a failed number parse or a network error, makes
            // the task return null. onPostExecute then shows the network error toast.
            try {

                extraParamJsonEntity = new BuyProductDetailsJsonEntity();
                buyJsonEntity = new BuyProductDetailsEntity();
                productExtraParam = new BuyProductDetailsEntity.ProductExtraParamBean();
                txqkJsonDataVO = new BuyProductDetailsEntity.TxqkJsonDataVOBean();
                packagedetailBean = new BuyProductDetailsEntity.ProductExtraParamBean.PackagedetailBean();

                createOderInfo = new CreateProductOderEntity();
                batchInfoVOBean = new CreateProductOderEntity.BatchInfoVOBean();
                orderInfoVOBean = new CreateProductOderEntity.OrderInfoVOBean();
                orderExtInfoVOBean = new CreateProductOderEntity.OrderExtInfoVOBean();
                orderDetailVOListBean = new CreateProductOderEntity.OrderDetailVOListBean();

                batchInfoVOBean.bizUniqueID = "0";
                // customerId is parsed as a long in several places below, so it must be numeric
                // text.
                batchInfoVOBean.createBID = Long.valueOf(mApp.getUserInfo().customerId);
                batchInfoVOBean.cityName = !StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? mApp.getUserInfo().BCity : "北京";
                batchInfoVOBean.dataSource = 2;

                // The order amount comes from the struck-through original price, and the amount
                // actually paid comes from the discounted price.
                orderInfoVOBean.countAmount = Double.parseDouble(moneyTotal);
                orderInfoVOBean.realityAmount = Double.valueOf(moneyNum);
                orderInfoVOBean.customerID = Long.parseLong(mApp.getUserInfo().customerId);
                // identityTypeVosId "4" maps to customerType 0. Every other value maps to 3.
                if("4".equals(mApp.getUserInfo().identityTypeVosId)){
                    orderInfoVOBean.customerType = 0;
                }else{
                    orderInfoVOBean.customerType = 3;
                }
                if (isTry) {
                    orderInfoVOBean.freeState = 1;
                } else {
                    orderInfoVOBean.freeState = 0;
                }
                orderInfoVOBean.groupName = "JJ";
                orderInfoVOBean.moneyCheckState = 1;
                orderInfoVOBean.newCode = "";
                orderInfoVOBean.packageID = Integer.parseInt(packageid);
                // The number of price blocks is sent, not the month count. The month count goes
                // into buyMounth and the detail JSON.
                orderInfoVOBean.priceTimes = clickMonthNum;
                orderInfoVOBean.productID = 51;
                orderInfoVOBean.productName = productNameStr;
                orderInfoVOBean.productType = versionName;

                orderInfoVOBean.productVersion = versionId;
                orderInfoVOBean.projectName = "";
                orderInfoVOBean.serviceDateStart = beginDateStr;
                // A trial ends one week after the start date, matching the 7-day duration written
                // into packagedetail below. A paid order ends mothNum months after the start.
                if (isTry) {
                    orderInfoVOBean.serviceDateEnd = StringUtils.endtimeForWeek(beginDateStr);
                } else {
                    orderInfoVOBean.serviceDateEnd = StringUtils.endtimeForMonth(beginDateStr, Integer.valueOf(mothNum));
                }
                orderInfoVOBean.source = 1;
                // Test builds send testState "0" and other builds send "1".
                if (UtilsLog.isTest) {
                    orderInfoVOBean.testState = "0";
                } else {
                    orderInfoVOBean.testState = "1";
                }

                orderExtInfoVOBean.biz_id = "";
                orderExtInfoVOBean.buyMounth = Integer.valueOf(mothNum);

                // For a paid order the package's clue count is multiplied by the months. For
                // example, "50" for 3 months gives "150".
                if (isTry) {
                    orderExtInfoVOBean.clueNum = clueNum;
                } else {
                    orderExtInfoVOBean.clueNum = "" + (Integer.valueOf(clueNum).intValue() * (Integer.valueOf(mothNum).intValue()));
                }

                orderExtInfoVOBean.confirmUrlBeforePay = "";
                orderExtInfoVOBean.contactTelephone = "";
                orderExtInfoVOBean.giftTimes = 0;
                orderExtInfoVOBean.historyCode = "";
                orderExtInfoVOBean.jumpUrlOrderDetail = "";
                orderExtInfoVOBean.launchCity = "";
                orderExtInfoVOBean.limitCloseTime = 2;
                orderExtInfoVOBean.minDiscount = 0;
                orderExtInfoVOBean.platform = "android";
                extraParamJsonEntity.pid = "51";
                extraParamJsonEntity.count = "";
                // The extra-parameter entity is serialized with fastjson into a string field, so
                // it ends up nested as text inside the outer JSON.
                orderExtInfoVOBean.producTextraparam = JSON.toJSONString(extraParamJsonEntity);
                orderExtInfoVOBean.productCode = "JJ";
                orderExtInfoVOBean.subTitle = versionName;
                orderExtInfoVOBean.subscription = versionName;
                orderExtInfoVOBean.title = productNameStr;
                orderExtInfoVOBean.trade_type = "";
                orderExtInfoVOBean.yiFangID = 0;
                orderExtInfoVOBean.yiFangName = "";
                if (isTry) {
                    orderExtInfoVOBean.clueNum = clueNum;
                } else {
                    orderExtInfoVOBean.clueNum = "" + (Integer.valueOf(clueNum).intValue() * (Integer.valueOf(mothNum).intValue()));
                }

                // Salesperson details come from GetCustomerUserInfoInterfaceTask. If the
                // salesperson's city is empty, the user's city or the default city is used.
                txqkJsonDataVO.agentBid = saleragentBid;

                if (!StringUtils.isNullOrEmpty(salerCityStr)) {
                    txqkJsonDataVO.cityName = salerCityStr;
                } else {
                    txqkJsonDataVO.cityName = !StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? mApp.getUserInfo().BCity : "北京";
                }

                txqkJsonDataVO.companyID = Long.valueOf(mApp.getUserInfo().customerId);
                txqkJsonDataVO.companyBid = Long.valueOf(mApp.getUserInfo().customerId);

                // The user's display name is preferred. The salesperson's agent name is used only
                // when the display name is empty.
                if(!StringUtils.isNullOrEmpty(mApp.getUserInfo().displayName)){
                    txqkJsonDataVO.companyName = mApp.getUserInfo().displayName;
                }else{
                    txqkJsonDataVO.companyName = saleragentNameStr;
                }
                txqkJsonDataVO.deptBid = 0;
                txqkJsonDataVO.deptID = 0;
                txqkJsonDataVO.sellerName = salerNameStr;
                txqkJsonDataVO.sellerOAUserID = salerOAId;
                txqkJsonDataVO.sellerTelephone = tel;

                packagedetailBean.productName = "";
                packagedetailBean.version = versionName;

                // The duration is 7 days for a trial. For a paid order it is the chosen month
                // count.
                if (isTry) {
                    packagedetailBean.duration = "7";
                    packagedetailBean.durationUnit = "天";
                } else {
                    packagedetailBean.duration = mothNum;
                    packagedetailBean.durationUnit = "个月";
                }

                packagedetailBean.specifications = "";
                packagedetailBean.specificationsUnit = "";
                packagedetailBean.openTime = beginDateStr;
                packagedetailBean.more = "";

                productExtraParam.packagedetail = packagedetailBean;

                buyJsonEntity.productExtraParam = productExtraParam;
                buyJsonEntity.txqkJsonDataVO = txqkJsonDataVO;
                // jdata is itself a JSON string, so when the whole order is serialized below it is
                // embedded as escaped text.
                orderDetailVOListBean.jdata = JSON.toJSONString(buyJsonEntity);
                orderDetailVOListBean.mainOrSub = 1;
                orderDetailVOListBean.serviceDateStart = beginDateStr;
                if (isTry) {
                    orderDetailVOListBean.serviceDateEnd = StringUtils.endtimeForWeek(beginDateStr);
                } else {
                    orderDetailVOListBean.serviceDateEnd = StringUtils.endtimeForMonth(beginDateStr, Integer.valueOf(mothNum));
                }
                orderDetailVOListBean.subOrderID = "";
                orderDetailVOListBean.userBid = Long.parseLong(mApp.getUserInfo().customerId);
                orderDetailVOListBean.subOrderCountAmount = Double.parseDouble(moneyTotal);
                orderDetailVOListBean.subOrderRealityAmount = Double.valueOf(moneyNum);

                // Clearing first ensures that repeated purchases from the same screen send a
                // single detail entry.
                orderDetailVOList.clear();
                orderDetailVOList.add(orderDetailVOListBean);

                createOderInfo.batchInfoVO = batchInfoVOBean;
                createOderInfo.orderInfoVO = orderInfoVOBean;
                createOderInfo.orderExtInfoVO = orderExtInfoVOBean;
                createOderInfo.orderDetailVOList = orderDetailVOList;

                Map<String, String> maps = new HashMap<String, String>();
                maps.put("test", "0");
                // The order is serialized with Gson and sent as the request body with the user's
                // sfut and sfyt values added to the common headers.
                json = new Gson().toJson(createOderInfo);

                Map<String, String> header = Apn.getHeads();
                header.put("sfut", mApp.getUserInfo().getSfutCookie());
                header.put("sfyt", mApp.getUserInfo().getSfyt());

                ProductOderBean productOderBean = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "api/create/single", true, maps, header, json, ProductOderBean.class);
                return productOderBean;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    return null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProductOderBean result) {
            super.onPostExecute(result);

            if (mProcessDialog != null && mProcessDialog.isShowing())
                mProcessDialog.dismiss();

            // Code "1" means the order was created. Other codes show the server's message, and
            // null shows a network error.
            if (result != null) {
                if ("1".equals(result.code)) {
                    window.dismiss();

                    if(isTry){
                        Utils.toast(mContext, "申请试用成功");
                        finish();
                    } else {
                        // A paid order goes to the payment screen with the discounted price and
                        // the order number. Request code 100 lets onActivityResult close this
                        // screen once payment is done.
                        Intent intent = new Intent(ProductDetailActivity.this, OrderPaymentActivity.class);
                        intent.putExtra("category", "txy");
                        intent.putExtra("price", Double.parseDouble(moneyNum));
                        if (result.data != null) {
                            intent.putExtra("tradecode", result.data.orderNumber);
                        }
                        startActivityForResult(intent, 100);
                    }
                }else{
                    Utils.toast(ProductDetailActivity.this, result.message);
                }
            } else {
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }

        }
    }

    /**
     * Loads the salesperson assigned to the logged-in customer. On success it fills tel, the
     * salesperson fields and the contact label. On failure it resets the contact to the hotline.
     */
    class GetCustomerUserInfoInterfaceTask extends AsyncTask<Void, Void, SalerTelephoneEntity> {
        String verifyCode;
        String json;

        /**
         * The request is signed with an MD5 of the customer id, the current date string and a
         * fixed suffix. The server checks this against its own computation.
         */
        @Override
        protected SalerTelephoneEntity doInBackground(Void... arg0) {
            // 用MD5加密验证
            verifyCode = StringUtils.getMD5Str("bids=" + mApp.getUserInfo().customerId + StringUtils.getStringDate2() + "VERIFY_SALT_PLACEHOLDER");

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("bids", mApp.getUserInfo().customerId);
            pairs.put("verifyCode", verifyCode);
            json = new Gson().toJson(pairs);

            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);

            try {
                SalerTelephoneEntity customerUserInfoEntity = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF,
                        "User/GetAgentSalers", true, map, header, json, SalerTelephoneEntity.class);
                return customerUserInfoEntity;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(SalerTelephoneEntity customerUserInfoEntity) {
            super.onPostExecute(customerUserInfoEntity);

            if (customerUserInfoEntity != null) {
                if (customerUserInfoEntity.Success == 1) {

                    // Only the first salesperson is used. With an empty list, tel and the contact
                    // label keep their current values.
                    if (customerUserInfoEntity.getSalers().size() >= 1) {
                        tel = customerUserInfoEntity.getSalers().get(0).Mobile;
                        if(!StringUtils.isNullOrEmpty(customerUserInfoEntity.getSalers().get(0).BID)){
                            // Numeric ids fall back to 0 and names fall back to "" when the server
                            // leaves them empty. GetPopupBuyAsy sends these values as they are.
                            saleragentBid = Long.valueOf(customerUserInfoEntity.getSalers().get(0).BID);
                        } else {
                            saleragentBid = 0L;
                        }

                        if(!StringUtils.isNullOrEmpty(customerUserInfoEntity.getSalers().get(0).AgentName)){
                            saleragentNameStr = customerUserInfoEntity.getSalers().get(0).AgentName;
                        }else {
                            saleragentNameStr = "";
                        }
                        if(!StringUtils.isNullOrEmpty(customerUserInfoEntity.getSalers().get(0).SalerServiceName)){
                            salerNameStr = customerUserInfoEntity.getSalers().get(0).SalerServiceName;
                        }else {
                            salerNameStr = "";
                        }
                        if(!StringUtils.isNullOrEmpty(customerUserInfoEntity.getSalers().get(0).SalerOAId)){
                            salerOAId = Long.valueOf(customerUserInfoEntity.getSalers().get(0).SalerOAId);
                        } else {
                            salerOAId = 0L;
                        }
                        if(!StringUtils.isNullOrEmpty(customerUserInfoEntity.getSalers().get(0).SalerCity)){
                            salerCityStr = customerUserInfoEntity.getSalers().get(0).SalerCity;
                        } else {
                            salerCityStr = "";
                        }

                        // If the salesperson has no mobile number, the hotline is kept for dialing
                        // and the label shows the generic contact text.
                        if (StringUtils.isNullOrEmpty(tel)) {
                            tel = "400-000-0000";
                            tv_customer_name.setText("联系客服");
                        } else {
                            tv_customer_name.setText(salerNameStr);
                        }
                    }
                } else {
                    tel = "400-000-0000";
                    tv_customer_name.setText("联系客服");
                }
            } else {
                tel = "400-000-0000";
                tv_customer_name.setText("联系客服");
            }
        }
    }


    /**
     * 获取服务器时间
     */
    private class GetDateTimeAsy extends AsyncTask<String, String, QueryResult> {

        /**
         * Fetches the server date and time. onPostExecute uses it to set beginDate, the start and
         * end date texts and the buy button colour.
         */
        @Override
        protected QueryResult doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("test", "0");
                QueryResult status = (QueryResult) HttpApi.getQueryResultByPullXml("System/GetDateTime", map, "sdd", QueryResult.class);
                return status;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(QueryResult result) {
            super.onPostExecute(result);
            String eTimeStr = null;
            // Result "100" with a non-empty message counts as success, and message holds the
            // server time.
            if (result != null && "100".equals(result.result)) {
                String serverTime = result.message;

                if (!StringUtils.isNullOrEmpty(serverTime)) {
                    // Even on success, trial mode hides the start-date row because a trial's dates
                    // are not chosen by the user.
                    if (isTry) {
                        kaitong_time_ll.setVisibility(View.GONE);
                    } else {
                        kaitong_time_ll.setVisibility(View.VISIBLE);
                    }
                    beginDate = StringUtils.getStringDate(serverTime);
                    buyButton.setBackgroundColor(Color.parseColor("#2F91F9"));
                } else {
                    kaitong_time_ll.setVisibility(View.GONE);
                    // Without server time, the row is hidden and beginDate falls back to the local
                    // date. The buy button turns grey, and a paid purchase then shows a toast
                    // instead of ordering.
                    beginDate = StringUtils.getStringDate1();
                    buyButton.setBackgroundColor(Color.parseColor("#bdc3c4"));
                }

            } else {
                kaitong_time_ll.setVisibility(View.GONE);
                beginDate = StringUtils.getStringDate1();
                buyButton.setBackgroundColor(Color.parseColor("#bdc3c4"));
            }

            start_tiem_tv.setText(beginDate);

            // The end date is computed from beginDate and the current month count, and any dots
            // are replaced with dashes for display.
            String endTime = StringUtils.endtimeForMonth(beginDate, Integer.valueOf(tv_num.getText().toString()));
            if (!StringUtils.isNullOrEmpty(endTime)) {
                eTimeStr = endTime.replace(".", "-");
            }

            end_time_tv.setText("-" + eTimeStr);

        }
    }

    /**
     * Grid adapter for version names. The item whose position equals selectedItem gets the
     * selected background and text colour. Callers call notifyDataSetChanged after setSelectedItem
     * to redraw.
     */
    public class TermAdapter extends BaseAdapter {
        int selectedItem = 0;
        List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> dataSource;
        LayoutInflater mInflater;

        public TermAdapter(List<ProductVersionInfo.DataBean.VersionListBeanX.VersionListBean> dataSource) {
            this.dataSource = dataSource;
            mInflater = LayoutInflater.from(ProductDetailActivity.this);
        }

        public int getSelectedItem() {
            return selectedItem;
        }

        public void setSelectedItem(int selectedItem) {
            this.selectedItem = selectedItem;
        }

        @Override
        public int getCount() {
            return dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return dataSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so every row's background and colour are set on each call
            // rather than only for the selected row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_product_select_version, null);
            }
            TextView version = (TextView) convertView.findViewById(R.id.item_version);
            version.setText(dataSource.get(position).versionName);
            if (position == selectedItem) {
                convertView.setBackgroundResource(R.drawable.fb_recharge_selected_background);
                version.setTextColor(Color.parseColor("#008AFF"));
            } else {
                convertView.setBackgroundResource(R.drawable.fb_recharge_unselected_background);
                version.setTextColor(Color.parseColor("#394043"));
            }
            return convertView;
        }
    }

    /**
     * Handles the three icon states sent by the month buttons. It is created on the main thread,
     * so its changes run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 月数已经达到开始月数时，减变灰，加可点
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_unreduce);
                    iv_add.setBackgroundResource(R.drawable.product_bug_add);
                    break;
                case 2: // 月数已经达到最大月数时，加变灰，减可点
                    iv_add.setBackgroundResource(R.drawable.product_bug_unadd);
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    break;
                case 3: // 月属于中间选数时，全部可点
                    iv_add.setBackgroundResource(R.drawable.product_bug_add);
                    iv_reduce.setBackgroundResource(R.drawable.product_bug_reduce);
                    break;
                default:
                    break;
            }
        }
    };



    /**
     * Fetches the package configuration on every onResume. It sets the product name and month
     * bounds and replaces the paid and trial version lists.
     */
    class GetVersionInfoAsy extends AsyncTask<Void, Void, ProductVersionInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ProductVersionInfo doInBackground(Void... voids) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                // Guests send an empty city. Logged-in users send BCity, which may itself be
                // empty.
                map.put("city",mApp.getUserInfo() != null ? mApp.getUserInfo().BCity : "" );
                map.put("productId","51");

                Map<String, String> header = Apn.getHeads();
                // Authentication headers are added only for non-visitors. Visitors request the
                // package info without them.
                if (!CloundCity.isVistor(ProductDetailActivity.this)) {
                    header.put("sfut", mApp.getUserInfo().getSfutCookie());
                    header.put("sfyt", mApp.getUserInfo().getSfyt());
                }

                ProductVersionInfo productVersionInfo = HttpApi.HttpGet("productcenter/getPackageInfo",map, header, ProductVersionInfo.class);
                return productVersionInfo;
            } catch (Exception e) {
                e.printStackTrace();
                try {

                    return null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(ProductVersionInfo result) {
            super.onPostExecute(result);

            if (result != null) {
                if ("1".equals(result.code)) {
                    dataInfo = result.data;
                    if (dataInfo != null) {
                        productInfo = dataInfo.productInfo;
                        if (productInfo != null) {
                            productNameStr = productInfo.productshowname;

                            if (StringUtils.isNullOrEmpty(productInfo.def)) {
                                month_defStr = "1";
                            } else {
                                month_defStr = productInfo.def;
                            }

                            if (StringUtils.isNullOrEmpty(productInfo.start)) {
                                month_startStr = "1";
                            } else {
                                month_startStr = productInfo.start;
                            }

                            if (StringUtils.isNullOrEmpty(productInfo.space)) {
                                month_spaceStr = "1";
                            } else {
                                month_spaceStr = productInfo.space;
                            }

                            if (StringUtils.isNullOrEmpty(productInfo.end)) {
                                // A missing end value becomes "1", which stops the add button from
                                // going past one month.
                                month_endStr = "1";
                            } else {
                                month_endStr = productInfo.end;
                            }

                        }

                        // Index 0 of versionList holds the paid versions and index 1, if present,
                        // the trial versions. When there is no second entry, freeversionList stays
                        // the cleared list, so the trial click shows its "no trial" toast.
                        if (dataInfo.versionList != null && dataInfo.versionList.size() > 0) {
                            versionList.clear();
                            subversionList.clear();
                            freeversionList.clear();
                            versionList = dataInfo.versionList;
                            subversionList = versionList.get(0).versionList;
                            if(versionList.size()>1) {
                                freeversionList = versionList.get(1).versionList;
                            }
                            // The lists were just replaced with new objects, so the adapter is
                            // rebuilt to show them, keeping the current popup selection.
                            if (isTry) {
                                termAdapter = new TermAdapter(freeversionList);
                            } else {
                                termAdapter = new TermAdapter(subversionList);
                            }
                            releaseGrid.setAdapter(termAdapter);
                            termAdapter.setSelectedItem(selectedPopVersionPosition);
                            termAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }
    }

    /**
     * Counts product orders for this customer in one of two modes set by isAllOrder. In the first
     * mode it shows or hides the trial row. In the second it either reports a pending trial or
     * opens the popup in trial mode.
     */
    private class GetTryOrderTask extends AsyncTask<Void, Void, OrderInfoCountEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears only when a network is available. Dismissing it cancels
            // the task.
            if (Utils.isNetworkAvailable(ProductDetailActivity.this)) {
                if (mProcessDialog == null || !mProcessDialog.isShowing()) {
                    mProcessDialog = Utils.showProcessDialog(ProductDetailActivity.this, "请求数据...");
                    mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            cancel(true);
                        }
                    });
                }

            }
        }

        @Override
        protected OrderInfoCountEntity doInBackground(Void... arg0) {
            OrderInfoCountEntity orderInfoCountEntity = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("productID", "51");
                map.put("bcID", mApp.getUserInfo().customerId);
                map.put("validState", "1");
                // The first-mode check counts orders with payStatus 30 and freeState -1. The trial
                // check counts orders with payStatus 10 and freeState 1.
                if (isAllOrder) {
                    map.put("payStatus", "30");
                    map.put("freeState", "-1");
                } else {
                    map.put("payStatus", "10");
                    map.put("freeState", "1");
                }

                try {
                    orderInfoCountEntity = HttpApi.HttpGet("api/display/getOrderInfosCount", map,
                            OrderInfoCountEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return orderInfoCountEntity;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(OrderInfoCountEntity result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
            }
            if (!isCancelled()) {

                if (result != null) {
                    if ("1".equals(result.getCode())) {
                        tryOrderNum = result.getData();

                        // A non-empty count other than "0" means matching orders exist. In the
                        // first mode this hides the trial row. In trial mode it shows a
                        // pending-review toast instead of opening the popup.
                        if (!StringUtils.isNullOrEmpty(tryOrderNum) && !"0".equals(tryOrderNum)) {

                            if (isAllOrder) {
                                bottom_try_ll.setVisibility(View.GONE);
                            } else {
                                Utils.toast(mContext, "申请试用已提交，请耐心等待销售审核");
                            }

                        } else {
                            if (isAllOrder) {
                                bottom_try_ll.setVisibility(View.VISIBLE);
                            } else {
                                // No pending trial, so the popup opens in trial mode. isTry must
                                // be set before showPopupWindow so it picks freeversionList.
                                isTry = true;
                                showPopupWindow();
                            }
                        }

                    } else {
                        // If the server rejects the query, the trial row is hidden in the first
                        // mode, and both modes show the server's message.
                        if (isAllOrder) {
                            bottom_try_ll.setVisibility(View.GONE);
                        }
                        Utils.toast(mContext, result.getMessage());
                    }

                } else {
                    Utils.toast(mContext, "网络连接异常，请稍后重试");
                }
            }
        }
    }

    private class RunJavascript {
        @JavascriptInterface
        public void productDetailGoBack() {
            finish();
        }
    }

    /**
     * Dismissing the dialog fires its dismiss listener, which cancels the task that showed it.
     * Clearing the field makes the next task create a new dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }
    }

    /**
     * Reloading on every resume refreshes the version lists after returning from the
     * authentication or payment screens. It runs on the thread pool so it does not wait behind
     * other AsyncTasks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new GetVersionInfoAsy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
