/*
 * Shows the user's followed orders in a swipe-refresh list with paged load-more, and lets the user
 * delete an entry after confirming. Resuming the screen, pulling to refresh and a result code of
 * 233 all reset page to 1 and call loadOrders, while load-more keeps the current page. Each
 * successful response replaces or extends the orders list that the adapter shares, so changing
 * that list and notifying the adapter redraws the rows. Deletion runs from the adapter's
 * showDeleteDialog callback through a ConfirmDialog into deleteOrder, which removes the row only
 * after the server reports success.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.CustomersAdapter;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.recycleView.JRecyclerView;
import com.solvivo.jc.widget.recycleView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class AttentionActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, CustomersAdapter.OnDeleteListener,
		OnLoadMoreListener{

	/** 客户的列表 */
	private CustomersListBean customersList;
	/** 客户list */
	@ViewInject(id = R.id.xlv)
	private XListView listView;
	@ViewInject(id = R.id.ll_root)
	private LinearLayout rootLayout;
	private CustomersAdapter adapter;
	/**
	 * Total reported by the last successful response; onLoadMore compares orders.size() against it
	 * to decide whether another request is needed.
	 */
	private int totalCount;
	/**
	 * Stays true until the first successful response. While true, a load shows the full-page
	 * loading state, and the retry button on a failed load reloads instead of showing a toast.
	 */
	private boolean firstLoad = true;
	private ConfirmDialog confirmDialog;
	private String phone;
	private Dialog progressDialog;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear, addAll and
	 * remove rather than reassigned.
	 */
	private List<CustomersListBean.Orderlist> orders = new ArrayList<CustomersListBean.Orderlist>();

	private int page = 1;
	private int pageSize = 20;

	@ViewInject(id=R.id.swiperefreshlayout)
	private SwipeRefreshLayout refreshLayout;
	@ViewInject(id=R.id.recyclerview)
	private JRecyclerView recyclerView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.ebs_attention);
		setLeft1("返回");
		setTitle("我的关注");
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-我的关注");
		phone = getIntent().getStringExtra("sphone");
		listView.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		initView();
	}

	private void initView(){
		adapter = new CustomersAdapter(this, orders, phone);
		adapter.setOnDeleteListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadMore(true);
		recyclerView.setOnLoadListener(this);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, 
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading happens here rather than in onCreate, so the list is fetched again from page 1
		// each time the screen returns to the foreground.
		page = 1;
		loadOrders();
	}
	private void stopLoading(){
			refreshLayout.setRefreshing(false);
			recyclerView.setLoadMoreComplete();
	}
	/**
	 * 加载我的关注
	 */
	private void loadOrders() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		LogUtils.info("url---AttentionActivityPackagename", getPackageName());
		// OperOrderType depends on the running package: 2 for com.solvivo.jc, 1 for
		// com.solvivo.home, and the parameter is omitted for any other package.
		if ("com.solvivo.jc".equals(getPackageName())) {
			params.put("OperOrderType", "2");
		} else if ("com.solvivo.home".equals(getPackageName())) {
			params.put("OperOrderType", "1");
		}

		mHttpApi.request(paramFactory("v4.0", true, "AttentionOrderList", params, true), new AjaxCallBack<String>() {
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
				stopLoading();
				loadFailure(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before anything has loaded, retry sends the request again; after that it
						// only shows a network-error toast.
						if (firstLoad) {
							loadOrders();
						} else {
							if (page != 1) {
								listView.stopLoadMore();
							}
							ToastUtils2.showToast(mContext, "网络连接异常！");
						}

					}
				});

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				loadSuccess();
				firstLoad = false;
				customersList = new CustomersListBean();
				customersList = JsonParser.parse(t, CustomersListBean.class);
				if (customersList != null) {
					if (customersList.issuccess.equals("1")) {
						totalCount = customersList.count;
						// Page 1 is always handled so a refresh replaces old rows; later pages are
						// appended only while fewer rows are held than the total. With count 45
						// and pageSize 20, pages 1 to 3 bring the list to 20, 40 and 45 rows and
						// page to 4, after which onLoadMore stops requesting.
						if (orders.size() < totalCount || (page == 1)) {

							if (totalCount == 0) {
								loadDataEmpty("暂无关注", 0);
							} else {
								if (page == 1) {
									orders.clear();
								}
								orders.addAll(customersList.orderlist);
								adapter.notifyDataSetChanged();
								page++;
							}
						} 
					} else {
						ToastUtils2.showToast(mContext, customersList.errormessage);
					}
				}
				// Refresh and load-more spinners stop for every response, parsed or not.
				stopLoading();
			}

		}, true);
	}

	/*
	 * 删除关注
	 */
	public void deleteOrder(final int position) {

		// position is the index in orders when the dialog was opened, and the same index is
		// removed on success, so the list must not shift while the request runs.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderID", orders.get(position).orderid);
		params.put("OpType", "2");
		params.put("OperOrderType", "1");

		mHttpApi.request(paramFactory("v4.0", true, "IsAttention", params, true), new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在删除...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils2.showToast(mContext, "删除失败");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				RequestResult rr = JsonParser.parse(t, RequestResult.class);
				if (rr != null) {
					if (rr.issuccess.equals("1")) {
						// The confirm dialog is closed only on success, so after a failure it
						// stays open for another attempt.
						if (confirmDialog != null) {
							confirmDialog.dismiss();
						}
						orders.remove(position);
						if (orders.size() == 0) {
							loadDataEmpty("暂无关注", 0);
						} else {
							adapter.notifyDataSetChanged();
						}
						ToastUtils2.showToast(mContext, "删除成功");
					} else if (rr.issuccess.equals("0")) {
						ToastUtils2.showToast(mContext, "删除失败");
					}
				}
			}

		}, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 233) {
			page = 1;
			loadOrders();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onLoadMore() {
		if(ToastUtils2.isNetworkAvailable(mContext)){
			// Offline, the footer is marked failed. Online with every row loaded, it is marked as
			// having no more data, and the all-loaded toast is skipped when the total is 0.
			if (orders.size() < totalCount) {
				loadOrders();
			} else {
				recyclerView.setNoMoreData();
				if(totalCount != 0){
					ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		}else {
			recyclerView.setLoadMoreFailed();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}
	
	@Override
	public void onRefresh() {
		if(ToastUtils2.isNetworkAvailable(mContext)){
			page = 1;
			loadOrders();
		}else{
			// An offline refresh never reaches loadOrders, whose callbacks normally stop the
			// spinner, so it is stopped here.
			refreshLayout.setRefreshing(false);
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}

	@Override
	public void showDeleteDialog(final int position) {
		// leftClick starts deleteOrder for this position and rightClick only closes the dialog.
		// The field is replaced on every call, so deleteOrder's success path closes the most
		// recent dialog.
		confirmDialog = new ConfirmDialog(mContext, "", "确定是否删除该条关注？", -1, "确定", "取消",
				new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void rightClick() {
						confirmDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						deleteOrder(position);
					}
				});

		confirmDialog.show();
	}

}
