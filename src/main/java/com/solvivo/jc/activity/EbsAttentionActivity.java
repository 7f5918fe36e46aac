/*
 * Shows a paged, pull-to-refresh list of followed orders and lets the user unfollow one. onResume,
 * onRefresh and onActivityResult reset pageIndex to 1 and call loadOrderList, while onLoadMore
 * calls it with the current pageIndex as long as fewer rows are held than totalCount. Each
 * successful response updates totalCount, replaces the list on page 1 or appends to it otherwise,
 * and advances pageIndex past the requested page. showCancelDialog opens a confirm dialog whose
 * left button calls cancelAttention, which removes the row locally and refetches from page 1 if
 * the server still reports more rows than are held. firstLoad decides whether the loading view is
 * shown and how the failure view's click behaves.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.OrderListAdapter;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我的关注页面
 */
public class EbsAttentionActivity extends BaseActivity implements OrderListAdapter.OrderListAdapterListener,
        XListView.XListViewListener{

    @ViewInject(id = R.id.xlv)
    private XListView xListView; //刷新列表
    @ViewInject(id = R.id.ll_root)
    private LinearLayout rootLayout; //根布局
    private CustomersListBean customersListBean; //接口返回数据
    /**
     * Backs orderListAdapter directly, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private List<CustomersListBean.Orderlist> orderList = new ArrayList<CustomersListBean.Orderlist>(); //关注订单列表
    private OrderListAdapter orderListAdapter; //订单适配器
    /**
     * Server total from the latest load, decremented locally after each successful unfollow;
     * onLoadMore compares orderList.size() against it.
     */
    private int totalCount; //总条数
    private Dialog progressDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Next page to request; loadOrderList sets it to requestedPage + 1 only after a non-empty
     * successful response, so a failed request leaves it unchanged.
     */
    private int pageIndex = 1; //开始页
    private int pageSize = 20;  //每页条数
    /**
     * Cleared on the first successful response; until then onStart shows the loading view and the
     * failure view's click retries the load.
     */
    private boolean firstLoad = true; //是否首次加载

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.ebs_attention);
        setLeft1("返回");
        setTitle("我的关注");
        Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-我的关注");

        xListView.setXListViewListener(this);
        xListView.setPullLoadEnable(true);  //允许上拉加载
        xListView.setPullRefreshEnable(true);   //允许下拉刷新
        // The adapter gets this activity as its listener, so its row actions call back into
        // showCancelDialog.
        orderListAdapter = new OrderListAdapter(mContext, orderList, xListView, rootLayout, this);
        orderListAdapter.setListener(this);
        xListView.setAdapter(orderListAdapter);
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on every resume refreshes the list after returning from another
        // screen instead of keeping stale pages.
        pageIndex = 1;
        loadOrderList();
    }

    @Override
    public void onRefresh() {
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            pageIndex = 1;
            loadOrderList();
        } else {
            xListView.stopRefresh();
            ToastUtils2.showToast(mContext, "网络连接异常！");
        }
    }

    @Override
    public void onLoadMore() {
        if (ToastUtils2.isNetworkAvailable(mContext)) {
            // Example: with totalCount 45 and 40 rows held, another page is fetched; with 45 held,
            // loading stops and the done toast appears, suppressed when totalCount is 0 so an
            // empty list shows no done message.
            if (orderList.size() < totalCount) {    //若当前的项目数量小于总项目数
                loadOrderList();    //加载列表
            } else {
                xListView.stopLoadMore();
                if (totalCount != 0)
                    ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
            }
        } else {
            xListView.stopLoadMore();
            ToastUtils2.showToast(mContext, "网络连接异常！");
        }
    }


    /**
     * 停止刷新和加载
     */
    private void stopRefreshAndLoad() {
        xListView.stopRefresh();
        xListView.stopLoadMore();
    }

    /**
     * 加载关注订单列表
     */
    private void loadOrderList() {
        HashMap<String, String> parameter = new HashMap<String, String>();
        // Captured so the callback acts on the page that was asked for, even if pageIndex changes
        // before the response arrives.
        final int requestedPage = pageIndex;
        parameter.put("Page", pageIndex + "");
        parameter.put("PageSize", pageSize + "");
        parameter.put("OperOrderType", "0");    //订单类型
        mHttpApi.request(paramFactory("v4.0",true,"AttentionOrderList", parameter, true), new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                loadSuccess();
                firstLoad = false;
                customersListBean = new CustomersListBean();
                customersListBean = JsonParser.parse(t, CustomersListBean.class);
                if (null != customersListBean) {
                    if (customersListBean.issuccess.equals("1")) {
                        totalCount = customersListBean.count;    //订单数量
                        // On page 1 the block runs even when the list already holds totalCount
                        // rows, so a refresh replaces them; on later pages a full list is left
                        // untouched.
                        if (orderList.size() < totalCount || requestedPage == 1) {
                            if (totalCount == 0) {
                                loadDataEmpty("暂无关注", 0);
                            } else {
                                // Page 1 replaces the contents and later pages append. Example:
                                // requesting page 2 with 20 rows held and 20 returned gives 40
                                // rows and pageIndex 3.
                                if (requestedPage == 1)
                                    orderList.clear();
                                orderList.addAll(customersListBean.orderlist);
                                orderListAdapter.notifyDataSetChanged();
                                pageIndex = requestedPage + 1;
                            }
                        }
                    } else {
                        ToastUtils2.showToast(mContext, customersListBean.errormessage);
                    }
                }
                // Runs for every success outcome, including a null parse or a server error, so the
                // pull indicators stop spinning.
                stopRefreshAndLoad();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (firstLoad) {
                    loadStart();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Before any success the click retries the whole load; afterwards it only stops
                // the load-more footer when pageIndex is not 1 and shows the network toast.
                loadFailure(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (firstLoad) {
                            loadOrderList();
                        } else {
                            if (pageIndex != 1)
                                xListView.stopLoadMore();//不执行加载状态
                            ToastUtils2.showToast(mContext, "网络连接异常！");
                        }
                    }
                });
            }

        },true);
    }


    /**
     * Unfollows the order at position; position must index orderList both when orderid is read
     * here and when the row is removed after success.
     */
    public void cancelAttention(final int position) {
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("OrderID", orderList.get(position).orderid);    //订单id
        parameter.put("OpType", "2");    //类型（2、取消关注。）
        parameter.put("OperOrderType","0");    //订单类型

        mHttpApi.request(paramFactory("v4.0",true,"IsAttention", parameter, true), new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在删除...");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (progressDialog != null)
                    progressDialog.dismiss();
                RequestResult rr = JsonParser.parse(t, RequestResult.class);
                if (rr != null) {
                    if (rr.issuccess.equals("1")) {
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                        // Removal uses the captured index, so it relies on the list not having
                        // been reloaded or reordered while the request was in flight.
                        orderList.remove(position);
                        totalCount--;
                        if (orderList.size() == 0) {
                            loadDataEmpty("暂无关注",0);
                        } else {
                            orderListAdapter.notifyDataSetChanged();
                        }
                        ToastUtils2.showToast(mContext, "删除成功");
                        // Example: totalCount 45 with 40 rows held becomes 44 and 39, so the list
                        // is reloaded from page 1 to pull in the row that moved up; when all rows
                        // were loaded, both drop by one and no reload happens.
                        if (orderList.size() < totalCount) {
                            pageIndex = 1;
                            loadOrderList();
                        }
                    } else if (rr.issuccess.equals("0")) {
                        ToastUtils2.showToast(mContext, "删除失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (progressDialog != null)
                    progressDialog.dismiss();
                ToastUtils2.showToast(mContext, "删除失败");
            }
        },true);
    }

    @Override
    public void showCancelDialog(final int position) {
        // The left button confirms and starts cancelAttention, which closes this dialog only when
        // the server reports success; the right button just dismisses it.
        confirmDialog = new ConfirmDialog(mContext, "", "确定是否删除该条关注？", -1, "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void rightClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void leftClick(String content) {
                cancelAttention(position);
            }

        });
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode rather than requestCode, so any screen returning result 233
        // triggers a reload from page 1.
        switch (resultCode){
            case 233:
                pageIndex = 1;
                loadOrderList();
                // Runs right after the request is sent, before its response, so it only redraws
                // the rows already held.
                orderListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }
}
