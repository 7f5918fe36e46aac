/*
 * Shows one state's complaint list as a paged, pull-to-refresh list and opens detail screens when
 * a row is tapped. The state comes from the fragment arguments, and loadComplaints sends it with
 * pageIndex and pageSize to the "ComplaintList" request. handleResponse then merges the returned
 * page into the shared complaints list that the adapter displays, and advances pageIndex. A reload
 * from page 1 starts on resume, when the fragment becomes visible, and on a swipe refresh.
 * Scrolling to the last item while idle fetches the next page, and isLoading blocks overlapping
 * scroll loads.
 */
package com.solvivo.jc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvivo.home.R;
import com.solvivo.jc.activity.EopCustomerDetailsNewActivity;
import com.solvivo.jc.adapter.ComplaintAdapter;
import com.solvivo.jc.appeal.ui.CheckAppealActivity;
import com.solvivo.jc.entity.ComplaintListBean;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.RequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 查看投诉
 */
public class MyAppealFragment extends Fragment {

    /**
     * Set from the "position" argument and sent as ComplaintState; -1 means no arguments were
     * given, and then no request is made.
     */
    private int complaintState;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ComplaintAdapter adapter;
    private int pageSize = 20;
    /**
     * One-based page number for the next request; it is reset to 1 before each full reload and
     * only moves forward after a page arrives with more records still pending.
     */
    private int pageIndex = 1;
    private boolean isLoading = false;
    /**
     * Decides how a failure is handled: the first failure clears the list, and later failures go
     * through handleLoadError.
     */
    private boolean firstLoad = true;

    private ArrayList<ComplaintListBean.Complaint> complaints = new ArrayList<>();
    /**
     * Total reported by the server, used to stop paging; with 45 records and a page size of 20,
     * pages 1, 2 and 3 load 20, 40 and 45 items.
     */
    private int recordCount;// 查询后的得到的总数量

