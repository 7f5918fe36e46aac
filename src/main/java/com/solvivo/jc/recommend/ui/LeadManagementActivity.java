package com.solvivo.jc.recommend.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.activity.BaseActivity;
import com.solvivo.jc.recommend.adapter.CustomerAdapter;
import com.solvivo.jc.recommend.bean.CompanyPotentialCusList;
import com.solvivo.jc.recommend.presenter.LeadPresenter;
import com.solvivo.jc.recommend.presenter.LeadPresenterImpl;
import com.solvivo.jc.recommend.view.LeadView;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.widget.recycleView.JRecyclerView;
import com.solvivo.jc.widget.recycleView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that lists potential customers page by page, with pull-to-refresh at the top and
 * load-more at the bottom; the presenter calls back into the LeadView methods here.
 */
public class LeadManagementActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomerAdapter.OnCustomerClickListener, LeadView, OnLoadMoreListener{
    private TextView tvCount;
    private SwipeRefreshLayout refreshLayout;
    private JRecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    private Button customerRecommendButton;
    private LeadPresenter leadPresenter;
    private RequestBuilder dataManager;
    private int recordCount;
    private CustomerAdapter customerAdapter;
    private LinearLayoutManager layoutManager;
    private PopupWindow detailPopup;
    /**
     * One-based index of the next page to request; it is reset to 1 by a pull-to-refresh and moves
     * forward after each non-empty result.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The adapter is built on this same list instance, so it must be cleared and filled in place
     * and never reassigned, or the adapter keeps showing the old list.
     */
    private List<CompanyPotentialCusList.CompanyCustomer> customers = new ArrayList<>();
    /**
     * True means a first or retry load, which shows the full-screen spinner and failure page;
     * pull-to-refresh and load-more set it to false so a failure only shows a toast.
     */
    private boolean isRefreshing = true;
    private boolean canLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseView(R.layout.activity_leadmanagement);
        setBaseTitle("潜客管理");
        initViews();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen reloads from page 1.
        pageIndex = 1;
        loadCustomers();
    }

    private void loadCustomers() {
        HashMap<String, String> map = new HashMap<>();
        map.put("PageIndex", "" + pageIndex);
        map.put("PageSize", "" + pageSize);
        // The request carries only paging parameters; pageIndex is advanced in onCustomersLoaded,
        // not here, so a failed request retries the same page.
        leadPresenter.requestCustomers(dataManager.build("v4.6", true, "CompanyPotentialCusList", map, true));
    }


    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);
        recyclerView = (JRecyclerView) findViewById(R.id.mRecyclerView);
        tvCount = (TextView) findViewById(R.id.tv_count);
        noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);
        customerRecommendButton = (Button) findViewById(R.id.btn_qktj);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue123));
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());


        // The adapter and presenter are created here, so initListeners and any load must run after
        // this method.
        customerAdapter = new CustomerAdapter(this, customers);
        recyclerView.setAdapter(customerAdapter);
        leadPresenter = new LeadPresenterImpl(this);
        dataManager = RequestBuilder.getInstance();
    }


    private void initListeners() {
        recyclerView.setLoadMore(true);
        recyclerView.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        customerRecommendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.trackEvent(LogUtils.categoryPrefix + "-" + LogUtils.categoryName + "-潜客管理",
                        "点击", "潜客推荐");
                Intent intent = new Intent(LeadManagementActivity.this, CustomerRecommendActivity.class);
                startActivity(intent);
            }
        });
        customerAdapter.setOnCustomerClickListener(this);
    }

    @Override
    public void showLoading() {
        noDataLayout.setVisibility(View.GONE);
        if (isRefreshing) {
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onCustomersLoaded(CompanyPotentialCusList info) {
        UI_Success();
        refreshLayout.setVisibility(View.VISIBLE);
        tvCount.setVisibility(View.VISIBLE);
        // recordCount is the server's total, not the size of this page; onLoadMore compares it
        // with the number of rows held to decide whether more pages exist.
        recordCount = info.recordcount;
        List<CompanyPotentialCusList.CompanyCustomer> list = info.customerlist;
        stopRefreshing();
        if (recordCount > 0) {
            noDataLayout.setVisibility(View.GONE);
            tvCount.setText(getResources().getString(R.string.customernum, recordCount));
            // Page 1 replaces the list and later pages append to it. With pageSize 20, two loads
            // hold 40 rows and pageIndex becomes 3.
            if (pageIndex == 1) {
                customers.clear();
            }
            if (list != null) {
                customers.addAll(list);
            }
            customerAdapter.notifyDataSetChanged();
            canLoadMore = true;
            pageIndex++;
        } else {
            canLoadMore = true;
            tvCount.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
        recyclerView.setLoadMoreComplete();
    }

    @Override
    public void onLoadFailed(String failureStr) {
        // Only a first load or retry replaces the screen with the failure view; its retry button
        // sets the flag again so a second failure shows the same view.
        if (isRefreshing) {
            refreshLayout.setVisibility(View.GONE);
            tvCount.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            ToastUtils2.showToast(this, failureStr);
            UI_Failure(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isRefreshing = true;
                    loadCustomers();
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
            recyclerView.setLoadMoreFailed();
            ToastUtils2.showToast(this, "网络错误");
        }
    }

    @Override
    public void onRefresh() {
        // A refresh restarts from page 1, and the new page then replaces the list in
        // onCustomersLoaded.
        isRefreshing = false;
        if (ToastUtils2.isNetworkAvailable(this)) {
            pageIndex = 1;
            if (canLoadMore) {
                loadCustomers();
            }
        } else {
            // With no network the refresh spinner has to be stopped by hand, because no response
            // will come to stop it.
            refreshLayout.setRefreshing(false);
            ToastUtils2.showToast(this, "网络连接异常！");
        }
    }

    @Override
    public void showCustomerDetail(final CompanyPotentialCusList.CompanyCustomer data) {
        EventTracker.trackEvent(LogUtils.categoryPrefix + "-" + LogUtils.categoryName + "-潜客管理",
                "点击（其它位置）", "详情页");

        // A new popup is inflated on each click, and the field always points to the latest one.
        View popView = LayoutInflater.from(this).inflate(R.layout.popwindow_qianke, null);
        detailPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_name = (TextView) popView.findViewById(R.id.tv_name);
        RatingBar rb_bar = (RatingBar) popView.findViewById(R.id.rb_bar);
        TextView tv_source = (TextView) popView.findViewById(R.id.tv_source);
        TextView tv_area = (TextView) popView.findViewById(R.id.tv_area);
        TextView tv_neighborhood = (TextView) popView.findViewById(R.id.tv_neighborhood);
        TextView tv_district = (TextView) popView.findViewById(R.id.tv_district);
        TextView tv_houseAge = (TextView) popView.findViewById(R.id.tv_houseAge);
        TextView tv_type = (TextView) popView.findViewById(R.id.tv_type);
        TextView tv_click = (TextView) popView.findViewById(R.id.tv_click);

        detailPopup.setFocusable(true);
        detailPopup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup close it.
        detailPopup.setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.8f);
        tv_name.setText(data.truename);
        tv_source.setText(data.sourcename);
        tv_district.setText(getResources().getString(R.string.szqy, data.DistrictName));
        tv_neighborhood.setText(getResources().getString(R.string.szxq, data.EstateName));
        // An area of zero shows as blank instead of "0". Empty or non-numeric text also shows as
        // blank.
        tv_area.setText(getResources().getString(R.string.fwmj, isNonZeroNumber(data.Area) ? data.Area : ""));
        tv_houseAge.setText(getResources().getString(R.string.jzfl, data.BuildingTime));
        // An empty decoration status shows only the label, without the format argument.
        tv_type.setText(!StringUtils.isNullOrEmpty(data.HoustStatus) ? getResources().getString(R.string.zxlx, data.HoustStatus): "现装修类型:");
        rb_bar.setRating(data.Star);
        detailPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Dimming is applied before the popup is shown, and this listener puts full opacity back
        // however the popup is closed.
        detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
        tv_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailPopup.dismiss();
            }
        });
    }

    private static boolean isNonZeroNumber(String value) {
        try {
            return value != null && Float.parseFloat(value) != 0.0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void showEmpty() {
        tvCount.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }



    /**
     * Changes the alpha of the whole activity window, from 0 (transparent) to 1 (opaque), to dim
     * the screen behind the popup.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onItemClick(int position) {
        leadPresenter.selectCustomer(customers.get(position));
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // Once all recordCount rows are held, no further page is requested.
        if (recordCount == customers.size()) {
            ToastUtils2.showToastWithDuration(this, "暂无更多数据!", Toast.LENGTH_SHORT);
            recyclerView.setNoMoreData();
        } else if (ToastUtils2.isNetworkAvailable(this)) {
            loadCustomers();
        } else {
            recyclerView.setLoadMoreFailed();
            ToastUtils2.showToast(this, "网络连接异常！");
        }
    }
}
