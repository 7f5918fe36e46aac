/*
 * Shows the user's orders in a pull-to-refresh list split into four tabs (all, awaiting payment,
 * paid, cancelled), loads them page by page from a server, and lets the user pay, cancel or open
 * each order. A tab change, pull-down refresh, scroll to the bottom, resume or successful cancel
 * sets page and calls getInterface. getInterface replaces any running GetOrderListAsy with a new
 * one, whose result replaces or extends mList and is handed to MyAdapter. The type and
 * position_one fields drive the sliding tab underline and the analytics page name.
 */
package com.pelmetro.homecloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.hc.OrderPaymentActivity;
import com.pelmetro.homecloud.entity.BuyProductDetailsEntity;
import com.pelmetro.homecloud.entity.NewCancelEntity;
import com.pelmetro.homecloud.entity.NewOrderDetailsItemEntity;
import com.pelmetro.homecloud.entity.OrderlistEntity;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.PullToRefreshListView;
import com.pelmetro.usertrack.FUTAnalytics;
import com.pelmetro.usertrack.FUTAnalyticsConfig;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单管理
 *
 */
public class OrderManagementActivity extends MainActivity {
    private RadioGroup enterprise_order_group_view;//radiogroup（全部，已支付，待支付...）
    private RadioButton enterprise_order_all_view;//全部订单
    private RadioButton enterprise_order_wait_pay_view;//待付款订单
    private RadioButton enterprise_order_has_pay_view;//已支付订单
    private RadioButton enterprise_order_cancel_view;//已取消订单
    private ImageView bottom_line_view;
    private PullToRefreshListView lv_order_detail;
    private MyAdapter adapter;
    /**
     * Set by onScroll once the last row is on screen and no load is running; onScrollStateChanged
     * clears it when it starts the next page, so one fling triggers at most one page request.
     */
    private boolean isLastRow = false;
    /**
     * Written by onScroll as the index just past the last visible row.
     */
    private int lastItem;
    /**
     * Index of the first visible row; a pull-down refresh only reloads when this is 0, that is,
     * when the list is at its top.
     */
    private int firstItem = 0;
    /**
     * True from getInterface until the latest list task finishes in onPostExecute; it blocks a
     * refresh or a bottom-of-list flag while a request is running.
     */
    private boolean isLoading;
    /**
     * Page requested by the next list task, starting at 1; page 1 replaces the list and higher
     * pages append to it.
     */
    public int page = 1;
    /**
     * Rows per page used to decide whether more pages exist; it matches the pageSize of "20" sent
     * by GetOrderListAsy, so the two must change together.
     */
    public int pagesize = 20;
    private View moreView;
    private TextView tv_more_text;  // 加载更多

    private GetOrderListAsy getOrderListAsy;// 获取所有订单异步任务
    /**
     * Tab filter that doInBackground turns into payStatus and validState parameters; "" asks for
     * every order.
     */
    private String trade_status = ""; // 默认请求全部订单
    private DisplayMetrics metrics;
    /**
     * Quarter of the screen width in pixels, the distance the underline moves per tab; set once in
     * initWidth.
     */
    private int position_one; // 下标间隔
    /**
     * Index of the selected tab, 0 to 3; it is the start point of the next underline animation and
     * picks the page name.
     */
    private int type = 0; // 切换tab的id
    public static final int RADIO_0 = 0; // radio_1
    public static final int RADIO_1 = 1; // radio_2
    public static final int RADIO_2 = 2; // radio_3
    public static final int RADIO_3 = 3; // radio_4

    private LinearLayout ll_none;
    private ImageView iv_none;
    private TextView tv_none;
    /**
     * Total order count reported by the last successful response; it is kept when a response has
     * no total and is compared with loaded rows to decide on loading more.
     */
    private int count = 0; // 订单总数
    /**
     * Progress dialog shared by every list task; only a task that finds it null creates one, and
     * the task that finishes dismisses and clears it.
     */
    private Dialog dialog;

    /**
     * Current rows; on page 1 it is replaced by the server's list, so MyAdapter is handed the new
     * reference through upData after each load.
     */
    private List<NewOrderDetailsItemEntity> mList = new ArrayList<NewOrderDetailsItemEntity>();
    /**
     * When false, leaving this screen first reopens the main tab screen in a fresh task.
     */
    private boolean isMine;
    /**
     * Intent extra choosing the starting tab: 0 to 3 map to all, awaiting payment, paid and
     * cancelled; any other value leaves no tab checked and the default filter.
     */
    private int have_cancel_order;  // 用于标记进入订单管理界面进去哪个选项
    private View view_order_top;
    private LinearLayout ll_order_header_left;

