/*
 * Lists the user's nonlocal customers in a pull-to-refresh list, fetched in pages of 20 through
 * the NonLocalCustomerList request and headed by the total count. onCreate wires the listeners and
 * adapter, and initAdapter issues the first request. Refresh resets pageIndex to 1, and load-more
 * asks for the next page only while fewer rows than recordCount are held. Every reply or failure
 * ends with stopListLoading, and the search area opens SearchCustomersActivity for a result.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.CustomerAdapter;
import com.solvivo.jc.entity.NonLocalCustomer;
import com.solvivo.jc.entity.NonLocalCustomer.CustomerInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * @description 外地客户页面
 */
public class EbsNonlocalActivity extends BaseActivity implements View.OnClickListener, XListView.XListViewListener {

    @ViewInject(id = R.id.rl_header)
    private RelativeLayout rlHeader;
    @ViewInject(id = R.id.ll_left)
    private LinearLayout llLeft;
    @ViewInject(id = R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(id = R.id.rl_search)
    private RelativeLayout rlSearch;
    @ViewInject(id = R.id.tv_count)
    private TextView tvCount;
    @ViewInject(id = R.id.xlv)
    private XListView listView;

    /**
     * Shared with CustomerAdapter; replies clear and append here, then the adapter is notified.
     */
    private List<CustomerInfo> customerList;
    private NonLocalCustomer customerData;
    /**
     * Total customers reported by the server; onLoadMore and handleResponse compare the list size
     * with it.
     */
    private int recordCount;

    /**
     * One-based next page to request; after pages 1 and 2 have loaded it holds 3.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Decides whether a request shows the full-page loading view; cleared by any reply, set again
     * by showLoadError.
     */
    private boolean isFirstLoad = true;

    CustomerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.ebs_nonlocal);
        closeTitle();
        setLoadPage(rlHeader);
        tvTitle.setText("我的外地客户");
        initListeners();
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initListeners() {
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        llLeft.setOnClickListener(this);
        rlSearch.setOnClickListener(this);
    }

    private void initAdapter() {
        customerList = new ArrayList<>();
        adapter = new CustomerAdapter(mContext, customerList);
        listView.setAdapter(adapter);
        loadCustomers();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_left:
                finish();
                break;
            case R.id.rl_search:
                Intent intent = new Intent(EbsNonlocalActivity.this, SearchCustomersActivity.class);
                // The search screen gets extra from = 2 and request code 1001;
                // overridePendingTransition is called right after the start call so the animation
                // applies to that transition.
                intent.putExtra("from", 2);
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.animationb, R.anim.animationa);
                break;
            default:
                break;
        }
    }

    //加载客户列表
    private void loadCustomers() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("PageIndex", "" + pageIndex);
        map.put("PageSize", "" + pageSize);
        // KeyWords is always sent empty from this screen.
        map.put("KeyWords", "");
        mHttpApi.request(paramFactory("v4.2", true, "NonLocalCustomerList", map, true), new AjaxCallBack() {

            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isFirstLoad) {
                    loadStart();
                }
            }

            public void handleResponse(String response) {
                super.onSuccess(response);
                // Cleared before the reply is checked, so even an empty or failed reply ends
                // first-load mode until showLoadError restores it.
                isFirstLoad = false;
                loadSuccess();
                if (response != null) {
                    customerData = JsonParser.parse(response, NonLocalCustomer.class);
                    if (customerData != null) {
                        if (customerData.issuccess.equals("1")) {
                            recordCount = customerData.recordcount;
                            tvCount.setText("总共有" + recordCount + "位客户");
                            // A zero total shows the empty page with its own image in place of the
                            // list.
                            if (recordCount == 0) {
                                loadDataEmpty("暂无外地客户", R.drawable.ebs_nononlocal);
                            } else if (customerList.size() < recordCount || pageIndex == 1) {
                                if (pageIndex == 1) {
                                    customerList.clear();
                                }
                                customerList.addAll(customerData.customerinfolist);
                                adapter.notifyDataSetChanged();
                                pageIndex++;
                            }
                        } else {
                            showLoadError();
                            ToastUtils2.showToast(mContext, customerData.errormessage);
                        }
                    } else {
                        showLoadError();
                    }
                } else {
                    showLoadError();
                }
                // Runs after every branch, so both the refresh header and the load-more footer
                // stop.
                stopListLoading();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showLoadError();
                stopListLoading();
            }

        }, true);
    }

    private void showLoadError() {
        // Setting isFirstLoad makes the retry show the full loading view; loadFailure is called
        // for any failed page, not only the first.
        isFirstLoad = true;
        loadFailure(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadCustomers();
            }
        });
    }

    private void stopListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            // Page 1 makes handleResponse clear the list before adding the fresh rows.
            pageIndex = 1;
            loadCustomers();
        } else {
            listView.stopRefresh();
            ToastUtils2.showToast(mContext, "网络连接异常");
        }
    }

    @Override
    public void onLoadMore() {
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            // Loading stops once the held rows reach recordCount; the all-loaded toast is skipped
            // when there are no customers at all.
            if (customerList.size() < recordCount) {
                loadCustomers();
            } else {
                listView.stopLoadMore();
                if (recordCount != 0) {
                    ToastUtils2.showToastWithDuration(mContext, "已加载完", 0);
                }
            }
        } else {
            // Without a network the footer is marked failed and no request is sent.
            listView.setLoadMoreFailed();
            ToastUtils2.showToast(mContext, "网络连接异常");
        }
    }
}
