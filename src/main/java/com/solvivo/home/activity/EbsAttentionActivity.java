/*
 * Shows the user's followed orders as a paged list loaded from the server, with pull-to-refresh,
 * load-more and deletion after a confirmation dialog. The `orderList` field is the list the
 * adapter displays, `pageIndex` holds the next page to request, and `totalCount` holds the
 * server's item count. Resume, refresh and some results reset to page 1 and call
 * `requestOrderList`, whose response handler replaces or extends the list. The adapter calls
 * `showDeleteDialog`. Confirming it calls `deleteAttention`, which removes the row locally on
 * success and may reload page 1.
 */
package com.solvivo.home.activity;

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
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class EbsAttentionActivity extends BaseActivity implements OrderListAdapter.OnDeleteClickListener,XListView.LoadListener{
	@ViewInject(id=R.id.xlv)
	private XListView listView;
	@ViewInject(id= R.id.ll_root)
	private LinearLayout rootLayout;
	private OrderListAdapter adapter;
    /**
     * Stays true until the first response is handled. It decides whether the loading screen is
     * shown and whether a failure retry refetches.
     */
    private boolean isFirstLoad = true;
	private Dialog progressDialog;
	private ConfirmDialog deleteDialog;
	/**
	 * The adapter is given this same instance, so every change here followed by
	 * `notifyDataSetChanged` updates the view. Reassigning the field would detach it from the
	 * adapter.
	 */
	private List<CustomersListBean.Orderlist> orderList = new ArrayList<CustomersListBean.Orderlist>();
	/**
	 * Pages start at 1. The field advances only after a non-empty page is added.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private CustomersListBean customersListBean;
	private int totalCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.ebs_attention);
		setLeft1("返回");
		setTitle("我的关注");
		Analytics.AnalyticsTracker.trackPage( LogUtils.appName + "-" + LogUtils.versionName + "-我的关注");
		listView.setLoadListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		adapter = new OrderListAdapter(context, orderList, listView, rootLayout,this);
		adapter.setOnDeleteClickListener(this);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen refetches the first page, so changes made elsewhere show up.
		pageIndex = 1;
		 requestOrderList();
	}
	
	@Override
	public void onRefresh() {
		if (ToastUtils.isNetworkAvailable(context)) {
			pageIndex = 1;
			requestOrderList();
		} else {
			listView.stopRefresh();
			ToastUtils.showToast(context, "网络连接异常！");
		}
		
	}
	
	@Override
	public void onLoadMore() {
		if (ToastUtils.isNetworkAvailable(context)) {
			// With 20 rows loaded and a count of 45, the next page is fetched. With 45 of 45,
			// loading stops and the "all loaded" toast appears, unless the count is zero.
			if (orderList.size() < totalCount)
				requestOrderList();
			else {
				listView.stopLoadMore();
				if (totalCount != 0)
					ToastUtils.showToastWithDuration(context, "已加载完", Toast.LENGTH_SHORT);
			}
		} else {
			listView.setLoadMoreFailed();
			ToastUtils.showToast(context, "网络连接异常！");
		}
	}
	
	private void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	private void requestOrderList() {
			HashMap<String, String> parameter = new HashMap<String, String>();
			// Captured so the handler uses the page this request asked for, even if a refresh
			// resets `pageIndex` before the response arrives.
			final int requestedPage = pageIndex;
			parameter.put("Page", pageIndex + "");
			parameter.put("PageSize", pageSize + "");
			httpClient.request(
					buildRequestUrl("n3.8.0", true, "AttentionOrderList", parameter, true),
					new AjaxCallBack() {
						@Override
						public void onStart() {
							super.onStart();
							if (isFirstLoad) {
								loadStart();
							}
						}
						
						@Override
						public void onSuccess(Object t) {
							handleListResponse((String) t);
						}
						
						public void handleListResponse(String t) {
							super.onSuccess(t);
							loadSuccess();
							isFirstLoad = false;
							customersListBean = new CustomersListBean();
							// The empty bean made on the line above is thrown away. A null result
							// from the parser skips all handling except finishLoading.
							customersListBean = JsonParser.parse(t, CustomersListBean.class);
							if (customersListBean != null) {
								if (customersListBean.issuccess.equals("1")) {
									totalCount = customersListBean.count;
									// Page 1 is always handled, and later pages only while rows
									// are missing. For a count of 45: page 1 gives 20 rows and
									// `pageIndex` 2, then page 2 gives 40 rows and `pageIndex` 3.
									if (orderList.size() < totalCount
											|| requestedPage == 1) {
										if (totalCount == 0) {
											loadDataEmpty("暂无关注",0);
										} else {
											// Clearing on page 1 makes a refresh replace the rows
											// instead of duplicating them.
											if (requestedPage == 1)
												orderList
														.clear();
											orderList
													.addAll(customersListBean.orderlist);
											adapter.notifyDataSetChanged();
											pageIndex = requestedPage + 1;
										}
									}
								} else {
									ToastUtils.showToast(context, customersListBean.errormessage);
								}
							}
							// Runs after any parsed or unparsed response so both pull indicators
							// stop.
							finishLoading();
						}
						
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							loadFailure(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Before the first success the retry click refetches.
									// Afterwards it only reports the error and marks load-more as
									// failed when past page 1.
									if (isFirstLoad) {
										requestOrderList();
									} else {
										if (pageIndex != 1)
											listView.setLoadMoreFailed();
										ToastUtils.showToast(context,
												"网络连接异常！");
									}
								}
							});
						}
					}, true);
	}
	
	/**
	 * 请求网络，删除关注项目
	 * @param position
	 */
	public void deleteAttention(final int position) {
			HashMap<String, String> parameter = new HashMap<String, String>();
			// `position` is the adapter row captured when the dialog opened, and it indexes the
			// current list.
			parameter.put("OrderID", orderList.get(position).orderid);
			parameter.put("OpType", "2");
			httpClient.request(buildRequestUrl("n3.8.0", true,
							"IsAttention", parameter, true),
					new AjaxCallBack() {
						@Override
						public void onStart() {
							super.onStart();
							progressDialog = ToastUtils.showProgressDialog(context, "正在删除...");
						}
						
						@Override
						public void onSuccess(Object t) {
							handleDeleteResponse((String) t);
						}
						
						public void handleDeleteResponse(String t) {
							super.onSuccess(t);
							if (progressDialog != null)
								progressDialog.dismiss();
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								// Only a "1" result removes the row. Any value other than "1" or
								// "0" shows no message.
								if (rr.issuccess.equals("1")) {
									if (deleteDialog != null)
										deleteDialog.dismiss();
									orderList.remove(position);
									// The count is lowered too, so `orderList.size() < totalCount`
									// stays comparable.
									totalCount--;
									if (orderList.size() == 0) {
										loadDataEmpty("暂无关注",0);
									} else {
										adapter.notifyDataSetChanged();
									}
									ToastUtils.showToast(context, "删除成功");
									// If rows remain unloaded, page 1 is reloaded, which clears
									// the list. For example, with 40 of 45 loaded, a delete gives
									// 39 < 44, and the list resets to the first 20 rows.
									if (orderList.size() < totalCount) {
										pageIndex = 1;
										requestOrderList();
									}
								} else if (rr.issuccess.equals("0")) {
									ToastUtils.showToast(context, "删除失败");
								}
							}
						}
						
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (progressDialog != null)
								progressDialog.dismiss();
							ToastUtils.showToast(context, "删除失败");
						}
					}, true);
	}
	
	@Override
	public void showDeleteDialog(final int position) {
		// The left button confirms and the right one dismisses. The dialog is kept in a field so a
		// successful delete can close it.
		deleteDialog = new ConfirmDialog(context, "", "确定是否删除该条关注？", -1, "确定",
				"取消", new ConfirmDialog.ConfirmDialogListener() {
					
					@Override
					public void rightClick() {
						deleteDialog.dismiss();
					}
					
					@Override
					public void leftClick(String content) {
						deleteAttention(position);
					}
				});
		deleteDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With request code 255 and `RESULT_OK`, the "index" extra (-1 if absent) and the
		// "content" extra update one row in place.
		if(resultCode==RESULT_OK && requestCode==255){
			int	index = data.getIntExtra("index", -1);
			String content = data.getStringExtra("content");
			adapter.updateItemContent(content, index);
		}else if(resultCode == 233)
		{
			// Result code 233 reloads from page 1 whatever the request code was.
			pageIndex = 1;
			requestOrderList();
			adapter.notifyDataSetChanged();
		}
	}
}