    /**
     * Previous page name read from the intent by logRecord before it is overwritten.
     */
    private String referPageName = "";
    private String pageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView must run before
        // initData, which checks radio buttons and animates the underline sized by initWidth.
        setImmersionView(R.layout.activity_order_management, true);
        initView();
        initData();
        // Listeners are registered after initData, so its setChecked call does not fire
        // onCheckedChanged; the first load instead comes from onResume.
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to this screen reloads from the first page, so orders paid or cancelled on
        // another screen show their new state.
        page = 1;
        getInterface();

        // 重置下划线坐标（横坐标）
        TranslateAnimation animation = new TranslateAnimation(0, type * position_one, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        bottom_line_view.startAnimation(animation);
    }

    @Override
    public String getPageName() {
        // Each tab has its own analytics page name, so logRecord must read it after type has been
        // updated.
        if (type == RADIO_0) {
            return "ddgl_qbdd^lb_jiajuapp";
        } else if (type == RADIO_1) {
            return "ddgl_dzfdd^lb_jiajuapp";
        } else if (type == RADIO_2) {
            return "ddgl_yzfdd^lb_jiajuapp";
        } else if (type == RADIO_3) {
            return "ddgl_yqxdd^lb_jiajuapp";
        }
        return super.getPageName();
    }

    private void initData() {
        Intent intent = getIntent();
        isMine = intent.getBooleanExtra("isMine", false);
        have_cancel_order = intent.getIntExtra("have_cancel_order", 0);
        // In this branch logRecord runs before type is set, which still gives the all-orders name
        // since type starts at 0; the other branches log after the switch.
        if (have_cancel_order == 0) {
            logRecord();
            enterprise_order_all_view.setChecked(true);
            trade_status = "";
            // type is still 0 here, so the underline moves from the first tab to the chosen one.
            typeChangeAnim(type, RADIO_0);
            type = RADIO_0;
        } else if (have_cancel_order == 1) {
            enterprise_order_wait_pay_view.setChecked(true);
            trade_status = "3";
            typeChangeAnim(type, RADIO_1);
            type = RADIO_1;
            logRecord();
        } else if (have_cancel_order == 2) {
            enterprise_order_has_pay_view.setChecked(true);
            trade_status = "6";
            typeChangeAnim(type, RADIO_2);
            type = RADIO_2;
            logRecord();
        } else if (have_cancel_order == 3) {
            enterprise_order_cancel_view.setChecked(true);
            trade_status = "8";
            typeChangeAnim(type, RADIO_3);
            type = RADIO_3;
            logRecord();
        }
    }

    private void initView() {
        ll_order_header_left = (LinearLayout) findViewById(R.id.ll_order_header_left);
        enterprise_order_group_view = (RadioGroup) findViewById(R.id.order_group_view);
        enterprise_order_all_view = (RadioButton) findViewById(R.id.order_all_view);
        enterprise_order_wait_pay_view = (RadioButton) findViewById(R.id.order_wait_pay_view);
        enterprise_order_has_pay_view = (RadioButton) findViewById(R.id.order_has_pay_view);
        enterprise_order_cancel_view = (RadioButton) findViewById(R.id.order_cancel_view);


        bottom_line_view = (ImageView) findViewById(R.id.bottom_line_view);
        lv_order_detail = (PullToRefreshListView) findViewById(R.id.lv_order_detail);
        // The adapter keeps a reference to this list; later loads pass the new list through
        // upData.
        adapter = new MyAdapter(mList);
        lv_order_detail.setAdapter(adapter);
        // The load-more footer is inflated once and added or removed as pages are loaded;
        // getFooterViewsCount is checked before each add so it is never added twice.
        moreView = LayoutInflater.from(this).inflate(R.layout.more, null);
        moreView.setBackgroundColor(Color.parseColor("#ffffff"));
        tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
        ll_none = (LinearLayout) findViewById(R.id.ll_none);
        iv_none = (ImageView) findViewById(R.id.iv_none);
        tv_none = (TextView) findViewById(R.id.tv_none);

        // Needs the underline view found above, since it sets that view's width and margins.
        initWidth();
    }



