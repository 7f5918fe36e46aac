/*
 * Shows a two-tab list of records waiting for or done with review, paged from the "AbolishsList"
 * endpoint through XListView pull-to-refresh and load-more. loadData sends pageIndex and pageSize,
 * and its callback merges each page into waitAuditList or auditedList, then copies the active
 * tab's list into displayList, which the adapter holds by reference. currentTab, pageIndex, the
 * loaded flags and the needRefresh flags decide whether a tab switch reuses cached rows or
 * refetches from page 1, while requestDone and loadingMore gate gesture-driven requests. The pass
 * button posts an approval, then reloads the waiting tab and marks both tabs stale.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.AbolishListInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 装修作废审核列表
 */

public class AbolishListActivity extends BaseActivity implements
		XListView.XListViewListener {

	@ViewInject(id = R.id.tv_waitaudit)
	TextView waitAuditTab;

	@ViewInject(id = R.id.tv_audited)
	private TextView auditedTab;

	@ViewInject(id = R.id.iv_waitaudit)
	private ImageView waitAuditIcon;

	@ViewInject(id = R.id.iv_audited)
	private ImageView auditedIcon;

	@ViewInject(id = R.id.xlv)
	private XListView listView;

	@ViewInject(id = R.id.rl_tip)
	private RelativeLayout tipLayout;

	@ViewInject(id = R.id.iv_tip)
	private ImageView tipIcon;

	@ViewInject(id = R.id.tv_tip)
	private TextView tipText;

	@ViewInject(id = R.id.rl_pageloading)
	private RelativeLayout pageLoadingLayout;

	@ViewInject(id = R.id.iv_clickReloadLayer)
	private ImageView reloadIcon;

	@ViewInject(id = R.id.pb_progress)
	private ProgressBar progressBar;

	/**
	 * Built in onCreate around displayList itself, so later clear/addAll calls on displayList
	 * reach the list after a notify.
	 */
	private AuditListAdapter adapter;
	/* 0为待审核，1为已审核 */
	private int currentTab = 0;
	/* 待审核总数量 */
	private int waitAuditCount;
	/* 已审核总数量 */
	private int auditedCount;
	/* 待审核列表 */
	private List<AbolishListInfo.AbolishItem> waitAuditList = new ArrayList<AbolishListInfo.AbolishItem>();
	/* 已审核列表 */
	private List<AbolishListInfo.AbolishItem> auditedList = new ArrayList<AbolishListInfo.AbolishItem>();
	/* 待显示的列表 */
	private List<AbolishListInfo.AbolishItem> displayList = new ArrayList<AbolishListInfo.AbolishItem>();
	/* 每页请求数量 */
	private int pageSize = 20;
	/* 请求页码 */
	private int pageIndex = 1;
	/* 是否在加载中 */
	private boolean loadingMore = false;
	/* 是否需要刷新等待审核 */
	private boolean needRefreshWait = false;
	/* 是否需要刷新已审核 */
	private boolean needRefreshAudited = false;
	/* 等待审核是否已加载 */
	private boolean waitAuditLoaded = false;
	/* 已审核是否已加载 */
	private boolean auditedLoaded = false;
	/* 值为true时才能响应上拉下拉刷新操作 */
	private boolean requestDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_layout_signcontract);
		setTitle("装修保作废审核");
		setLeft1("返回");
		initView();

		// Passing displayList rather than a copy is what lets loadData and the tab switch change
		// the rows without handing the adapter a new list.
		adapter = new AuditListAdapter(this, displayList);
		listView.setAdapter(adapter);

		// 页面统计
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-作废审核");
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		waitAuditTab.setOnClickListener(this);
		auditedTab.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		reloadIcon.setOnClickListener(this);
		if ("com.solvivo.jc".equals(getPackageName())) {
			reloadIcon.setBackgroundResource(R.drawable.loading_error_jcb);
		} else if ("com.solvivo.home".equals(getPackageName())) {
			reloadIcon.setBackgroundResource(R.drawable.loading_error);
		}
	}

	/**
	 * 从其他页面返回到此页面，通知刷新
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		needRefreshWait = true;
		needRefreshAudited = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		// Runs on every resume, including the first one after onCreate, always from page 1 of the
		// visible tab; the full-page loading view appears only if that tab has never loaded.
		loadData(currentTab);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_waitaudit:
			// Tapping the tab that is already active does nothing, keeping its rows and page
			// position.
			if (currentTab == 0) {
				return;
			}
			waitAuditIcon.setBackgroundColor(Color.parseColor("#4b95f2"));
			waitAuditTab.setTextColor(Color.parseColor("#4b95f2"));
			auditedIcon.setBackgroundColor(Color.parseColor("#FAFAFA"));
			auditedTab.setTextColor(Color.parseColor("#000000"));
			currentTab = 0;
			if (waitAuditLoaded && !needRefreshWait) {
				// Integer division gives the next page from cached rows: 40 rows with pageSize 20
				// gives 40/20+1 = 3, and 25 rows gives 2.
				pageIndex = waitAuditList.size() / pageSize + 1;
				showList();
				displayList.clear();
				displayList.addAll(waitAuditList);
				adapter.notifyDataSetInvalidated();
			} else {
				// Page 1 makes the response callback clear this tab's cached list before adding
				// rows.
				pageIndex = 1;
				loadData(0);
			}
			break;
		case R.id.tv_audited:
			if (currentTab == 1) {
				return;
			}
			waitAuditIcon.setBackgroundColor(Color.parseColor("#FAFAFA"));
			waitAuditTab.setTextColor(Color.parseColor("#000000"));
			auditedIcon.setBackgroundColor(Color.parseColor("#4b95f2"));
			auditedTab.setTextColor(Color.parseColor("#4b95f2"));
			currentTab = 1;
			if (auditedLoaded && !needRefreshAudited) {
				pageIndex = auditedList.size() / pageSize + 1;
				showList();
				displayList.clear();
				displayList.addAll(auditedList);
				adapter.notifyDataSetInvalidated();
			} else {
				pageIndex = 1;
				loadData(1);
			}
			break;
		case R.id.iv_clickReloadLayer:
			showReloadLoading();
			// Starting again from page 1 so the callback replaces rather than appends.
			pageIndex = 1;
			loadData(currentTab);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Only the indicator is stopped here; execution still goes on and may start a new request.
		if (loadingMore) {
			listView.stopRefresh();
		}
		// Reset even when no request is sent, because the network check fails or requestDone is
		// still false.
		pageIndex = 1;
		if (!ToastUtils2.isNetworkAvailable(mContext)) {
			ToastUtils2.showToast(mContext, "网络连接异常！");
			listView.stopRefresh();
		} else {
			if (requestDone) {
				loadingMore = true;
				loadData(currentTab);
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (loadingMore) {
			listView.stopLoadMore();
		}
		if (!ToastUtils2.isNetworkAvailable(mContext)) {
			ToastUtils2.showToast(mContext, "网络连接异常！");
			listView.stopLoadMore();
		} else {
			if (currentTab == 0) {
				// Compares the server total with the cached size: a total of 45 with 40 cached
				// rows fetches page pageIndex, while 45 and 45 shows the no-more-data toast.
				if (waitAuditCount == waitAuditList.size()) {
					ToastUtils2.showToast(mContext, "暂无更多数据");
					listView.stopLoadMore();
				} else {
					loadingMore = true;
					// loadingMore is set even when no request goes out. It is cleared when a page
					// loads, the list is empty or the request fails.
					if (requestDone) {
						loadData(0);
					}
				}
			} else {
				if (auditedCount == auditedList.size()) {
					ToastUtils2.showToast(mContext, "暂无更多数据");
					listView.stopLoadMore();
				} else {
					loadingMore = true;
					if (requestDone) {
						loadData(1);
					}
				}
			}
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param type
	 *            0:等待审核，1:已审核
	 */
	private void loadData(final int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Any type other than 0 is sent as "1".
		map.put("checktype", type == 0 ? "0" : "1");
		map.put("pageindex", pageIndex + "");
		map.put("pagesize", pageSize + "");
		mHttpApi.get(paramFactory("v4.4", true, "AbolishsList", map, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Decides by currentTab, not by type, and only for page 1 of a tab not loaded yet;
				// later pages and reloads keep the list on screen.
				if (pageIndex == 1) {
					if (currentTab == 0 && !waitAuditLoaded) {
						showLoading();
					} else if (currentTab == 1 && !auditedLoaded) {
						showLoading();
					}
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Shown before the body is checked, so an empty body on an unloaded tab replaces
				// it at once with the error view.
				showList();
				if (StringUtils.isNullOrEmpty(t)) {
					if (type == 0) {
						// A tab that already has rows keeps them and only shows a toast; a tab
						// never loaded gets the full-page reload view instead.
						if (waitAuditLoaded) {
							ToastUtils2.showToast(mContext, "网络连接异常");
						} else {
							showNetworkError();
						}
					} else {
						if (auditedLoaded) {
							ToastUtils2.showToast(mContext, "网络连接异常");
						} else {
							showNetworkError();
						}
					}
				} else {
					AbolishListInfo bean = JsonParser.parse(t,
							AbolishListInfo.class);
					// A null parse result or an empty issuccess skips all list updates; only the
					// indicators below are stopped.
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							// A record count of zero shows the empty view, stops the list
							// indicators and returns early. In that case pageIndex keeps its old
							// value.
							if (bean.recordcount == 0) {
								showEmpty();
								listView.stopLoadMore();
								listView.stopRefresh();
								loadingMore = false;
								requestDone = true;
								return;
							}
							if (type == 0) {
								// Page 1 replaces the cached rows and later pages append, so a
								// refresh does not duplicate rows.
								if (pageIndex == 1) {
									waitAuditList.clear();
								}
								waitAuditCount = bean.recordcount;
								waitAuditList.addAll(bean.abolishItemList);
								// A response for the tab not on screen still fills its cache but
								// leaves displayList alone.
								if (currentTab == 0) {
									displayList.clear();
									displayList.addAll(waitAuditList);
								}
								waitAuditLoaded = true;
								needRefreshWait = false;
								adapter.notifyDataSetInvalidated();
							} else {
								auditedCount = bean.recordcount;
								if (pageIndex == 1) {
									auditedList.clear();
								}
								auditedCount = bean.recordcount;
								auditedList.addAll(bean.abolishItemList);
								if (currentTab == 1) {
									displayList.clear();
									displayList.addAll(auditedList);
								}
								auditedLoaded = true;
								needRefreshAudited = false;
								adapter.notifyDataSetInvalidated();
							}
							// Page 1 of tab 0 arriving while tab 0 is shown moves pageIndex from 1
							// to 2; a response for the other tab leaves it unchanged.
							if (type == currentTab) {
								pageIndex++;
							}
							loadingMore = false;
							requestDone = true;
						} else {
							if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
								ToastUtils2.showToast(mContext, bean.errormessage);
							}
						}
					}
				}
				// Reached on every success path except the record-count-zero early return, so the
				// indicators always stop and later gestures are allowed again.
				listView.stopLoadMore();
				listView.stopRefresh();
				requestDone = true;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Same per-tab choice as an empty body: toast if the tab has rows, reload view if
				// not.
				if (type == 0) {
					if (waitAuditLoaded) {
						ToastUtils2.showToast(mContext, "网络连接异常");
					} else {
						showNetworkError();
					}
				} else {
					if (auditedLoaded) {
						ToastUtils2.showToast(mContext, "网络连接异常");
					} else {
						showNetworkError();
					}
				}
				listView.stopLoadMore();
				listView.stopRefresh();
				loadingMore = false;
				requestDone = true;
			}
		}, true);

	}

	/**
	 * 适配器
	 */
	private class AuditListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater = null;
		private List<AbolishListInfo.AbolishItem> items = new ArrayList<AbolishListInfo.AbolishItem>();
		private Dialog progressDialog;

		public AuditListAdapter(Context context,
				List<AbolishListInfo.AbolishItem> list) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			items = list;
		}

		@Override
		public int getCount() {
			// A null or empty list both report zero rows.
			return (items == null || items.size() == 0) ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Keeps only the date part of a "yyyy-MM-dd HH:mm:ss" string; if parsing fails the stack
		 * trace is printed and an empty string is returned.
		 */
		private String formatDate(String strDate) {
			String formattedDateString = "";
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = sdf1.parse(strDate);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
				formattedDateString = sdf2.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return formattedDateString;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.signcontract_item, null);
				holder = new ViewHolder();
				holder.container = (RelativeLayout) convertView
						.findViewById(R.id.rl_container);
				holder.clickArea = (LinearLayout) convertView
						.findViewById(R.id.ll_signcontract_clickable);
				holder.cityText = (TextView) convertView
						.findViewById(R.id.tv_signcontract_city);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_signcontract_name);
				holder.timeText = (TextView) convertView
						.findViewById(R.id.tv_signcontract_time);
				holder.timeSecText = (TextView) convertView
						.findViewById(R.id.tv_signcontract_time_sec);
				holder.companyText = (TextView) convertView
						.findViewById(R.id.tv_signcontract_company);
				holder.passButton = (Button) convertView
						.findViewById(R.id.btn_auditpassed);
				holder.auditedButton = (Button) convertView
						.findViewById(R.id.btn_audited);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityText.setText(items.get(position).CityName);
			holder.nameText.setText(items.get(position).YzTrueName);
			holder.companyText.setText(items.get(position).ContractBusinessName);
			// 等待审核
			if (currentTab == 0) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeSecText.setVisibility(View.GONE);
				String date = formatDate(items.get(position).SignTime
						.toString());
				holder.timeText.setText(date + " 申请签约");
				holder.passButton.setVisibility(View.VISIBLE);
				holder.auditedButton.setVisibility(View.GONE);
			} else if (currentTab == 1) {
				// 已审核
				holder.timeText.setVisibility(View.GONE);
				holder.timeSecText.setVisibility(View.VISIBLE);
				String date = formatDate(items.get(position).SignTime
						.toString());
				holder.timeSecText.setText(date + " 申请签约");
				holder.passButton.setVisibility(View.GONE);
				holder.auditedButton.setVisibility(View.VISIBLE);
			}
			// An empty StateName shows as a blank button label.
			holder.auditedButton.setText(StringUtils
					.isNullOrEmpty(items.get(position).StateName) ? ""
					: items.get(position).StateName);

			// Listeners are set again on every bind so each captures this row's current position
			// instead of the one it was recycled from.
			holder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!ToastUtils2.isFastClick()) {
						Intent intent = new Intent();
						intent.setClass(AbolishListActivity.this,
								SignAndAbolishDetailsActivity.class);
						intent.putExtra("zhuangxiubaoid",
								items.get(position).ZhuangXiuBaoId);
						intent.putExtra("orderid", items.get(position).OrderId);
						intent.putExtra("state", items.get(position).State);
						intent.putExtra("abolishid", items.get(position).AbolishId);
						// The detail screen receives the active tab along with fixed pagefrom 2.
						intent.putExtra("type", currentTab);
						intent.putExtra("pagefrom", 2);
						startActivity(intent);
					}
				}
			});
			// This inner area opens the customer detail by order id instead of the record detail.
			holder.clickArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!ToastUtils2.isFastClick()) {
						String orderId = items.get(position).OrderId;
						Intent intent = new Intent(AbolishListActivity.this,
								EopCustomerDetailsNewActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				}
			});
			holder.passButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitPass(position);
				}
			});

			return convertView;
		}

		/**
		 * Reads the id from waitAuditList at the row's position; the pass button only shows on tab
		 * 0, where displayList holds the same rows in the same order.
		 */
		private void submitPass(final int position) {
			HashMap<String, String> map = new HashMap<String, String>();
			// 审核通过
			map.put("AbolishIdId", waitAuditList.get(position).AbolishId);
			// CheckType 1 together with the fixed content text marks the record as approved.
			map.put("CheckType", 1 + "");
			map.put("Content", "作废审核通过");
			mHttpApi.post(paramFactory("v4.4", false, "AbolishCheck", map, true),
					new AjaxCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							// 提交中
							progressDialog = ToastUtils2.showLoadingDialog(
									AuditListAdapter.this.context, "正在提交...");
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// 提交失败
							progressDialog.dismiss();
							ToastUtils2.showToast(context, "提交失败，请重新尝试");
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							progressDialog.dismiss();
							if (StringUtils.isNullOrEmpty(t)) {
								ToastUtils2.showToast(context, "提交失败，请重新尝试");
							} else {
								RequestResult bean = JsonParser.parse(t,
										RequestResult.class);
								if (bean != null
										&& !StringUtils.isNullOrEmpty(bean.issuccess)) {
									if (bean.issuccess.equals("1")) {
										ToastUtils2.showToast(context, "提交成功！");
										// Reloads page 1 of the waiting tab and flags both tabs
										// stale, so the audited tab refetches on its next switch;
										// the reload's own callback clears needRefreshWait again.
										pageIndex = 1;
										loadData(0);
										// 设置两个待刷新
										needRefreshWait = true;
										needRefreshAudited = true;
										adapter.notifyDataSetChanged();
									} else {
										ToastUtils2.showToast(context,
												bean.errormessage);
									}
								}
							}
						}
					}, true);
		}

		class ViewHolder {
			public RelativeLayout container;
			public LinearLayout clickArea;
			public TextView cityText;
			public TextView nameText;
			public TextView timeText;
			public TextView timeSecText;
			public TextView companyText;
			public Button passButton;
			public Button auditedButton;
		}
	}

	/**
	 * 展示加载失败的loading界面
	 * 
	 */
	private void showReloadLoading() {
		// Shows the loading container without the reload icon; the progress bar's visibility is
		// left as it was. Exceptions are swallowed here and in the other show methods.
		try {
			pageLoadingLayout.setVisibility(View.VISIBLE);
			reloadIcon.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 展示加载中的loading界面
	 * 
	 */
	protected void showLoading() {
		// Full-page spinner: hides the list and tip, shows the loading container with its progress
		// bar.
		try {
			listView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.VISIBLE);
			reloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * 展示列表
	 * 
	 */
	protected void showList() {
		// Hides every overlay so only the list is visible.
		try {
			listView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.GONE);
			reloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 加载失败view
	 * 
	 */
	protected void showNetworkError() {
		// Hides the list and shows the loading container with the tappable reload icon and no
		// spinner.
		try {
			listView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.VISIBLE);
			reloadIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * 无数据view
	 * 
	 */
	protected void showEmpty() {
		// Replaces the list with the tip layout and a fixed no-data message.
		try {
			listView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.VISIBLE);
			tipIcon.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			tipText.setText("暂无数据");
			pageLoadingLayout.setVisibility(View.GONE);
			reloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
}
