/*
 * Shows the user's bids in two tabs, pending (status 0) and sent (status 1), each paged from the
 * same AppTaskList request at 20 rows per page. A RadioGroup switches currentTab, and both tabs
 * share one XListView and one adapter. Selecting a tab with no held rows starts a load; otherwise,
 * when online, the adapter is rebuilt over that tab's list. Pull-to-refresh resets the tab's page
 * to 1 and load-more advances it. Each loader's callback replaces or appends rows, updates the
 * adapter only if its tab is still current, and sets that tab's HasMore, HasData and LoadOk flags.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Result;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as the click listener for the reload layer and as the XListView listener for
 * pull-to-refresh and load-more, both routed by currentTab.
 */
public class BidRecordActivity extends BaseActivity implements
		View.OnClickListener, XListView.OnXListViewListener {
	private RadioButton orderPendingRadio, orderSentRadio;
	/**
	 * These lists are static, so they outlive this instance, but initData replaces both with new
	 * empty lists each time the activity is created.
	 */
	private static ArrayList<Bid> pendingBids;
	private static ArrayList<Bid> sentBids;
	/**
	 * Per-tab flags: each request's onStart clears HasMore, HasData and LoadOk. onSuccess sets
	 * LoadOk and HasData again. HasMore is set true by a non-empty page or a failed later page,
	 * and it gates onLoadMore.
	 */
	public static boolean pendingHasData = true;
	public static boolean sentHasData = true;
	public static boolean pendingLoadOk = true;
	public static boolean sentLoadOk = true;
	public static boolean pendingHasMore = true;
	public static boolean sentHasMore = true;
	public static boolean needRefresh;
	private XListView listView;
	private BidAdapter adapter;
	private UserInfo userInfo;
	private Intent pendingIntent;
	private int currentTab;
	private RadioGroup orderGroup = null;
	/**
	 * These are 1-based page indexes sent as "page". onLoadMore increments one before its request,
	 * and onFailure steps it back when it is above 1, so the next load-more asks for the failed
	 * page again.
	 */
	private int pendingPage = 1;
	private int sentPage = 1;
	private int pageSize = 20;
	private static HashMap<Integer, ArrayList<Bid>> bidCacheByTab = new HashMap<Integer, ArrayList<Bid>>();

	private TextView bidTipText;

	RelativeLayout bidTipLayer;
	LinearLayout listContainer;
	ProgressBar progressBar;
	RelativeLayout pageLoadingContainer;
	LinearLayout contentLayer;
	LinearLayout reloadLayer;

	private String solvivoId;
	private ArrayList<Bid> fetchedBids;
	/**
	 * Starts true. The first pull-to-refresh clears it and reloadCurrentTab sets it again. While
	 * it is false, page-1 requests skip the full-page loading layer, and a failing page 1 shows
	 * the error layer only when the tab holds no rows.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.bid_record);
		setTitle("我的应标");
		setLeft1("返回");
		initViews();
		initData();
		initListeners();
		mApp = AgentApp.getInstance();
		userInfo = mApp.getUserInfo();
		// The loaders do not read this field; they take soufunid from mApp.getUserInfo() again on
		// every request.
		solvivoId = userInfo.soufunid;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 应标详情界面的backPressed
		ConsultDetailActivity.backPressed = false;
	}

	void initViews() {
		listView = (XListView) findViewById(R.id.xlv_iwbid);
		orderPendingRadio = (RadioButton) findViewById(R.id.orderBy1);
		orderSentRadio = (RadioButton) findViewById(R.id.orderBy2);
		orderGroup = (RadioGroup) findViewById(R.id.orderBy);
		bidTipLayer = (RelativeLayout) findViewById(R.id.bid_tip);
		bidTipText = (TextView) findViewById(R.id.bid_tip_text);
		pageLoadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
		listContainer = (LinearLayout) findViewById(R.id.ll_view);
	}

	/**
	 * Both tabs are reset to page 1 with empty lists, the pending tab is selected, and the adapter
	 * is bound to pendingBids before the first request starts. setChecked runs before
	 * initListeners registers the change listener, so it does not fire the tab handler.
	 */
	void initData() {
		pendingBids = new ArrayList<Bid>();
		sentBids = new ArrayList<Bid>();
		currentTab = 0;
		pendingPage = 1;
		sentPage = 1;
		orderPendingRadio.setChecked(true);
		pendingLoadOk = true;
		adapter = new BidAdapter(mContext, pendingBids);
		listView.setAdapter(adapter);
		loadPendingBids();

	}

	void initListeners() {
		orderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// When the tab changes, an empty list triggers a fetch. Otherwise, with
						// the network up, a new adapter is built over that tab's list so it does
						// not keep showing the other tab's rows. With no network, the error layer
						// is shown even though rows are held.
						if (checkedId == orderPendingRadio.getId()) {
							AnalyticsTracker
							.trackEvent(LogUtils.appName
									+ "-" + LogUtils.versionName + "-" + "我的应标",
									"点击", "待发稿");
							
							currentTab = 0;
							// An empty list also results from a page-1 response with no rows, so
							// such a tab is requested again every time it is selected.
							if (pendingBids.isEmpty()) {
								loadPendingBids();
							} else {
								if (!ToastUtils.isNetworkAvailable(mContext)) {
									showLoadError();
								} else {
									bidTipLayer.setVisibility(View.GONE);
									if (pendingBids.size() > 0
											&& pendingBids != null) {
										bidTipLayer.setVisibility(View.GONE);
										adapter = new BidAdapter(mContext,
												pendingBids);
										listView.setAdapter(adapter);
									} else {
										bidTipLayer.setVisibility(View.VISIBLE);
										bidTipText.setText("对不起，您还没有待投的标");
									}

								}

							}
						} else if (checkedId == orderSentRadio.getId()) {
							AnalyticsTracker
							.trackEvent(LogUtils.appName
									+ "-" + LogUtils.versionName + "-" + "我的应标",
									"点击", "已发稿");
							// Set before the load so the callback's currentTab check lets the sent
							// response reach the adapter.
							currentTab = 1;
							if (sentBids.isEmpty()) {
								loadSentBids();
							} else {
								if (!ToastUtils.isNetworkAvailable(mContext)) {
									showLoadError();
								} else {
									bidTipLayer.setVisibility(View.GONE);
									if (sentBids.size() > 0 && sentBids != null) {
										bidTipLayer.setVisibility(View.GONE);
										adapter = new BidAdapter(mContext, sentBids);
										listView.setAdapter(adapter);
									} else {
										bidTipLayer.setVisibility(View.VISIBLE);
										bidTipText.setText("您还没有应标，快去试试手气吧");
									}
								}
							}
						}
					}
				});
		// Both pull directions stay enabled on every tab; onLoadMore decides from the tab's
		// HasMore flag whether to send a request.
		reloadLayer.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The current tab is restarted at page 1, and then showReloadLoading puts the progress bar
		// in place of the reload prompt.
		case R.id.clickReloadLayer:
			reloadCurrentTab();
			showReloadLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		switch (currentTab) {
		case 0:
			pendingPage = 1;
			isRefresh = false;
			loadPendingBids();
			break;
		case 1:
			sentPage = 1;
			isRefresh = false;
			loadSentBids();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		switch (currentTab) {
		case 0:
			if (pendingHasMore) {
				pendingPage++;
				loadPendingBids();
			} else {
				listView.stopLoadMore();
				ToastUtils.showToast(mContext, "已加载完");
			}
			break;
		case 1:
			if (sentHasMore) {
				sentPage++;
				loadSentBids();
			} else {
				listView.stopLoadMore();
				ToastUtils.showToast(mContext, "已加载完");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests one page of status-0 tasks for the current pendingPage, with the fixed page size of
	 * 20. The callback handles the response or failure for the pending tab only.
	 */
	private void loadPendingBids() {
		final UserInfo user = mApp.getUserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AppTaskList");
		map.put("solvivoId", user.soufunid);
		map.put("status", "0");
		map.put("mobiletype", "1");
		map.put("page", String.valueOf(pendingPage));
		map.put("pagesize", String.valueOf(pageSize));
		httpClient.get(map
				, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Both list animations are stopped first, whatever the branch below does.
					onListLoadDone();
					// A failed later page undoes the increment from onLoadMore and reopens
					// load-more. A failed page 1 shows the error layer on an explicit reload or
					// the first load, or when nothing is held.
					if (pendingPage > 1) {
						pendingPage--;
						pendingHasMore = true;
					} else if (isRefresh || pendingBids.isEmpty()) {
						showLoadError();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					// The full-page loading layer and hidden tip appear only for a page-1 request
					// made with isRefresh set, that is, the first load or a reload.
					if (1 == pendingPage && isRefresh) {
						showLoading();
						bidTipLayer.setVisibility(View.GONE);
					}
					// Until onSuccess sets them again, anything reading these flags sees the tab
					// as not loaded and without more pages.
					pendingHasMore = false;
					pendingHasData = false;
					pendingLoadOk = false;
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (result != null) {
						hideLoading();
						String res = result.toString();
						String mCount = null;
						try {
							// totalnum is read from the first "common" element. If that parse or
							// list.get(0) throws, mCount stays null.
							ArrayList<Result> list= JsonParser2.parseList(res, "common", Result.class);
							Result mResult = list.get(0);
							mCount = mResult.totalnum;
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// fetchedBids is one field shared by both loaders. If parsing throws
							// here, it is cleared so no earlier response is reused.
							fetchedBids = JsonParser2.parseList(res, "task", Bid.class);
						} catch (Exception e) {
							e.printStackTrace();
							fetchedBids = null;
						}

						if (null != fetchedBids) {
							if (fetchedBids.size() > 0) {
									// Page 1 replaces the list. Later pages are appended only
									// while the list is still shorter than the server total, or
									// always if the total is blank. For example, with totalnum 45
									// and 40 rows held, page 3 is added, but at 45 rows any
									// further page is ignored.
									if (pendingPage == 1) {
											pendingBids.clear();
											pendingBids.addAll(fetchedBids);
									}
									else if (pendingPage > 1
											&& (StringUtils
													.isNullOrEmpty(mCount)
											|| pendingBids.size() < Integer.parseInt(mCount))) {
										pendingBids.addAll(fetchedBids);
									}
								// The list is always updated, but the adapter is touched only
								// while the pending tab is shown, since after a tab switch the
								// adapter belongs to the other list.
								if (currentTab == 0) {
									adapter.update(pendingBids);
								}

								// A non-empty page keeps load-more open even when its rows were
								// not appended. An empty page closes load-more, and on page 1 it
								// also clears the held rows.
								pendingHasMore = true;
							} else {
								if (pendingPage == 1) {
									pendingBids.clear();
									if (currentTab == 0) {
										adapter.update(pendingBids);
										bidTipLayer.setVisibility(View.VISIBLE);
										bidTipText.setText("对不起，您还没有待投的标");
									}
								}
								pendingHasMore = false;
							}
							pendingLoadOk = true;
							pendingHasData = true;
						} else {
							// When the task rows could not be parsed, page 1 shows the empty tip
							// and marks the tab as having no data, while later pages keep the held
							// rows. In both cases HasMore stays false from onStart.
							if (pendingPage == 1) {
							pendingHasData = false;
							bidTipLayer.setVisibility(View.VISIBLE);
							bidTipText.setText("对不起，您还没有待投的标");
							} else if (pendingPage > 1) {
								pendingHasData = true;
							}
							pendingLoadOk = true;
						}
						onListLoadDone();
					} else {
						// A null body on page 1 counts as a load error. On a later page the held
						// rows are kept, load-more is reopened and the adapter is refreshed.
						if (pendingPage == 1) {
							pendingLoadOk = false;
							showLoadError();
						} else if (pendingPage > 1) {
							pendingHasMore = true;
							adapter.update(pendingBids);
						}
					}

				}
}, Boolean.valueOf(true));

}

/**
 * Mirrors loadPendingBids for status-1 tasks, using sentPage, sentBids and the sent flags, and
 * updates the adapter only while tab 1 is current.
 */
private void loadSentBids() {
		final UserInfo user = mApp.getUserInfo();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AppTaskList");
		map.put("solvivoId", user.soufunid);
		map.put("mobiletype", "1");
		map.put("status", "1");
		map.put("page", String.valueOf(sentPage));
		map.put("pagesize", String.valueOf(pageSize));
		httpClient.get(map
				, new AjaxCallBack<String>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					onListLoadDone();
					if (sentPage > 1) {
						sentPage--;
						sentHasMore = true;
					} else if (isRefresh || sentBids.isEmpty()) {
						showLoadError();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					sentHasMore = false;
					sentHasData = false;
					sentLoadOk = false;
					if (1 == sentPage && isRefresh) {
						showLoading();
						bidTipLayer.setVisibility(View.GONE);
					}
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					if (result != null) {
						hideLoading();
						String res = result.toString();
						String mCount = null;
						try {
							ArrayList<Result> list= JsonParser2.parseList(res, "common", Result.class);
							Result mResult = list.get(0);
							mCount = mResult.totalnum;
							// mCount is assigned before this debug line, so if totalnum is null
							// the exception thrown here is caught with mCount already set.
							LogUtils.debug("lqm", "lqm="+ mResult.totalnum.toString());
						} catch (Exception e) {
							e.printStackTrace();
							
						}
						try {
							fetchedBids = JsonParser2.parseList(res, "task", Bid.class);
							
						} catch (Exception e) {
							e.printStackTrace();
							fetchedBids = null;
						}
						
						if (null != fetchedBids) {
							if (fetchedBids.size()>0) {
								// With totalnum 30 and 20 rows held, page 2 is appended. Once 30
								// rows are held, further pages are dropped, but sentHasMore is
								// still set true below.
								if (sentPage == 1) {
									sentBids.clear();
									sentBids.addAll(fetchedBids);
								}
								else if (sentPage > 1
										&& (StringUtils.isNullOrEmpty(mCount)
										|| sentBids.size() < Integer
												.parseInt(mCount))) {
									sentBids.addAll(fetchedBids);
								}
								if (currentTab == 1) {
									adapter.update(sentBids);
								}

								sentHasMore = true;
							} else {
								if (sentPage == 1) {
									sentBids.clear();
									if (currentTab == 1) {
										adapter.update(sentBids);
										bidTipLayer.setVisibility(View.VISIBLE);
										bidTipText.setText("您还没有应标，快去试试手气吧");
									}
								}
								sentHasMore = false;
							}
							sentLoadOk = true;
							sentHasData = true;
						} else {
							if (sentPage == 1) {
							sentHasData = false;
							bidTipLayer.setVisibility(View.VISIBLE);
							bidTipText.setText("您还没有应标，快去试试手气吧");
							} else if (sentPage > 1) {
								sentHasData = true;
							}
							sentLoadOk = true;
						}
						onListLoadDone();
					} else {
						if (sentPage == 1) {
							sentLoadOk = false;
							showLoadError();
						} else if (sentPage > 1) {
							sentHasMore = true;
							adapter.update(sentBids);
						}
					}

				}
			
			}, Boolean.valueOf(true));
	}

	protected void reloadCurrentTab() {
		// Setting isRefresh brings back the full-page loading layer for this page-1 request.
		isRefresh = true;
		switch (currentTab) {
		case 0:
			pendingPage = 1;
			// The flags are set to true, the request is started, and the flags are read straight
			// away to choose between the error layer, the empty tip, and a fresh adapter over the
			// tab's list.
			pendingLoadOk = true;
			pendingHasData = true;
			loadPendingBids();
			if (!pendingLoadOk) {
				showLoadError();
			} else {
				bidTipLayer.setVisibility(View.GONE);
				if (!pendingHasData) {
					bidTipLayer.setVisibility(View.VISIBLE);
					bidTipText.setText("您还没有应标，快去试试手气吧");
				} else {
					bidTipLayer.setVisibility(View.GONE);
					adapter = new BidAdapter(mContext, pendingBids);
					listView.setAdapter(adapter);
				}
			}
			break;
		case 1:
			sentPage = 1;
			sentLoadOk = true;
			sentHasData = true;
			loadSentBids();
			if (!sentLoadOk) {
				showLoadError();
			} else {
				bidTipLayer.setVisibility(View.GONE);
				if (!sentHasData) {
					bidTipLayer.setVisibility(View.VISIBLE);
					bidTipText.setText("对不起，您还没有待投的标");
				} else {
					bidTipLayer.setVisibility(View.GONE);
					adapter = new BidAdapter(mContext, sentBids);
					listView.setAdapter(adapter);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Binds each Bid to a recycled row through a ViewHolder kept in the view's tag. It is an inner
	 * class, so the button handler can read currentTab and start activities.
	 */
	class BidAdapter extends BaseListAdapter2<Bid> {
		public BidAdapter(Context context, List<Bid> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// A row layout is inflated and its views looked up only when no view can be recycled;
			// a recycled row reuses the holder saved in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bid_record_item, null);
				holder.actionButton = (Button) convertView
						.findViewById(R.id.bt_iwbid);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_bid_title);
				holder.monthView = (TextView) convertView
						.findViewById(R.id.tv_time_month);
				holder.hourView = (TextView) convertView
						.findViewById(R.id.tv_time_hour);
				holder.usedNumView = (TextView) convertView
						.findViewById(R.id.tv_usednum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Bid taskdetail = values.get(position);
			if (taskdetail != null) {
				holder.titleView.setText(taskdetail.name + "");
				// The title is the task name, except for one fixed task name, where the row shows
				// the poster's username and mobile instead.
				if("其他装修招标".equals(taskdetail.name.trim())){
					holder.titleView.setText(taskdetail.username+" "+taskdetail.mobile+" 招标");
				}else{
					holder.titleView.setText(taskdetail.name + "");
				}
				
				// The month view shows formatDate(time) from character index 5 to the end. The
				// hour view shows the part after the first space of formatDateTime(time). Both
				// stay as they were when time is null or empty.
				if (!StringUtils.isNullOrEmpty(taskdetail.time)) {
					holder.monthView.setText(StringUtils
							.formatDate(taskdetail.time).substring(5,
									StringUtils
											.formatDate(taskdetail.time)
											.length()));
					holder.hourView.setText(StringUtils
							.formatDateTime(taskdetail.time).split(" ")[1]);
				}
				holder.usedNumView.setText(taskdetail.joinnum + "");
				// A new listener is set on every bind, replacing the one from the row's previous
				// position, so a recycled button opens the Bid now shown. The target screen is
				// chosen by currentTab at click time.
				holder.actionButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalyticsTracker
								.trackEvent(LogUtils.appName
										+ "-" + LogUtils.versionName + "-" + "我的应标",
										"点击", "查看");
						if (currentTab == 0) {
							Intent intent = new Intent();
							intent.setClass(BidAdapter.this.context, IWSubActivity.class);
							// The Bid travels as the "bidWanted" extra: to IWSubActivity from the
							// pending tab and to ConsultDetailActivity from the sent tab.
							intent.putExtra("bidWanted", taskdetail);
							startActivity(intent);
						} else if (currentTab == 1) {
							LogUtils.info("hw", "ss==" + taskdetail + "");
							Intent intent = new Intent();
							intent.setClass(BidAdapter.this.context, ConsultDetailActivity.class);
							intent.putExtra("bidWanted", taskdetail);
							startActivity(intent);
						}
					}
				});

			}
			return convertView;
		}

		public class ViewHolder {
			TextView titleView;
			TextView monthView;
			TextView hourView;
			TextView usedNumView;
			Button actionButton;
		}
	}

	/**
	 * showLoading and hideLoading both hide the reload layer. showLoadError keeps the loading
	 * container visible but swaps the progress bar for the reload layer, whose click calls
	 * reloadCurrentTab.
	 */
	protected void showLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	protected void hideLoading() {
		try {
			reloadLayer.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	protected void showLoadError() {
		try {
			pageLoadingContainer.setVisibility(View.VISIBLE);
			reloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	private void showReloadLoading() {
		// Both tab cases give the same visibility as showLoading.
		switch (currentTab) {
		case 0:
			try {
				reloadLayer.setVisibility(View.GONE);
				pageLoadingContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				reloadLayer.setVisibility(View.GONE);
				pageLoadingContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Both the refresh header and the load-more footer are stopped, since any response may end
	 * either kind of request.
	 */
	private void onListLoadDone() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}
}
