/*
 * Shows a paged, pull-to-refresh list of non-local customers under a total-count header, and opens
 * a customer search screen from the search bar. requestCustomers sends page index, page size and
 * an empty keyword; its callback fills customerList, the list handed to CustomerAdapter in
 * initAdapter, and advances pageIndex. Paging follows the server's recordcount: load-more asks for
 * another page only while customerList holds fewer rows than customerCount. A failed request, an
 * unparsable body or an issuccess other than "1" switches to the full-page retry view through
 * showRetryView.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.CustomerAdapter;
import com.solvivo.jc.entity.NonLocalCustomer;
import com.solvivo.jc.entity.NonLocalCustomer.CustomerInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 外地客户Activity
 * 
 */
public class EbsNonlocalActivity extends BaseActivity implements
		OnClickListener, XListView.OnXListViewListener {

	@ViewInject(id = R.id.rl_header)
	private RelativeLayout headerLayout;
	@ViewInject(id = R.id.ll_left)
	private LinearLayout backLayout;
	@ViewInject(id = R.id.tv_title)
	private TextView titleView;
	@ViewInject(id = R.id.rl_search)
	private RelativeLayout searchLayout;
	@ViewInject(id = R.id.tv_count)
	private TextView countView;
	@ViewInject(id = R.id.xlv)
	private XListView listView;
	CustomerAdapter customerAdapter;

	private List<CustomerInfo> customerList; // 客户列表集合
	private NonLocalCustomer customerResult;
	private int customerCount;
	private int pageIndex = 1;
	private int pageSize = 20; // 默认20条
	/**
	 * True while the next request should show the full-page loader; cleared on every successful
	 * response and set again by showRetryView.
	 */
	private boolean loadingFirstPage = true; // 第一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.ebs_nonlocal);
		closeTitle();
		setLoadPage(headerLayout);
		titleView.setText("我的外地客户");
		initListView();
		// initAdapter also sends the first page request.
		initAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initListView() {
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		backLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}

	private void initAdapter() {
		customerList = new ArrayList<NonLocalCustomer.CustomerInfo>();
		customerAdapter = new CustomerAdapter(context, customerList);
		listView.setAdapter(customerAdapter);
		requestCustomers();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.rl_search:
			Intent searchIntent = new Intent(EbsNonlocalActivity.this,
					SearchCustomersActivity.class);
			searchIntent.putExtra("from", 2);
			startActivityForResult(searchIntent, 1001);
			overridePendingTransition(R.anim.animationb, R.anim.animationa);
			break;
		}
	}

	// 请求外地客户列表
	private void requestCustomers() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("PageIndex", pageIndex + "");// 页数索引
		map.put("PageSize", pageSize + "");// 每页显示数量
		map.put("KeyWords", "");// 搜索关键字
		httpClient.request(buildRequestUrl("4.2.0", true, "NonLocalCustomerList", map, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleSuccess((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						if (loadingFirstPage)
							loadStart();
					}

					public void handleSuccess(String t) {
						super.onSuccess(t);
						// Cleared before the body is checked; each failure branch below sets it
						// again through showRetryView.
						loadingFirstPage = false;
						loadSuccess();
						if (t == null) {
							showRetryView();
						} else {
							customerResult = JsonParser.parseObject(t,
									NonLocalCustomer.class);
							if (customerResult != null) {
								// issuccess is a string here, so success is tested with
								// equals("1").
								if (customerResult.issuccess.equals("1")) {
									customerCount = customerResult.recordcount;
									countView.setText("总共有" + customerCount
											+ "位客户");
									if (customerCount == 0) {
										loadDataEmpty("暂无外地客户",
												R.drawable.ebs_nononlocal);
									} else {
										// Appends only while the list is short of recordcount, or
										// on page 1, which replaces the list. Example: recordcount
										// 45 with page size 20 appends page 1 (20 rows), page 2
										// (40) and page 3 (45); a later reply for a page above 1
										// is then ignored.
										if (customerList.size() < customerCount
												|| pageIndex == 1) {
											if (pageIndex == 1) {
												customerList.clear();
											}
											customerList
													.addAll(customerResult.customerinfolist);
											customerAdapter
													.notifyDataSetChanged();
											pageIndex++;
										}
									}
								} else {
									showRetryView();
									ToastUtils.showToast(context,
											customerResult.errormessage);
								}
							} else {
								showRetryView();
							}
						}
						// Runs on every success path, including the retry-view ones, to end
						// whichever pull indicator started the request.
						stopListLoading();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed load-more also falls back to the full-page retry view, not only
						// the footer.
						showRetryView();
						stopListLoading();
					}
				}, true);
	}

	private void showRetryView() {
		// Setting loadingFirstPage back makes the retry request, or the next refresh, show the
		// full-page loader again.
		loadingFirstPage = true;
		loadFailure(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestCustomers();
			}
		});
	}

	/**
	 * 停止下拉，上拉刷新
	 */
	private void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		if (ToastUtils.isNetworkAvailable(context)) {
			// Refresh only resets the page; the list itself is cleared in handleSuccess when page
			// 1 arrives.
			pageIndex = 1;
			requestCustomers();
		} else {
			listView.stopRefresh();
			ToastUtils.showToast(context, "网络连接异常");
		}
	}

	@Override
	public void onLoadMore() {
		if (ToastUtils.isNetworkAvailable(context)) {
			// Paging uses the row count, not a page count: with recordcount 45 and 40 rows loaded
			// one more page is requested, and at 45 rows it stops with the 'all loaded' toast.
			if (customerList.size() < customerCount) {
				requestCustomers();
			} else {
				listView.stopLoadMore();
				if (customerCount != 0) {
					ToastUtils.showToast(context, "已加载完", Toast.LENGTH_SHORT);
				}
			}
		} else {
			listView.setLoadMoreFailed();
			ToastUtils.showToast(context, "网络连接异常");
		}
	}
}