    // 记录页面日志
    private void logRecord() {
        // 关闭页面日志
        FUTAnalytics.recordPageEnd();
        // 记录缓存中的referpagename，
        pageName = getPageName();
        // The page name is computed before this read, so the old referrer moves to the
        // before-referrer extra while the current tab becomes the referrer for the next page
        // opened from here.
        referPageName = getIntent().getStringExtra(FUTAnalyticsConfig.REFERPAGENAME);
        getIntent().putExtra(FUTAnalyticsConfig.REFERPAGENAME, pageName);
        getIntent().putExtra(FUTAnalyticsConfig.BEFOREREFERPAGENAME, referPageName);
        // 开始页面日志
        FUTAnalytics.recordPageStart(this);
    }

    private void registerListener() {
        enterprise_order_group_view.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checked) {
                // Unknown ids fall through the switch and still trigger a reload with the current
                // filter.
                switch (checked) {
                    case R.id.order_all_view:
                        trade_status = "";
                        // 调整下标位置
                        typeChangeAnim(type, RADIO_0);
                        type = RADIO_0;
                        logRecord();
                        break;
                    case R.id.order_wait_pay_view:   // 待支付
                        trade_status = "3";
                        // 调整下标位置
                        typeChangeAnim(type, RADIO_1);
                        type = RADIO_1;
                        logRecord();
                        break;
                    case R.id.order_has_pay_view:   // 已支付
                        trade_status = "6";
                        typeChangeAnim(type, RADIO_2);
                        type = RADIO_2;
                        logRecord();
                        break;
                    case R.id.order_cancel_view:    // 已取消
                        trade_status = "8";
                        typeChangeAnim(type, RADIO_3);
                        type = RADIO_3;
                        logRecord();
                        break;
                }

                // A new filter always restarts from page 1, so the task replaces mList instead of
                // appending to it.
                page = 1;
                getInterface();
            }
        });

        lv_order_detail.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // A pull while scrolled away from the top only ends the refresh animation and
                // clears isLoading without making a request.
                if (firstItem != 0) {   // 列表不在顶部
                    isLoading = false;
                    lv_order_detail.onRefreshComplete();
                } else {
                    // If a load is already running, nothing starts here; that task's onPostExecute
                    // ends the refresh animation.
                    if (!isLoading) {
                        getInterface();
                    }
                }
            }
        });

        // listeview滑动监听
        lv_order_detail.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped at the bottom and fewer rows
                // are shown than the server total; with count 45 and 40 rows loaded, page goes
                // from 2 to 3.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (adapter.getCount() < count) {
                        // The footer can be missing when the previous response removed it, so it
                        // is added back with a loading message.
                        if (lv_order_detail.getFooterViewsCount() == 0) {   // 尚未添加加载更多footer
                            tv_more_text.setText("加载中...");
                            lv_order_detail.addFooterView(moreView);
                        }

                        page++;
                        isLastRow = false;
                        getInterface();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                firstItem = firstVisibleItem;
                // With first visible row 15, 5 visible rows and 20 in total, 15 + 5 >= 20, so the
                // bottom has been reached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && !isLoading) {
                    isLastRow = true;
                }
            }
        });

        ll_order_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the main tab screen with switchId 0 and clearing the task replaces the
                // whole back stack before this activity finishes; onKeyDown does the same for the
                // back key.
                if (!isMine) {
                    Intent intent = new Intent(mContext, MainTabActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("switchId", 0);
                    OrderManagementActivity.this.startActivity(intent);
                }

                finish();
            }
        });
    }

    /**
     * 调整下标选择
     */
    private void typeChangeAnim(int radioType, int switchType) {
        // Moves the underline from one tab to another; with position_one 270, tab 1 to tab 3
        // slides from x=270 to x=810, and setFillAfter keeps it there when the animation ends.
        TranslateAnimation anim = new TranslateAnimation(position_one * radioType, position_one * switchType, 0, 0);
        anim.setFillAfter(true);
        anim.setDuration(300);
        bottom_line_view.startAnimation(anim);
    }


    /**
     * 设置下标宽度
     */
    private void initWidth() {
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenW = metrics.widthPixels;
        // The underline spans four fifths of a tab with a tenth of a tab as margin on each side;
        // for a 1080-pixel screen that is 270 per tab, a 216-pixel line and 27-pixel margins.
        position_one = (int) (screenW / 4.0);
        LinearLayout.LayoutParams para;
        para = new LinearLayout.LayoutParams(position_one * 4 / 5, 4);
        para.setMargins(position_one / 10, 0, position_one / 10, 0);
        bottom_line_view.setLayoutParams(para);
    }

    /**
     * 获取订单列表信息
     */
    private void getInterface() {
        // Cancelling the running task means its result is never applied; AsyncTask then calls
        // onCancelled instead of onPostExecute. The dialog it opened stays in place for the new
        // task to dismiss.
        if (getOrderListAsy != null && !getOrderListAsy.isCancelled())
            getOrderListAsy.cancel(true);
        isLoading = true;
        getOrderListAsy = new GetOrderListAsy();
        getOrderListAsy.execute();
    }

    /**
     * 获取所有订单异步任务
     */
    private class GetOrderListAsy extends AsyncTask<String, Void, OrderlistEntity> {
        /**
         * Set when the task is cancelled; onPostExecute only touches the views when it is false.
         */
        private boolean isCancel = false;

        @Override
        protected void onCancelled(OrderlistEntity orderlistEntity) {
            super.onCancelled(orderlistEntity);
            isCancel = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog left by a cancelled task is reused rather than stacked with a second one.
            if (dialog == null)
                dialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
        }

        @Override
        protected OrderlistEntity doInBackground(String... params) {
            HashMap<String, String> heads = new HashMap<String, String>();
            // page and trade_status are read on the background thread at the moment the request is
            // built, so a change made after the task starts is not seen by it.
            heads.put("page", page + "");
            heads.put("pageSize", "20");
            // Tab filters map to server fields: awaiting payment asks for payStatus 10 or 20 with
            // validState 1, paid for payStatus 30 with validState 1, cancelled for validState 2
            // only, and all for validState -1 with an empty payStatus.
            if ("".equals(trade_status)) {  // 全部
                heads.put("payStatus", "");
                heads.put("validState", "-1");
            } else if ("3".equals(trade_status)) {  // 待付款
                heads.put("payStatus", "10,20");
                heads.put("validState", "1");
            } else if ("6".equals(trade_status)) {  // 已完成
                heads.put("payStatus", "30");
                heads.put("validState", "1");
            } else if ("8".equals(trade_status)) {  // 已取消
                heads.put("validState", "2");
            }

            heads.put("testState", "-1");
            // Both the parameters and the extra headers depend on the signed-in user's info held
            // by the application object.
            heads.put("bcID", mApp.getUserInfo().customerId);
            heads.put("userType", "20");
            heads.put("groupName", "JJ");
            heads.put("source", "1");

            Map<String, String> apnsHeader = Apn.getHeads();
            apnsHeader.put("sfut", mApp.getUserInfo().getSfutCookie());
            apnsHeader.put("sfyt", mApp.getUserInfo().getSfyt());

            OrderlistEntity entity = null;
            // Any failure in the request or the parse is caught and yields null, which
            // onPostExecute shows as no network.
            try {
                entity = HttpApi.HttpGet("api/display/pagedList", heads, apnsHeader, OrderlistEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(OrderlistEntity result) {
            super.onPostExecute(result);

            // The dialog is dismissed even when the result will be ignored, and cleared so the
            // next task can create a new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (!isCancel) {
                // Both views are hidden first, and exactly one branch below makes one of them
                // visible.
                lv_order_detail.setVisibility(View.GONE);
                ll_none.setVisibility(View.GONE);

                if (result != null) {
                    // A response with no data or a code other than "1" is shown as a server error
                    // instead of an empty list.
                    if (result.getData() == null || !"1".equals(result.getCode())) {
                        ll_none.setVisibility(View.VISIBLE);
                        iv_none.setImageResource(R.drawable.net_error);
                        tv_none.setText("接口出错");
                    } else {
                        if (page == 1) {
                            // Clearing the old list also empties the adapter's list, which still
                            // refers to it until upData below.
                            if (mList != null) {
                                mList.clear();
                            }
                            mList = result.getData();

                        } else {
                            mList.addAll(result.getData());
                        }

                        // An empty total keeps the previous count, so the load-more check uses the
                        // last known total.
                        if (!StringUtils.isNullOrEmpty(result.getTotal())) {
                            count = Integer.valueOf(result.getTotal());
                        }


                        if (mList == null || mList.size() == 0) {
                            ll_none.setVisibility(View.VISIBLE);
                            iv_none.setImageResource(R.drawable.data_null);
                            tv_none.setText("暂无数据");
                        } else {
                            lv_order_detail.setVisibility(View.VISIBLE);
                            // More pages remain while the total exceeds the rows requested so far:
                            // count 45 keeps the footer at page 2 (45 > 40) and removes it at page
                            // 3 (45 > 60 is false).
                            if (count > page * pagesize) { // 加载更多
                                if (lv_order_detail.getFooterViewsCount() == 0) {   // 尚未添加加载更多footer
                                    tv_more_text.setText("上滑加载更多");
                                    lv_order_detail.addFooterView(moreView);
                                }
                            } else { // 删除加载更多
                                if (lv_order_detail.getFooterViewsCount() > 0) { // 已添加加载更多footer
                                    lv_order_detail.removeFooterView(moreView);
                                }
                            }

                            adapter.upData(mList);
                            // A first page invalidates the rows, while an appended page only
                            // reports a change so the scroll position is kept.
                            if (page == 1) {
                                adapter.notifyDataSetInvalidated();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    iv_none.setImageResource(R.drawable.net_error);
                    tv_none.setText("暂无网络");
                }
                // Reset only for a task that was not cancelled, so a replaced task never clears
                // the flag of the task that replaced it.
                isLoading = false;
                lv_order_detail.onRefreshComplete();
            }
        }
    }

    /**
     * Builds one row per order, choosing its title, status and buttons from the order fields and
     * starting the payment or detail screens from its clicks.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<NewOrderDetailsItemEntity> list;   // 订单数据

        public MyAdapter(List<NewOrderDetailsItemEntity> list) {
            this.list = list;
            this.inflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces the list reference without notifying; the caller must call notifyDataSetChanged
         * or notifyDataSetInvalidated after it.
         */
        public void upData(List<NewOrderDetailsItemEntity> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are positions, so they change when rows are reloaded.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled, so every view below is set again on each call, including the
            // empty-value branches, to avoid showing data from an earlier order.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_order_management, null);
                holder.tv_order_number = (TextView) convertView.findViewById(R.id.tv_order_number);
                holder.tv_order_state = (TextView) convertView.findViewById(R.id.tv_order_state);
                holder.iv_order_icon = (ImageView) convertView.findViewById(R.id.iv_order_icon);
                holder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
                holder.tv_order_edition = (TextView) convertView.findViewById(R.id.tv_order_edition);
                holder.tv_order_loupan = (TextView) convertView.findViewById(R.id.tv_order_loupan);
                holder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                holder.tv_order_pay = (TextView) convertView.findViewById(R.id.tv_order_pay);

                holder.button_pay = (Button) convertView.findViewById(R.id.button_pay);
                holder.button_cancel = (Button) convertView.findViewById(R.id.button_cancel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final NewOrderDetailsItemEntity entity = list.get(position);
            if (!StringUtils.isNullOrEmpty(entity.getOrderID()))
                holder.tv_order_number.setText(entity.getOrderID()); // 订单编号
            else
                holder.tv_order_number.setText("");

            // category : ytzx-装修，ytjc-建材，ad-广告，ds-网上开盘/在线认筹
            String category = null;
            // The product ID sets the title, icon and category, and the category later picks the
            // detail screen and the payment extras; an unlisted ID clears the title and icon and
            // leaves the category null.
            if ("52".equals(entity.getProductID())) {
                holder.tv_order_title.setText("天下优推-装修");
                holder.iv_order_icon.setImageResource(R.drawable.item_txyt);
                category = "ytzx";
            } else if ("59".equals(entity.getProductID())) {
                holder.tv_order_title.setText("装修帮");
                holder.iv_order_icon.setImageResource(R.drawable.item_zxb);
                // This product's category depends on the user's identity type; any value other
                // than "7" or "4" leaves the category null.
                if ("7".equals((mApp.getUserInfo()).identityTypeVosId)) {
                    category = "zxb_c";
                } else if ("4".equals((mApp.getUserInfo()).identityTypeVosId)) {
                    category = "zxb_p";
                }
            } else if ("53".equals(entity.getProductID())) {
                holder.tv_order_title.setText("天下优推-建材");
                holder.iv_order_icon.setImageResource(R.drawable.item_txyt);
                category = "ytjc";
            } else if ("54".equals(entity.getProductID())) {
                holder.tv_order_title.setText("建材帮");
                holder.iv_order_icon.setImageResource(R.drawable.item_jcb);
                category = "jcb";
            } else if ("51".equals(entity.getProductID())) {
                holder.tv_order_title.setText("天下潜客-家居");
                holder.iv_order_icon.setImageResource(R.drawable.item_txqk);
                category = "txy";
            } else if ("67".equals(entity.getProductID())) {
                holder.tv_order_title.setText("网上开盘");
                holder.iv_order_icon.setImageResource(R.mipmap.icon);
                category = "ds";
            } else if ("68".equals(entity.getProductID())) {
                holder.tv_order_title.setText("在线认筹");
                holder.iv_order_icon.setImageResource(R.mipmap.icon);
                category = "ds";
            } else if ("50".equals(entity.getProductID())) {
                holder.tv_order_title.setText("开发云广告");
                holder.iv_order_icon.setImageResource(R.drawable.item_ad);
                category = "ad";
            } else if ("55".equals(entity.getProductID())) {
                holder.tv_order_title.setText("家居云广告");
                holder.iv_order_icon.setImageResource(R.drawable.item_ad);
                category = "ad";
            } else if ("65".equals(entity.getProductID())) {
                holder.tv_order_title.setText("经纪云广告");
                holder.iv_order_icon.setImageResource(R.drawable.item_ad);
                category = "ad";
            } else {
                holder.tv_order_title.setText("");
                holder.iv_order_icon.setImageDrawable(null);
            }
            final String finalCategory = category;


            // Ad orders and products 59 and 54 show no version; for other orders the version is
            // read from the package detail inside the order's JSON data.
            if ("ad".equals(category) || "59".equals(entity.getProductID())/*装修帮*/ || "54".equals(entity.getProductID())/*建材帮*/) {  // 广告、装修帮、建材帮
                holder.tv_order_edition.setVisibility(View.GONE);
            } else {
                holder.tv_order_edition.setVisibility(View.VISIBLE);
                if (!StringUtils.isNullOrEmpty(entity.getJdata())) {
                    String jdata = entity.getJdata();
                    if (jdata != null) {
                        try {
                            BuyProductDetailsEntity buyProductDetailsEntity = new Gson().fromJson(jdata, BuyProductDetailsEntity.class);
                            if (buyProductDetailsEntity != null && buyProductDetailsEntity.productExtraParam != null && buyProductDetailsEntity.productExtraParam.packagedetail != null) {
                                holder.tv_order_edition.setText(buyProductDetailsEntity.productExtraParam.packagedetail.version);
                            } else {
                                holder.tv_order_edition.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    holder.tv_order_edition.setText("");
                }
            }

            String months = "";

            if (!StringUtils.isNullOrEmpty(entity.getAddTime())) {
                holder.tv_order_time.setText(entity.getAddTime());
            } else {
                holder.tv_order_time.setText("");
            }

            double price = 0; // 订单总价格（用于订单支付界面传递）
            // Both branches set the amount the same way; the amount is parsed to a double that is
            // sent to the payment screen and stays 0 when the amount is empty.
            if ("ad".equals(category) || "txy".equals(category))/*ad、潜客*/ {
                if (!StringUtils.isNullOrEmpty(entity.getRealityAmount())) {
                    holder.tv_order_pay.setText("￥" + entity.getRealityAmount());
                    price = Double.parseDouble(entity.getRealityAmount());
                } else {
                    holder.tv_order_pay.setText("");
                }
            } else {
                if (!StringUtils.isNullOrEmpty(entity.getRealityAmount())) {
                    holder.tv_order_pay.setText("￥" + entity.getRealityAmount());
                    price = Double.parseDouble(entity.getRealityAmount());
                } else {
                    holder.tv_order_pay.setText("");
                }
            }

            // 支付状态
            holder.tv_order_state.setVisibility(View.VISIBLE);
            // Shown again on each call, because an order with no pay status hides the pay button
            // on this recycled row.
            holder.button_pay.setVisibility(View.VISIBLE);
            if (!StringUtils.isNullOrEmpty(entity.getPayStatus())) {
                // Pay status 10 or 20 on a valid order offers payment and cancellation, 30 on a
                // valid order shows payment done, and an invalid order shows as cancelled with a
                // detail button.
                switch (entity.getPayStatus()) {
                    case "20":  // 已确认，未支付
                        if ("1".equals(entity.getValidState())) {
                            holder.tv_order_state.setText("等待支付");
                            holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                            holder.button_cancel.setVisibility(View.VISIBLE);
                            holder.button_pay.setText("去付款");
                            holder.button_pay.setTextColor(Color.parseColor("#ffffff"));
                            holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_lan));
                        } else {
                            holder.tv_order_state.setText("已取消");
                            holder.button_cancel.setVisibility(View.GONE);
                            holder.button_pay.setText("查看详情");
                            holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                            holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
                        }
                        break;
                    case "30":  // 已支付
                        if ("1".equals(entity.getValidState())) {
                            holder.tv_order_state.setText("支付成功");
                            holder.button_cancel.setVisibility(View.GONE);
                            holder.button_pay.setText("查看详情");
                            holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                            holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
                        } else {
                            holder.tv_order_state.setText("已取消");
                            holder.button_cancel.setVisibility(View.GONE);
                            holder.button_pay.setText("查看详情");
                            holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                            holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
                        }
                        break;
                    case "10":  // 已下单，未支付
                        if ("1".equals(entity.getValidState())) {
                            holder.tv_order_state.setText("等待支付");
                            holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                            holder.button_cancel.setVisibility(View.VISIBLE);
                            holder.button_pay.setText("去付款");
                            holder.button_pay.setTextColor(Color.parseColor("#ffffff"));
                            holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_lan));
                        } else {
                            holder.tv_order_state.setText("已取消");
                            holder.button_cancel.setVisibility(View.GONE);
                            holder.button_pay.setText("查看详情");
                            holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                            holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
                        }
                        break;
                    default:
                        // This hides the status text for this row; it is shown again before the
                        // pay status is read for the next order drawn in the row.
                        holder.tv_order_state.setVisibility(View.GONE);    // 支付状态
                        holder.button_cancel.setVisibility(View.GONE);      // 取消按钮
                        holder.button_pay.setText("查看详情");
                        holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                        holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
                        break;
                }
            } else {
                holder.tv_order_state.setText("");    // 支付状态
                holder.button_cancel.setVisibility(View.GONE);      // 取消按钮
                // The pay button is hidden here; it is shown again before the pay status is read
                // for the next order drawn in the row.
                holder.button_pay.setVisibility(View.GONE);
            }

            // Applied after the pay-status switch, so a validState of "2" turns any row into a
            // cancelled row with a detail button, whatever its pay status.
            if (!StringUtils.isNullOrEmpty(entity.getValidState())) {
                switch (entity.getValidState()) {
                    case "2":   // 已取消
                        holder.tv_order_state.setText("已取消");
                        holder.button_cancel.setVisibility(View.GONE);
                        holder.button_pay.setText("查看详情");
                        holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                        holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
                        break;
                }
            }


            // 产品51的204版本只能查看详情
            if ("51".equals(entity.getProductID()) && "204".equals(entity.getProductVersion())) {
                holder.button_cancel.setVisibility(View.GONE);
                holder.button_pay.setText("查看详情");
                holder.button_pay.setTextColor(Color.parseColor("#2F91F9"));
                holder.button_pay.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_order_bg_hui));
            }

            // 广告订单支付时传递的产品名称
            final String adProduct;
            // The product name is preferred, then the product type, then an empty string; it is
            // only sent as producttype for ad orders.
            if (!StringUtils.isNullOrEmpty(entity.getProductName())) {
                adProduct = entity.getProductName();
            } else if (!StringUtils.isNullOrEmpty(entity.getProductType())) {
                adProduct = entity.getProductType();
            } else {
                adProduct = "";
            }


            holder.button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A successful cancel reloads the list from page 1.
                    new CancelOrderAsy(entity.getOrderID()).execute();
                }
            });

            final double finalPrice = price;
            // Concatenated with the empty months string, so the payment screen receives the month
            // count as text, for example "3".
            final String finalMonths = months + computingTime(entity.getServiceDateStart(), entity.getServiceDateEnd()) + "";
            holder.button_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The target is chosen again from the order fields rather than from the button
                    // text, so it matches the state set when the row was drawn.
                    if (!StringUtils.isNullOrEmpty(entity.getPayStatus()) && ("10".equals(entity.getPayStatus()) || "20".equals(entity.getPayStatus())) && "1".equals(entity.getValidState())) {    // 已下单/已确认，未支付
                        if ("51".equals(entity.getProductID()) && "204".equals(entity.getProductVersion())) {
                            // The fully qualified class makes the target the OrderDetailsActivity
                            // in this activity package.
                            intent.setClass(OrderManagementActivity.this, com.pelmetro.homecloud.activity.OrderDetailsActivity.class);
                            intent.putExtra("orderid", entity.getOrderID());
                        } else {
                            intent.setClass(OrderManagementActivity.this, OrderPaymentActivity.class);      // 订单支付
                            intent.putExtra("tradecode", entity.getOrderID());
                            intent.putExtra("price", finalPrice);
                            intent.putExtra("months", finalMonths);
                            // Ad orders send the chosen product label as producttype; others send
                            // the raw product type, which may be null.
                            if ("ad".equals(finalCategory)) {
                                intent.putExtra("producttype", adProduct);
                            } else {
                                intent.putExtra("producttype", entity.getProductType());
                            }
                            intent.putExtra("category", finalCategory);
                        }
                    } else {   // 已经支付/已经取消
                        if ("ad".equals(finalCategory)) {
                            intent.setClass(OrderManagementActivity.this, ADOrderDetailsActivity.class);
                        } else {
                            intent.setClass(OrderManagementActivity.this, OrderDetailsActivity.class);
                        }

                        intent.putExtra("orderid", entity.getOrderID());
                    }
                    startActivityForAnima(intent);
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // A row tap always opens the detail screen, whatever the payment state.
                    if ("ad".equals(finalCategory)) {
                        intent.setClass(OrderManagementActivity.this, ADOrderDetailsActivity.class);
                    } else {
                        intent.setClass(OrderManagementActivity.this, OrderDetailsActivity.class);
                    }
                    // 标记从订单管理界面进入订单详情
                    intent.putExtra("from", 111);
                    intent.putExtra("orderid", entity.getOrderID());
                    startActivityForAnima(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            // 订单编号
            private TextView tv_order_number;
            // 订单状态
            private TextView tv_order_state;
            // 产品图片
            private ImageView iv_order_icon;
            // 产品名称
            private TextView tv_order_title;
            // 产品版本
            private TextView tv_order_edition;
            // 楼盘
            private TextView tv_order_loupan;
            // 下单时间
            private TextView tv_order_time;
            // 支付金额
            private TextView tv_order_pay;
            // 支付按钮
            private Button button_pay;
            // 取消按钮
            private Button button_cancel;
        }
    }

    /**
     * 剔除小时的日期，计算相差的月数
     */
    private int computingTime(String time_one, String time_two) {
        // Returns 0 when either date is missing; if a date fails to parse, its value stays 0 and
        // the difference is taken from 0.
        int monthsValue = 0;
        if (StringUtils.isNullOrEmpty(time_one) || StringUtils.isNullOrEmpty(time_two))
            return monthsValue;
        float millisecond_one = 0;
        float millisecond_two = 0;
        // Only the day part is parsed, so the hours in the string are ignored.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            millisecond_one = format.parse(time_one).getTime();
            millisecond_two = format.parse(time_two).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Milliseconds are turned into 30-day months: a 90-day gap gives 3.0 and a 45-day gap
        // gives 1.5, which rounds to 2.
        float months = (millisecond_two - millisecond_one) / 30 / 24 / 60 / 60 / 1000;

        UtilsLog.d("url", "月数 = " + months);

        monthsValue = Math.round(months);
        return monthsValue;
    }

    /**
     * 格式化时间
     */
    private String getDateTime(String time) {
        if (StringUtils.isNullOrEmpty(time)) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, d keeps the current date, so the current day is returned instead of
        // the input's date.
        Date d = new Date();
        try {
            d = formatter.parse(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String time_show = f.format(d);
        return time_show;
    }

    /**
     * 取消订单异步任务
     */
    private class CancelOrderAsy extends AsyncTask<String, Void, NewCancelEntity> {
        private String oid;

        public CancelOrderAsy(String oid) {
            this.oid = oid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NewCancelEntity doInBackground(String... params) {
            HashMap<String, String> heads = new HashMap<String, String>();
            heads.put("test", "0");

            // The order id is sent as a JSON body, to a host given by UtilsLog.HTTP_HOST_XF rather
            // than the host used for the order list.
            HashMap<String, String> body = new HashMap<>();
            body.put("orderID", oid);

            String json = new Gson().toJson(body);

            Map<String, String> apnsHeader = Apn.getHeads();
            apnsHeader.put("sfut", mApp.getUserInfo().getSfutCookie());
            apnsHeader.put("sfyt", mApp.getUserInfo().getSfyt());

            // A failed request is caught and yields null, which onPostExecute reports as a failed
            // cancel.
            NewCancelEntity entity = null;
            try {
                entity = (NewCancelEntity) HttpApi.HttpGet(UtilsLog.HTTP_HOST_XF, "/api/edit/closePaidOrder", true, heads, apnsHeader, json, NewCancelEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onPostExecute(NewCancelEntity result) {
            super.onPostExecute(result);
            if (result != null && "1".equals(result.getCode())) {
                Utils.toast(mContext, "取消成功");
                // The reload goes through getInterface, so a list load still running is cancelled
                // and replaced.
                page = 1;
                getInterface();
            } else {
                Utils.toast(mContext, "取消失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed when the activity is destroyed, so its window is not left
        // attached to a finished activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key behaves like the header back button: unless isMine is true, the main tab
        // screen is reopened in a fresh task, and this screen finishes in every case while the
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isMine) {
                Intent intent = new Intent(mContext, MainTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("switchId", 0);
                OrderManagementActivity.this.startActivity(intent);
            }

            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
