/*
 * Shows a paged, two-tab list of signing requests, one tab for those waiting for review and one
 * for those already reviewed, loaded from the ZhuangXiubaoSubmitList service. Each tab keeps its
 * own cached items, server total and loaded/dirty flags, while displayItems backs the adapter and
 * is refilled from whichever tab is current. onResume reloads page 1 of the current tab, and a tab
 * click reuses its cache unless that tab was never loaded or was marked dirty by onNewIntent or an
 * approval. requestDone, set by finishRequest, keeps pull-to-refresh and load-more from starting
 * while a list request is outstanding. The inner adapter draws rows, opens detail screens and
 * sends approvals, after which both tabs are marked dirty and the waiting tab reloads.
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
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.SignContractInfo;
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

public class SignContractActivity extends BaseActivity implements XListView.XListViewListener {
	@ViewInject(id = R.id.tv_waitaudit)
	TextView waitAuditText;
	@ViewInject(id = R.id.tv_audited)
	private TextView auditedText;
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
	 * The adapter holds displayItems itself as its list, so clearing and refilling displayItems
	 * and then calling notifyDataSetChanged redraws the rows.
	 */
	private SignContractAdapter adapter;
	/** 0 - 待审核 1 - 已审核 */
	private int currentTab = 0;
	/**
	 * Total record count the server reports for the tab; onLoadMore compares it with the cached
	 * list size to decide whether another page exists.
	 */
	private int waitAuditCount;
	private int auditedCount;
	/**
	 * Per-tab caches that gather pages; a tab's cache is cleared only when a non-empty page 1
	 * arrives for that tab.
	 */
	private List<SignContractInfo.AskItem> waitAuditItems = new ArrayList<SignContractInfo.AskItem>();
	private List<SignContractInfo.AskItem> auditedItems = new ArrayList<SignContractInfo.AskItem>();
	/**
	 * Always a copy of one tab's cache, the one for currentTab.
	 */
	private List<SignContractInfo.AskItem> displayItems = new ArrayList<SignContractInfo.AskItem>();
	/**
	 * pageIndex is the next 1-based page to request and is shared by both tabs. It is incremented
	 * after each non-empty successful page and recomputed from the cache size on a tab switch.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * Set by pull-to-refresh and load-more while their request runs, and cleared in finishRequest.
	 */
	private boolean loadingMore = false;
	/**
	 * A dirty tab is fetched again from page 1 the next time it is selected, instead of being
	 * shown from its cache.
	 */
	private boolean waitAuditDirty = false;
	private boolean auditedDirty = false;
	/**
	 * True once the tab has received a non-empty page. On failure it chooses between a toast (data
	 * already shown) and the full-page error, and onStart uses it to decide whether to show the
	 * full-page spinner.
	 */
	private boolean waitAuditLoaded = false;
	private boolean auditedLoaded = false;
	/**
	 * False from the start of loadList until finishRequest runs, and also before the first
	 * request, so gestures before the first response do nothing.
	 */
	private boolean requestDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_layout_signcontract);
		setTitle("装修保签约审核");
		setLeft1("返回");
		setListeners();
		adapter = new SignContractAdapter(mContext, displayItems);
		listView.setAdapter(adapter);

		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-签约审核");
	}

	/**
	 * The tabs and the reload icon route to onClick in this class. If the package name matches
	 * neither value, the icon keeps its layout background.
	 */
	private void setListeners() {
		waitAuditText.setOnClickListener(this);
		auditedText.setOnClickListener(this);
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
	 * Nothing is loaded here. The onResume that follows reloads the current tab, and the flags
	 * make the other tab reload when it is next selected.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		waitAuditDirty = true;
		auditedDirty = true;
	}

	/**
	 * Every resume fetches page 1 again, even for a cached tab; its cached rows stay on screen
	 * until the response replaces them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		pageIndex = 1;
		loadList(currentTab);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_waitaudit:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion+"-签约审核", "点击", "待审核");
			// Clicking the tab that is already selected does nothing.
			if (currentTab != 0) {
				waitAuditIcon.setBackgroundColor(Color.parseColor("#4b95f2"));
				waitAuditText.setTextColor(Color.parseColor("#4b95f2"));
				auditedIcon.setBackgroundColor(Color.parseColor("#FAFAFA"));
				auditedText.setTextColor(Color.parseColor("#000000"));
				currentTab = 0;
				if (!waitAuditLoaded || waitAuditDirty) {
					pageIndex = 1;
					loadList(0);
				} else {
					showList();
					// Resumes paging after the cached items, for example 40 cached items with
					// pageSize 20 give 40 / 20 + 1 = 3.
					pageIndex = waitAuditItems.size() / pageSize + 1;
					displayItems.clear();
					displayItems.addAll(waitAuditItems);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.tv_audited:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion+"-签约审核", "点击", "已审核");
			if (currentTab != 1) {
				waitAuditIcon.setBackgroundColor(Color.parseColor("#FAFAFA"));
				waitAuditText.setTextColor(Color.parseColor("#000000"));
				auditedIcon.setBackgroundColor(Color.parseColor("#4b95f2"));
				auditedText.setTextColor(Color.parseColor("#4b95f2"));
				currentTab = 1;
				if (!auditedLoaded || auditedDirty) {
					pageIndex = 1;
					loadList(1);
				} else {
					showList();
					pageIndex = auditedItems.size() / pageSize + 1;
					displayItems.clear();
					displayItems.addAll(auditedItems);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		// The reload icon is only visible after showNetworkError. Clicking it shows the loading
		// layer and fetches page 1 again.
		case R.id.iv_clickReloadLayer:
			showPageLoading();
			pageIndex = 1;
			loadList(currentTab);
			break;
		}
	}

	/**
	 * Builds the page request for tab type (checktype "0" or "1"). The callbacks keep type so they
	 * can compare it with currentTab when the response arrives.
	 */
	private void loadList(final int type) {
		requestDone = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("checktype", type == 0 ? "0" : "1");
		map.put("pageindex", "" + pageIndex);
		map.put("pagesize", "" + pageSize);

		mHttpApi.sendRequest(paramFactory("v4.4", true, "ZhuangXiubaoSubmitList", map, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// A response for a tab that is no longer shown is dropped.
				if (type != currentTab) {
					finishRequest();
					return;
				}
				SignContractInfo info;
				// The list view is shown before parsing, and the error branches below replace it
				// with the error page where needed. A null info or empty issuccess leaves only the
				// list and shows no message.
				showList();
				if (!StringUtils.isNullOrEmpty((String) t)) {
					info = JsonParser.parse((String) t, SignContractInfo.class);
					if (info != null && !StringUtils.isNullOrEmpty(info.issuccess)) {
						if (info.issuccess.equals("1")) {
							// A zero record count shows the empty tip, stops the spinners and
							// returns before the loaded flag and the counts are updated.
							if (info.recordcount == 0) {
								showEmpty();
								finishRequest();
								return;
							}
							if (type == 0) {
								waitAuditCount = info.recordcount;
								// Page 1 replaces the cache and later pages append, so page 2 adds
								// its 20 items after the first 20.
								if (pageIndex == 1) {
									waitAuditItems.clear();
								}
								waitAuditItems.addAll(info.askitemsList);
								displayItems.clear();
								displayItems.addAll(waitAuditItems);
								waitAuditLoaded = true;
								waitAuditDirty = false;
							} else {
								auditedCount = info.recordcount;
								if (pageIndex == 1) {
									auditedItems.clear();
								}
								auditedItems.addAll(info.askitemsList);
								displayItems.clear();
								displayItems.addAll(auditedItems);
								auditedLoaded = true;
								auditedDirty = false;
							}
							adapter.notifyDataSetChanged();
							// Moves to the next page so a following load-more requests what comes
							// after the rows just added.
							pageIndex++;
						} else {
							// The server answered but not with "1": a tab with data only shows a
							// toast, while an empty tab gets the full-page error with the reload
							// icon.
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
						}
					}
				} else {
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
				}
				// Both spinners are stopped and loadingMore is cleared whichever branch ran, and the
				// request is marked complete; pull-to-refresh and load-more start a new request only
				// once it is.
				finishRequest();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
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
				finishRequest();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-page spinner appears only for page 1 of a tab with nothing cached;
				// otherwise the list's own refresh or load-more indicator shows progress. It
				// checks currentTab, not the request's type.
				if (pageIndex == 1) {
					if (currentTab == 0 && !waitAuditLoaded) {
						showLoading();
					} else if (currentTab == 1 && !auditedLoaded) {
						showLoading();
					}
				}
			}
		}, true);
	}

	@Override
	public void onRefresh() {
		if (loadingMore) {
			listView.stopRefresh();
		} else if (!ToastUtils2.isNetworkAvailable(mContext)) {
			ToastUtils2.showToast(mContext, "网络连接异常！");
			listView.stopRefresh();
		} else {
			if (requestDone) {
				pageIndex = 1;
				// Marks the refresh as busy so another refresh gesture is stopped at once;
				// finishRequest clears the flag.
				loadingMore = true;
				loadList(currentTab);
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
				if (waitAuditCount == waitAuditItems.size()) {
					ToastUtils2.showToast(mContext, "暂无更多数据");
					listView.stopLoadMore();
				} else {
					loadingMore = true;
					if (requestDone) {
						loadList(0);
					}
				}
			} else {
				if (auditedCount == auditedItems.size()) {
					ToastUtils2.showToast(mContext, "暂无更多数据");
					listView.stopLoadMore();
				} else {
					loadingMore = true;
					if (requestDone) {
						loadList(1);
					}
				}
			}
		}
	}

	/**
	 * Called on every path out of the list callbacks, so the refresh header and load-more footer
	 * always stop and requestDone is restored.
	 */
	private void finishRequest() {
		loadingMore = false;
		listView.stopLoadMore();
		listView.stopRefresh();
		requestDone = true;
	}

	/**
	 * Shows the loading layer without the reload icon and leaves the progress bar as it was.
	 * Exceptions are swallowed, as in the other show methods.
	 */
	private void showPageLoading() {
		try {
			pageLoadingLayout.setVisibility(View.VISIBLE);
			reloadIcon.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * showLoading, showList, showNetworkError and showEmpty each set the list, the tip layout and
	 * the loading layer, so exactly one of them is visible afterwards.
	 */
	protected void showLoading() {
		try {
			listView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.VISIBLE);
			reloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void showList() {
		try {
			listView.setVisibility(View.VISIBLE);
			tipLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.GONE);
			reloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void showNetworkError() {
		try {
			listView.setVisibility(View.GONE);
			tipLayout.setVisibility(View.GONE);
			pageLoadingLayout.setVisibility(View.VISIBLE);
			reloadIcon.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	protected void showEmpty() {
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

	/**
	 * Reads currentTab from the activity when binding rows, so rows drawn after a tab switch
	 * change their time field and button.
	 */
	private class SignContractAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private List<SignContractInfo.AskItem> items = new ArrayList<SignContractInfo.AskItem>();
		private Dialog progressDialog;

		public SignContractAdapter(Context context, List<SignContractInfo.AskItem> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.items = list;
		}

		@Override
		public int getCount() {
			// A null or empty list both give zero rows.
			if (items == null || items.size() == 0) {
				return 0;
			}
			return items.size();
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
		 * Parses a "yyyy-MM-dd HH:mm:ss" string and returns only its "yyyy-MM-dd" part; a string
		 * that does not parse returns "".
		 */
		private String formatDate(String strDate) {
			String str = "";
			SimpleDateFormat formatter = null;
			Date date = null;
			try {
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				date = formatter.parse(strDate);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				str = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return str;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Child views are found once per inflated row and kept in its tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.signcontract_item, null);
				holder = new ViewHolder();
				holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
				holder.clickableLayout = (LinearLayout) convertView.findViewById(R.id.ll_signcontract_clickable);
				holder.cityText = (TextView) convertView.findViewById(R.id.tv_signcontract_city);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_signcontract_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_signcontract_time);
				holder.timeSecText = (TextView) convertView.findViewById(R.id.tv_signcontract_time_sec);
				holder.companyText = (TextView) convertView.findViewById(R.id.tv_signcontract_company);
				holder.auditPassedButton = (Button) convertView.findViewById(R.id.btn_auditpassed);
				holder.auditButton = (Button) convertView.findViewById(R.id.btn_audited);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cityText.setText(items.get(position).cityname);
			holder.nameText.setText(items.get(position).yztruename);
			holder.companyText.setText(items.get(position).contractbusinessname);
			// The waiting tab shows timeText and the approve button, and the reviewed tab shows
			// timeSecText and the state button.
			if (currentTab == 0) {
				holder.timeText.setVisibility(View.VISIBLE);
				holder.timeSecText.setVisibility(View.GONE);
				String temp = items.get(position).signtime;
				holder.timeText.setText(formatDate(temp) + " 申请签约");
				holder.auditPassedButton.setVisibility(View.VISIBLE);
				holder.auditButton.setVisibility(View.GONE);
			} else if (currentTab == 1) {
				holder.timeText.setVisibility(View.GONE);
				holder.timeSecText.setVisibility(View.VISIBLE);
				String temp = items.get(position).signtime;
				holder.timeSecText.setText(formatDate(temp) + " 申请签约");
				holder.auditPassedButton.setVisibility(View.GONE);
				holder.auditButton.setVisibility(View.VISIBLE);
			}
			// A null or empty statename gives a blank button label.
			holder.auditButton.setText(StringUtils.isNullOrEmpty(items.get(position).statename) ? "" : items.get(position).statename);
			// Listeners are set again on every bind, so a recycled row's handlers use the position
			// it now shows.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentTab == 0) {
						Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-签约审核待审核", "点击（其它位置）", "信息详情");
					} else if (currentTab == 1) {
						Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-签约审核已审核", "点击（其它位置）", "信息详情");
					}
					// The detail screen opens only when isFastClick reports no fast repeat click;
					// the analytics event is sent either way.
					if (!ToastUtils2.isFastClick()) {
						Intent intent = new Intent();
						intent.setClass(SignContractAdapter.this.context, SignAndAbolishDetailsActivity.class);
						intent.putExtra("zhuangxiubaoid", items.get(position).zhuangxiubaoid);
						intent.putExtra("orderid", items.get(position).orderid);
						intent.putExtra("content", items.get(position).content);
						intent.putExtra("state", items.get(position).state);
						intent.putExtra("signstate", items.get(position).signstate);
						// Passes the current tab as type and a fixed pagefrom of 1 with the row's
						// ids and states.
						intent.putExtra("type", currentTab);
						intent.putExtra("pagefrom", 1);
						startActivity(intent);
					}
				}
			});
			holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentTab == 0) {
						Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-签约审核待审核", "点击", "业主姓名");
					} else if (currentTab == 1) {
						Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-签约审核已审核", "点击", "业主姓名");
					}
					if (!ToastUtils2.isFastClick()) {
						String orderId = items.get(position).orderid;
						Intent intent = new Intent(SignContractActivity.this, EopCustomerDetailsNewActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
					}
				}
			});
			holder.auditPassedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-签约审核待审核", "点击", "审核通过");
					approveItem(position);
				}
			});
			return convertView;
		}

		/**
		 * Sends a review with CheckType "1" and the fixed text "审核通过", taking the ids from
		 * waitAuditItems at the row position. The loading dialog is created in onStart and
		 * dismissed in onSuccess and onFailure.
		 */
		private void approveItem(int position) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ZhuangXiuBaoId", waitAuditItems.get(position).zhuangxiubaoid);
			params.put("CheckType", "1");
			params.put("RejectContent", "审核通过");
			params.put("orderid", waitAuditItems.get(position).orderid);

			mHttpApi.sendRequest(paramFactory("v4.4", true, "ZhuangXiuBaoCheck", params, true), new AjaxCallBack() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					progressDialog.dismiss();
					RequestResult result;
					if (!StringUtils.isNullOrEmpty((String) t)) {
						result = JsonParser.parse((String) t, RequestResult.class);
						// A response that cannot be parsed, or has no issuccess, ends here with no
						// toast; the dialog has already been dismissed.
						if (result == null || StringUtils.isNullOrEmpty(result.issuccess)) {
							return;
						}
						if (result.issuccess.equals("1")) {
							ToastUtils2.showToast(context, "提交成功！");
							// Success marks both tabs dirty and reloads page 1 of the waiting tab,
							// so the approved row leaves that tab and the reviewed tab reloads
							// when it is next selected.
							pageIndex = 1;
							waitAuditDirty = true;
							auditedDirty = true;
							loadList(0);
							adapter.notifyDataSetChanged();
							adapter.notifyDataSetInvalidated();
						} else {
							ToastUtils2.showToast(context, result.errormessage);
						}
					} else {
						ToastUtils2.showToast(context, "提交失败，请重新尝试");
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = ToastUtils2.showLoadingDialog(context, "正在提交...");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					progressDialog.dismiss();
					ToastUtils2.showToast(context, "提交失败，请重新尝试");
				}
			}, true);
		}

		/**
		 * Holds one inflated row's child views and is stored in that row's tag.
		 */
		class ViewHolder {
			public RelativeLayout container;
			public LinearLayout clickableLayout;
			public TextView cityText, nameText, timeText, timeSecText, companyText;
			public Button auditPassedButton, auditButton;
		}
	}
}