    /**
     * Stores the position in the arguments so the value survives when the fragment is recreated.
     */
    public static MyAppealFragment newInstance(int position) {
        MyAppealFragment fragment = new MyAppealFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter wraps the same complaints list object, so in-place clear/addAll followed by
        // notifyDataSetChanged updates the screen.
        adapter = new ComplaintAdapter(getActivity(), complaints, 1);
        complaintState = getArguments() != null ? getArguments().getInt("position") : -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view and its listeners are built once and reused when onCreateView runs
        // again, so listeners are not attached twice.
        if (refreshLayout == null) {
            refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.myappeal_item, container, false);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    pageIndex = 1;
                    loadComplaints();
                }
            });

            recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.lv_myappeal);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Swipe-to-refresh works only while the first item is fully visible, so a
                    // downward drag in mid-list scrolls instead of refreshing.
                    refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);

                }

               
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Loads more only when scrolling has stopped on the last item and the item
                    // count is below recordCount + 1; with recordCount 45, this stays possible
                    // while the adapter reports 45 items or fewer.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount() && adapter.getItemCount() < recordCount + 1 && !isLoading) {
                        // Set before the delayed post so that further idle events during the 500
                        // ms wait don't queue duplicate page requests. It is cleared after a
                        // parsed response or a failed load.
                        isLoading = true;
                        // The delayed run calls loadComplaints with the pageIndex left by the last
                        // successful page.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadComplaints();
                            }
                        }, 500);
                    }
                }
            });

            adapter.setOnItemClickListener(new ComplaintAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, ComplaintListBean.Complaint data) {
                    // A tap on the person-name view opens customer details, and a tap on the row
                    // container opens the complaint view; both receive the order ID.
                    if (view.getId() == R.id.tv_myappeal_personname) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), EopCustomerDetailsNewActivity.class);
                        intent.putExtra("orderId", data.OrderID);
                        startActivity(intent);

                    } else if (view.getId() == R.id.ll_container) {
                        Intent uc = new Intent();
                        uc.putExtra("orderId", data.OrderID);
                        uc.putExtra("appealId", data.ComplaintID);
                        uc.setClass(getActivity(), CheckAppealActivity.class);
                        startActivity(uc);
                    }
                }
            });
        }
        return refreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both this and setUserVisibleHint can start a page-1 load, so two requests can run back
        // to back.
        pageIndex = 1;
        loadComplaints();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            pageIndex = 1;
            loadComplaints();
        }
    }

    /**
     * isLoading is reset after any failure, so scroll-triggered loading can try again.
     */
    private void handleLoadError() {
        // The network toast is shown only when the device has no connectivity; other failures
        // reset the state silently.
        if (!ToastUtils2.isNetworkAvailable(getActivity())) {
            ToastUtils2.showToast(getActivity(), "网络连接失败，请检查网络重试");
        }
        isLoading = false;
        adapter.setFooterState(0);
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载投诉订单数据
     */
    public void loadComplaints() {

        // Without a state argument, there is nothing to query.
        if (complaintState == -1) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("ComplaintState", "" + complaintState);
        map.put("PageIndex", "" + pageIndex);
        map.put("PageSize", "" + pageSize);
        map.put("KeyWord", "");

        // Captures the page this request is for, so the response is applied to that page even if
        // pageIndex is reset while it is in flight.
        final int requestedPage = pageIndex;
        AjaxCallBack callBack = new AjaxCallBack() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On this branch, isLoading and the refresh spinner are not reset here.
                if (firstLoad) {
                    firstLoad = false;
                    complaints.clear();
                    adapter.setFooterState(4);
                } else {
                    handleLoadError();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The footer state changes only for next-page requests, not for page-1 reloads.
                if (pageIndex != 1) {
                    adapter.setFooterState(1);
                }
            }

            public void handleResponse(String t) {
                super.onSuccess(t);
                try {
                    // A null body or an unparseable body is handled as a failed load.
                    if (t == null) {
                        handleLoadError();
                        return;
                    }
                    // A parse result of null takes the same path as a null body.
                    ComplaintListBean bean = JsonParser.parse(t, ComplaintListBean.class);

                    if (bean == null) {
                        handleLoadError();
                        return;
                    }
                    recordCount = bean.RecordCount;

                    List<ComplaintListBean.Complaint> list = bean.ComplaintList;
                    firstLoad = false;
                    if (recordCount > 0) { // 查询到数据
                        // Page 1 replaces the list and later pages append to it; for example, page
                        // 2 of 45 records adds 20 to the existing 20 for 40, so pageIndex becomes
                        // 3.
                        if (requestedPage == 1) {
                            complaints.clear();
                        }
                        complaints.addAll(list);
                        if (requestedPage != 1) { // 不是第一页
                            // When the size exceeds recordCount, neither branch runs, so pageIndex
                            // stays put and no end toast appears.
                            if (complaints.size() < recordCount) { // 本地已加载的数量少于查询后的总数量[可以并且需要继续请求]
                                pageIndex = requestedPage + 1;
                            } else if (complaints.size() == recordCount) {
                                ToastUtils2.showToast(getActivity(), "暂无更多数据了");
                                adapter.setFooterState(3);
                            }
                        } else { // 第一页
                            adapter.setFooterState(0);
                            if (complaints.size() < recordCount) { // 本地已加载的数量少于查询后的总数量[可以并且需要继续请求]
                                pageIndex = requestedPage + 1;
                            }
                        }
                    } else { // 未查询到数据
                        complaints.clear();
                        adapter.setFooterState(4);
                    }
                    // Runs after every parsed response, including an empty one, so the cleared
                    // list is also drawn.
                    adapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    isLoading = false;
                } catch (Exception e) {
                    handleLoadError();
                }
            }
        };

        // The response string reaches onSuccess, which passes it to handleResponse; errors reach
        // onFailure.
        AfinalHttpApi.getInstance().sendRequestWithInterface(RequestBuilder.getInstance().build("v4.4", true, "ComplaintList", map, true), callBack, true);
    }

}
