/*
 * Shows a paged list of the signed-in user's customers, fetched over HTTP and narrowed by three
 * filters: intention strength, order state and time range. Tapping a filter bar opens a
 * full-screen popup list, and picking an item stores its position in orderFlag, maps it to the
 * code the server expects, relabels the bars and reloads page 1. Every request goes through
 * getInterface, which cancels the pending GetCustomerListAsy and starts a new one that reads the
 * shared page and filter fields. The response replaces or extends customerList, shows or removes
 * the footer for loading more based on the total count, or shows an empty, error or no-network
 * panel. Pull-to-refresh resets page to 1, and stopping at the bottom of the list advances it by
 * one.
 */
package com.pelmetro.homecloud.activity.zygw;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.MainActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.adapter.ZYGW_CustomerManagerAdapter;
import com.pelmetro.homecloud.adapter.ZYGW_CustomerSelectAdapter;
import com.pelmetro.homecloud.entity.ZYGW_CustomerListInfo;
import com.pelmetro.homecloud.entity.ZYGW_CustomerListResult;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mContext, mApp and the base onClick are not declared here, so they come from MainActivity.
 */
public class ZYGW_CustomerManagerActivity extends MainActivity {
    private RelativeLayout rl_cm_title;
    private ImageView iv_cm_title_left;// 返回
    private LinearLayout ll_cm_intention;// 意向筛选
    private TextView tv_cm_intention;
    private ImageView iv_cm_intention;
    private LinearLayout ll_cm_user_state;// 客户状态筛选
    private TextView tv_cm_user_state;
    private ImageView iv_cm_user_state;
    private LinearLayout ll_cm_time;// 时间段筛选
    private TextView tv_cm_time;
    private ImageView iv_cm_time;
    /**
     * The three label arrays are indexed by the same positions stored in orderFlag. Position 0
     * means no filter, and the item handlers map positions 1 to 3 to server codes.
     */
    private String[] CustomerIntention = new String[]{"全部", "强", "中", "弱"};// 客户意向强度分类
    private String[] CustomerState = new String[]{"全部", "未下单", "已下单"};// 客户下单分类
    private String[] TIME = new String[]{"全部", "今日", "本周", "本月"};// 时间段分类
    private PopupWindow mPopView;
    private LayoutInflater inflater;
    private View pop_customer_intention;
    private ListView lv_pop_customer_intention;
    private View pop_customer_state;
    private ListView lv_pop_customer_state;
    private View pop_time;
    private ListView lv_pop_time;
    private ZYGW_CustomerSelectAdapter mSelectAdapter;
    /**
     * Holds one selected position per filter: [0] intention, [1] order state, [2] time. All zeros
     * means unfiltered. Each value is passed as a string to the select adapter to mark the current
     * choice.
     */
    private int[] orderFlag = new int[3];// 选中标识
    /**
     * Read in onClick to cap the customer-state popup at two thirds of the screen height.
     */
    private int heightPixels;// 屏幕高度
    private int widthPixels;//屏幕宽度
    /**
     * Stays -1 if the platform has no status bar height resource.
     */
    private int statusBarHeight = -1;//状态栏高度
    //下拉刷新
    private ZYGW_CustomerManagerAdapter managerAdapter;//适配器
    private PullToRefreshListView lv_detail;//下拉刷新列表
    private boolean isLoading;//判断数据是否加载完毕
    private int lastItem;//界面上最后一条可见条目的索引
    private View moreView;//加载更多视图
    private TextView tv_more_text; //加载更多文本
    private boolean  isSeacher=false; //判断是否搜索
    /**
     * page is 1-based. It goes up when the user stops at the bottom and back down when a later
     * page fails, so a retry asks for the same page.
     */
    public int page = 1;
    public int pagesize = 10;
    /**
     * Total number of customers reported by the server. It is compared with the adapter count
     * before loading more, and with page*pagesize to decide on the footer.
     */
    public int count =0;
    private boolean isLastRow = false; //判断底部是否滑到底
    private int firstItem = 0; //判断头部是否滑到底
    private  String DOMAINURL= UtilsLog.HTTP_HOST_XF;
    private List<ZYGW_CustomerListInfo> customerList = new ArrayList<ZYGW_CustomerListInfo>();
    /**
     * The filter fields keep "all" until a filter is picked, and are sent as-is in every request.
     */
    private  String customerIntention="all";//客户意向：强=4,中=3,弱=2
    private  String customerState="all";//客户已下单状态：已下单=1 未下单=0
    private  String timerange="all";//时间段分类：day=日，week=周，month=月
    private String newcode ;
    private String passportid ;
    /**
     * Keeps the latest task so getInterface can cancel it before starting another.
     */
    private GetCustomerListAsy getCustomerListAsy;
    private LinearLayout ll_none;
    private ImageView iv_none;
    private TextView tv_none;
    /**
     * Created only when null, so overlapping requests share one dialog. It is cleared in
     * onPostExecute and onDestroy.
     */
    private Dialog mProcessDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zygw_activity_cm_main);
        // The order matters: registerListener attaches listeners to views that initView finds and
        // inflates.
        initData();
        initView();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 with the current filters each time the screen comes to the front, which
        // also covers the first load after onCreate.
        isSeacher=true;
        page=1;
        getInterface();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // newcode and passportid are sent with every list request.
        newcode = SolviVoApplication.getSelf().getUserInfo().NewCode;
        passportid =mApp.getUserInfo().getPassportID();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        heightPixels = dm.heightPixels;
        widthPixels=dm.widthPixels;

    }

    /**
     * 初始化
     */
    private void initView() {
        rl_cm_title = (RelativeLayout) findViewById(R.id.rl_cm_title);
        iv_cm_title_left = (ImageView) findViewById(R.id.iv_cm_title_left);
        ll_cm_intention = (LinearLayout) findViewById(R.id.ll_cm_intention);
        tv_cm_intention = (TextView) findViewById(R.id.tv_cm_intention);
        iv_cm_intention = (ImageView) findViewById(R.id.iv_cm_intention);
        ll_cm_user_state = (LinearLayout) findViewById(R.id.ll_cm_user_state);
        tv_cm_user_state = (TextView) findViewById(R.id.tv_cm_user_state);
        iv_cm_user_state = (ImageView) findViewById(R.id.iv_cm_user_state);
        ll_cm_time = (LinearLayout) findViewById(R.id.ll_cm_time);
        tv_cm_time = (TextView) findViewById(R.id.tv_cm_time);
        iv_cm_time = (ImageView) findViewById(R.id.iv_cm_time);
        //获取布局填充器
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each filter inflates its own copy of the same popup layout, so each gets a separate
        // ListView and adapter.
        pop_customer_intention= inflater.inflate(R.layout.mxf_pop_customer, null);
        pop_customer_state= inflater.inflate(R.layout.mxf_pop_customer, null);
        pop_time= inflater.inflate(R.layout.mxf_pop_customer, null);
        lv_pop_customer_intention = (ListView) pop_customer_intention.findViewById(R.id.lv);
        lv_pop_customer_state = (ListView) pop_customer_state.findViewById(R.id.lv);
        lv_pop_customer_state.setChoiceMode(ListView.CHOICE_MODE_SINGLE); //单选模式   CHOICE_MODE_NONE 无效 CHOICE_MODE_SINGLE 单选 CHOICE_MODE_MULTIPLE 多选
        lv_pop_time = (ListView) pop_time.findViewById(R.id.lv);
        // One footer view is reused throughout. It is added and removed as the paging state
        // changes.
        moreView = inflater.inflate(R.layout.more, null);
        moreView.setBackgroundColor(Color.parseColor("#022a56"));
        tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text); //加载更多文本
        getStatusBarHeight();

        //下拉刷新
        lv_detail=(PullToRefreshListView) findViewById(R.id.lv_detail); //下拉刷新列表
         // The adapter starts with this list. onPostExecute may replace customerList with the
         // server's list object, so it passes the new reference through updateDatas.
         managerAdapter = new ZYGW_CustomerManagerAdapter(this, customerList);
        lv_detail.setAdapter(managerAdapter);
        //判断没有数据界面
        ll_none=(LinearLayout)findViewById(R.id.ll_none);
        iv_none=(ImageView)findViewById(R.id.iv_none);
        tv_none=(TextView)findViewById(R.id.tv_none);
    }

    /**
     * 获取状态栏的高度
     */
    private void getStatusBarHeight(){
        // getIdentifier returns 0 when the name is unknown, which leaves statusBarHeight at -1.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0){
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }
    /**
     * 注册监听
     */
    private void registerListener() {
        // The activity itself handles these clicks, and onClick dispatches them by view id.
        iv_cm_title_left.setOnClickListener(this);
        ll_cm_intention.setOnClickListener(this);
        ll_cm_user_state.setOnClickListener(this);
        ll_cm_time.setOnClickListener(this);
        /**
         * 意向
         */
        lv_pop_customer_intention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int postion, long id) {
                // Dismissing first lets the dismiss listener restore the bar colours before the
                // reload starts.
                mPopView.dismiss();
                isSeacher=true;
                page=1;
                // Example: tapping the second option, "中", gives position 2, which sends
                // CustomerIntent "3" and labels the bar "中". Any position outside 0 to 3 falls
                // back to "all".
                orderFlag[0] = postion;
                if (orderFlag[0] == 0) {
                    customerIntention="all";
                } else if (orderFlag[0] == 1) {
                    customerIntention="4";
                }else if (orderFlag[0] == 2) {
                    customerIntention="3";
                }else if (orderFlag[0] == 3) {
                    customerIntention="2";
                }else{
                    customerIntention="all";
                }
                setOrderKS();
                getInterface();
            }
        });
        /**
         * 客户状态
         */
        lv_pop_customer_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int postion, long id) {
                mPopView.dismiss();
                isSeacher=true;
                page=1;
                // Position 1 ("未下单") sends "0" and position 2 ("已下单") sends "1". The code is not
                // the position.
                orderFlag[1] =  postion;
                if (orderFlag[1] == 0) {
                    customerState="all";
                }  else if (orderFlag[1] == 1) {
                    customerState="0";
                }  else if (orderFlag[1] == 2) {
                    customerState="1";
                }  else{
                    customerState="all";
                }
                setOrderKS();
                getInterface();
            }

        });
        /**
         * 时间段
         */
        lv_pop_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int postion, long id) {
                mPopView.dismiss();
                isSeacher=true;
                page=1;
                // Positions 1 to 3 map to day, week and month.
                orderFlag[2] =  postion;
                if (orderFlag[2] == 0) {
                    timerange="all";
                }  else if (orderFlag[2] == 1) {
                    timerange="day";
                }  else if (orderFlag[2] == 2) {
                    timerange="week";
                }else if (orderFlag[2] == 3) {
                    timerange="month";
                } else{
                    timerange="all";
                }
                setOrderKS();
                getInterface();
            }
        });
        //下拉刷新
        lv_detail.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // page is reset before either branch. If the list is not scrolled to its top, the
                // refresh just ends without a request. Otherwise page 1 is reloaded unless a load
                // is marked as in progress.
                page=1;
                if ( firstItem!=0) {
                    isLoading = false;
                    lv_detail.onRefreshComplete();
                }else{
                    if (!isLoading) {
                        isSeacher=true;
                        getInterface();
                    }
                }
            }
        });
        //滚动更多
        lv_detail.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A scrollState of 0 is SCROLL_STATE_IDLE, so the next page loads only after the
                // user stops at the bottom while the adapter holds fewer items than the server
                // total. Example: with count 23 and 20 items shown, page becomes 3 and a request
                // starts.
                if (isLastRow &&scrollState==0 && managerAdapter.getCount() <count) {
                    if (lv_detail.getFooterViewsCount() == 0) {
                        lv_detail.addFooterView(moreView);
                        tv_more_text.setText("加载中...");
                    }
                    page++;
                    // Clearing the flag means further idle events cannot request another page
                    // until onScroll sees the bottom again.
                    isLastRow = false;
                    getInterface();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastItem = firstVisibleItem + visibleItemCount;
                firstItem = firstVisibleItem;
                // Marks the bottom when the last visible position reaches the item total, the list
                // is not empty and no load is flagged.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 0 && !isLoading) {
                    isLastRow = true;
                }
            }
        });
    }

    /**
     * 设置筛选文本
     */
    private void setOrderKS() {
        // Position 0 shows the generic bar title. Any other position shows the chosen label from
        // the matching array.
        if (orderFlag[0] == 0) {
            tv_cm_intention.setText("意向强度");

        } else {
            tv_cm_intention.setText(CustomerIntention[orderFlag[0]]);
        }

        if (orderFlag[1] == 0) {
            tv_cm_user_state.setText("客户状态");
        } else {
            tv_cm_user_state.setText(CustomerState[orderFlag[1]]);
        }
        if (orderFlag[2] == 0) {
            tv_cm_time.setText("时间");
        } else {
            tv_cm_time.setText(TIME[orderFlag[2]]);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_cm_title_left://返回
                finish();
                break;
            case R.id.ll_cm_intention://意向筛选
                //数据适配器
                mSelectAdapter=new ZYGW_CustomerSelectAdapter(mContext,CustomerIntention,orderFlag[0]+"");
                lv_pop_customer_intention.setAdapter(mSelectAdapter);
                showPop(pop_customer_intention, ll_cm_intention, tv_cm_intention,iv_cm_intention,false);
                break;
            case R.id.ll_cm_user_state://客户状态筛选
                mSelectAdapter=new ZYGW_CustomerSelectAdapter(mContext,CustomerState,orderFlag[1]+"");

             // Caps the popup list at two thirds of the screen height when more than nine options
             // would be shown. For example, a 1920-pixel screen gives 1280.
             if(CustomerState!=null&&CustomerState.length>9){
                 //自定义listview高度
                 ViewGroup.LayoutParams mParams = lv_pop_customer_state.getLayoutParams();
                 mParams.height = (heightPixels*2/3);
                 lv_pop_customer_state.setLayoutParams(mParams);
                 lv_pop_customer_state.requestLayout();
             }
                lv_pop_customer_state.setAdapter(mSelectAdapter);
                showPop(pop_customer_state, ll_cm_user_state, tv_cm_user_state,iv_cm_user_state,false);
                break;
            case R.id.ll_cm_time://时间段筛选
                mSelectAdapter = new ZYGW_CustomerSelectAdapter(mContext, TIME, orderFlag[2] + "");
                lv_pop_time.setAdapter(mSelectAdapter);

                showPop(pop_time, ll_cm_time, tv_cm_time,iv_cm_time,false);
                break;
        }
    }

    /**
     * 处理部分机型没有下拉popwindow的问题
     * @param pw
     * @param anchor
     * @param xoff
     * @param yoff
     */
    public  void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        // From API 24 the popup is placed explicitly below the anchor using its on-screen
        // position. On API 25 its height is also set to the screen space left below the anchor.
        // Example: screen 1920, anchor top 200, anchor height 100, yoff 0 gives height 1620, shown
        // at y 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {//Android7.1
                WindowManager wm = (WindowManager) pw.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                pw.setHeight(screenHeight - location[1] - anchor.getHeight() - yoff);
            }
            pw.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
        } else {
            // Older versions use the normal drop-down placement.
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }
    /**
     * Acts as a toggle. With no popup, it whitens the bar, creates a focusable full-size popup and
     * shows it below the anchor. If the popup is showing, the tap dismisses it. If it exists but
     * was already dismissed, a new one is built. The dismiss listener restores the bar text colour
     * and the grey arrow.
     */
    private void showPop(View popContentView, final View anchorView, final TextView textView, final ImageView arrowView, final boolean highlight) {
        if (mPopView == null) { //判断是否是第一次打开
            if(!StringUtils.isNullOrEmpty(textView.toString())){ //判断是否为空
                textView.setTextColor(mContext.getResources().getColor(R.color.white));
                arrowView.setBackgroundResource(R.drawable.mxf_screen_bai); //箭头
            }
            // Passing true makes the popup focusable, so it takes touch and key input while it is
            // shown.
            mPopView = new PopupWindow(popContentView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
            //设置背景为灰色
            mPopView.setBackgroundDrawable(new ColorDrawable(0x80000000));
            mPopView.getBackground().setAlpha(200);
            //显示窗口
            showAsDropDown(mPopView, anchorView, 0, 0);
            //监听 popWindow 消失事件
            // 当popupwindow隐藏的时候调用
            mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (highlight) {
                        textView.setTextColor(mContext.getResources().getColor(R.color.cm_text));
                    } else {
                        textView.setTextColor(mContext.getResources().getColor(R.color.cm_text));
                    }
                    arrowView.setBackgroundResource(R.drawable.mxf_screen_hui);
                }
            });
            mPopView.update();
        } else {
            if (mPopView.isShowing()) { //判断PopupWindow是否显示
                mPopView.dismiss(); //当前类本身调用 dismiss（） 其实 还是会监听 OnDismissHandler中消息的提示。
                // Clearing the reference makes the next tap on any filter bar build a fresh popup.
                mPopView = null;
            } else {
                if(!StringUtils.isNullOrEmpty(textView.toString())){
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    arrowView.setBackgroundResource(R.drawable.mxf_screen_bai);
                }
                mPopView = null;
                mPopView = new PopupWindow(popContentView, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT, true);
                mPopView.setBackgroundDrawable(new ColorDrawable(0x80000000));//设置背景为灰色
                mPopView.getBackground().setAlpha(200);
                mPopView.setOutsideTouchable(false);
                mPopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (highlight) {
                            textView.setTextColor(mContext.getResources().getColor(R.color.cm_text));
                        } else {
                            textView.setTextColor(mContext.getResources().getColor(R.color.cm_text));
                        }
                        arrowView.setBackgroundResource(R.drawable.mxf_screen_hui);
                    }
                });
                showAsDropDown(mPopView, anchorView, 0,0);
                mPopView.update();
            }
        }
    }
    /**
     * 销毁时关闭弹窗和加载框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup and the progress dialog so no window stays attached to the finished
        // activity.
        if (mPopView != null && mPopView.isShowing()) {
            mPopView.dismiss(); //当前类本身调用 dismiss（） 其实 还是会监听 OnDismissHandler中消息的提示。
            mPopView = null;
        }
        if(mProcessDialog!=null&&mProcessDialog.isShowing()){
            mProcessDialog.dismiss();
            mProcessDialog=null;
        }
    }
    private void getInterface(){
        // cancel(true) may interrupt the running background thread. A cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so its stale result is not shown.
        if(getCustomerListAsy!=null&&!getCustomerListAsy.isCancelled()){
            getCustomerListAsy.cancel(true);
        }
        // A new task is made each time because an AsyncTask instance can run only once.
        getCustomerListAsy=new GetCustomerListAsy();
        getCustomerListAsy.execute();
    }
    class GetCustomerListAsy extends AsyncTask<String, Void, ZYGW_CustomerListResult> {
        /**
         * Set only by onCancelled. onPostExecute skips all list and panel updates when it is true.
         */
        private boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected ZYGW_CustomerListResult doInBackground(String... strings) {
                // page and the filter fields are read when the background thread runs, not when
                // getInterface was called. pagesize is sent as 10, the same value as the pagesize
                // field used for the footer check.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("newcode", newcode);
                map.put("zygwid",passportid);
                map.put("page",  page + "");
                map.put("pagesize", 10 + "");
                map.put("CustomerIntent",  customerIntention + "");
                map.put("CustomerState",  customerState + "");
                map.put("SearchDate",  timerange + "");
            // Any null result is handled in onPostExecute as a network failure.
            ZYGW_CustomerListResult customerList = HttpApi.HttpGet(DOMAINURL, "XFT/Customer/MyCustomerList", false, map, ZYGW_CustomerListResult.class);
                return customerList;
        }

        @Override
        protected void onPostExecute(ZYGW_CustomerListResult result) {
            super.onPostExecute(result);
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (!isCancel) {
                // The list and the empty panel are both hidden first. Each branch below then shows
                // what fits its case.
                lv_detail.setVisibility(View.GONE);
                ll_none.setVisibility(View.GONE);
                if (result != null) {
                    // A result of "1" marks a successful response.
                    if (!StringUtils.isNullOrEmpty(result.getResult()) && "1".equals(result.getResult())) {
                        // Page 1 clears the old list and takes the server's list in its place.
                        // Later pages append to what is already loaded.
                        if (page == 1) {
                            if(customerList!=null){
                                customerList.clear();
                            }
                            customerList = result.getCustomerList();
                        }else{
                            customerList.addAll(result.getCustomerList());
                        }
                        // When the total is missing, count keeps the previous value.
                        // Integer.valueOf throws NumberFormatException on non-numeric text.
                        if (!StringUtils.isNullOrEmpty(result.getTotalCount())) {
                            count =Integer.valueOf(result.getTotalCount());
                        }
                        if (customerList!=null&&customerList.size() != 0) {
                            lv_detail.setVisibility(View.VISIBLE);
                            // Example: count 23 on page 2 gives 23 > 20, so the footer stays. On
                            // page 3, 23 > 30 is false, so the footer is removed.
                            if (count >page*pagesize) {
                                if (lv_detail.getFooterViewsCount() == 0) {
                                    lv_detail.addFooterView(moreView);
                                    tv_more_text.setText("上滑加载更多");
                                }
                            } else {
                                if (lv_detail.getFooterViewsCount() > 0) {
                                    lv_detail.removeFooterView(moreView);
                                }
                            }
                            managerAdapter.updateDatas(customerList);
                            // Page 1 replaced the whole data set, so the list is invalidated.
                            // Later pages only appended items, so a change notice is enough.
                            if (page == 1){
                               managerAdapter.notifyDataSetInvalidated();
                            }else{
                                managerAdapter.notifyDataSetChanged();
                            }
                        }else{
                            ll_none.setVisibility(View.VISIBLE);
                            iv_none.setImageResource(R.drawable.mxf_data_null);
                            tv_none.setText("无数据");
                        }
                    } else if (page > 1) {
                        page--;
                        lv_detail.setVisibility(View.VISIBLE);
                        tv_more_text.setText("上滑加载更多");
                    } else {
                        ll_none.setVisibility(View.VISIBLE);
                        iv_none.setImageResource(R.drawable.mxf_data_error);
                        tv_none.setText("接口出错");
                    }
                } else if (page > 1) {
                    page--;
                    lv_detail.setVisibility(View.VISIBLE);
                    tv_more_text.setText("上滑加载更多");
                } else {
                    ll_none.setVisibility(View.VISIBLE);
                    iv_none.setImageResource(R.drawable.mxf_net_error);
                    tv_none.setText("暂无网络");
                }
                // After any handled response, the loading flag is cleared and the pull-to-refresh
                // indicator ends.
                isLoading = false;
               lv_detail.onRefreshComplete();

            }
        }
        @Override
        protected void onCancelled(ZYGW_CustomerListResult ZYGW_CustomerListResult) {
            super.onCancelled(ZYGW_CustomerListResult);
            isCancel = true;
        }
    }
}
