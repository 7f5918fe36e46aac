/*
 * Runs a dashboard screen for the logged-in user. On creation it loads the user's orders, picks
 * the one whose id matches orderId, and fills the header with that order's version, service dates
 * and notice. Every resume fetches a top-three city ranking and three headline counts, and sends a
 * login request. Two popups drive reloads: the order dropdown changes orderId and reloads the
 * order list, and the metric selector changes span_selected and reloads the ranking. The show
 * flag, orderId, orderLists and span_selected are shared between the click handlers, the adapters
 * and the tasks, all on the UI thread.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.entity.BuyProductDetailsEntity;
import com.pelmetro.homecloud.entity.EBSLoginInfo;
import com.pelmetro.homecloud.entity.HomeDataInfo;
import com.pelmetro.homecloud.entity.HomeLineRankEntity;
import com.pelmetro.homecloud.entity.NewOrderDetailsItemEntity;
import com.pelmetro.homecloud.entity.OrderlistEntity;
import com.pelmetro.homecloud.entity.ZXBHomeCloudInfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.utils.DESLogin;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.HorizontalChartView;
import com.pelmetro.homecloud.view.MyGridView;
import com.pelmetro.homecloud.view.MyListView;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class HomeCloudActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Only the header click in onClick sets this to 0. Every branch in this class that dismisses
     * mPopWindow puts it back to 1, so the next header click reopens the dropdown rather than
     * trying to close it.
     */
    private int show = 1; // 版本选择弹窗是否打开的标记位，1 为关闭
    /**
     * The order dropdown. It is created anew on each open in showPopWindow and stays null until
     * the first open, which is why every dismiss checks it for null first.
     */
    private PopupWindow mPopWindow;

    private TextView buy_tv, mycustomer_tv, user_huaxiang_tv,
            banben_tv, date_tv, notice_tv;
    private TextView select_rank_tv;
    private ImageView select_img;
    private RelativeLayout banben_rl, banben_select_rl;
    private Dialog mProcessDialog;
    private TextView nodata_tv, management_tv;
    private OrderlistEntity orderlistEntity;
    private List<NewOrderDetailsItemEntity> orderLists = new ArrayList<NewOrderDetailsItemEntity>();
    private List<NewOrderDetailsItemEntity> order_data;
    private List<String> mSpans;
    private LinearLayout data_ll, contentLayout_ll;
    private ListView popListView;
    /**
     * A single window reused for the metric selector. It is created in init and handed to
     * Utils.showPop on each tap of select_rank_tv.
     */
    private PopupWindow popWindow;
    private int mwidth;
    private RankAdapter rankAdapter;
    /**
     * The order list task picks the order whose id equals this value and falls back to index 0
     * when none match. The "0" start therefore picks the first order unless one has that id. The
     * task then overwrites this field with the chosen order's id.
     */
    private String orderId = "0";
    private String cityname = null;
    private String banbenStr = null;
    private String startDateStr = null;
    private String endDateStr = null;
    private String noticeStr = null;
    private String reportUrlStr = null;
    private String rankColor1;
    private String rankColor2;
    /**
     * An index into mSpans. GetRankTask maps the label at this index to the request's type code,
     * so it must stay within the three entries.
     */
    private int span_selected = 0;
    private MyListView rank_mlistview;
    /**
     * Holds at most three ranking entries, cut down in GetRankTask.onPostExecute.
     */
    private List<HomeLineRankEntity.RankEntityList> rankItemList = new ArrayList<HomeLineRankEntity.RankEntityList>();
    private MyGridView data_mgv;
    private DataGirdAdapter dataGirdAdapter;
    /**
     * The pixel width allowed for ranking bars: screen width minus Utils.dip2px(this, 175). For
     * example, a 1080-pixel screen where dip2px returns 525 gives 555.
     */
    private int maxLength;
    private View divider_view;
    /**
     * Filled in a fixed order (distribution, contact, connect) so that DataGirdAdapter can label
     * each cell by its position.
     */
    private List<String> dataLists = new ArrayList<String>();
    private ZXBHomeCloudInfo.DataInfo dataInfo;
    private ZXBHomeCloudInfo homeCloudInfo;
    private HomeDataInfo.DataInfo dataCenterInfo;
    private EBSLoginInfo ebsLoginInfo = new EBSLoginInfo();
    private PopAdapter popAdapter;

    /**
     * The steps run in order: the width is measured before anything else because maxLength is
     * later read by RankAdapter. init runs before onClicker because listeners attach to the views
     * it finds. The order list is loaded on the thread pool. The rank and data requests are left
     * to onResume, which follows onCreate.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_home_cloud);
        setTitle("天下潜客");
        // Display.getWidth is deprecated, which is the reason for the suppression on onCreate.
        mwidth = getWindowManager().getDefaultDisplay().getWidth();
        maxLength = mwidth - Utils.dip2px(this, 175);
        init();
        onClicker();
        new GetQiankeListTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Finds the views, seeds the metric labels and decides from the user's role which action
     * buttons are visible.
     */
    private void init() {
        data_ll = (LinearLayout) findViewById(R.id.home_cloud_rank_ll);
        divider_view = findViewById(R.id.home_cloud_divider_view);
        data_mgv = (MyGridView) findViewById(R.id.home_cloud_xiaoguo_data_mgv);
        select_rank_tv = (TextView) findViewById(R.id.home_cloud_select_rank_tv);
        rank_mlistview = (MyListView) findViewById(R.id.home_cloud_rank_mlv);
        select_rank_tv.setText("分发数");
        // The order of these labels is the index order stored in span_selected, and the strings
        // must match the cases in GetRankTask's switch exactly.
        mSpans = new ArrayList<>();
        mSpans.add("分发数");
        mSpans.add("联系数");
        mSpans.add("接通数");
        popWindow = new PopupWindow();
        nodata_tv = (TextView) findViewById(R.id.home_cloud_nodata);
        buy_tv = (TextView) findViewById(R.id.home_cloud_buy_tv);
        management_tv = (TextView) findViewById(R.id.home_cloud_customer_management_tv);
        mycustomer_tv = (TextView) findViewById(R.id.home_cloud_mycustomer_tv);
        // A non-empty roleType other than "1" shows the customer button and hides the buy button.
        // Otherwise (no user, an empty role, or "1") the customer button is hidden and the buy
        // button appears only when identityTypeVosId is "7".
        String roleTypeStr = null;
        if (mApp.getUserInfo() != null) {
            roleTypeStr = mApp.getUserInfo().roleType;
        }
        if (!StringUtils.isNullOrEmpty(roleTypeStr) && !"1".equals(roleTypeStr)) {
            mycustomer_tv.setVisibility(View.VISIBLE);
            buy_tv.setVisibility(View.GONE);
        } else {
            String identityTypeStr = null;
            if (mApp.getUserInfo() != null) {
                identityTypeStr = mApp.getUserInfo().identityTypeVosId;
            }
            if (!StringUtils.isNullOrEmpty(identityTypeStr)) {
                if ("7".equals(identityTypeStr)) {
                    buy_tv.setVisibility(View.VISIBLE);
                } else {
                    buy_tv.setVisibility(View.GONE);
                }
            } else {
                buy_tv.setVisibility(View.GONE);
            }
            mycustomer_tv.setVisibility(View.GONE);
        }
        banben_select_rl = (RelativeLayout) findViewById(R.id.home_cloud_banben_text_ll);
        user_huaxiang_tv = (TextView) findViewById(R.id.home_cloud_user_huaxiang_tv);
        banben_tv = (TextView) findViewById(R.id.home_cloud_banben_tv);
        date_tv = (TextView) findViewById(R.id.home_cloud_date_tv);
        notice_tv = (TextView) findViewById(R.id.home_cloud_notice_tv);
        banben_rl = (RelativeLayout) findViewById(R.id.home_cloud_banben_rl);
        select_img = (ImageView) findViewById(R.id.home_cloud_select_arrow_img);
        contentLayout_ll = (LinearLayout) findViewById(R.id.home_cloud_content_data_ll);
    }

    /**
     * Pushes the fields set by GetQiankeListTask into the header. It is called only after a
     * response with code "1". In the branch with no orders, date_tv is hidden, so the date text
     * built there is not seen.
     */
    private void initData() {
        banben_tv.setText(banbenStr);
        date_tv.setText(startDateStr + "-" + endDateStr);
        if (!StringUtils.isNullOrEmpty(noticeStr)) {
            notice_tv.setVisibility(View.VISIBLE);
            notice_tv.setText(noticeStr);
        } else {
            notice_tv.setVisibility(View.GONE);
        }

    }

    /**
     * management_tv gets a listener although init never hides it, so it stays usable for every
     * role.
     */
    private void onClicker() {
        select_rank_tv.setOnClickListener(this);
        buy_tv.setOnClickListener(this);
        management_tv.setOnClickListener(this);
        mycustomer_tv.setOnClickListener(this);
        user_huaxiang_tv.setOnClickListener(this);
        banben_select_rl.setOnClickListener(this);
        nodata_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first, so ids it handles are processed before this switch.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.home_cloud_customer_management_tv:
                // Each navigation branch first closes an open dropdown, resets the arrow and sets
                // show back to 1, so the popup is not left over the next screen.
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    select_img
                            .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                    mPopWindow.dismiss();
                    show = 1;
                }
                intent = new Intent(this, NewCustomerListActivity.class);
                // The management entry and the customer entry both open NewCustomerListActivity
                // with flag 0. Only the tag differs: 0 here and 1 for the customer button.
                intent.putExtra("flag", 0);
                intent.putExtra("tag", 0);
                startActivity(intent);
                break;
            case R.id.home_cloud_user_huaxiang_tv:
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    select_img
                            .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                    mPopWindow.dismiss();
                    show = 1;
                }
                // Builds the persona page address from a system property with a fallback base, the
                // user's customerId and the cityname saved by the last order load.
                String url = System.getProperty("solvivo.server", "http://ebcenter.test.example") + "/ebcenter.new/txyunpersonas/jjwap.do?newcode="
                        + mApp.getUserInfo().customerId + "&cityname=" + cityname;
                Intent wintent = new Intent(this, WebWindowActivity.class);
                wintent.putExtra("title", "用户画像");
                wintent.putExtra("url", url);
                startActivity(wintent);
                break;
            case R.id.home_cloud_mycustomer_tv:
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    select_img
                            .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                    mPopWindow.dismiss();

                    show = 1;
                }
                Intent intent4 = new Intent(this,
                        NewCustomerListActivity.class);
                intent4.putExtra("flag", 0);
                intent4.putExtra("tag", 1);
                startActivity(intent4);
                break;
            case R.id.home_cloud_banben_text_ll:
                // The dropdown toggles only when at least one order has been loaded; otherwise a
                // toast is shown. With show at 0 it closes an open window. With show at 1 it flips
                // the arrow up, marks the window open and builds a new one.
                if (orderLists != null && orderLists.size() > 0) {
                    if (show == 0) {
                        if (mPopWindow != null && mPopWindow.isShowing()) {
                            select_img
                                    .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                            mPopWindow.dismiss();
                            show = 1;
                        }
                    } else if (show == 1) {
                        select_img
                                .setBackgroundResource(R.drawable.xiangshang_black_arrow);
                        show = 0;
                        showPopWindow();
                    }
                } else {
                    Utils.toast(mContext, "无订单");
                }

                break;
            case R.id.home_cloud_buy_tv:
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    select_img
                            .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                    mPopWindow.dismiss();
                    show = 1;
                }
                Intent intent1 = new Intent(this, ProductDetailActivity.class);
                intent1.putExtra("category", "txy");
                startActivity(intent1);
                break;
            case R.id.home_cloud_select_rank_tv:
                // Utils.showPop returns the list inside popWindow, anchored to select_rank_tv. The
                // item listener is set again on every open.
                popListView = Utils.showPop(mContext, mSpans, select_rank_tv,
                        popWindow);
                popListView.setOnItemClickListener(popClickListener);
                break;
            case R.id.home_cloud_nodata:
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    select_img
                            .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                    mPopWindow.dismiss();
                    show = 1;
                }
                // The empty or failure view doubles as a retry button that reruns the order list
                // load.
                new GetQiankeListTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default:
                break;
        }
    }

    private AdapterView.OnItemClickListener popClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The tapped label becomes the current metric, and the ranking list is hidden until
            // GetRankTask shows it again with data.
            String title = mSpans.get(position);
            select_rank_tv.setText(title);
            span_selected = position;
            rank_mlistview.setVisibility(View.GONE);
            if (popWindow != null)
                popWindow.dismiss();
            new GetRankTask().execute();
        }
    };

    /**
     * Shifts today's day of the month by distanceDay. Calendar is lenient by default, so values
     * outside the month roll over; for example, day 5 with -30 gives -25, which lands in the
     * previous month. The format-then-parse round trip cuts the time of day. For "yyyy-MM-dd", the
     * returned string equals formatting the shifted date directly.
     */
    public static String getOldDate(int distanceDay, String formater) {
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

    private void showPopWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.activity_home_cloud_select_popwindow, null);
        // Full-width and wrap-height window. setFocusable(false) below overrides the true passed
        // here, and outside touches do not close it. It therefore closes only through the header,
        // the action buttons or an item tap.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, // setWidth
                ViewGroup.LayoutParams.WRAP_CONTENT, // setHeight
                true);

        mPopWindow.setContentView(contentView);
        // 控制弹窗是否可以获得焦点
        mPopWindow.setFocusable(false);
        mPopWindow.setOutsideTouchable(false);
        // 设置popwindow画面
        ListView mlistView = (ListView) contentView
                .findViewById(R.id.home_cloud_select_listview);

        // The adapter receives orderLists itself, as it stands when the window opens, and parses
        // each order's jdata once.
        popAdapter = new PopAdapter(orderLists, this);
        mlistView.setAdapter(popAdapter);
        mPopWindow.showAsDropDown(banben_rl);
    }

    /**
     * Hides the content and shows the retry prompt with a network-error icon. setBounds is
     * required because setCompoundDrawables draws the drawable with the bounds it already has.
     */
    public void loadFailure() {
        contentLayout_ll.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("点击屏幕重新加载");
        Drawable drawable = getResources().getDrawable(R.drawable.net_error);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Reverses loadFailure and loadDataEmpty: content shown, placeholder hidden.
     */
    public void loadSuccess() {
        contentLayout_ll.setVisibility(View.VISIBLE);
        nodata_tv.setVisibility(View.GONE);
    }

    /**
     * The same layout switch as loadFailure, but with an empty-data message and icon.
     */
    public void loadDataEmpty() {
        contentLayout_ll.setVisibility(View.GONE);
        nodata_tv.setVisibility(View.VISIBLE);
        nodata_tv.setText("暂无数据");
        Drawable drawable = getResources().getDrawable(R.drawable.data_null);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        nodata_tv.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 获取订单列表信息
     */
    private class GetQiankeListTask extends
            AsyncTask<Void, Void, OrderlistEntity> {

        /**
         * Parsed from the selected order's jdata. It stays null when jdata is null or fails to
         * parse, and the version text then falls back to an empty string.
         */
        BuyProductDetailsEntity buyProductDetailsEntity = null;

        /**
         * The progress dialog is shown only when the network is reachable and none exists yet.
         * onPostExecute dismisses it and nulls it so the next load can create one.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Utils.isNetworkAvailable(HomeCloudActivity.this)) {
                if (mProcessDialog == null) {
                    mProcessDialog = Utils.showProcessDialog(mContext,
                            "正在获取数据，请稍后...");
                }
            }
        }

        @Override
        protected OrderlistEntity doInBackground(Void... arg0) {
            OrderlistEntity entity = null;
            HashMap<String, String> map = new HashMap<>();
            map.put("page", "1");
            map.put("pageSize", "20");
            map.put("testState", "-1");
            map.put("productID", "51");
            map.put("bcID", mApp.getUserInfo().customerId);
            map.put("userType", "20");
            map.put("payStatus", "30");
            map.put("validState", "1");
            map.put("groupName", "JJ");
            map.put("source", "1");
            Map<String, String> header = Apn.getHeads();
            header.put("sfut", mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());
            try {
                entity = HttpApi.HttpGet("api/display/pagedList", map,
                        header, OrderlistEntity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(OrderlistEntity result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the cancellation check so it never outlives the task.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (!isCancelled()) {
                if (result != null) {
                    orderlistEntity = result;
                    if (orderlistEntity != null) {
                        // Code "1" is success. Any other code shows the failure view with the
                        // server's message.
                        if ("1".equals(orderlistEntity.getCode())) {
                            loadSuccess();
                            order_data = orderlistEntity.getData();
                            if (order_data != null && order_data.size() > 0) {
                                select_img.setVisibility(View.VISIBLE);
                                date_tv.setVisibility(View.VISIBLE);
                                select_img.setVisibility(View.VISIBLE);
                                // Finds the order matching orderId and defaults to index 0. For
                                // example, with orders "A" and "B", the first load picks index 0;
                                // after the user chooses "B", the reload finds index 1.
                                int sel = 0;
                                for (int i = 0; i < order_data.size(); i++) {
                                    if (orderId != null && orderId.equals(order_data.get(i).getOrderID())) {
                                        sel = i;
                                        break;
                                    }
                                }
                                String jdata = order_data.get(sel).getJdata();
                                if (jdata != null) {
                                    try {
                                        buyProductDetailsEntity = new Gson()
                                                .fromJson(jdata,
                                                        BuyProductDetailsEntity.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Stored back so orderId names the order actually shown, even
                                // after the index-0 fallback. PopAdapter compares against it to
                                // place the checkmark.
                                orderId = order_data.get(sel).getOrderID();
                                cityname = order_data.get(sel).getCityName();
                                if (buyProductDetailsEntity != null
                                        && buyProductDetailsEntity.productExtraParam != null
                                        && buyProductDetailsEntity.productExtraParam.packagedetail != null) {
                                    banbenStr = buyProductDetailsEntity.productExtraParam.packagedetail.version;
                                } else {
                                    banbenStr = "";
                                }
                                startDateStr = order_data.get(sel)
                                        .getServiceDateStart();
                                endDateStr = order_data.get(sel)
                                        .getServiceDateEnd();
                                // Cleared before copying so repeated loads do not pile up
                                // duplicates. The dropdown reads this list.
                                orderLists.clear();
                                orderLists.addAll(order_data);
                            } else {
                                date_tv.setVisibility(View.GONE);
                                select_img.setVisibility(View.GONE);
                                // Placeholder version text when the user has no orders.
                                banbenStr = "暂无购买产品";
                            }
                            initData();
                        } else {
                            loadFailure();
                            Utils.toast(mContext, orderlistEntity.getMessage());
                        }
                    } else {
                        loadFailure();
                        Utils.toast(mContext, "请求错误");
                    }
                } else {
                    loadFailure();
                    Utils.toast(mContext, "网络请求失败");
                }
            }
        }

    }

    /**
     * Draws one bar per ranking entry, sized against the first entry's Count. For example, counts
     * 200, 150 and 50 give ratios 1.0, 0.75 and 0.25. maxValue is set only when position 0 is
     * drawn, so later rows use whatever the first row last stored.
     */
    private class RankAdapter extends BaseAdapter {
        private Context mContext;
        private List<HomeLineRankEntity.RankEntityList> mData;
        /**
         * -1 means no row drawn yet. A position higher than any drawn before calls the chart's
         * init; later draws of lower or equal positions call reDraw.
         */
        private int AnimIndex = -1;
        private int maxValue;
        private float precent;

        public RankAdapter(Context context,
                           List<HomeLineRankEntity.RankEntityList> data) {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(HomeCloudActivity.this).inflate(R.layout.chart_item,
                    null);
            TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
            TextView num_tv = (TextView) view.findViewById(R.id.num_tv);
            TextView rank_tv = (TextView) view.findViewById(R.id.rank_tv);
            HorizontalChartView chart_item = (HorizontalChartView) view
                    .findViewById(R.id.chart_view);
            // Count is read with Integer.parseInt for both the maximum and the row value.
            final HomeLineRankEntity.RankEntityList chart = mData.get(position);
            if (position == 0) {
                maxValue = Integer.parseInt(chart.Count);
            }
            int value = Integer.parseInt(chart.Count);
            precent = value / (maxValue + 0.0f);
            name_tv.setText(chart.CompanyName);
            num_tv.setText(chart.Count);
            rank_tv.setText(chart.Rank);
            // The company name is clickable only when the entry carries a non-empty url, which
            // opens WebWindowActivity without a title extra.
            if (!StringUtils.isNullOrEmpty(chart.url)) {
                name_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeCloudActivity.this, WebWindowActivity.class);
                        intent.putExtra("url", chart.url);
                        startActivity(intent);
                    }
                });
            }
            // Both bar colours are the same fixed value, kept in activity fields.
            rankColor1 = "#59a8fc";
            rankColor2 = "#59a8fc";
            if (AnimIndex < position) {
                AnimIndex = position;
                chart_item.init(rankColor1, rankColor2, precent, maxLength);
            } else {
                chart_item.reDraw(rankColor1, rankColor2, precent, maxLength);

            }
            return view;
        }
    }

    /**
     * 获取同城排名
     */
    private class GetRankTask extends AsyncTask<Void, Void, HomeLineRankEntity> {
        /**
         * onPreExecute only checks connectivity. The request goes ahead either way.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(HomeCloudActivity.this)) {

            }
        }

        @Override
        protected HomeLineRankEntity doInBackground(Void... arg0) {
            HomeLineRankEntity info = null;
            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("companyBID", mApp.getUserInfo().customerId);
                pairs.put("city",
                        StringUtils.isNullOrEmpty(mApp.getUserInfo().BCity) ? "北京"
                                : mApp.getUserInfo().BCity);
                pairs.put("product_code", "jj");
                pairs.put("beginDate", getOldDate(-30, "yyyy-MM-dd")); //开始时间
                pairs.put("endDate", getOldDate(-1, "yyyy-MM-dd"));  //结束时间
                pairs.put("call_time", StringUtils.getStringDate());
                // Matched by label text, so a label not listed here sends no type parameter.
                switch (mSpans.get(span_selected)) {
                    case "分发数":
                        pairs.put("type", "1");
                        break;
                    case "联系数":
                        pairs.put("type", "2");
                        break;
                    case "接通数":
                        pairs.put("type", "3");
                        break;
                }
                try {
                    // Uses the HttpGet overload without headers, unlike the order list request.
                    info = HttpApi
                            .HttpGet("App/JJYun/RankOfCity", pairs,
                                    HomeLineRankEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomeLineRankEntity result) {
            super.onPostExecute(result);
            // Only Status "1" updates the list. Other or null results leave it as it was,
            // including hidden after a metric change.
            if (!isCancelled()) {
                if (result != null) {
                    if ("1".equals(result.Status)) {
                        rankItemList.clear();
                        // Keeps the first three entries. For example, five entries give three
                        // rows, and two entries give both. A list of exactly three takes the
                        // addAll branch.
                        if (result.Data.CompanyCountList != null && result.Data.CompanyCountList.size() > 3) {
                            rankItemList.add(result.Data.CompanyCountList.get(0));
                            rankItemList.add(result.Data.CompanyCountList.get(1));
                            rankItemList.add(result.Data.CompanyCountList.get(2));
                        } else if (result.Data.CompanyCountList != null) {
                            rankItemList.addAll(result.Data.CompanyCountList);
                        }
                        if (rankItemList != null && rankItemList.size() > 0) {
                            rank_mlistview.setVisibility(View.VISIBLE);
                            // A new adapter on each load resets AnimIndex, so bars go through init
                            // again.
                            rankAdapter = new RankAdapter(HomeCloudActivity.this, rankItemList);
                            rank_mlistview.setAdapter(rankAdapter);
                        } else {
                            rank_mlistview.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows three count cells labelled by position 0, 1 and 2, matching the order GetDataTask
     * fills dataLists.
     */
    private class DataGirdAdapter extends BaseAdapter {
        private List<String> mMenuData;

        public DataGirdAdapter(List<String> datas) {
            this.mMenuData = datas;
        }

        @Override
        public int getCount() {
            return mMenuData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMenuData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates with the activity's mContext, since this adapter keeps no context of
                // its own.
                convertView = View.inflate(mContext,
                        R.layout.home_cloud_data_item, null);
                holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.view_left = convertView.findViewById(R.id.view_left);
                holder.view_right = convertView.findViewById(R.id.view_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String s = mMenuData.get(position);
            // Positions 0 and 2 hide both dividers. Position 1 keeps whatever visibility the
            // layout gives them.
            if (position % 3 != 1) {
                holder.view_left.setVisibility(View.GONE);
                holder.view_right.setVisibility(View.GONE);
            }
            // A zero count is shown as a dash.
            if ("0".equals(s)) {
                s = "-";
            }
            holder.tv_num.setText(s);
            if (position == 0) {
                holder.tv_name.setText("已分发");
            } else if (position == 1) {
                holder.tv_name.setText("联系数");
            } else if (position == 2) {
                holder.tv_name.setText("接通数");
            }
            return convertView;
        }

        private class ViewHolder {
            TextView tv_num;
            TextView tv_name;
            View view_left;
            View view_right;
        }
    }

    /**
     * 查询效果数据
     */
    private class GetDataTask extends AsyncTask<Void, Void, HomeDataInfo> {
        /**
         * Like GetRankTask, the connectivity check here does not stop the request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!Utils.isNetworkAvailable(HomeCloudActivity.this)) {

            }
        }

        @Override
        protected HomeDataInfo doInBackground(Void... arg0) {
            HomeDataInfo info = null;
            try {
                HashMap<String, String> pairs = new HashMap<String, String>();
                pairs.put("companyBId", mApp.getUserInfo().customerId);
                pairs.put("product_code", "jj");
                pairs.put("call_time", StringUtils.getStringDate());
                try {
                    info = HttpApi
                            .HttpGet("App/JJYun/GetCompanyEfficacyData", pairs,
                                    HomeDataInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return info;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HomeDataInfo result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                if (result != null) {
                    if ("1".equals(result.Status)) {
                        dataCenterInfo = result.Data;
                        dataLists.clear();
                        // A null Data leaves dataLists empty, so the grid is reset to no cells.
                        if (dataCenterInfo != null) {
                            dataLists.add(dataCenterInfo.DistributionCount);
                            dataLists.add(dataCenterInfo.ContactCount);
                            dataLists.add(dataCenterInfo.ConnectCount);
                        }
                        dataGirdAdapter = new DataGirdAdapter(dataLists);
                        data_mgv.setAdapter(dataGirdAdapter);
                    } else {
                        // A non-"1" status only shows the server message and leaves the previous
                        // grid in place.
                        Utils.toast(mContext, result.Message);
                    }
                }
            }
        }
    }

    //获取ebslogin
    private void getEbsloginTask() {
        // Builds login parameters from the application's user info, with the password field
        // produced by DESLogin.encryptpwd from the passport user name and id. It sends them
        // through AfinalHttpApi asynchronously. Both callbacks only pass through to the base
        // class.
        HashMap<String, String> map = new HashMap<>();
        map.put("logintype", "2");
        map.put("username", SolviVoApplication.getSelf().getUserInfo().PassportUserName);
        map.put("userpwd", DESLogin.encryptpwd(SolviVoApplication.getSelf().getUserInfo().PassportUserName, SolviVoApplication.getSelf().getUserInfo().PassportID));
        map.put("sfut", SolviVoApplication.getSelf().getUserInfo().getSfutCookie());
        map.put("sfyt", SolviVoApplication.getSelf().getUserInfo().getSfyt());

        AfinalHttpApi
                .getmHttpApi()
                .get(VersionUtil.getVersionUtilSelf().getMap("v4.5",
                                true, "EBSLogin", map, true),
                        new AjaxCallBack<String>() {

                            @Override
                            public void onFailure(Throwable t, int errorNo,
                                                  String strMsg) {
                                super.onFailure(t, errorNo, strMsg);
                            }

                            @Override
                            public void onSuccess(String s) {
                                super.onSuccess(s);
                            }
                        }, 0);
    }


    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the ranking (for the current span_selected), the
        // counts and the login request are refreshed each time. The order list is reloaded only on
        // create, on retry, or on a dropdown pick.
        super.onResume();
        new GetRankTask().execute();
        new GetDataTask().execute();
        getEbsloginTask();
    }

    /**
     * Lists the loaded orders in the dropdown. Each row shows the order's version, its service
     * dates and a checkmark on the order matching orderId. Tapping a row switches orderId and
     * reloads.
     */
    public class PopAdapter extends BaseAdapter implements ListAdapter {


        private List<NewOrderDetailsItemEntity> mlist;
        private List<BuyProductDetailsEntity> version_list = new ArrayList<BuyProductDetailsEntity>();

        /**
         * Parses every order's jdata once here rather than on each getView during scrolling. mlist
         * is the activity's orderLists, so index i in version_list, mlist and orderLists all refer
         * to the same order.
         */
        public PopAdapter(List<NewOrderDetailsItemEntity> list, Context context) {
            this.mlist = list;

            for (int i = 0; i < mlist.size(); i++) {

                String jdata = mlist.get(i).getJdata();
                // 每个订单占一位，解析失败时放 null 以保持下标与订单对应
                BuyProductDetailsEntity buyProductDetailsEntity = null;
                if (jdata != null) {
                    try {
                        buyProductDetailsEntity = new Gson()
                                .fromJson(jdata,
                                        BuyProductDetailsEntity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                version_list.add(buyProductDetailsEntity);
            }
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.activity_home_cloud_select_item, null);
                holder.item_rl = (RelativeLayout) convertView.findViewById(R.id.home_cloud_select_item_rl);
                holder.banben_tv = (TextView) convertView
                        .findViewById(R.id.home_cloud_select_item_banben_tv);
                holder.date_tv = (TextView) convertView
                        .findViewById(R.id.home_cloud_select_item_date_tv);
                holder.select_img = (ImageView) convertView.findViewById(R.id.home_cloud_select_item_gou_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkmark follows orderId, which GetQiankeListTask last stored.
            if (orderId.equals(orderLists.get(position).getOrderID())) {
                holder.select_img.setVisibility(View.VISIBLE);
            } else {
                holder.select_img.setVisibility(View.GONE);
            }
            // Falls back to an empty version when the parsed details or their nested package data
            // are missing.
            if (version_list.get(position) != null && version_list.get(position).productExtraParam != null
                    && version_list.get(position).productExtraParam.packagedetail != null) {
                holder.banben_tv
                        .setText(version_list.get(position).productExtraParam.packagedetail.version);
            } else {
                holder.banben_tv.setText("");
            }
            holder.date_tv.setText(mlist.get(position).getServiceDateStart()
                    + "-" + mlist.get(position).getServiceDateEnd());
            // Selecting a row stores its id and reloads the order list, which then picks that
            // order and refreshes the header after the response arrives. The arrow and flag are
            // reset before the window is dismissed.
            holder.item_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderId = orderLists.get(position).getOrderID();
                    new GetQiankeListTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR);
                    select_img
                            .setBackgroundResource(R.drawable.xiangxia_black_arrow);
                    show = 1;
                    mPopWindow.dismiss();
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views on the recycled convertView so findViewById runs once per
         * inflated row.
         */
        public class ViewHolder {
            public RelativeLayout item_rl;
            public TextView banben_tv;
            public TextView date_tv;
            public ImageView select_img;
        }
    }
}
