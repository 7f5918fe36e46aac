/*
 * Runs the app's home screen. onCreate looks up the views once, and every onResume starts a batch
 * of AsyncTasks whose onPostExecute callbacks fill the ad banner, the product icon grid, the
 * scrolling guide strip, the new-home deal summary, the seven-day trend chart and the two company
 * rankings, showing or hiding each section by what came back. Several fields are written by these
 * callbacks and read later by click handlers: mIcons by the grid, mTotal and data_size by the ad
 * and site jumps, tel and name by the service dialog, adInfoList by the gallery. The banner
 * advances on its own through mHandler, and the chart is animated by a Timer whose ticks run on
 * the UI thread. Many click targets first pass CloundCity.isVistorAndJump and open another screen
 * only when it returns false.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.activity.CaptureActivity;
import com.pelmetro.homecloud.activity.CompanyAuthActivity;
import com.pelmetro.homecloud.activity.DoufangShowListActivity;
import com.pelmetro.homecloud.activity.HomeChartActivity;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.OrderManagementActivity;
import com.pelmetro.homecloud.activity.PersonalAuthActivity;
import com.pelmetro.homecloud.activity.PublishHouseSceneActivity;
import com.pelmetro.homecloud.activity.SelBCompanyActivity;
import com.pelmetro.homecloud.adapter.HomeIconsAdapter;
import com.pelmetro.homecloud.adapter.HomeMainAdAdapter;
import com.pelmetro.homecloud.entity.ADListEntity;
import com.pelmetro.homecloud.entity.ADNewOrderListEntity;
import com.pelmetro.homecloud.entity.DoufangListRoot;
import com.pelmetro.homecloud.entity.EBSLoginInfo;
import com.pelmetro.homecloud.entity.HomeAd;
import com.pelmetro.homecloud.entity.HomeDataDetailInfo;
import com.pelmetro.homecloud.entity.HomeIcon;
import com.pelmetro.homecloud.entity.HomeIconResult;
import com.pelmetro.homecloud.entity.HomeLineInfo;
import com.pelmetro.homecloud.entity.HomeLineRankEntity;
import com.pelmetro.homecloud.entity.HomeLineRankInfo;
import com.pelmetro.homecloud.entity.HomeLineSelfRankInfo;
import com.pelmetro.homecloud.entity.OrderInfoCountEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.SalerTelephoneEntity;
import com.pelmetro.homecloud.entity.ZXBHomeCloudInfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.utils.CloundCity;
import com.pelmetro.homecloud.utils.DESLogin;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.utils.UtilsVar;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.AlertDialog;
import com.pelmetro.homecloud.view.HorizontalChartView;
import com.pelmetro.homecloud.view.ImageGallery;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.MyListView;
import com.pelmetro.homecloud.view.RoundImageView;
import com.pelmetro.homecloud.view.TopPopWindow;
import com.pelmetro.usertrack.FUTAnalytics;
import com.google.gson.Gson;

import fang.transaction.activity.XFDealListActivity;
import fang.transaction.entity.HomeBuyHouseGuide;
import fang.transaction.entity.HomeDealInfo;
import fang.transaction.entity.PingGuCityXFCJ;
import fang.transaction.entity.PingGuMonthCJHB;
import fang.transaction.entity.QueryThreeBean;
import fang.transaction.net.FangHttpApi;
import fang.transaction.utils.TimeUtils;
import fang.transaction.view.HomeScrollTopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import net.tsz.afinal.http.AjaxCallBack;

public class HomeMainActivity extends BaseActivity implements View.OnClickListener, TopPopWindow.PopClickListener {
    /**
     * Delay between automatic banner advances. Every selection change reposts AUTO_MSG with this
     * delay, so any change of selection restarts the 3 s wait.
     */
    private static final int PHOTO_CHANGE_TIME = 3000;// 3秒自动切换
    private ImageView saoma_img, login_img;
    private int flag = 0;
    //服务顾问
    private LinearLayout ll_gw;
    //问答
    private LinearLayout ll_ask;
    //合同管理
    private LinearLayout ll_order;
    //电子钱包
    private LinearLayout ll_wallet;
    //客户管理
    private LinearLayout ll_customer;
    //数据中心
    private LinearLayout ll_data;
    private TextView tv_change, linerank_title_tv, rank_title_tv;
    private RelativeLayout rl_ad, topTitle_rl;
    /**
     * Longest bar width for the ranking rows, in pixels. It is set in onCreate and passed to every
     * HorizontalChartView by RankAdapter.
     */
    private int maxLength;//计算总条长度
    private List<ZXBHomeCloudInfo.DataInfo.OrderList> orderLists = new ArrayList<>();
    private List<ADListEntity.orderEntity> adDList = new ArrayList<>();
    private ZXBHomeCloudInfo.DataInfo hcdataInfo;
    private ZXBHomeCloudInfo homeCloudInfo;
    /**
     * 广告图
     */
    private ImageGallery ad_gallery;
    /**
     * Read once in onCreate. It is the fallback ad width before layout, and at 480 px or less it
     * picks the tighter indicator padding.
     */
    private int mwidth;// 当前设备的宽
    /**
     * Filled only by GetHomeAd and null until that task returns. It is shuffled for carousels, so
     * gallery positions must always be mapped with position % size before indexing it.
     */
    private List<HomeAd> adInfoList;// 广告图片列表
    /**
     * The dot inside ll_vp_imgswitch that is lit now, kept so changePosition can reset it before
     * marking the next one.
     */
    private ImageView currentImg;// 小图标集合中当前点中的图片
    private LinearLayout ll_imgswitch, ll_vp_imgswitch;
    private RoundImageView iv_ad; //广告图片
    /**
     * Set by GetCustomerUserInfoInterfaceTask. The ll_gw click reads both values and shows an
     * error dialog while either is still empty.
     */
    private String tel, name;//电话名称
    private TopPopWindow topPopWindow;
    /**
     * Menu entries for the top popup. popItemClick compares the chosen entry's text with "切换", so
     * renaming that entry changes which action a tap runs.
     */
    private List<String> topLists;
    private HomeScrollTopView homescrolltopview;
    private ImageView iv_tip_1;
    /**
     * Copy of the latest guide items from GFZNTask, replaced as a whole on each non-empty result.
     */
    private ArrayList<HomeBuyHouseGuide> gfznList = new ArrayList<HomeBuyHouseGuide>();
    private HomeIconsAdapter mHomeIconsAdapter;
    private MyGridView mHomeIcons;

    /**
     * Scratch map for analytics events. Each handler assigns a fresh HashMap before its event
     * instead of reusing earlier entries.
     */
    private Map<String, String> fmap;
    private LinearLayout data_ll;
    private EBSLoginInfo ebsLoginInfo = new EBSLoginInfo();
    private LineChartView lcv_home;
    private ImageView linerank_tips_img, rank_tips_img;
    private LinearLayout linerank_title_ll, rank_title_ll;
    /**
     * Rebuilt from scratch on each tick of the chart timer.
     */
    private LineChartData lineData;
    /**
     * The points drawn so far; each tick of the chart's timer appends one on the UI thread.
     */
    private List<PointValue> mClueValues = new CopyOnWriteArrayList<>();
    /**
     * Daily entries of the trend chart, replaced on each LineAsykTask result. getAxisXLables
     * rewrites each entry's date into a short label in place.
     */
    private List<HomeDataDetailInfo> ClueList = new ArrayList<>();
    private LinearLayout ll_home_line;
    /**
     * Top label of the Y axis. getMaxValue makes linemaxValue - 5 a multiple of 8, and
     * get5ChartNumber, the Y labels and initViewPort all divide it by 4 and rely on that division
     * being exact.
     */
    private int linemaxValue = 0;
    /**
     * One X label per ClueList entry, placed at x = index.
     */
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();
    private MyListView home_main_linerank_mlv, rank_mlistview;
    /**
     * Up to three ranking rows plus an optional row for the user's own company, marked by its
     * flag. LineRankAdapter reads this list directly.
     */
    private List<HomeLineSelfRankInfo> lineSelfRankList = new ArrayList<>();
    private LineRankAdapter lineRankAdapter;
    /**
     * Top entries of the contact ranking. RankAdapter keeps a reference to this same list rather
     * than a copy.
     */
    private List<HomeLineRankEntity.RankEntityList> rankItemList = new ArrayList<>();
    private RankAdapter rankAdapter;
    /**
     * Bar colours, reassigned on every RankAdapter.getView call.
     */
    private String rankColor1, rankColor2;
    private View divider_view1, divider_view2;
    private LinearLayout ll_deal_info, ll_dynamic_scroll_bar;
    private TextView deal_title_tv;
    private RelativeLayout rl_xf_deal_info, rl_deal_info_declare;
    private LinearLayout ll_xf_dealinfo;
    private ImageView xf_deal_warn, xf_deal_price_warn;
    private TextView xf_deal_title, xf_deal_count, xf_deal_count_unit, //持平 ， 环比
            xf_deal_amount, xf_deal_price_title, xf_deal_price, xf_deal_price_unit, xf_price_amount;
    private TextView xf_month_deal;
    DealInfoClickListener mDealInfoClickListener;
    /**
     * Order count text from GetQiankeListTask. It is null until that task returns, and
     * jumpToQianke treats null and "0" alike.
     */
    private String data_size;
    /**
     * Dismissed and cleared in onPause. DoufangMySelfListTask declares its own dialog field of the
     * same name, which shadows this one inside the task.
     */
    private Dialog mProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        // Pixel width of the screen. Later code uses it as the ad width whenever a view has not
        // been measured yet.
        mwidth = this.getWindowManager().getDefaultDisplay().getWidth();

        // Example: if Utils.dip2px turns 175 dp into 525 px on a 1080 px screen, the longest
        // ranking bar gets 555 px.
        maxLength = mwidth - Utils.dip2px(this, 175);
        // init must run before onClicker, because onClicker attaches listeners to the views that
        // init looks up.
        init();
        onClicker();
    }

    /**
     * 设置切换的图标
     *
     * @param adInfoList
     */
    private void setSwitchIcon(List<HomeAd> adInfoList) {
        // Adds one indicator per ad to ll_imgswitch, with the first one shown selected.
        // changePosition works on ll_vp_imgswitch, not on these dots.
        for (int i = 0; i < adInfoList.size(); i++) {
            ImageView img = (ImageView) View.inflate(this, R.layout.item_home_new_switch, null);
            if (i == 0) {
                //默认选中第一张图片
                img.setImageResource(R.drawable.ad_switcher_btn_selected);
            } else {
                img.setImageResource(R.drawable.ad_switcher_btn);
            }
            // Screens 480 px wide or narrower get 10 px of left padding between dots, and wider
            // ones get 25 px.
            if (mwidth <= 480) {
                img.setPadding(10, 0, 0, 0);
            } else {
                img.setPadding(25, 0, 0, 0);
            }
            ll_imgswitch.addView(img);
        }
    }

    /**
     * 页面布局初始化
     */
    private void init() {
        // popItemClick matches these texts. The first entry switches company, and any other entry
        // opens the scanner.
        topLists = new ArrayList<>();
        topLists.add("切换");
        topLists.add("扫一扫");
        topTitle_rl = (RelativeLayout) findViewById(R.id.home_main_title_rl);

        // ll_data is looked up again below under the same id; this reference only drives
        // visibility. With no user the panel shows, and with a user only identity type "7" keeps
        // it visible.
        data_ll = (LinearLayout) findViewById(R.id.ll_data);
        if (mApp.getUserInfo() != null) {
            if ("7".equals(mApp.getUserInfo().identityTypeVosId)) {
                data_ll.setVisibility(View.VISIBLE);
            } else {
                data_ll.setVisibility(View.GONE);
            }
        } else {
            data_ll.setVisibility(View.VISIBLE);
        }

        mHomeIcons = (MyGridView) findViewById(R.id.gv_homeicons);

        linerank_tips_img = (ImageView) findViewById(R.id.home_main_linerank_tip_img);
        rank_tips_img = (ImageView) findViewById(R.id.home_main_rank_tip_img);
        divider_view1 = findViewById(R.id.home_main_divider1);
        divider_view2 = findViewById(R.id.home_main_divider2);
        linerank_title_ll = (LinearLayout) findViewById(R.id.home_main_linerank_title_ll);
        rank_title_ll = (LinearLayout) findViewById(R.id.home_main_rank_title_ll);
        home_main_linerank_mlv = (MyListView) findViewById(R.id.home_main_linerank_mlv);
        rank_mlistview = (MyListView) findViewById(R.id.home_main_rank_mlv);
        lineRankAdapter = new LineRankAdapter();
        home_main_linerank_mlv.setAdapter(lineRankAdapter);


        tv_change = (TextView) findViewById(R.id.tv_change);
        rl_ad = (RelativeLayout) findViewById(R.id.rl_ad);
        saoma_img = (ImageView) findViewById(R.id.home_main_title_saoma_img);
        // The scanner icon stays hidden; scanning is reached through the popup menu instead.
        saoma_img.setVisibility(View.GONE);
        login_img = (ImageView) findViewById(R.id.home_main_title_login_img);
        // Visitors get the login icon in place of the company switch text.
        if (CloundCity.isVistor(this)) {
            login_img.setVisibility(View.VISIBLE);
            tv_change.setVisibility(View.GONE);
        }

        ll_ask = (LinearLayout) findViewById(R.id.home_main_activity_ask_ll);
        ll_gw = (LinearLayout) findViewById(R.id.ll_gw);
        ll_data = (LinearLayout) findViewById(R.id.ll_data);
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_wallet = (LinearLayout) findViewById(R.id.ll_wallet);
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        ll_imgswitch = (LinearLayout) findViewById(R.id.ll_imgswitch);
        // initDealInfoView also registers DealInfoClickListener, so it has to run after
        // setContentView and before any deal data arrives.
        initDealInfoView();
        iv_tip_1 = (ImageView) findViewById(R.id.iv_tip_1);
        ll_home_line = (LinearLayout) findViewById(R.id.ll_home_line);
        ad_gallery = (ImageGallery) findViewById(R.id.ad_gallery);
        ll_vp_imgswitch = (LinearLayout) findViewById(R.id.ll_vp_imgswitch);
        iv_ad = (RoundImageView) findViewById(R.id.iv_ad);

    }

    /**
     * 成交行情
     */
    private void initDealInfoView() {
        this.ll_dynamic_scroll_bar = (LinearLayout) findViewById(R.id.ll_dynamic_scroll_bar);
        this.homescrolltopview = (HomeScrollTopView) findViewById(R.id.homescrolltopview);
        this.deal_title_tv = (TextView) findViewById(R.id.title_deal_title_tv);
        this.ll_deal_info = (LinearLayout) findViewById(R.id.ll_deal_info);
        this.rl_deal_info_declare = (RelativeLayout) findViewById(R.id.rl_deal_info_declare);

        this.rl_xf_deal_info = (RelativeLayout) findViewById(R.id.rl_xf_deal_info);
        this.ll_xf_dealinfo = (LinearLayout) findViewById(R.id.ll_xf_dealinfo);
        this.xf_deal_title = (TextView) findViewById(R.id.xf_deal_title);
        this.xf_deal_count = (TextView) findViewById(R.id.xf_deal_count);
        this.xf_deal_count_unit = (TextView) findViewById(R.id.xf_deal_count_unit);
        this.xf_deal_amount = (TextView) findViewById(R.id.xf_deal_amount);
        this.xf_deal_price_title = (TextView) findViewById(R.id.xf_deal_price_title);
        this.xf_deal_price = (TextView) findViewById(R.id.xf_deal_price);
        this.xf_deal_price_unit = (TextView) findViewById(R.id.xf_deal_price_unit);
        this.xf_price_amount = (TextView) findViewById(R.id.xf_price_amount);
        this.xf_deal_warn = (ImageView) findViewById(R.id.xf_deal_warn);
        this.xf_deal_price_warn = (ImageView) findViewById(R.id.xf_deal_price_warn);
        this.xf_month_deal = (TextView) findViewById(R.id.xf_month_deal);

        // One shared listener handles the whole new-home block and its two hint icons, switching
        // on the view id.
        mDealInfoClickListener = new DealInfoClickListener();
        ll_xf_dealinfo.setOnClickListener(mDealInfoClickListener);
        xf_deal_warn.setOnClickListener(mDealInfoClickListener);
        xf_deal_price_warn.setOnClickListener(mDealInfoClickListener);
    }


    private void onClicker() {
        // The gallery's selection starts deep in its range (see GetHomeAd), so both gallery
        // listeners reduce raw positions with position % adInfoList.size().
        ad_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (adInfoList != null && adInfoList.size() > 0) {
                    // Example: with three ads, position 151 gives index 1, so the second dot is
                    // lit.
                    int i = position % adInfoList.size();
                    changePosition(i);
                    // Removing any pending AUTO_MSG before posting keeps a single advance queued.
                    // The advance itself changes the selection and lands back here, which is what
                    // keeps the carousel cycling.
                    mHandler.removeMessages(AUTO_MSG);
                    mHandler.sendEmptyMessageDelayed(AUTO_MSG, PHOTO_CHANGE_TIME);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        ad_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                fmap = new HashMap<>();
                // The ad id goes into the analytics map, and the ad's ClickUrl opens in
                // WebWindowActivity. Both use the same wrapped index as the selection listener.
                fmap.put("adid", adInfoList.get(position % adInfoList.size()).AdID);
                FUTAnalytics.onEvent("广告点击--" + position % adInfoList.size(), fmap);
                Intent intent = new Intent(HomeMainActivity.this, WebWindowActivity.class);
                intent.putExtra("url", adInfoList.get(position % adInfoList.size()).ClickUrl);
                startActivity(intent);
            }
        });
        // Each of these views routes to onClick below, which switches on the view id.
        tv_change.setOnClickListener(this);
        linerank_tips_img.setOnClickListener(this);
        rank_tips_img.setOnClickListener(this);
        iv_ad.setOnClickListener(this);//打广告
        saoma_img.setOnClickListener(this);
        login_img.setOnClickListener(this);
        ll_ask.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_gw.setOnClickListener(this);
        ll_data.setOnClickListener(this);
        ll_customer.setOnClickListener(this);
        // GetHomeIconTask sets mIcons in the same step as the adapter, so each tappable item has a
        // matching entry. The productId tests run before the title tests, so an item's id wins
        // over its name.
        mHomeIcons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String title = mIcons.get(i).productName;
                String productId = mIcons.get(i).productId;
                if (productId.equals("51")) {
                    jumpToQianke();
                } else if (productId.equals("54")) {
                    // Product 54 opens the product page with flag 2 for a logged-out user, and the
                    // management page for a logged-in one.
                    if (mApp.getUserInfo() == null)
                        jumpToTianxia(2);
                    else
                        jumpToJcb();
                } else if (title.contains("天下优推")) {
                    // Under that title, id 52 maps to flag 1 and id 53 to flag 0. Any other id
                    // under the same title does nothing.
                    if (productId.equals("52"))
                        jumpToTianxia(1);
                    else if (productId.equals("53")) {
                        jumpToTianxia(0);
                    }
                } else if (productId.equals("58") || productId.equals("59")) {
                    jumpToZxb(mIcons.get(i).productId);
                } else if (productId.equals("55")) {
                    jumpToAd();
                } else if (title.equals("开放平台")) {
                    if (!CloundCity.isVistorAndJump(HomeMainActivity.this))
                        jumpToHos();
                } else if (title.equals("抖房")) {
                    // This entry needs a non-visitor. BStatus 3 leads to the device checks and
                    // then the list lookup; any other status offers the authentication dialog.
                    if (!CloundCity.isVistorAndJump(HomeMainActivity.this)) {
                        if (mApp.getUserInfo().BStatus == 3) {
                            if (hasDFPermission()) {
                                new DoufangMySelfListTask().execute();
                            }
                        } else {
                            // content stays empty for customer types other than 1 and 2, and the
                            // positive button then only closes the dialog.
                            String content = "";
                            if (mApp.getUserInfo().customerType == 1) {//个人
                                content = "你需要进行个人认证才能体验完整功能，购买产品。";
                            } else if (mApp.getUserInfo().customerType == 2) {//企业
                                content = "你需要进行企业认证才能体验完整功能，购买产品。";
                            }
                            // The dialog is referenced from its own button listeners, so both
                            // buttons close it after acting.
                            AlertDialog dialog = new AlertDialog(mContext);
                            dialog.builder().setTitle("提示").setMsg(content)
                                    .setPositiveButton("去认证", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (mApp.getUserInfo().customerType == 1) {//个人
                                                startActivity(new Intent(mContext, PersonalAuthActivity.class));
                                            } else if (mApp.getUserInfo().customerType == 2) {
                                                Intent intent = new Intent(mContext, CompanyAuthActivity.class);
                                                intent.putExtra("tempInfo", mApp.getUserInfo());
                                                startActivity(intent);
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
                    }
                }
            }
        });
        //跑马灯
        homescrolltopview.setClickListener(new HomeScrollTopView.OnAdapterClickListener<HomeBuyHouseGuide>() {
            @Override
            public void onAdapterClick(View v, HomeBuyHouseGuide homeBuyHouseGuide) {

                // Any guide item tap switches the main tab host to tab 2; the tapped item itself
                // is not read.
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("跑马灯点击--", fmap);
                MainTabActivity.mMainTabActivity.switchTab(2);
            }
        });
        iv_tip_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explains the trend chart; the button only dismisses the dialog.
                new android.support.v7.app.AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("示例网PC/APP/WAP三端，有装修需求的用户数据走势图。")
                        .setPositiveButton("了解啦~", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * 跳转天下友推商品
     *
     * @param flag
     */
    private void jumpToTianxia(int flag) {
        // flag tells TxytProductDetailActivity what to show. Flags 0 and 1 come from the titled
        // grid items, and flag 2 from a logged-out tap on product 54.
        Intent intent = new Intent(this, TxytProductDetailActivity.class);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    /**
     * 跳转建材宝中心
     */
    private void jumpToJcb() {
        // Flag 2 selects the section of OtherManagementActivity that opens.
        Intent intent = new Intent(this, OtherManagementActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    /**
     * 跳转中信保
     */
    private void jumpToZxb(String productId) {
        // Both branches send flag 3 for id 58 and flag 4 for id 59. A logged-in user goes to
        // OtherManagementActivity, and others go to the product detail page.
        if (mApp.getUserInfo() != null) {
            Intent intent = new Intent(this, OtherManagementActivity.class);
            if (productId.equals("58"))
                intent.putExtra("flag", 3);
            else if (productId.equals("59")) {
                intent.putExtra("flag", 4);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TxytProductDetailActivity.class);
            if (productId.equals("58"))
                intent.putExtra("flag", 3);
            else if (productId.equals("59"))
                intent.putExtra("flag", 4);
            startActivity(intent);
        }
    }

    /**
     * 跳转广告
     */
    private void jumpToAd() {
        // GetADListTask fills mTotal only for logged-in users. While it is 0, including before
        // that task returns, the tap opens the product detail page with category "ad".
        if (mTotal > 0) {
            Intent intent = new Intent(this, ADHomeActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("category", "ad");
            startActivity(intent);
        }
    }

    /**
     * 模板建站
     */
    private void jumpToQianke() {
        // data_size comes from GetQiankeListTask. Null (not loaded yet, or no user) or "0" leads
        // to the product page for category "txy"; any other count leads to HomeCloudActivity.
        if (data_size == null || "0".equals(data_size)) {
            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            intent.putExtra("category", "txy");
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomeCloudActivity.class);
            startActivity(intent);
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.home_main_title_saoma_img:     //扫一扫
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_change:     //切换
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-更多-", fmap);
                // A new popup is built on each tap, bound to topLists and to this activity as its
                // PopClickListener.
                topPopWindow = new TopPopWindow(this, topLists, null);
                // The horizontal anchor sits 40 px in from the right screen edge. The vertical
                // offset adds the title bar height and the status bar height so the popup opens
                // just below the title.
                int x = mApp.screenWidth - 40;

                topPopWindow.showAtHomeRight(getLayoutInflater().inflate(
                                R.layout.activity_home_main, null), 30, 0,
                        x, topTitle_rl.getHeight() + Utils.getStatusBarHeight(mContext));
                break;
            case R.id.home_main_title_login_img://登陆
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-登录-", fmap);
                // Called only for its side effect; the return value is not needed here.
                CloundCity.isVistorAndJump(this);
                break;
            case R.id.iv_ad:
                Intent intentAd = new Intent(this, WebWindowActivity.class);
                // Reads the first ad. GetHomeAd shows iv_ad only for a one-item list, so that ad
                // is the one on screen.
                intentAd.putExtra("url", adInfoList.get(0).ClickUrl);
                startActivity(intentAd);
                break;
            case R.id.ll_customer:
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-客户管理-", fmap);
                if (!CloundCity.isVistorAndJump(this))
                    jumpToHos();
                break;
            case R.id.home_main_activity_ask_ll://问答
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-问答-", fmap);
                if (!CloundCity.isVistorAndJump(this)) {
                    Intent intent2 = new Intent(this, BaseWebActivity.class);
                    intent2.putExtra("url", UtilsLog.HTTP_ASK);
                    intent2.putExtra("title", "问答");
                    intent2.putExtra("from", "ask");
                    startActivity(intent2);
                }
                break;
            case R.id.ll_wallet://钱包
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-钱包-", fmap);
                if (!CloundCity.isVistorAndJump(this)) {
                    Intent intent3 = new Intent(this, MineFangWalletMiddleActivity.class);
                    startActivity(intent3);
                }
                break;
            case R.id.ll_order://合同管理
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-合同管理-", fmap);
                if (!CloundCity.isVistorAndJump(this)) {
                    Intent intent4 = new Intent(this, OrderManagementActivity.class);
                    startActivity(intent4);
                }
                break;
            case R.id.ll_gw:
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-服务顾问-", fmap);
                if (!CloundCity.isVistorAndJump(this)) {
                    // tel and name come from GetCustomerUserInfoInterfaceTask. Until it returns
                    // both are null, and this error dialog shows instead of the call dialog.
                    if (StringUtils.isNullOrEmpty(tel) || StringUtils.isNullOrEmpty(name)) {
                        final AlertDialog dialog = new AlertDialog(this);
                        dialog.builder().setTitle("无法获取到电话").setNegativeButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }

                    final AlertDialog alertDialog = new AlertDialog(this);
                    String telStr = tel;
                    // Numbers that contain a dash are shown with a hotline prefix; other numbers
                    // are shown unchanged.
                    if (tel.contains("-"))
                        telStr = "服务热线：" + tel;
                    alertDialog.builder().setTitle("" + name).setMsg(telStr)
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            }).setPositiveButton("呼叫", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fmap = new HashMap<>();
                            FUTAnalytics.onEvent("服务顾问-确认呼叫-", fmap);
                            // The dial intent uses the raw tel value, without the display prefix.
                            Uri uri = Uri.parse("tel:" + tel);
                            // ACTION_DIAL opens the dialer with the number and needs no CALL_PHONE
                            // permission.
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            intent.setAction(Intent.ACTION_DIAL);
                            startActivity(intent);
                        }
                    });
                    alertDialog.show();
                }

                break;
            case R.id.ll_data://数据中心
                fmap = new HashMap<>();
                FUTAnalytics.onEvent("icon-数据中心-", fmap);
                if (!CloundCity.isVistorAndJump(this)) {
                    Intent intent14 = new Intent(this, BaseWebActivity.class);
                    // The data center URL is the fixed base followed by the current city from
                    // CloundCity.
                    intent14.putExtra("url", UtilsLog.HTTP_DATA + CloundCity.getCity());
                    intent14.putExtra("title", "数据中心");
                    startActivity(intent14);
                }
                break;
            case R.id.home_main_linerank_tip_img:
                // Explains the first ranking list, which ranks companies by lead count.
                new android.support.v7.app.AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("近30天本城市装饰公司获得线索数量的排行榜")
                        .setPositiveButton("了解啦~", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.home_main_rank_tip_img:
                // Explains the second ranking list, which ranks companies by contacted customers.
                new android.support.v7.app.AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("近30天本城市装饰公司联系客户的数量排行榜")
                        .setPositiveButton("了解啦~", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.ll_phone:
                // Only non-visitors get the call dialog.
                if (!CloundCity.isVistorAndJump(this))
                    choosePicDialog();
                break;

            default:
                break;
        }
    }


    @Override
    public void popItemClick(View view, int position) {
        // Uses a fresh event map on each tap. The chosen text decides both the event name and the
        // target screen.
        fmap = new HashMap<>();
        if ("切换".equals(topLists.get(position))) {
            FUTAnalytics.onEvent("-切换-", fmap);
            Intent intent = new Intent(this, SelBCompanyActivity.class);
            intent.putExtra("from", "home");
            startActivity(intent);
        } else {
            FUTAnalytics.onEvent("-扫一扫-", fmap);

            Intent intent = new Intent(mContext, CaptureActivity.class);
            startActivity(intent);
        }
    }

    public void choosePicDialog() {
        String[] ss = {"拍照", "相册"};
        // The dialog shows a fixed number. Confirm places the call through ACTION_CALL, and cancel
        // closes the dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext).setTitle("客户电话")
                .setMessage("400-000-0001").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0001"));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void jumpToHos() {
        // Needs a logged-in user; both callers reach it only after isVistorAndJump returns false.
        // Identity type "8" opens the list with flag 2, and every other type with -1; tag is
        // always 0.
        Intent intent = new Intent(mContext, NewCustomerListActivity.class);
        if ("8".equals(mApp.getUserInfo().identityTypeVosId)) {
            intent.putExtra("flag", 2);
        } else
            intent.putExtra("flag", -1);

        intent.putExtra("tag", 0);
        startActivity(intent);
    }

    //ebs登录单点
    private void getEbsloginTask() {
        // Sends a single sign-on login with type 2, the passport user name, a password that
        // DESLogin derives from that name and the passport id, and the two session cookies. Both
        // callbacks only call their super implementations, so the response is not read here.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("logintype", "2");
        map.put("username", SolviVoApplication.getSelf().getUserInfo().PassportUserName);
        map.put("userpwd", DESLogin.encryptpwd(SolviVoApplication.getSelf().getUserInfo().PassportUserName,
                SolviVoApplication.getSelf().getUserInfo().PassportID));
        map.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());
        map.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());

        // VersionUtil builds the request for the method "EBSLogin" from the parameter map.
        AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v4.5", true, "EBSLogin", map, true), new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
            }
        },0);
    }



    /**
     * 设置成交行情数据
     *
     * @param result
     */
    private void setDealInfoData(QueryThreeBean<HomeDealInfo, PingGuCityXFCJ, PingGuMonthCJHB> result) {
        // Only the first two beans are read. The root info supplies the price hint title
        // (letters), and the new-home data supplies every figure.
        HomeDealInfo iInfo = result.getBeanOne();//二手房
        PingGuCityXFCJ xfInfo = result.getBeanTwo();//新房
        boolean isShowXFInfo = true;//是否显示新房，默认显示

        // Used as the title of the price hint icon in every price branch, so an empty value hides
        // that icon (see setViewTag).
        String xfiInfo = "";//新房提示

        if (iInfo != null && !StringUtils.isNullOrEmpty(iInfo.letters)) {
            xfiInfo = iInfo.letters;
        }

        // With no new-home data, the inner block is hidden here and the whole section is hidden at
        // the end.
        if (xfInfo == null) {
            isShowXFInfo = false;
            rl_xf_deal_info.setVisibility(View.GONE);
        } else {
            ll_deal_info.setVisibility(View.VISIBLE);
            rl_xf_deal_info.setVisibility(View.VISIBLE);
            //新房时间
            String month = getMonth(xfInfo.month);
            String this_week = getWeek(xfInfo.this_week);
            xf_deal_price_unit.setText("元/㎡");

            // Price cascade: last month's price, then last week's, then yesterday's, then the
            // monthly report price. The first one that StringUtils.isPriceZero does not call zero
            // fills the price block; if none qualifies, the section is hidden.
            if (!StringUtils.isPriceZero(xfInfo.m_makeprice)) {//上月
                if (!StringUtils.isNullOrEmpty(month)) {
                    xf_deal_price_title.setText(month + "月新房参考均价");
                } else {
                    xf_deal_price_title.setText("新房成交均价");
                }
                xf_deal_price.setText(StringUtils.numRound(xfInfo.m_makeprice, 0));

                if (!StringUtils.isNullOrEmpty(xfInfo.m_makeprice_scale)) {
                    xf_price_amount.setVisibility(View.VISIBLE);
                    setHuanbiText(xfInfo.m_makeprice_scale, xf_price_amount);
                } else {
                    xf_price_amount.setVisibility(View.GONE);
                }
                // The month hint content comes from xfmonthinfo.
                setViewTag(xf_deal_price_warn, xfiInfo, xfInfo.xfmonthinfo);
            } else if (!StringUtils.isPriceZero(xfInfo.w_makeprice)) {//上周
                if (!StringUtils.isNullOrEmpty(this_week)) {
                    xf_deal_price_title.setText("第" + this_week + "周新房成交均价");
                } else {
                    xf_deal_price_title.setText("上周新房成交均价");
                }
                xf_deal_price.setText(StringUtils.numRound(xfInfo.w_makeprice, 0));
                if (!StringUtils.isNullOrEmpty(xfInfo.w_makeprice_scale)) {
                    xf_price_amount.setVisibility(View.VISIBLE);
                    setHuanbiText(xfInfo.w_makeprice_scale, xf_price_amount);
                } else {
                    xf_price_amount.setVisibility(View.GONE);
                }
                setViewTag(xf_deal_price_warn, xfiInfo, xfInfo.xfweekinfo);
            } else if (!StringUtils.isPriceZero(xfInfo.d_makeprice)) {

                xf_deal_price_title.setText("昨日新房成交均价");
                xf_deal_price.setText(StringUtils.numRound(xfInfo.d_makeprice, 0));

                if (!StringUtils.isNullOrEmpty(xfInfo.d_makeprice_scale)) {
                    xf_price_amount.setVisibility(View.VISIBLE);
                    setHuanbiText(xfInfo.d_makeprice_scale, xf_price_amount);
                } else {
                    xf_price_amount.setVisibility(View.GONE);
                }
                setViewTag(xf_deal_price_warn, xfiInfo, xfInfo.xfyesinfo);
            } else if (!StringUtils.isPriceZero(xfInfo.price)) {//百城月报

                // getMonth runs twice on the same value, and an empty result falls back to the
                // generic title.
                if (!StringUtils.isNullOrEmpty(getMonth(xfInfo.BaiChenmonth))) {
                    xf_deal_price_title.setText(getMonth(xfInfo.BaiChenmonth) + "月新房参考均价");
                } else {
                    xf_deal_price_title.setText("新房参考均价");
                }
                xf_deal_price.setText(StringUtils.numRound(xfInfo.price, 0));

                if (!StringUtils.isNullOrEmpty(xfInfo.zhangfu)) {
                    xf_price_amount.setVisibility(View.VISIBLE);
                    setHuanbiText(xfInfo.zhangfu, xf_price_amount);
                } else {
                    xf_price_amount.setVisibility(View.GONE);
                }
                if (!StringUtils.isNullOrEmpty(xfInfo.noPricedata_monthletter)) {
                    setViewTag(xf_deal_price_warn, xfiInfo, xfInfo.noPricedata_monthletter);
                } else {
                    setViewTag(xf_deal_price_warn, xfiInfo, "");
                }
            } else {
                isShowXFInfo = false;
                rl_xf_deal_info.setVisibility(View.GONE);
            }

            // Count cascade, reached only when a price was found: month, then week, then day
            // count, each skipped when empty or "0". Example: m_maketao "0" and w_maketao "120"
            // show 120 under a week title.
            if (isShowXFInfo) {
                if (!StringUtils.isNullOrEmpty(xfInfo.m_maketao) && !"0".equals(xfInfo.m_maketao)) {//上月
                    if (!StringUtils.isNullOrEmpty(month)) {
                        xf_deal_title.setText(month + "月新房成交");
                    } else {
                        xf_deal_title.setText("上月新房成交");
                    }
                    xf_deal_count_unit.setText("套");
                    xf_deal_count.setText(xfInfo.m_maketao);

                    if (!StringUtils.isNullOrEmpty(xfInfo.m_scale)) {
                        xf_deal_amount.setVisibility(View.VISIBLE);
                        setHuanbiText(xfInfo.m_scale, xf_deal_amount);
                    } else {
                        xf_deal_amount.setVisibility(View.GONE);
                    }
                    // Without a month description the hint gets an empty title, so setViewTag
                    // hides it whatever content is passed.
                    if (!StringUtils.isNullOrEmpty(xfInfo.monthdealdes)) {
                        setViewTag(xf_deal_warn, xfInfo.monthdealdes, xfInfo.xfmonthinfo);
                    } else {
                        setViewTag(xf_deal_warn, "", xfInfo.xfweekinfo);
                    }
                } else if (!StringUtils.isNullOrEmpty(xfInfo.w_maketao) && !"0".equals(xfInfo.w_maketao)) {//上周数据
                    if (!StringUtils.isNullOrEmpty(this_week)) {
                        xf_deal_title.setText("第" + this_week + "周新房成交");
                    } else {
                        xf_deal_title.setText("上周新房成交");
                    }
                    xf_deal_count_unit.setText("套");
                    xf_deal_count.setText(xfInfo.w_maketao);

                    if (!StringUtils.isNullOrEmpty(xfInfo.w_scale)) {
                        xf_deal_amount.setVisibility(View.VISIBLE);
                        setHuanbiText(xfInfo.w_scale, xf_deal_amount);
                    } else {
                        xf_deal_amount.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isNullOrEmpty(xfInfo.weekdealdes)) {
                        setViewTag(xf_deal_warn, xfInfo.weekdealdes, xfInfo.xfweekinfo);
                    } else {
                        setViewTag(xf_deal_warn, "", xfInfo.xfweekinfo);
                    }
                } else if (!StringUtils.isNullOrEmpty(xfInfo.d_maketao) && !"0".equals(xfInfo.d_maketao)) {//上日
                    xf_deal_title.setText("昨日新房成交");
                    xf_deal_count_unit.setText("套");
                    xf_deal_count.setText(xfInfo.d_maketao);

                    if (!StringUtils.isNullOrEmpty(xfInfo.d_scale)) {
                        xf_deal_amount.setVisibility(View.VISIBLE);
                        setHuanbiText(xfInfo.d_scale, xf_deal_amount);
                    } else {
                        xf_deal_amount.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isNullOrEmpty(xfInfo.daydealdes)) {
                        setViewTag(xf_deal_warn, xfInfo.daydealdes, xfInfo.xfyesinfo);
                    } else {
                        setViewTag(xf_deal_warn, "", xfInfo.xfyesinfo);
                    }
                } else {
                    isShowXFInfo = false;
                    rl_xf_deal_info.setVisibility(View.GONE);
                }
            }


        }
        //新房不显示时隐藏成交行情
        if (!isShowXFInfo) {
            ll_deal_info.setVisibility(View.GONE);
        }
    }

    /**
     * 获取月份
     *
     * @return
     */
    public String getMonth(String month) {

        //例如：2017-03，取出03
        String s = "";
        // Returns the part after the first dash. A value without a dash, or null, gives an empty
        // string, which callers use to pick a generic title. A leading zero goes through
        // StringUtils.getMonthNum.
        if (!StringUtils.isNullOrEmpty(month) && month.contains("-")) {
            s = month.substring(month.indexOf("-") + 1);
            if (s.startsWith("0")) {//取出0
                s = StringUtils.getMonthNum(s);
            }
        }
        return s;
    }

    /**
     * 获取周
     */
    public String getWeek(String week) {
        String s = "";
        // An empty week falls back to the current week number from TimeUtils. If that throws, the
        // result stays empty and callers use the generic last-week title.
        if (!StringUtils.isNullOrEmpty(week)) {
            s = week;
        } else {
            try {
                s = TimeUtils.getWeek() + "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public void setHuanbiText(String num, TextView textView) {
        // Empty text hides the view. Otherwise the colour follows the text: grey for 持平, red when
        // it contains the up arrow, and green for everything else, which is the down case.
        String temp = getHuanbiText(num);
        if (StringUtils.isNullOrEmpty(temp)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(temp);
            if ("持平".equals(temp)) {
                textView.setTextColor(Color.parseColor("#ffb5b5b5"));
            } else if (temp.contains("↑")) {
                textView.setTextColor(Color.parseColor("#ffDF3031"));
            } else {
                textView.setTextColor(Color.parseColor("#ff20A586"));
            }
        }
    }

    public String getHuanbiText(String num) {
        String s = "";
        // Example: "-3.456%" loses the percent sign, counts as negative, has its minus removed, is
        // rounded to two places by StringUtils.numRound and gets "%↓". A value that parses to 0
        // becomes 持平 in either branch. A dash anywhere in the text marks it as negative.
        if (StringUtils.isNullOrEmpty(num)) {
            s = "";
        } else {
            if (num.contains("%")) {
                num = num.replace("%", "");
            }
            if (num.contains("-")) {
                num = StringUtils.numRound(num.replace("-", ""), 2);
                if (StringUtils.parseDouble(num) == 0) {
                    num = "持平";
                } else {
                    num += "%↓";
                }
            } else {
                num = StringUtils.numRound(num, 2);
                if (StringUtils.parseDouble(num) == 0) {
                    num = "持平";
                } else {
                    num += "%↑";
                }
            }
            s = num;
        }
        return s;
    }

    public void setViewTag(ImageView imageView, String title, String content) {
        // Stores title and content on the icon as a PingGuCityXFCJ, so DealInfoClickListener can
        // show them later. An empty title hides the icon, which also means it cannot be tapped;
        // null or empty content becomes empty text.
        if (!StringUtils.isNullOrEmpty(title)) {
            PingGuCityXFCJ infoTemp = new PingGuCityXFCJ();
            imageView.setVisibility(View.VISIBLE);
            infoTemp.tv_i_title = title;
            if (!StringUtils.isNullOrEmpty(content)) {
                infoTemp.tv_i_content = content;
            } else {
                infoTemp.tv_i_content = "";
            }
            imageView.setTag(infoTemp);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void showDialog(String title, String content) {
        // An empty title shows nothing. The dialog is shown before its window content is replaced,
        // because AlertDialog installs its own content when first shown, and a layout set earlier
        // would be replaced.
        if (!StringUtils.isNullOrEmpty(title)) {
            final android.app.AlertDialog adialog = new android.app.AlertDialog.Builder(mContext).create();
            adialog.show();
            // Taps outside the dialog do not close it; the two controls below do.
            adialog.setCanceledOnTouchOutside(false);
            Window window = adialog.getWindow();
            window.setContentView(R.layout.home_dealinfo_dialog);
            TextView tv_deal_message = (TextView) window.findViewById(R.id.tv_deal_message);
            TextView tv_commit = (TextView) window.findViewById(R.id.tv_commit);
            TextView tv_content = (TextView) window.findViewById(R.id.tv_content);
            ImageView iv_close = (ImageView) window.findViewById(R.id.iv_close);
            tv_deal_message.setText(title);
            if (!StringUtils.isNullOrEmpty(content)) {
                tv_content.setText(content);
            } else {
                // Empty content hides the body line, leaving only the title.
                tv_content.setVisibility(View.GONE);
            }
            tv_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adialog.dismiss();
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adialog.dismiss();
                }
            });
        }
    }

    /**
     * Handles taps on the new-home block and its two hint icons. Both icons read the tag written
     * by setViewTag, and a null tag means no hint was ever set, so the tap does nothing.
     */
    private class DealInfoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_xf_dealinfo://新房成交
                    fmap = new HashMap<>();
                    FUTAnalytics.onEvent("点击成交行情--", fmap);
                    // Opens the deal list for the current city.
                    startActivity(new Intent(mContext, XFDealListActivity.class).putExtra("city", CloundCity.getCity()));
                    break;

                case R.id.xf_deal_warn://成交量提示
                    PingGuCityXFCJ xfInfo1 = (PingGuCityXFCJ) view.getTag();
                    if (xfInfo1 != null) {
                        showDialog(xfInfo1.tv_i_title, xfInfo1.tv_i_content);
                    }
                    break;

                case R.id.xf_deal_price_warn://价格
                    PingGuCityXFCJ xfInfo2 = (PingGuCityXFCJ) view.getTag();
                    if (xfInfo2 != null) {
                        showDialog(xfInfo2.tv_i_title, xfInfo2.tv_i_content);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    protected void changePosition(int position) {
        // position indexes the dots that GetHomeAd created. getChildAt returns null for an index
        // out of range, and then no dot is lit.
        if (currentImg != null) {
            // 取消上一个图片的选中状态
            currentImg.setImageResource(R.drawable.ad_switcher_btn);
        }
        // 设置当前图片被选中状态
        currentImg = (ImageView) ll_vp_imgswitch.getChildAt(position);
        if (currentImg != null) {
            currentImg.setImageResource(R.drawable.ad_switcher_btn_selected);
        }
    }

    private String getAdIds(List<HomeAd> AdInfo) {
        // Example: ids A1, A2 and A3 give "A1,A2,A3", and an empty list gives an empty string.
        String ids = "";
        for (HomeAd ad : AdInfo) {
            if ("".equals(ids)) {
                ids = ad.AdID;
            } else {
                ids += "," + ad.AdID;
            }
        }
        return ids;
    }

    public static String getOldDate(int distanceDay, String formater) {
        // Calendar is lenient, so adding a negative day count rolls back across month and year
        // ends; on the 3rd, -7 gives a date in the previous month. Formatting, parsing and
        // formatting again returns the date as text in the given pattern.
        SimpleDateFormat dft = new SimpleDateFormat(formater);
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate);
    }

    /**
     * 线索趋势图
     *
     * @param result
     */
    private void initLineChart(HomeLineInfo result) {
        // The order matters here. ClueList must be refilled before getAxisXLables and getMaxValue
        // read it, and both must finish before the animation reads linemaxValue and mAxisXValues.
        lcv_home = (LineChartView) findViewById(R.id.lcv_home);
        ll_home_line.setVisibility(View.VISIBLE);
        lcv_home.setVisibility(View.VISIBLE);
        // Clearing mClueValues drops the points of an earlier animation, because the new Line
        // draws from this shared list.
        mClueValues.clear();
        ClueList.clear();
        if (result.data.dataDetail != null)
            ClueList.addAll(result.data.dataDetail);
        getAxisXLables();
        getMaxValue();

        showChangeLineChart();        //初始化一个空的图表，再动态调用showChangeLineChart()方法添加数据显示效果
    }


    private void getAxisXLables() {
        // Example: "20170315" (8 characters) becomes "03.15" and "201703" becomes "03". Dates of 4
        // characters or fewer, or null, are kept. The rewrite is done in place on the ClueList
        // entries.
        mAxisXValues.clear();
        int i;

        for (i = 0; i < ClueList.size(); i++) {
            if (ClueList.get(i).date != null && ClueList.get(i).date.length() > 4) {
                if (ClueList.get(i).date.length() == 8) {
                    ClueList.get(i).date = ClueList.get(i).date.substring(4, 6) + "." + ClueList.get(i).date.substring(6, 8);
                } else {
                    ClueList.get(i).date = ClueList.get(i).date.substring(4, ClueList.get(i).date.length());
                }
            }
        }


        for (i = 0; i < ClueList.size(); i++) {
            // The label x position is the entry index, which matches the x of each PointValue.
            mAxisXValues.add(new AxisValue(i).setLabel(ClueList.get(i).date));
        }
    }

    /**
     * 计算Y轴最大值
     */
    private void getMaxValue() {
        // Finds the largest totalCount, then rounds up so that linemaxValue - 5 is a multiple of
        // 8, with 45 as the floor. Example: a maximum of 100 gives (95 / 8 + 1) * 8 + 5 = 101, a
        // maximum of 45 gives 53, and a maximum of 30 gives 45.
        linemaxValue = 0;
        int value = 0;

        for (int i = 0; i < ClueList.size(); i++) {
            // totalCount must parse as an integer; a non-numeric value throws
            // NumberFormatException.
            value = Integer.parseInt(ClueList.get(i).totalCount);
            if (value > linemaxValue)
                linemaxValue = value;
        }

        if (linemaxValue < 45)
            linemaxValue = 45;//最小为45
        else
            linemaxValue = ((linemaxValue - 5) / 8 + 1) * 8 + 5;

    }

    /**
     * 动态显示界面效果代码。
     */
    long lastResumeTime = 0;

    private Timer timer;
    private boolean isFinish;
    private int linePosition = -1;

    /**
     * Animates the trend line by adding one point every 100 ms, each tick run on the UI thread. The
     * first tick (position -1) only arms the run; each later tick appends point linePosition and
     * rebuilds the whole chart, and once past the last entry the timer cancels itself.
     */
    private void showChangeLineChart() {
        // Each call makes a new Timer; the previous one is cancelled first, so repeated calls
        // from onResume do not leave two timers adding to the same mClueValues.
        if (timer != null)
            timer.cancel();
        // The period is 100 ms with no initial delay. The TimerTask runs on the timer's thread and
        // only posts to the UI thread, so ClueList, linePosition and the views are touched only
        // there.
        timer = new Timer();
        // Resetting to -1 makes the first tick an arming tick in either branch below, whether or
        // not an earlier run left isFinish true.
        linePosition = -1;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFinish is true only after a completed run. On a restarted run, the else branch
                // below clears it at position -1.
                if (!isFinish) {

                    // Example with 7 entries: tick 1 arms, ticks 2 to 8 add points 0 to 6, and
                    // tick 9 sees position 7 and stops, about 0.8 s in all. An empty ClueList
                    // stops on tick 2 with no points.
                    if (linePosition > ClueList.size() - 1) {
                        isFinish = true;
                        if (timer != null)
                            timer.cancel();
                    } else {
                        if (linePosition == -1) {
                            isFinish = false;
                        } else {
                            // Each point's y is the scaled value from get5ChartNumber rather than
                            // the raw count, so it lines up with the bent Y axis built below.
                            mClueValues.add(new PointValue(linePosition, get5ChartNumber(Integer.parseInt(ClueList.get(linePosition).totalCount))));

                            // The Line wraps mClueValues itself, so each rebuilt chart shows all
                            // points added so far.
                            Line line = new Line(mClueValues).setColor(Color.parseColor("#56A2F4"));


                            List<Line> lines = new ArrayList<Line>();
                            line.setShape(ValueShape.CIRCLE);
                            line.setCubic(false);//是否是平滑的曲线。
                            line.setFilled(false);
                            line.setHasLabels(false);
                            line.setHasLines(true);
                            line.setHasPoints(false);
                            line.setPointRadius(4);//数据的点大小

                            lines.add(line);
                            lineData = new LineChartData();
                            lineData.setLines(lines);

                            Axis axisX = new Axis();// X轴
                            axisX.setHasTiltedLabels(false);//x轴坐标被是否偏移
                            axisX.setTextColor(Color.parseColor("#8D9496"));// 设置字体颜色
                            axisX.setTextSize(10);
                            axisX.setValues(mAxisXValues);// 填充X轴的坐标名称
                            lineData.setAxisXBottom(axisX);// x 轴在底部
                            axisX.setHasLines(false);

                            Axis axisY = new Axis();// Y轴
                            axisY.setHasLines(true);
                            axisY.setHasSeparationLine(false);//y轴上是否有分割线
                            axisY.setTextSize(10);    //设置字体大小
                            axisY.setTextColor(Color.parseColor("#8D9496"));// 设置字体颜色
                            axisY.setLineColor(Color.parseColor("#BDC3C4"));

                            List<AxisValue> values = new ArrayList<AxisValue>();
                            // Six Y labels sit at multiples of step = (linemaxValue - 5) / 4. The
                            // first step covers counts 0 to 5, and each later step covers step
                            // counts. Example: linemaxValue 45 gives step 10, positions 0, 10, 20,
                            // 30, 40 and 50, and labels 0, 5, 15, 25, 35 and 45.
                            for (int i = 0; i < 6; i++) {//此处表示Y轴总共6个层。
                                if (i == 0) {//第一个
                                    AxisValue value = new AxisValue(0);
                                    String label = "0";
                                    value.setLabel(label);
                                    values.add(value);
                                } else if (i == 1) {
                                    AxisValue value = new AxisValue((linemaxValue - 5) / 4);
                                    String label = "" + 5;
                                    value.setLabel(label);
                                    values.add(value);
                                } else {
                                    AxisValue value = new AxisValue((linemaxValue - 5) / 4 * i/*--最大值的4等分*/);
                                    String label = "" + ((linemaxValue - 5) / 4 * (i - 1) + 5);
                                    value.setLabel(label);//设置坐标点的标签。
                                    values.add(value);
                                }
                            }

                            axisY.setValues(values);
                            lineData.setAxisYLeft(axisY);// y 轴放置在左边
                            // Replacing the chart data on every tick redraws the whole line with
                            // one more point.
                            lcv_home.setLineChartData(lineData);// 设置数据
                            lcv_home.setVisibility(View.VISIBLE);// 显示
                            lcv_home.setZoomType(null);
                            lcv_home.setClickable(false);

                            // The viewport keeps the full final size on every tick, so the line
                            // grows from left to right across a fixed frame instead of rescaling.
                            Viewport viewport = initViewPort();// 用于将图表缩放到五个点效果
                            lcv_home.setMaximumViewport(viewport);
                            lcv_home.setCurrentViewport(viewport);

                            // The click listener is attached again on each tick; every tap opens
                            // HomeChartActivity with no extras.
                            lcv_home.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    fmap = new HashMap<>();
                                    FUTAnalytics.onEvent("点击线索趋势--", fmap);
                                    Intent intent = new Intent(HomeMainActivity.this, HomeChartActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                        linePosition++;
                    }
                } else {
                    // A finished run that showChangeLineChart restarts passes here once. It clears
                    // isFinish and moves to position 0, after which the branch above adds points.
                    if (linePosition == -1) {
                        isFinish = false;
                        linePosition++;
                    }

                }
            }
                });
            }
        }, 0, 100);
    }

    // 用于将图表缩放到五个点效果
    private Viewport initViewPort() {
        // top is five steps, the height of label position 5, so the largest label sits at the top
        // edge; right is the last entry index, so the X range fits the data exactly. Example:
        // linemaxValue 101 gives step 24 and top 120.
        Viewport viewport = new Viewport();
        /**
         * top:y轴的顶点<br>
         * ClueList.size()个横坐标点的距离就是：<br>
         * 0---4--8--12--16<br>
         */
        viewport.top = (linemaxValue - 5) / 4 * 5;// 在上面设置了 五个坐标点所以*5,
        // 实现一个最大值显示在顶端的效果
        viewport.bottom = 0;
        viewport.left = 0;
        viewport.right = ClueList.size() - 1;
        return viewport;
    }

    /**
     * 将线索数换算为图表Y轴坐标
     * @param num
     * @return
     */
    public int get5ChartNumber(int num) {
        // Maps a count to chart y with the two-part scale of the Y axis: counts up to 5 fill the
        // first step, and each count above 5 adds one unit. Example with linemaxValue 45 (step
        // 10): 3 maps to 40 * 3 / 20 = 6, 5 maps to 10, and 15 maps to 10 + 10 = 20, where label
        // 15 sits.
        if (num <= 5) {
            return (linemaxValue - 5) * num / 20;
        } else {
            return (linemaxValue - 5) / 4 + num - 5;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops the banner from advancing while the screen is hidden. It starts again once the
        // reloaded gallery's selection fires onItemSelected.
        mHandler.removeMessages(AUTO_MSG);

        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mProcessDialog = null;
        }
    }

    @Override
    public String getPageName() {
        // The tracking page name differs between visitors (no user info) and logged-in users.
        if (mApp.getUserInfo() == null) {
            return "ykty_sy^qt_jiajuapp";
        } else {
            return "ty_sy^qt_jiajuapp";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending advance before GetHomeAd reloads the banner. Every resume refetches
        // all sections in parallel on the thread pool, so results can arrive in any order.
        mHandler.removeMessages(AUTO_MSG);
        new GetHomeIconTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetHomeAd().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (mApp.getUserInfo() != null) {
            // The title uses the company city, falling back to 北京 when it is empty.
            deal_title_tv.setText(!StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? (mApp.getUserInfo().BCity + "成交行情") : "北京" + "成交行情");
            // The chart and both rankings are fetched only for identity type "7", the same rule
            // that init uses to show the data panel.
            if ("7".equals(mApp.getUserInfo().identityTypeVosId)) {
                new LineAsykTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new LineRankAsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new GetRankTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Logged-in users also refresh the sign-on, the site order count, the ad order total
            // and the service contact; GetADListTask in turn queues LogRecordAsy.
            getEbsloginTask();
            new GetQiankeListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetADListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetCustomerUserInfoInterfaceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            deal_title_tv.setText("北京成交行情");
            // Visitors still get the trend chart, for 北京. This task runs on the serial executor
            // rather than the thread pool.
            new LineAsykTask().execute();
        }
        new GFZNTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new GetDealInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The status bar colour is applied again on each resume.
        setBarStatus(false, 0xFF0875E7);
    }

    private int mTotal = 0;
    private static final int AUTO_MSG = 1001;

    /**
     * Created on the main thread, so handleMessage runs there. AUTO_MSG simulates a right d-pad
     * press on the gallery to move to the next ad, and the resulting selection change schedules
     * the next AUTO_MSG.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_MSG:
                    ad_gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    break;
            }
        }
    };


    private List<HomeIcon> mIcons;

    //首页图标
    private class GetHomeIconTask extends AsyncTask<Void, Void, HomeIconResult> {

        @Override
        protected HomeIconResult doInBackground(Void... voids) {
            // A logged-in user without a customerId sends an empty bid, and visitors send the
            // literal text "bid".
            HashMap<String, String> map = new HashMap<String, String>();
            if (mApp.getUserInfo() != null) {
                map.put("bid", StringUtils.isNullOrEmpty(mApp.getUserInfo().customerId) ? "" : mApp.getUserInfo().customerId);
            } else {
                map.put("bid", "bid");
            }
            return HttpApi.HttpGet("product/getJiajueProductMenu", map, HomeIconResult.class);
        }

        @Override
        protected void onPostExecute(HomeIconResult homeBuyHouseGuides) {
            super.onPostExecute(homeBuyHouseGuides);
            // A missing list leaves the previous grid and mIcons unchanged.
            if (homeBuyHouseGuides != null && homeBuyHouseGuides.data != null && homeBuyHouseGuides.data.list != null) {
                mIcons = homeBuyHouseGuides.data.list;
                mHomeIconsAdapter = new HomeIconsAdapter(HomeMainActivity.this, homeBuyHouseGuides.data.list);
                mHomeIcons.setAdapter(mHomeIconsAdapter);
            }
        }
    }

    /**
     * Reports the shown ad ids as one comma-joined id parameter. The response is not used, and a
     * failure returns null.
     */
    private class GetADStatisticsTask extends AsyncTask<Void, Void, String> {
        String ids;

        public GetADStatisticsTask(String ids) {
            this.ids = ids;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", ids);
                return HttpApi.getString("/a", map);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    //首页广告
    private class GetHomeAd extends AsyncTask<Void, Void, QueryResult<HomeAd>> {

        @Override
        protected QueryResult<HomeAd> doInBackground(Void... voids) {
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                // Requests the banner for the company city or 北京 on platform APP. The XML rows
                // under root are parsed into HomeAd items.
                if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) {
                    map.put("city", mApp.getUserInfo().BCity);
                } else {
                    map.put("city", "北京");
                }
                map.put("pf", "APP");
                map.put("pne", "sy_jjy_app");
                map.put("ane", "banner");
                map.put("op", "1");
                return HttpApi.getQueryResultByPullXml("/release/adinfosxml", map, "root", HomeAd.class);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(QueryResult<HomeAd> homeBuyHouseGuides) {
            super.onPostExecute(homeBuyHouseGuides);
            if (homeBuyHouseGuides != null) {
                adInfoList = homeBuyHouseGuides.getList();
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
                // One ad shows as a static image, several ads show as the gallery with dots, and
                // no ads hide the ad area.
                if (adInfoList.size() == 1) {//显示单张图片
                    rl_ad.setVisibility(View.VISIBLE);
                    ll_vp_imgswitch.setVisibility(View.GONE);
                    iv_ad.setVisibility(View.VISIBLE);
                    ad_gallery.setVisibility(View.GONE);

                    // Height follows a 64:21 ratio from the view's current width; if the layout
                    // has not been measured yet the ad area spans the screen.
                    int adPictureWidth = iv_ad.getWidth() > 0 ? iv_ad.getWidth() : mwidth;
                    // Example: a width of 1080 px gives 1080 * 21 / 64 = 354 px of height.
                    int adPictureHight = adPictureWidth * 21 / 64;//按照广告图片64:21的宽高比例

                    iv_ad.setLayoutParams(new RelativeLayout.LayoutParams(adPictureWidth, adPictureHight));
                    Glide.with(HomeMainActivity.this).load(adInfoList.get(0).gifSrc)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_ad);
                    new GetADStatisticsTask(getAdIds(adInfoList)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if (adInfoList.size() > 1) {//显示广告轮播图
                    rl_ad.setVisibility(View.VISIBLE);
                    ll_vp_imgswitch.setVisibility(View.VISIBLE);
                    iv_ad.setVisibility(View.GONE);
                    ad_gallery.setVisibility(View.VISIBLE);

                    // Old dots are removed first so repeated resumes do not stack them; then one
                    // dot is added per ad.
                    ll_vp_imgswitch.removeAllViews();
                    // The order changes on each load. The dots, the selection listener and the
                    // click listener all index the shuffled list.
                    Collections.shuffle(adInfoList);//加随机排序
                    for (int i = 0; i < adInfoList.size(); i++) {
                        ImageView img = new ImageView(mContext);
                        img.setImageResource(R.drawable.ad_switcher_btn);
                        if (mwidth <= 480) {
                            img.setPadding(10, 0, 0, 15);
                        } else {
                            img.setPadding(25, 0, 0, 15);
                        }
                        ll_vp_imgswitch.addView(img);
                    }

                    // before the first layout the gallery has no width yet (its items would be 0 wide and the
                    // endless gallery would add them without end): the ad area spans the screen
                    int adWidth = ad_gallery.getWidth() > 0 ? ad_gallery.getWidth() : mwidth;
                    HomeMainAdAdapter adapter = new HomeMainAdAdapter(HomeMainActivity.this, adInfoList, adWidth, adWidth * 21 / 64);
                    ad_gallery.setAdapter(adapter);
                    // Example: 4 ads select position 200, which the listeners map to index 0.
                    ad_gallery.setSelection(adInfoList.size() * 50);
                    // Impressions are reported for the whole list in both the single-ad case and
                    // the carousel case.
                    new GetADStatisticsTask(getAdIds(adInfoList)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    rl_ad.setVisibility(View.GONE);
                }
            } else {
                rl_ad.setVisibility(View.GONE);
            }
        }
    }

    private boolean hasDFPermission() {
        // Probes camera, microphone and storage in turn and lists the ones that fail, joined with
        // 、. Any failure shows one toast naming them and makes the method return false. Example:
        // camera and storage failing give "相机、存储".
        StringBuilder text = new StringBuilder();
        if (!isCameraPermission()) {
            text.append("相机");
        }

        if (!isMediaRecorderCanUse()) {
            text.append(text.length() > 0 ? "、麦克风" : "麦克风");
        }

        if (!Utils.checkSDCardPresent()) {
            text.append(text.length() > 0 ? "、存储" : "存储");
        }

        boolean isPermission = true;
        if (!StringUtils.isNullOrEmpty(text.toString())) {
            isPermission = false;
            Utils.toast(mContext, "需启用" + text.toString() + "权限，请先打开" + text.toString() + "权限");
        }

        return isPermission;
    }

    private boolean isCameraPermission() {
        // Opens the camera and writes back its own parameters; any exception counts as unusable.
        // Whenever open succeeded the camera is released, so the probe does not keep it.
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            isCanUse = false;
        }
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isCanUse;
    }

    private boolean isMediaRecorderCanUse() {
        AudioRecord recorder = null;
        long startTime = 0L;
        // Tries to record from the microphone at 44100 Hz, mono, 16-bit, with the minimum buffer.
        // startTime is set only after startRecording returns, so a throw leaves it at 0 and the
        // result false. The recorder is released in finally either way.
        try {
            recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    44100,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    AudioRecord.getMinBufferSize(44100,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT)
            );
            recorder.startRecording();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            UtilsLog.e("mediaRecorder", "can't use");
        } finally {
            if (null != recorder) {
                recorder.release();
            }
        }
        return startTime != 0L;
    }

    private class DoufangMySelfListTask extends AsyncTask<Void, Void, DoufangListRoot> {

        /**
         * This task's own dialog, separate from the activity's mProcessDialog.
         */
        private Dialog mProcessDialog;

        @Override
        protected void onPreExecute() {
            // A dismissal before the result arrives cancels the task. AsyncTask then calls
            // onCancelled instead of onPostExecute, so no screen opens.
            if (!(this.mProcessDialog != null && this.mProcessDialog.isShowing())) {
                this.mProcessDialog = Utils.showProcessDialog(HomeMainActivity.this.mContext, "正在加载,请稍后...");
                this.mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
            super.onPreExecute();
        }

        @Override
        protected DoufangListRoot doInBackground(Void... params) {
            try {
                // Asks for the first page of 20 of the user's own items, with the passport id as a
                // parameter and the session cookies as headers.
                Map<String, String> pairs = new HashMap<>();
                pairs.put("pageIndex", "1");
                pairs.put("pageSize", "20");
                pairs.put("source", "jiajuyun");
                pairs.put("passportId", mApp.getUserInfo().PassportID);

                Map<String, String> header = new HashMap<>();
                header.put("sfut", mApp.getUserInfo().SfutCookie);
                header.put("sfyt", mApp.getUserInfo().sfyt);
                String strJson = HttpApi.getString("/doufang/getDouFangByMySelfList", pairs, header);

                // An empty body, a Gson failure or a network failure yields null, which sends the
                // user to the publish screen.
                if (!StringUtils.isNullOrEmpty(strJson)) {
                    return new Gson().fromJson(strJson, DoufangListRoot.class);
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(DoufangListRoot result) {
            super.onPostExecute(result);
            if (this.mProcessDialog != null && this.mProcessDialog.isShowing()) {
                this.mProcessDialog.dismiss();
            }

            if (result != null) {
                int count = 0;
                // Example: totalCount "3" opens DoufangShowListActivity, while an empty value or
                // "0" opens PublishHouseSceneActivity.
                if (!StringUtils.isNullOrEmpty(result.totalCount)) {
                    count = Integer.parseInt(result.totalCount);
                }
                if (count > 0) {
                    startActivity(new Intent(mContext, DoufangShowListActivity.class));
                } else {
                    startActivity(new Intent(mContext, PublishHouseSceneActivity.class));
                }
            } else {
                startActivity(new Intent(mContext, PublishHouseSceneActivity.class));
            }
        }
    }

    private class LineAsykTask extends AsyncTask<Void, Void, HomeLineInfo> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(HomeMainActivity.this)) {

            }
        }

        @Override
        protected HomeLineInfo doInBackground(Void... params) {
            try {
                HashMap<String, String> pairs = new HashMap<>();
                // Requests track counts for the seven days ending yesterday, for the company city
                // or 北京. Only null is checked here, so an empty city is sent as it is.
                if (mApp.getUserInfo() != null && mApp.getUserInfo().BCity != null) {
                    pairs.put("city", mApp.getUserInfo().BCity);
                } else {
                    pairs.put("city", "北京");
                }
                pairs.put("beginTime", getOldDate(-7, "yyyyMMdd"));
                pairs.put("endTime", getOldDate(-1, "yyyyMMdd"));
                return HttpApi.HttpGet("interface/home/queryHomeTrackCount", pairs, HomeLineInfo.class);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(HomeLineInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Only code "200" draws the chart; other codes leave the chart section as it was.
                if (result.code.equals("200")) {
                    initLineChart(result);
                }
            }
        }


    }

    //趋势排行引导
    private class LineRankAsynTask extends AsyncTask<Void, Void, HomeLineRankInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HomeLineRankInfo doInBackground(Void... params) {
            try {
                // Needs a logged-in user. Requests the top 20 companies for yesterday, of which at
                // most three are shown.
                HashMap<String, String> pairs = new HashMap<>();
                pairs.put("city", (StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity));
                pairs.put("bid", mApp.getUserInfo().customerId);
                pairs.put("limit", "20");
                pairs.put("day", getOldDate(-1, "yyyyMMdd"));
                return HttpApi.HttpGet("interface/statistics/homecompany/gethomecompanyviewsrank", pairs, HomeLineRankInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(HomeLineRankInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // Success here is code "100".
                if ("100".equals(result.code)) {
                    lineSelfRankList.clear();
                    if (result.result != null) {
                        if (result.result.size() > 3) {
                            lineSelfRankList.add(result.result.get(0));
                            lineSelfRankList.add(result.result.get(1));
                            lineSelfRankList.add(result.result.get(2));
                        } else
                            lineSelfRankList.addAll(result.result);
                    }

                    // The user's own row is appended after the top rows only when the server gives
                    // a rank other than "0"; flag marks it for the adapter.
                    if (result.selfRankInfo != null && !"0".equals(result.selfRankInfo.rownumber)) {

                        result.selfRankInfo.flag = true;
                        lineSelfRankList.add(result.selfRankInfo);
                    }

                    // The list is cleared before each fill, so rows from a previous response are
                    // dropped.
                    if (lineSelfRankList != null && lineSelfRankList.size() > 0) {
                        divider_view1.setVisibility(View.VISIBLE);
                        linerank_title_ll.setVisibility(View.VISIBLE);
                    } else {
                        divider_view1.setVisibility(View.GONE);
                        linerank_title_ll.setVisibility(View.GONE);
                    }

                    // The adapter reads lineSelfRankList directly, so notifying it is enough to
                    // redraw.
                    lineRankAdapter.notifyDataSetChanged();

                } else {
                    divider_view1.setVisibility(View.GONE);
                    linerank_title_ll.setVisibility(View.GONE);
                }
            }
        }
    }

    private class LineRankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lineSelfRankList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return lineSelfRankList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and convertView is not reused; the list holds
            // at most four rows.
            View view = LayoutInflater.from(HomeMainActivity.this).inflate(R.layout.activity_home_line_rank_item, null);
            TextView rank_tv = (TextView) view.findViewById(R.id.rank_tv);
            TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
            TextView tv_my = (TextView) view.findViewById(R.id.tv_my);
            View line_view = view.findViewById(R.id.line_view);
            rank_tv.setText(lineSelfRankList.get(position).rownumber);
            name_tv.setText(lineSelfRankList.get(position).companyname);
            // The company name links to its page only when a url is present. position is captured
            // as final for the click.
            if (!StringUtils.isNullOrEmpty(lineSelfRankList.get(position).url)) {
                name_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeMainActivity.this, WebWindowActivity.class);
                        intent.putExtra("url", lineSelfRankList.get(position).url);
                        startActivity(intent);
                    }
                });
            }

            // The own-company row hides its separator and shows the marker; other rows keep the
            // separator.
            if (lineSelfRankList.get(position).flag) {
                line_view.setVisibility(View.GONE);
                tv_my.setVisibility(View.VISIBLE);
            } else {
                tv_my.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * 获取联系客户排行
     */
    private class GetRankTask extends AsyncTask<Void, Void, HomeLineRankEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(HomeMainActivity.this)) {

            }
        }

        @Override
        protected HomeLineRankEntity doInBackground(Void... arg0) {

            try {
                // Requests the contact ranking for the 30 days up to yesterday, with dashed dates,
                // the company id, the city and type 2. Status "1" means success.
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("companyBID", mApp.getUserInfo().customerId);
                pairs.put("city", (StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京" : mApp.getUserInfo().BCity));
                pairs.put("type", "2");
                pairs.put("product_code", "jj");
                pairs.put("beginDate", getOldDate(-30, "yyyy-MM-dd"));
                pairs.put("endDate", getOldDate(-1, "yyyy-MM-dd"));
                pairs.put("call_time", StringUtils.getStringDate());
                return HttpApi.HttpGet("App/JJYun/RankOfCity", pairs,
                        HomeLineRankEntity.class);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomeLineRankEntity result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                if (result != null) {
                    if ("1".equals(result.Status)) {
                        rankItemList.clear();
                        // Only the first three companies are kept; a null CompanyCountList leaves
                        // the list empty.
                        if (result.Data.CompanyCountList != null && result.Data.CompanyCountList.size() > 3) {
                            rankItemList.add(result.Data.CompanyCountList.get(0));
                            rankItemList.add(result.Data.CompanyCountList.get(1));
                            rankItemList.add(result.Data.CompanyCountList.get(2));
                        } else if (result.Data.CompanyCountList != null)
                            rankItemList.addAll(result.Data.CompanyCountList);


                        if (rankItemList != null && rankItemList.size() > 0) {
                            // The second divider shows only when the first ranking's title is on
                            // screen, so it separates two visible sections. isShown reflects the
                            // state at this moment, and the two tasks can finish in either order.
                            if (linerank_title_ll.isShown()) {
                                divider_view2.setVisibility(View.VISIBLE);
                            } else {
                                divider_view2.setVisibility(View.GONE);
                            }
                            rank_title_ll.setVisibility(View.VISIBLE);
                            rank_mlistview.setVisibility(View.VISIBLE);
                            // A new adapter is set each time, which also resets its animation
                            // state.
                            rankAdapter = new RankAdapter(HomeMainActivity.this, rankItemList);
                            rank_mlistview.setAdapter(rankAdapter);
                        } else {
                            divider_view2.setVisibility(View.GONE);
                            rank_title_ll.setVisibility(View.GONE);
                            rank_mlistview.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-success status shows the server message and hides the section.
                        Utils.toast(mContext, result.Message);
                        divider_view2.setVisibility(View.GONE);
                        rank_title_ll.setVisibility(View.GONE);
                        rank_mlistview.setVisibility(View.GONE);
                    }
                } else {
                    divider_view2.setVisibility(View.GONE);
                    rank_title_ll.setVisibility(View.GONE);
                    rank_mlistview.setVisibility(View.GONE);
                }
            }
        }
    }

    private class RankAdapter extends BaseAdapter {

        /**
         * Highest position drawn so far; positions up to it redraw without animation.
         */
        private int AnimIndex = -1;// 用于判断是否要进行动画
        private Context mContext;

        private List<HomeLineRankEntity.RankEntityList> mData;

        public RankAdapter(Context context, List<HomeLineRankEntity.RankEntityList> data) {
            this.mContext = context;
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared between calls. maxValue is set when position 0 is bound and serves as the
         * full-length mark for all later rows.
         */
        private float precent;
        private int maxValue;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HorizontalChartView chart_item;
            View view = LayoutInflater.from(HomeMainActivity.this).inflate(
                    R.layout.chart_item, null);
            TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
            TextView num_tv = (TextView) view.findViewById(R.id.num_tv);
            TextView rank_tv = (TextView) view.findViewById(R.id.rank_tv);
            chart_item = (HorizontalChartView) view.findViewById(R.id.chart_view);
            final HomeLineRankEntity.RankEntityList chartEntity = mData.get(position);
            // Example: counts 50, 30 and 20 give bar fractions 1.0, 0.6 and 0.4, each passed with
            // maxLength to the chart view.
            if (position == 0) {
                maxValue = Integer.parseInt(chartEntity.Count);
            }
            int value = Integer.parseInt(chartEntity.Count);
            precent = value / (maxValue + 0.0f);

            name_tv.setText(chartEntity.CompanyName);
            num_tv.setText(chartEntity.Count);
            rank_tv.setText(chartEntity.Rank);
            if (!StringUtils.isNullOrEmpty(chartEntity.url)) {
                name_tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeMainActivity.this, WebWindowActivity.class);
                        intent.putExtra("url", chartEntity.url);
                        startActivity(intent);
                    }
                });
            }


            rankColor1 = "#59a8fc";
            rankColor2 = "#59a8fc";

            // The first display of a position animates the bar with init; later rebinds of that
            // position draw it at once with reDraw.
            if (AnimIndex < position) {
                AnimIndex = position;
                chart_item.init(rankColor1, rankColor2, precent, maxLength);
            } else {
                chart_item.reDraw(rankColor1, rankColor2, precent, maxLength);
            }
            return view;
        }
    }

    private class GFZNTask extends AsyncTask<Void, Void, ArrayList<HomeBuyHouseGuide>> {


        @Override
        protected ArrayList<HomeBuyHouseGuide> doInBackground(Void... params) {

            // Fetches three guide items for the city through the sf2014.jsp endpoint, parsed from
            // the XML rows under result.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messagename", "guider_index_cloud");
            if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) {
                map.put("city", mApp.getUserInfo().BCity);
            } else {
                map.put("city", "北京");
            }
            map.put("currentPage", 1 + "");//当前页
            map.put("pageSize", 3 + "");//一页显示多少个
            map.put("id", "201600463");
            ArrayList<HomeBuyHouseGuide> list = null;
            try {
                list = FangHttpApi.getNewListByPullXml(map, "result", HomeBuyHouseGuide.class, "sf2014.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeBuyHouseGuide> homeBuyHouseGuides) {
            super.onPostExecute(homeBuyHouseGuides);
            // mContext is also checked before any view is touched.
            if (homeBuyHouseGuides != null && homeBuyHouseGuides.size() > 0 && mContext != null) {
                if (!StringUtils.isNullOrEmpty(homeBuyHouseGuides.get(0).cityName)) {
                    // When the first item carries a city name, it is written to the static
                    // UtilsVar.CITYJIANPIN.
                    UtilsVar.CITYJIANPIN = homeBuyHouseGuides.get(0).cityName;
                }
                gfznList.clear();
                gfznList.addAll(homeBuyHouseGuides);
                homescrolltopview.setData(homeBuyHouseGuides);
                ll_dynamic_scroll_bar.setVisibility(View.VISIBLE);
            } else {
                ll_dynamic_scroll_bar.setVisibility(View.GONE);
            }
        }
    }

    private class GetDealInfoTask extends AsyncTask<Void, Void, QueryThreeBean<HomeDealInfo, PingGuCityXFCJ, PingGuMonthCJHB>> {

        @Override
        protected QueryThreeBean<HomeDealInfo, PingGuCityXFCJ, PingGuMonthCJHB> doInBackground(Void... params) {
            // One request returns three parts, parsed from the XML sections root, datalist and
            // ListInfo into the three bean types. Any exception gives null, which hides the deal
            // section.
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messagename", "newhouseandesfdealcheck");
            if (mApp.getUserInfo() != null && !StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity)) {
                map.put("city", mApp.getUserInfo().BCity);
            } else {
                map.put("city", "北京");
            }
            QueryThreeBean<HomeDealInfo, PingGuCityXFCJ, PingGuMonthCJHB> queryThreeBean = null;
            try {
                queryThreeBean = FangHttpApi.getNewQueryThreeBean(map, HomeDealInfo.class, "root",
                        PingGuCityXFCJ.class, "datalist", PingGuMonthCJHB.class, "ListInfo", "sf2014.jsp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return queryThreeBean;
        }

        @Override
        protected void onPostExecute(QueryThreeBean<HomeDealInfo, PingGuCityXFCJ, PingGuMonthCJHB> result) {
            super.onPostExecute(result);
            if (result != null) {
                setDealInfoData(result);
            } else {
                ll_deal_info.setVisibility(View.GONE);
            }
        }
    }


    private class GetADListTask extends AsyncTask<Void, Void, ADNewOrderListEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(HomeMainActivity.this)) {

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected ADNewOrderListEntity doInBackground(Void... arg0) {
            try {
                // Asks for ad orders of product 55 in business state 6, starting today, first page
                // of 10. Only the total is kept.
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("bcID", mApp.getUserInfo().customerId);
                pairs.put("productID", "55");
                pairs.put("bizState", "6");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                pairs.put("startDate", simpleDateFormat.format(new Date()));
                pairs.put("page", "1");
                pairs.put("pageSize", "10");

                return HttpApi.HttpGet("/api/display/pagedList", pairs,
                        ADNewOrderListEntity.class);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ADNewOrderListEntity result) {
            super.onPostExecute(result);
            if (result != null) {
                UtilsLog.d("XFT_LOG", "HomeMainActivity:message=" + result.getMessage() + ",errorCode=" + result.getErrorCode());
                if ("1".equals(result.getCode())) {
                    // mTotal decides in jumpToAd whether the ad home screen or the product page
                    // opens.
                    mTotal = result.getTotal();
                    UtilsLog.d("XFT_LOG", "HomeMainActivity:mTotal=" + mTotal + ",total=" + result.getTotal());
                }
            }
            // Runs whatever the outcome, including a null result, so a login record is sent on
            // each logged-in resume.
            new LogRecordAsy().execute();
        }
    }

    private class LogRecordAsy extends AsyncTask<String, Void, QueryResult> {
        @Override
        protected QueryResult doInBackground(String... strings) {
            // Sends a login record with source 6 to the XF host. The session cookies go as
            // headers, or empty strings when there is no user. Exceptions are swallowed and the
            // result is not read.
            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("loginSource", "6");
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo() != null ? mApp.getUserInfo().getSfutCookie() : "");
            header.put("sfyt", mApp.getUserInfo() != null ? mApp.getUserInfo().getSfyt() : "");

            QueryResult result = null;
            try {
                result = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/user/loginlog/add", false, parameter, header, null, QueryResult.class);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(QueryResult result) {
            super.onPostExecute(result);
        }
    }

    private class GetQiankeListTask extends AsyncTask<Void, Void, OrderInfoCountEntity> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(HomeMainActivity.this)) {

            }
        }


        @Override
        protected OrderInfoCountEntity doInBackground(Void... arg0) {
            try {
                // Counts the user's orders for product 51 with pay status 30 and valid state 1.
                // Code "1" stores the count in data_size for jumpToQianke.
                HashMap<String, String> map = new HashMap<>();
                map.put("productID", "51");
                map.put("bcID", mApp.getUserInfo().customerId);
                map.put("userType", "0");
                map.put("payStatus", "30");
                map.put("validState", "1");
                return HttpApi.HttpGet("/api/display/getOrderInfosCount", map,
                        OrderInfoCountEntity.class);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(OrderInfoCountEntity result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                if (result != null && "1".equals(result.getCode())) {
                    data_size = result.getData();
                }
            }
        }
    }

    class GetCustomerUserInfoInterfaceTask extends AsyncTask<Void, Void, SalerTelephoneEntity> {
        String str, json;

        @Override
        protected SalerTelephoneEntity doInBackground(Void... voids) {
            // verifyCode is the MD5 of "bids=" followed by the customer id, a date string from
            // StringUtils and a fixed suffix.
            str = StringUtils.getMD5Str("bids=" + mApp.getUserInfo().customerId + StringUtils.getStringDate2() + "YOUR_VERIFY_SALT");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("test", "0");
            Map<String, String> pairs = new HashMap<String, String>();
            pairs.put("bids", mApp.getUserInfo().customerId);
            pairs.put("verifyCode", str);
            // The ids and the code travel as a JSON body, alongside a test=0 query parameter and
            // the session cookies as headers.
            json = new Gson().toJson(pairs);

            Map<String, String> header = new HashMap<String, String>();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().sfyt);
            try {
                SalerTelephoneEntity response = HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "User/GetAgentSalers", true, map, header, json, SalerTelephoneEntity.class);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }


        @Override
        protected void onPostExecute(SalerTelephoneEntity customerUserInfoEntity) {
            super.onPostExecute(customerUserInfoEntity);
            if (customerUserInfoEntity != null) {
                // Uses the first saler's Mobile and service name. Every failure path, an empty
                // list or an empty Mobile falls back to the fixed customer-service number with the
                // label 客服电话, so after this task tel is never empty.
                if (customerUserInfoEntity.Success == 1) {//1.[拨打电话]：优先调取接口： User/GetAgentSalers，取出 Mobile
                    if (customerUserInfoEntity.getSalers().size() >= 1) {
                        tel = customerUserInfoEntity.getSalers().get(0).Mobile;
                        name = customerUserInfoEntity.getSalers().get(0).SalerServiceName;

                        if (StringUtils.isNullOrEmpty(tel)) {
                            tel = "400-000-0002";
                            name = "客服电话";
                        }
                    } else {
                        tel = "400-000-0002";
                        name = "客服电话";
                    }
                } else {
                    tel = "400-000-0002";
                    name = "客服电话";
                }
            } else {
                tel = "400-000-0002";
                name = "客服电话";
            }
        }

    }

}
