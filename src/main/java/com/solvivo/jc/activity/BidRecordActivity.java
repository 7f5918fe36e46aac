/*
 * Shows the signed-in user's bids in two tabs, pending (status "0") and published (status "1"),
 * each a paged list fetched with the same "AppTaskList" request. Each tab has its own page number,
 * row list and static flags, and the one list view's adapter is pointed at whichever list is on
 * screen. Pull-to-refresh resets the current tab to page 1, and pull-up load-more advances it.
 * Each response yields totalnum from its "common" block and rows from its "task" block. A failure
 * either rolls back the page counter or shows a reload layer whose click reloads page 1, and
 * tapping a row opens a detail screen chosen by the tab.
 */
package com.solvivo.jc.activity;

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

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.entity.Bid;
import com.solvivo.jc.entity.Result;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 我接得标页面
 */
public class BidRecordActivity extends BaseActivity implements View.OnClickListener,
		XListView.XListViewListener {
	public static boolean consultOpened ;
	/**
	 * Per-tab flags are static, so they outlive this activity and are shared by every instance;
	 * CanLoadMore is cleared when a request starts, which keeps onLoadMore from sending a second
	 * request for that tab until a response or failure sets it again.
	 */
	public static boolean pendingHasData = true;
	public static boolean publishedHasData = true;
	public static boolean pendingLoaded = true;
	public static boolean publishedLoaded = true;
	public static boolean pendingCanLoadMore = true;
	public static boolean publishedCanLoadMore = true;

	/**
	 * Static backing lists, replaced with fresh lists in each initData; adapters wrap these same
	 * objects, so clear and addAll change what the list view shows.
	 */
	private static ArrayList<Bid> pendingBids;
	private static ArrayList<Bid> publishedBids;

	private static HashMap<Integer, ArrayList<Bid>> bidCache = new HashMap<Integer, ArrayList<Bid>>();
	ProgressBar progressBar;
	LinearLayout reloadLayout;
	LinearLayout contentLayout;
	LinearLayout mainLayout;
	RelativeLayout loadingContainer;
	RelativeLayout tipLayout;
	private RadioButton pendingRadio;
	private RadioButton publishedRadio;
	private TextView tipText;
	private XListView bidListView;
	private BidAdapter bidAdapter;
	private UserInfo userInfo;// 当前登陆的用户
	private String userId;

	private Intent intent;
	private RadioGroup orderGroup = null;
	/**
	 * 0 selects the pending tab and 1 the published tab; refresh, load-more, reload and row clicks
	 * all branch on it.
	 */
	private int currentTab;
	/**
	 * One-based page numbers sent as "page"; load-more increments them, refresh and reload reset
	 * them to 1, and a failed later page decrements them.
	 */
	private int pendingPage = 1;
	private int publishedPage = 1;
	private int pageSize = 20;
	/**
	 * True makes a page-1 request show the full-page loader; refresh sets it false so only the
	 * pull header shows progress, and reloadData sets it back to true.
	 */
	private boolean showLoadingFlag = true;
	/**
	 * Shared by both loaders' callbacks; holds the last parsed "task" rows, or null when that
	 * block could not be parsed.
	 */
	private ArrayList<Bid> fetchedBids;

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
		userInfo = mApp.getUserInfo2();// 获取当前登陆的用户
		userId = userInfo.soufunid;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConsultDetailActivity.isBackPressed =false;
	}
	void initViews() {
		bidListView = (XListView) findViewById(R.id.xlv_iwbid);
		pendingRadio = (RadioButton) findViewById(R.id.orderBy1);
		publishedRadio = (RadioButton) findViewById(R.id.orderBy2);
		orderGroup = (RadioGroup) findViewById(R.id.orderBy);
		tipLayout = (RelativeLayout) findViewById(R.id.bid_tip);
		tipText = (TextView) findViewById(R.id.bid_tip_text);
		loadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		reloadLayout = (LinearLayout) findViewById(R.id.clickReloadLayer);
		mainLayout = (LinearLayout) findViewById(R.id.ll_view);
	}

	void initData() {
		pendingBids = new ArrayList<Bid>();
		publishedBids = new ArrayList<Bid>();
		currentTab = 0;
		pendingPage = 1;
		publishedPage = 1;

		// The radio is checked before initListeners registers the change listener, so this does
		// not fire the listener; the first request comes from the explicit loadPendingBids below.
		pendingRadio.setChecked(true);
		pendingLoaded = true;
		bidAdapter = new BidAdapter(mContext, pendingBids);
		bidListView.setAdapter(bidAdapter);
		loadPendingBids();
	}

	void initListeners() {
		orderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A tab whose list is empty is fetched; otherwise its cached rows are
						// shown with no request, but only while the network is up, else the reload
						// layer covers them.
						if (checkedId == pendingRadio.getId()) {
							Analytics.EventTracker.trackEvent(LogUtils.eventPrefix+ "-"+LogUtils.eventGroup + "-我的应标", "点击",
									"待发稿");
							currentTab = 0;
							if (pendingBids.isEmpty()) {
								loadPendingBids();
							} else {
								if (!ToastUtils2.isNetworkAvailable(mContext)) {
									showReloadLayer();
								} else {
									tipLayout.setVisibility(View.GONE);
									if (pendingBids.size() > 0
											&& pendingBids != null) {
										tipLayout.setVisibility(View.GONE);
										// A new adapter is built because the single list view
										// shows one tab's list at a time.
										bidAdapter = new BidAdapter(mContext,
												pendingBids);
										bidListView.setAdapter(bidAdapter);
									} else {
										tipLayout.setVisibility(View.VISIBLE);
										tipText.setText("对不起，您还没有待投的标");
									}
								}
							}
						} else if (checkedId == publishedRadio.getId()) {
							Analytics.EventTracker.trackEvent(LogUtils.eventPrefix+ "-"+LogUtils.eventGroup + "-我的应标", "点击",
									"已发稿");
							currentTab = 1;
							if (publishedBids.isEmpty()) {
								loadPublishedBids();
							} else {
								if (!ToastUtils2.isNetworkAvailable(mContext)) {
									showReloadLayer();
								} else {
									tipLayout.setVisibility(View.GONE);
									if (publishedBids.size() > 0
											&& publishedBids != null) {
										tipLayout.setVisibility(View.GONE);
										bidAdapter = new BidAdapter(mContext,
												publishedBids);
										bidListView.setAdapter(bidAdapter);
									} else {
										tipLayout.setVisibility(View.VISIBLE);
										tipText.setText("您还没有应标，快去试试手气吧");
									}
								}
							}
						}
					}
				});
		// Both pull gestures are routed to onRefresh and onLoadMore below.
		reloadLayout.setOnClickListener(this);
		bidListView.setXListViewListener(this);
		bidListView.setPullRefreshEnable(true);
		bidListView.setPullLoadEnable(true);
	}

	/**
	 * 单击事件监听器
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.clickReloadLayer:
			// showLoadingState runs after reloadData so the spinner replaces any reload layer
			// reloadData showed, until a response hides the loader or shows the layer again.
			reloadData();
			showLoadingState();
			break;
		}
	}

	@Override
	public void onRefresh() {
		switch (currentTab) {
		case 0:
			// Page 1 makes parseResult replace the list instead of appending to it.
			pendingPage = 1;
			showLoadingFlag = false;
			loadPendingBids();
			break;
		case 1:
			publishedPage = 1;
			showLoadingFlag = false;
			loadPublishedBids();
			break;
		}
	}

	@Override
	public void onLoadMore() {
		switch (currentTab) {
		case 0:
			// False both while a request for this tab is running and after a page came back empty;
			// for example, if page 3 had no rows the flag stays false, the next pull shows the
			// toast and pendingPage stays 3.
			if (pendingCanLoadMore) {
				pendingPage++;
				loadPendingBids();
			} else {
				bidListView.stopLoadMore();
				ToastUtils2.showToast(mContext, "已加载完");
			}
			break;
		case 1:
			if (publishedCanLoadMore) {
				publishedPage++;
				loadPublishedBids();
			} else {
				bidListView.stopLoadMore();
				ToastUtils2.showToast(mContext, "已加载完");
			}
			break;
		}
	}

	/** 加载待发稿标的 */
	private void loadPendingBids() {
		UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AppTaskList");
		map.put("solvivoId", user.soufunid);
		// Status "0" selects pending bids, while the published loader sends "1"; all other
		// parameters are the same.
		map.put("status", "0");
		map.put("mobiletype", "1");
		map.put("page", String.valueOf(pendingPage));
		map.put("pagesize", String.valueOf(pageSize));
		mHttpApi.request(map, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {// 解析数据
				parseResult((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopListRefreshing();
				// A failed later page undoes its increment and re-enables load-more, so the next
				// pull retries it: page 3 fails, the counter returns to 2, and the next pull asks
				// for 3 again. A failed page 1 shows the reload layer when the full-page loader
				// was used or there are no rows, so a failed pull-to-refresh keeps the old rows.
				if (pendingPage > 1) {
					pendingPage--;
					pendingCanLoadMore = true;
				} else if (showLoadingFlag || pendingBids.isEmpty()) {
					showReloadLayer();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-page loader appears only for a first page not started by
				// pull-to-refresh.
				if (1 == pendingPage && showLoadingFlag) {
					showLoading();
					tipLayout.setVisibility(View.GONE);
				}
				// Cleared before the response so load-more is blocked and parseResult decides the
				// final flag values.
				pendingCanLoadMore=false;
				pendingHasData = false;
				pendingLoaded = false;
			}

			public void parseResult(String result) {
				super.onSuccess(result);
				if (result != null) {
					hideLoading();
					String res = result;

					// Stays null if the "common" block is missing, unparsable or empty, since
					// get(0) then throws into the catch; the append rule below treats null as
					// blank.
					String mCount=null;
						
					try {
						List<Result> mResult = JsonParser2.parseList(res,
								"common", Result.class);
						Result result2 = mResult.get(0);
						 mCount=result2.totalnum;
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						fetchedBids = JsonParser2.parseList(res, "task",
								Bid.class);
					} catch (Exception e) {
						e.printStackTrace();
						// An unparsable "task" block is handled like a missing one, in the else
						// branch further down.
						fetchedBids = null;
					}

					if (fetchedBids != null) {
						if (fetchedBids.size() > 0) {

							// Page 1 replaces the list, and later pages append. A later page is
							// appended only while the list is still smaller than totalnum. For
							// example, with totalnum 45, a list of 40 takes the next 20 rows and
							// reaches 60, and after that nothing more is added. If totalnum is
							// blank, later pages are always appended.
							if (pendingPage == 1) {
								pendingBids.clear();
								pendingBids.addAll(fetchedBids);
							} else if (pendingPage > 1) {
								if (StringUtils.isNullOrEmpty(mCount) || pendingBids.size() < Integer.parseInt(mCount)){
									pendingBids.addAll(fetchedBids);
								}
							}

							// The list is filled even if the user switched tabs during the
							// request, but the adapter is refreshed only when this tab is shown;
							// switching back displays the rows.
							if (currentTab == 0) {
								bidAdapter.update(pendingBids);
							}

							// Set after any page with rows, even one that was not appended because
							// the list had reached totalnum.
							pendingCanLoadMore = true;
						} else {
							// An empty first page clears stale rows and shows the "no bids" tip;
							// an empty later page keeps the rows and only stops load-more.
							if (pendingPage == 1) {
								pendingBids.clear();
								if (currentTab == 0) {
									bidAdapter.update(pendingBids);
									tipLayout.setVisibility(View.VISIBLE);
									tipText.setText("对不起，您还没有待投的标");
								}
							}
							pendingCanLoadMore = false;
						}

						// Both become true once any parseable task list arrives, empty or not.
						pendingLoaded = true;
						pendingHasData = true;
					} else {
						// An unparsable first page marks the tab as having no data; an unparsable
						// later page keeps the current rows.
						if (pendingPage == 1) {
							pendingHasData = false;
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("对不起，您还没有待投的标");
						} else if (pendingPage > 1) {
							pendingHasData = true;
						}
						pendingLoaded = true;
					}
					// Ends the pull header and footer animations after every non-null response.
					stopListRefreshing();
				} else {
					// A null response on page 1 shows the reload layer; on a later page it
					// re-enables load-more and redraws the existing rows.
					if (pendingPage == 1) {
						pendingLoaded = false;
						showReloadLayer();
					} else if (pendingPage > 1) {
						pendingCanLoadMore = true;
						bidAdapter.update(pendingBids);
					}
				}
			}
		}, true);
	}

	/** 加载已发稿标的 */
	private void loadPublishedBids() {
		// Same request and callbacks as loadPendingBids, but with status "1", publishedPage, the
		// published flags and list, and the published tip text.
		UserInfo user = mApp.getUserInfo2();
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AppTaskList");
		map.put("solvivoId", user.soufunid);
		map.put("mobiletype", "1");
		map.put("status", "1");
		map.put("page", String.valueOf(publishedPage));
		map.put("pagesize", String.valueOf(pageSize));
		mHttpApi.request(map, new AjaxCallBack<Object>() {

			public void onSuccess(Object t) {// 解析数据
				parseResult((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				stopListRefreshing();
				// Same rollback as the pending loader: a failed later page is retried on the next
				// pull.
				if (publishedPage > 1) {
					publishedPage--;
					publishedCanLoadMore = true;
				} else if (showLoadingFlag || publishedBids.isEmpty()) {
					showReloadLayer();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				publishedCanLoadMore = false;
				publishedHasData = false;
				publishedLoaded = false;
				// Unlike the pending loader, this one clears the flags before deciding on the
				// loader.
				if (1 == publishedPage && showLoadingFlag) {
					showLoading();
					tipLayout.setVisibility(View.GONE);
				}
			}

			public void parseResult(String result) {
				super.onSuccess(result);
				if (result != null) {
					hideLoading();
					String res = result;

					String mCount =null;
					try {
						List<Result> mResult = JsonParser2.parseList(res,
								"common", Result.class);
						Result result2 = mResult.get(0);
						mCount = result2.totalnum;
						// mCount is already assigned when this runs, so if totalnum is null the
						// thrown exception lands in the catch and mCount stays null.
						LogUtils.debug("fjg", "fjg="+result2.totalnum.toString());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						fetchedBids = JsonParser2.parseList(res, "task",
								Bid.class);
					} catch (Exception e) {
						e.printStackTrace();
						fetchedBids = null;
					}

					if (fetchedBids != null) {
						if (fetchedBids.size() > 0) {

							if (publishedPage == 1) {
								publishedBids.clear();
								publishedBids.addAll(fetchedBids);
							} else if (publishedPage > 1) {
								
								// Same append rule as the pending tab: pages after the first are
								// added while the list size is below totalnum, or always if it is blank.
								if (StringUtils.isNullOrEmpty(mCount) || publishedBids.size() < Integer.parseInt(mCount)){
									publishedBids.addAll(fetchedBids);
								}
							}

							// Only redraws when the published tab is on screen; the list itself is
							// always updated.
							if (currentTab == 1) {
								bidAdapter.update(publishedBids);
							}

							publishedCanLoadMore = true;
						} else {
							if (publishedPage == 1) {
								publishedBids.clear();
								if (currentTab == 1) {
									bidAdapter.update(publishedBids);
									tipLayout.setVisibility(View.VISIBLE);
									tipText.setText("您还没有应标，快去试试手气吧");
								}
							}
							publishedCanLoadMore = false;
						}
						publishedLoaded = true;
						publishedHasData = true;
					} else {
						if (publishedPage == 1) {
							publishedHasData = false;
							tipLayout.setVisibility(View.VISIBLE);
							tipText.setText("您还没有应标，快去试试手气吧");
						} else if (publishedPage > 1) {
							publishedHasData = true;
						}
						publishedLoaded = true;
					}
					stopListRefreshing();
				} else {
					if (publishedPage == 1) {
						publishedLoaded = false;
						showReloadLayer();
					} else if (publishedPage > 1) {
						publishedCanLoadMore = true;
						bidAdapter.update(publishedBids);
					}
				}
			}
		}, true);
	}

	

	protected void reloadData() {
		// Restores the full-page loader and restarts the current tab at page 1, with Loaded and
		// HasData set to true before the request.
		showLoadingFlag = true;
		switch (currentTab) {
		case 0:
			pendingPage = 1;
			pendingLoaded = true;
			pendingHasData = true;

			loadPendingBids();
			// Chooses between the reload layer, the tip and a fresh adapter from the flags as they
			// stand when loadPendingBids returns.
			if (!pendingLoaded) {
				showReloadLayer();
			} else {

				tipLayout.setVisibility(View.GONE);
				if (!pendingHasData) {
					tipLayout.setVisibility(View.VISIBLE);
					tipText.setText("您还没有应标，快去试试手气吧");
				} else {
					tipLayout.setVisibility(View.GONE);
					bidAdapter = new BidAdapter(mContext, pendingBids);
					bidListView.setAdapter(bidAdapter);
				}
			}
			break;
		case 1:
			publishedPage = 1;
			publishedLoaded = true;
			publishedHasData = true;
			loadPublishedBids();

			// Same choice for the published tab, read when loadPublishedBids returns.
			if (!publishedLoaded) {
				showReloadLayer();
			} else {
				tipLayout.setVisibility(View.GONE);
				if (!publishedHasData) {
					tipLayout.setVisibility(View.VISIBLE);
					tipText.setText("对不起，您还没有待投的标");
				} else {
					tipLayout.setVisibility(View.GONE);
					bidAdapter = new BidAdapter(mContext, publishedBids);
					bidListView.setAdapter(bidAdapter);
				}
			}
			break;
		}
	}
	/**
	 * Full-page loading state: spinner inside the loading container, reload layer hidden;
	 * exceptions are swallowed, so a null view reference leaves the layout as it is.
	 */
	protected void showLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Hides the whole loading container, revealing the list or tip beneath it.
	 */
	protected void hideLoading() {
		try {
			reloadLayout.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the container with the reload layer but no spinner; tapping the layer goes to onClick
	 * and reloadData.
	 */
	protected void showReloadLayer() {
		try {
			loadingContainer.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
		}

	}

	/**
	 * Both tab cases set the same three views, giving the same result as showLoading whatever the
	 * tab.
	 */
	private void showLoadingState() {
		switch (currentTab) {
		case 0:
			try {
				reloadLayout.setVisibility(View.GONE);
				loadingContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			break;
		case 1:
			try {
				reloadLayout.setVisibility(View.GONE);
				loadingContainer.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Stops both gestures because a request may have been started by either one.
	 */
	private void stopListRefreshing() {
		bidListView.stopRefresh();
		bidListView.stopLoadMore();
	}

	/**
	 * 标Adapter类
	 */
	class BidAdapter extends BaseListAdapter<Bid> {
		public BidAdapter(Context context, List<Bid> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ViewHolder holder;
			// Inflates and looks up views only when no recycled view is given; later reuse reads
			// the holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.bid_record_item, null);
				holder.bidButton = (Button) convertView
						.findViewById(R.id.bt_iwbid);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_bid_title);
				holder.monthText = (TextView) convertView
						.findViewById(R.id.tv_time_month);
				holder.hourText = (TextView) convertView
						.findViewById(R.id.tv_time_hour);
				holder.joinNumText = (TextView) convertView
						.findViewById(R.id.tv_usednum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Bid taskdetail = mValues.get(position);
			if (taskdetail != null) {
				holder.titleText.setText("" + taskdetail.name);
				// Rows whose trimmed name is "其他装修招标" show the bidder's username and mobile plus "
				// 招标" instead of the name.
				if ("其他装修招标".equals(taskdetail.name.trim()))
					holder.titleText
							.setText(taskdetail.username + " "
									+ taskdetail.mobile + " 招标");
				else
					holder.titleText.setText("" + taskdetail.name);

				if (!StringUtils.isNullOrEmpty(taskdetail.time)) {
					// Month text is the formatted date from index 5 to the end, dropping its first
					// five characters; hour text is the second space-separated part of
					// formatDateTime.
					holder.monthText.setText(StringUtils.formatDate(taskdetail.time)
							.substring(5,
									StringUtils.formatDate(taskdetail.time).length()));
					holder.hourText.setText(StringUtils.formatDateTime(taskdetail.time)
							.split(" ")[1]);
				}
				holder.joinNumText.setText("" + taskdetail.joinnum);// 参与人数
				// The listener is set on every bind so it holds this row's Bid; currentTab is read
				// at click time, sending pending rows to IWSubActivity and published rows to
				// ConsultDetailActivity, each with the Bid as the "bidWanted" extra.
				holder.bidButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.EventTracker.trackEvent(LogUtils.eventPrefix+"-"+LogUtils.eventGroup+"-我的应标", "点击",
								"查看");
						if (currentTab == 0) {
							Intent intent = new Intent();
							intent.setClass(mContext, IWSubActivity.class);
							intent.putExtra("bidWanted", taskdetail);

							startActivity(intent);
						} else if (currentTab == 1) {
							LogUtils.info("sj","ss=="+ String.valueOf(taskdetail));
							Intent intent = new Intent();
							intent.setClass(mContext,
									ConsultDetailActivity.class);
							intent.putExtra("bidWanted", taskdetail);
							startActivity(intent);
						}

					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			TextView titleText;
			TextView monthText;
			TextView hourText;
			TextView joinNumText;
			Button bidButton;
		}
	}

}
