/*
 * Shows a paged list of orders in two tabs, chosen by flag (0 or 1), fetched from the server by
 * GetOrderListTask and drawn by OrderAdapter. A tab switch, pull-to-refresh or onResume resets
 * paging to page 1 and clears the selection before fetching. Scrolling to the bottom fetches the
 * next page and appends it to the same list. The id set orderidlist is shared by the row
 * checkboxes, the bottom select-all checkbox and the counter text, and row taps cap it at 10.
 * Tapping the commit text sends the selected ids to DepartmentMemberActivity.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.DistributeOderInfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DistributeOderActivity extends BaseActivity implements View.OnClickListener{
    private TextView top_weifen_tv ;
    private View weifen_line_view ;

    private TextView top_yifen_tv ;
    private View yifen_line_view ;

    private SwipeRefreshLayout swiperefreshlayout;
    private RecyclerView list_recyclerview;

    private RelativeLayout bottom_rl;
    private CheckBox bottom_checkbox;
    private TextView bottom_num_tv;
    private TextView bottom_commit_tv;

    private LinearLayoutManager mLayoutManager;
    private OrderAdapter orderAdapter;
    private TextView nodata_tv;

    /**
     * Current tab, 0 or 1. It is sent as distributetype and read by the adapter to choose the row
     * layout, so it must be set before a fetch and before rows rebind.
     */
    private int flag=0;
    /**
     * 1-based page to request next; the value 1 means a fresh load, which clears the list and
     * shows the progress dialog.
     */
    private int pageindex=1;
    private int pagesize=20;
    /**
     * Count reported by the server. It is the denominator of the "selected/total" text and the
     * stop condition for paging.
     */
    private long total_count;

    /**
     * The adapter holds this same instance and pages are appended to it in place, so it must be
     * mutated, never reassigned.
     */
    private List<DistributeOderInfo.DataBean.ListBeanX> orderinfolist = new ArrayList<>();
    /**
     * Selected order ids. Being a set, it ignores a repeated add, and rows look up their checked
     * state here on every bind.
     */
    private Set<String> orderidlist = new HashSet<>();
    /**
     * Set true when the bottom is reached and cleared when a non-cancelled task finishes; while
     * true, scroll-state changes start no fetch.
     */
    private Boolean isLoading = false;
    /**
     * Gate for the bottom checkbox listener: while false, setChecked calls made by row taps do not
     * clear and rebuild orderidlist.
     */
    private boolean isClick_cb = true;
    private int businesstype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_distribute_oder);
        setTitle("分单");

        // init must run first because the listeners attach to views that init looks up.
        init();
        onclickerListener();
    }
    private void init() {
        top_weifen_tv = (TextView) findViewById(R.id.distribute_order_top_weifen_tv);
        weifen_line_view = findViewById(R.id.distribute_order_weifen_line_view);
        top_yifen_tv = (TextView) findViewById(R.id.distribute_order_top_yifen_tv);
        yifen_line_view = findViewById(R.id.distribute_order_yifen_line_view);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.distribute_order_swiperefreshlayout);
        list_recyclerview = (RecyclerView) findViewById(R.id.distribute_order_recyclerview);
        list_recyclerview.addOnScrollListener(mOnScrollListener);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter keeps a reference to orderinfolist, not a copy, so later appends become
        // visible after a notify call.
        orderAdapter = new OrderAdapter(orderinfolist,this);
        list_recyclerview.setLayoutManager(mLayoutManager);
        list_recyclerview.setAdapter(orderAdapter);

        bottom_rl = (RelativeLayout) findViewById(R.id.distribute_order_bottom_rl);
        bottom_checkbox = (CheckBox) findViewById(R.id.distribute_order_bottom_cb);
        bottom_num_tv = (TextView) findViewById(R.id.distribute_order_bottom_num_tv);
        bottom_commit_tv = (TextView) findViewById(R.id.distribute_order_bottom_commit_tv);

        nodata_tv = (TextView) findViewById(R.id.distribute_order_nodata_tv) ;
    }
    private void onclickerListener() {
        top_weifen_tv.setOnClickListener(this);
        top_yifen_tv.setOnClickListener(this);
        bottom_commit_tv.setOnClickListener(this);

        swiperefreshlayout.setColorSchemeResources(R.color.blue_75aefc);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1; the spinner is stopped in onPostExecute.
                pageindex=1;
                pagesize=20;
                // isClick_cb is set true before unchecking so the listener runs and resets the
                // counter text if the box was checked.
                isClick_cb=true;
                bottom_checkbox.setChecked(false);
                orderidlist.clear();
                new GetOrderListTask().execute();
            }
        });
        bottom_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts to user taps and to resets made with isClick_cb true; a row tap sets the
                // flag false first so this block is skipped.
                if (isClick_cb){
                    //全选
                    orderidlist.clear();
                    if (isChecked){
                        int num ;
                        if (orderinfolist != null && orderinfolist.size() >0){
                            // Select-all takes the first loaded rows up to 10. With 7 rows num is
                            // 7; with 25 rows num is 10 and rows 0 to 9 are selected, shown as
                            // "10/57" if the server total is 57.
                            if (orderinfolist.size()<11){
                                num = orderinfolist.size() ;
                            }else {
                                num = 10;
                            }
                            bottom_num_tv.setText(num + "/" + total_count);
                            for (int i = 0; i < num; i++) {
                                orderidlist.add(orderinfolist.get(i).orderid) ;
                            }
                        }
                    }else {
                        bottom_num_tv.setText("0/" + total_count);
                    }
                    // Full rebind so every visible row reloads its checkbox from orderidlist.
                    orderAdapter.notifyDataSetChanged();

                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            // First tab: highlight it, set flag 0 before fetching so the request and row binding
            // use it, then reset the selection and paging.
            case R.id.distribute_order_top_weifen_tv:
                //未分单
                bottom_commit_tv.setText("分单");
                top_weifen_tv.setTextColor(Color.parseColor("#394043"));
                top_yifen_tv.setTextColor(Color.parseColor("#8d9496"));
                weifen_line_view.setVisibility(View.VISIBLE);
                yifen_line_view.setVisibility(View.GONE);
                flag=0;
                bottom_checkbox.setChecked(false);
                orderidlist.clear();
                pageindex=1;
                pagesize=20;
                isClick_cb=true;
                new GetOrderListTask().execute();
                break;
            // Second tab: the same reset as the first tab with flag 1 and a different commit
            // label.
            case R.id.distribute_order_top_yifen_tv:
                //已分单
                bottom_commit_tv.setText("流转");
                top_weifen_tv.setTextColor(Color.parseColor("#8d9496"));
                top_yifen_tv.setTextColor(Color.parseColor("#394043"));
                weifen_line_view.setVisibility(View.GONE);
                yifen_line_view.setVisibility(View.VISIBLE);
                flag=1;
                bottom_checkbox.setChecked(false);
                orderidlist.clear();
                pageindex=1;
                pagesize=20;
                isClick_cb=true;
                new GetOrderListTask().execute();
                break;
            case R.id.distribute_order_bottom_commit_tv:
                if (orderidlist != null && orderidlist.size() >0){
                    //跳转到部门页面

                    List<String> result = new ArrayList<String>(orderidlist);
                    Intent intent = new Intent(DistributeOderActivity.this, DepartmentMemberActivity.class);
                    intent.putStringArrayListExtra("orderidList", (ArrayList<String>) result);
                    startActivity(intent);
                }else {
                    // Nothing selected, so the screen stays and only a toast is shown.
                    Utils.toast(mContext, "请选择订单");
                }
                break;
        }
    }

    /**
     * Runs after onCreate and on every return to this screen, so it performs the first load and
     * also drops any earlier selection and loaded pages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orderidlist.clear();
        pageindex=1;
        pagesize=20;
        isClick_cb=true;
        bottom_checkbox.setChecked(false);
        new GetOrderListTask().execute();
    }

    /**
     * Binds each order to a row and edits orderidlist directly when a row checkbox is tapped.
     */
    private class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<DistributeOderInfo.DataBean.ListBeanX> list;
        public Context context;

        /**
         * Stores the caller's list reference, so changes to orderinfolist show up after a notify
         * call.
         */
        public OrderAdapter(List<DistributeOderInfo.DataBean.ListBeanX> customer_list, Context context) {
            list = customer_list;
            this.context = context;
            notifyDataSetChanged();
        }

        public void setData(List<DistributeOderInfo.DataBean.ListBeanX> customer_list) {
            list = customer_list;
            notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public MyViewHolder(View itemView) {
                super(itemView);
                phone_tv = (TextView) itemView.findViewById(R.id.distribute_order_listview_item_phonenum_tv);
                time_tv = (TextView) itemView.findViewById(R.id.distribute_order_listview_item_time_tv);
                name_tv = (TextView) itemView.findViewById(R.id.distribute_order_listview_item_name_tv);
                checkbox = (CheckBox) itemView.findViewById(R.id.distribute_order_listview_item_cb);
            }

            private TextView phone_tv;
            private TextView time_tv;
            private TextView name_tv;
            private CheckBox checkbox;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_distribute_order_listview_item, parent, false);
            MyViewHolder myViewHolder = new MyViewHolder(view);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder){
                // Captured as final because the click listener below needs this row's orderid
                // after binding.
                final DistributeOderInfo.DataBean.ListBeanX listBean = list.get(position);
                if (!StringUtils.isNullOrEmpty(listBean.phone)){
                    ((MyViewHolder) holder).phone_tv.setText(listBean.phone);
                }else {
                    ((MyViewHolder) holder).phone_tv.setText("");
                }
                // Tab 0 rows hide the name view; tab 1 rows show the service name.
                if (flag == 0){//未分单无昵称
                    ((MyViewHolder) holder).name_tv.setVisibility(View.GONE);
                }else {
                    ((MyViewHolder) holder).name_tv.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(listBean.servicename)){
                        // Names under 4 characters are shown whole; a longer one keeps its first 3
                        // characters plus an ellipsis, so "ABCDE" becomes "ABC…".
                        if (listBean.servicename.length()<4){
                            ((MyViewHolder) holder).name_tv.setText(listBean.servicename);
                        }else {
                            ((MyViewHolder) holder).name_tv.setText(listBean.servicename.substring(0, 3) + "…");
                        }
                    }else {
                        ((MyViewHolder) holder).name_tv.setText("");
                    }
                }
                // In tab 1 the time follows the name, hence the " · " separator; tab 0 shows the
                // bare time.
                if (!StringUtils.isNullOrEmpty(listBean.createtime)){
                    if (flag == 0){//未分单无昵称
                        ((MyViewHolder) holder).time_tv.setText(listBean.createtime);
                    }else{
                        ((MyViewHolder) holder).time_tv.setText(" · "+listBean.createtime);
                    }
                }else {
                    ((MyViewHolder) holder).time_tv.setText("");
                }

                ((MyViewHolder) holder).checkbox.setChecked(orderidlist.contains(listBean.orderid));

                ((MyViewHolder) holder).checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The decision comes from the set, not the checkbox: a CheckBox toggles
                        // itself before its click listener runs, so the state is set explicitly
                        // afterwards to match orderidlist.
                        if (!orderidlist.contains(listBean.orderid)){
                            // An 11th tap is refused: the box is unchecked again and a toast is
                            // shown, so the set never grows past 10 through rows.
                            if (orderidlist.size() < 10){
                                orderidlist.add(listBean.orderid) ;
                                ((MyViewHolder) holder).checkbox.setChecked(true);
                            }else {
                                ((MyViewHolder) holder).checkbox.setChecked(false);
                                Utils.toast(mContext, "最多选择10个");
                            }
                        }else {
                            orderidlist.remove(listBean.orderid) ;
                            ((MyViewHolder) holder).checkbox.setChecked(false);

                        }
                        // With a non-empty selection isClick_cb goes false, so the setChecked
                        // calls below do not let the select-all listener clear and rebuild the
                        // set.
                        if (orderidlist.size() >0){
                            isClick_cb = false ;
                        }else {
                            isClick_cb = true ;
                        }
                        // The bottom box is checked exactly when 10 are chosen. For example,
                        // picking the 10th row checks it while the chosen 10 stay intact;
                        // isClick_cb is restored to true on both branches.
                        if (orderidlist.size() == 10){
                            bottom_checkbox.setChecked(true);
                            isClick_cb = true;
                        }else {
                            bottom_checkbox.setChecked(false);
                            isClick_cb = true;
                        }

                        // Counter text, for example "3/57" for three selected out of 57 on the
                        // server.
                        bottom_num_tv.setText(orderidlist.size()+"/"+total_count);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Detects a downward scroll that stops on the last row and requests the next page.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        // Updated in onScrolled; true only if the latest scroll moved down.
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Ignored while a page is loading, so a stop at the bottom does not launch a second
            // request.
            if (!isLoading) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Reads the count from mLayoutManager, which is the same manager set on this
                    // RecyclerView in init.
                    int totalItemCount = mLayoutManager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        isLoading = true;
                        // More pages exist only when the list holds whole pages and is short of
                        // the total. With 40 rows and total 57, pageindex becomes 40/20+1 = 3;
                        // with 45 rows, 45%20 is 5, so no fetch.
                        if (orderinfolist.size() % pagesize == 0 && orderinfolist.size() != total_count) {
                            pageindex = orderinfolist.size() / pagesize + 1;
                            new GetOrderListTask().execute();
                        }
                    }
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positive dy means the content moved up, that is, the user is scrolling toward the
            // end of the list.
            if (dy > 0) {
                // 大于0表示，正在向下滚动
                isSlidingToLast = true;
            } else {
                // 小于等于0 表示停止或向上滚动
                isSlidingToLast = false;
            }
        }
    };
    /**
     * Fetches one page for the current flag and pageindex off the main thread, then updates the
     * list and the empty view on the main thread.
     */
    private class GetOrderListTask extends AsyncTask<Void, Void,DistributeOderInfo> {
        private Dialog mProcessDialog;
        private boolean isCancel = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only page-1 loads show the blocking dialog; next-page loads show none.
            if (pageindex == 1 && mProcessDialog == null) {
                mProcessDialog = Utils.showProcessDialog(mContext, "正在获取数据，请稍后...");
            }
        }

        @Override
        protected DistributeOderInfo doInBackground(Void... voids) {
            // Query parameters are read from the activity fields when the task runs, so flag and
            // pageindex must be set before execute.
            HashMap<String,String> maps = new HashMap<>();
            maps.put("distributetype",""+flag);
            maps.put("pageindex",""+pageindex);
            maps.put("pagesize",""+pagesize);
            // An identityTypeVosId of "8" sends businesstype 2; any other value sends 4.
            if (!"8".equals(mApp.getUserInfo().identityTypeVosId)){
                businesstype = 4;
            }else {
                businesstype = 2;
            }
            maps.put("businesstype",""+businesstype);

            // Session values from the stored user info are added to the common headers for this
            // request.
            Map<String,String> header = Apn.getHeads();
            header.put("sfut",mApp.getUserInfo().getSfutCookie());
            header.put("sfyt", mApp.getUserInfo().getSfyt());

            DistributeOderInfo reslut = null;
            // Any exception leaves the result null, which onPostExecute reports as a network
            // error.
            try {
                reslut = HttpApi.HttpGet("homeforb/app/order/distributelist",maps,header,DistributeOderInfo.class);
            } catch (Exception e){
            }

            return reslut;
        }

        @Override
        protected void onPostExecute( DistributeOderInfo result) {
            super.onPostExecute(result);
            // The dialog and the refresh spinner are stopped before the outcome is handled, so
            // both end on every path.
            if (mProcessDialog != null && mProcessDialog.isShowing()) {
                mProcessDialog.dismiss();
                mProcessDialog = null;
            }
            if (swiperefreshlayout.isRefreshing()) {
                swiperefreshlayout.setRefreshing(false);
            }

            if (isCancel) {
                swiperefreshlayout.setVisibility(View.GONE);
                bottom_rl.setVisibility(View.GONE);
                nodata_tv.setVisibility(View.VISIBLE);
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            } else if (result != null) {
                // Clearing isLoading lets the scroll listener request another page.
                isLoading = false;
                if (result.result == 1) {
                    if (result.data != null) {
                        // The total is refreshed from every successful response, so the counter
                        // denominator follows the server.
                        total_count = result.data.count;
                        // On page 1 the old rows are dropped before appending and the counter
                        // resets to zero selected.
                        if (pageindex == 1) {//刷新界面清空列表
                            orderinfolist.clear();
                            bottom_num_tv.setText("0/" + total_count);
                        }
                        if (total_count>0){
                            swiperefreshlayout.setVisibility(View.VISIBLE);
                            bottom_rl.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.GONE);
                            if (result.data.list != null && result.data.list.size() > 0) {
                                int start = orderinfolist.size();
                                orderinfolist.addAll(result.data.list);
                                // The adapter already holds orderinfolist, so it is only told
                                // which rows changed after each append.
                                if (pageindex == 1) {
                                    orderAdapter.notifyDataSetChanged();
                                } else {
                                    // For example, with 20 rows already shown and a page of 20
                                    // arriving, start is 20, so rows 20 to 39 are inserted.
                                    orderAdapter.notifyItemRangeInserted(start, result.data.list.size());
                                }
                            }else {
                                // The server reports a total but returns no rows; only page 1
                                // switches to the empty view, and a later page leaves the loaded
                                // rows visible.
                                if (pageindex == 1){//首页无数据时显示空页面
                                    swiperefreshlayout.setVisibility(View.GONE);
                                    bottom_rl.setVisibility(View.GONE);
                                    nodata_tv.setVisibility(View.VISIBLE);
                                }
                            }
                        }else {
                            // A zero total on page 1 hides the list and bottom bar and shows the
                            // empty text.
                            if (pageindex == 1){//首页无数据时显示空页面
                                swiperefreshlayout.setVisibility(View.GONE);
                                bottom_rl.setVisibility(View.GONE);
                                nodata_tv.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        if (pageindex == 1){//首页无数据时显示空页面
                            swiperefreshlayout.setVisibility(View.GONE);
                            bottom_rl.setVisibility(View.GONE);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A non-1 result code shows the server's message; the empty view is used only
                    // on page 1.
                    if (pageindex == 1){//首页无数据时显示空页面
                        swiperefreshlayout.setVisibility(View.GONE);
                        bottom_rl.setVisibility(View.GONE);
                        nodata_tv.setVisibility(View.VISIBLE);
                    }
                    Utils.toast(mContext, result.message);
                }
            } else {
                // A null result, from a failed request, also clears isLoading so scrolling can
                // retry.
                isLoading = false;
                if (pageindex == 1){//首页无数据时显示空页面
                    swiperefreshlayout.setVisibility(View.GONE);
                    bottom_rl.setVisibility(View.GONE);
                    nodata_tv.setVisibility(View.VISIBLE);
                }
                Utils.toast(mContext, "网络连接异常，请稍后重试！");
            }
        }

        @Override
        protected void onCancelled(DistributeOderInfo distributeOderInfo) {
            super.onCancelled(distributeOderInfo);
            // Marks the task so onPostExecute treats it as a failed load.
            isCancel = true;
        }
    }
}
