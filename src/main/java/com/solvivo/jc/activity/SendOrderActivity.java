/*
 * Runs the order-assignment screen, with one tab for orders waiting to be assigned and one for
 * orders already assigned, each filled page by page from the NewTaskOrder request. Each tab keeps
 * its own list of pages. displayList is the single list handed to the adapter, and it is refilled
 * from the shown tab's list after a response or a tab switch. loadOrders sends the paging fields
 * as they stand. Its callback appends or replaces rows, advances pageIndex and shows one of four
 * states: loading, list, error or empty. Swipe refresh, scroll load-more, the retry layout,
 * uncached tab switches and onResume after onStop all start requests through loadOrders.
 */
package com.solvivo.jc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter2;
import com.solvivo.jc.adapter.LoadMoreScrollListener;
import com.solvivo.jc.entity.SendOrderInfo;
import com.solvivo.jc.entity.TaskOrderItem;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.recycleView.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 派单管理界面
 */

public class SendOrderActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		LoadMoreScrollListener.OnLoadMoreListener,
		BaseListAdapter2.OnItemClickListener {

	/**
	 * Header text and underline image of each tab; onClick recolors both pairs when the tab
	 * changes.
	 */
	private TextView waitShareText;
	private TextView alreadyShareText;
	private ImageView waitShareImage;
	private ImageView alreadyShareImage;

	private RecyclerView recyclerView;
	/**
	 * Built over displayList, so any change to that list only reaches the screen after
	 * notifyDataSetChanged.
	 */
	private ShareOrderAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Containers whose visibility the four show methods set together to pick the screen state.
	 */
	private RelativeLayout orderContainer, constructionOrderLayout;
	private LinearLayout orderClickLayout;
	private ProgressBar progressBar;
	private TextView emptyText;

	/**
	 * Created in initViews, so it cannot be used before initViews has run.
	 */
	private AuthDBManager authDBManager;

	/**
	 * When true, switching back to the tab shows its cached list without a request; each accepted
	 * response sets it from whether the list ended non-empty, and onResume clears both flags.
	 */
	private boolean hasWaitData;// 是否有待派单的数据
	private boolean hasAlreadyData;// 是否有已派单的数据

	/**
	 * Pages gathered for one tab; a page-1 response clears the list before appending, and later
	 * pages are added to the end.
	 */
	private List<TaskOrderItem> waitOrderList = new ArrayList<TaskOrderItem>();
	private List<TaskOrderItem> alreadyOrderList = new ArrayList<TaskOrderItem>();
	/**
	 * The same instance the adapter was built with, so it is only cleared and refilled; assigning
	 * a new list here would leave the adapter drawing the old one.
	 */
	private List<TaskOrderItem> displayList = new ArrayList<TaskOrderItem>();

	/**
	 * Static, so it is shared by every instance of this activity. loadOrders clears it, and any
	 * response or failure sets it again.
	 */
	public static boolean canRequest = true;
	private int currentTab = 1;// 1为待派单，2为已派单
	/**
	 * Also used to work out which page to ask for next when a cached tab is shown again.
	 */
	private int pageSize = 20;
	/**
	 * Next page to request; page 1 replaces the tab's list instead of appending to it.
	 */
	private int pageIndex = 1;
	/**
	 * Set in initViews from the assign state: state 2 gives 0, state 1 gives 1, and any other
	 * state leaves the default 0.
	 */
	private int dataType;// 请求参数 DataType
	/**
	 * Starts equal to dataType for the waiting tab and is recomputed on each tab switch.
	 */
	private int alreadyTask;// 请求参数 AlreadyTask
	/**
	 * Becomes 2 only when dataType is 0; otherwise it stays 0.
	 */
	private int askType = 0;// 请求参数 AskType
	/**
	 * While true, a bad or empty answer shows the error layout with its retry area instead of a
	 * toast.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by refresh and load-more so onStart keeps the list on screen instead of switching to the
	 * full-screen loading view.
	 */
	private boolean loadingMore = false;
	private int permissionType;// 派单权限，0 为无权限
	/**
	 * Set in onStop, so onResume reloads only after the screen was left, for example on return
	 * from an order detail screen.
	 */
	private boolean needRefresh;// 是否需要刷新
	private LinearLayoutManager layoutManager;

	private int totalCount = 0;// 接口服务端返回数据的总条数，用于加载更多时用于和displayList的总条数进行判断
	private int otherCount = 0;// totalCount of the tab not shown; swapped with it on a tab change

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.shareorder);
		setTitle("派单管理");
		setLeft1("返回");
		initViews();
		bindClickListeners();
		// This must follow initViews, because authDBManager is created there.
		permissionType = authDBManager.getAssignOrderState();
		if (permissionType != 0) {
			loadOrders();
		} else {
			showEmpty();
			ToastUtils2.showToast(mApp, "您没有分配权限，请在后台配置哦");
			// Set after showEmpty, which writes its own tab text into emptyText, so this message
			// is the one that stays.
			emptyText.setText("您没有分配权限，请在后台配置哦");
		}

		displayList.addAll(waitOrderList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// firstLoad is cleared before reloading, so a failed reload gives a toast rather than the
		// error layout.
		if (needRefresh && permissionType != 0) {
			hasAlreadyData = false;
			hasWaitData = false;
			firstLoad = false;
			waitOrderList.clear();
			// Both caches are dropped, so the tab that is not shown will be fetched again the next
			// time it is opened.
			alreadyOrderList.clear();
			pageIndex = 1;
			loadOrders();
			needRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		needRefresh = true;
	}

	private void bindClickListeners() {
		waitShareText.setOnClickListener(this);
		alreadyShareText.setOnClickListener(this);
		orderClickLayout.setOnClickListener(this);
	}

	private void initViews() {
		initRecyclerView();
		waitShareText = (TextView) findViewById(R.id.wait_share);
		alreadyShareText = (TextView) findViewById(R.id.already_share);
		waitShareImage = (ImageView) findViewById(R.id.img_wait_share);
		alreadyShareImage = (ImageView) findViewById(R.id.img_already_share);
		constructionOrderLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		orderClickLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		// The background of the retry area is chosen by the running application's package name.
		if ("com.solvivo.jc".equals(getPackageName())) {
			orderClickLayout
					.setBackgroundResource(R.drawable.loading_error_jcb);
		} else if ("com.solvivo.home".equals(getPackageName())) {
			orderClickLayout.setBackgroundResource(R.drawable.loading_error);
		}
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		emptyText = (TextView) findViewById(R.id.rank_tv_constructionorder);
		authDBManager = new AuthDBManager(mContext);
		if (authDBManager.getAssignOrderState() == 2) {
			dataType = 0;
		} else if (authDBManager.getAssignOrderState() == 1) {
			dataType = 1;
		}
		alreadyTask = dataType;
		// askType depends only on dataType and does not change afterwards.
		if (dataType == 0) {
			askType = 2;
		}
	}

	private void initRecyclerView() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		recyclerView = (RecyclerView) findViewById(R.id.rv_list);
		layoutManager = new LinearLayoutManager(this);
		// The adapter shares displayList, which is why the refresh code clears and refills it in
		// place.
		adapter = new ShareOrderAdapter(mContext, displayList);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(
				1,
				getResources().getColor(R.color.divider_gray), mContext));
		adapter.setOnItemClickListener(this);
		// Calls onLoadMore when scrolling nears the end of the list that the layout manager and
		// adapter report.
		LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener(
				layoutManager, adapter);
		recyclerView.addOnScrollListener(loadMoreListener);
		loadMoreListener.setOnLoadMoreListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		swipeRefreshLayout.setColorSchemeResources(R.color.blue123);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The retry area sends the same request again with the current paging fields.
		case R.id.rank_ll_orderclick:
			loadOrders();
			break;
		case R.id.wait_share:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-派单管理",
					"点击", "待派订单");
			// Tapping the tab that is already shown does nothing.
			if (currentTab != 1) {
				currentTab = 1;
				// Swaps the two server totals, so onLoadMore compares against the count for the
				// tab now shown.
				int c = totalCount;
				totalCount = otherCount;
				otherCount = c;
				waitShareText.setTextColor(Color.parseColor("#4b95f2"));
				waitShareImage.setBackgroundColor(Color.parseColor("#4b95f2"));
				alreadyShareText.setTextColor(Color.parseColor("#000000"));
				alreadyShareImage.setBackgroundColor(Color
						.parseColor("#FAFAFA"));
				pageIndex = 1;
				// alreadyTask is dataType plus one on the assigned tab: dataType 0 gives 0 for
				// waiting and 1 for assigned, and dataType 1 gives 1 and 2.
				if (dataType == 0) {
					alreadyTask = 0;
				} else {
					alreadyTask = 1;
				}
				recyclerView.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.push_right_in));
				// Without permission only the header and animation change; no list is loaded or
				// shown.
				if (permissionType != 0) {
					if (!hasWaitData) {
						firstLoad = true;
						loadOrders();
					} else {
						// Resumes paging after the cached rows; for example, 45 cached rows give
						// 45 / 20 + 1 = 3 as the next page.
						pageIndex = waitOrderList.size() / pageSize + 1;
						displayList.clear();
						displayList.addAll(waitOrderList);
						adapter.notifyDataSetChanged();
						if (displayList.size() > 0) {
							showList();
						} else {
							showEmpty();
						}

					}
				}
			}
			break;
		case R.id.already_share:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion + "-派单管理",
					"点击", "已派订单");
			if (currentTab != 2) {
				currentTab = 2;
				int c = totalCount;
				totalCount = otherCount;
				otherCount = c;
				alreadyShareText.setTextColor(Color.parseColor("#4b95f2"));
				alreadyShareImage.setBackgroundColor(Color.parseColor("#4b95f2"));
				waitShareText.setTextColor(Color.parseColor("#000000"));
				waitShareImage.setBackgroundColor(Color.parseColor("#FAFAFA"));
				recyclerView.startAnimation(AnimationUtils.loadAnimation(
						mContext, R.anim.push_left_in));
				pageIndex = 1;
				if (dataType == 0) {
					alreadyTask = 1;
				} else {
					alreadyTask = 2;
				}
				if (permissionType != 0) {
					if (!hasAlreadyData) {
						firstLoad = true;
						loadOrders();
					} else {
						pageIndex = alreadyOrderList.size() / pageSize + 1;
						displayList.clear();
						displayList.addAll(alreadyOrderList);
						adapter.notifyDataSetChanged();
						if (displayList.size() > 0) {
							showList();
						} else {
							showEmpty();
						}

					}
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		// On the waiting tab the target screen depends on the assign state read now: 0 gives a
		// toast, 1 opens customer details, 2 opens the design-group screen, and any other value
		// does nothing.
		if (currentTab == 1) {
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion
					+ "-派单管理待派订单", "点击（其它位置）", "详情");
			int type = authDBManager.getAssignOrderState();
			LogUtils.log("zm", "type :" + type);
			switch (type) {
			case 0:
				ToastUtils2.showToast(mContext, "您没有分配权限，请在后台配置哦");
				break;
			case 1:
				Intent intent = new Intent(mContext, CustomerDetailsActivity.class);
				// position indexes displayList, the same list the adapter drew the row from.
				intent.putExtra("orderId", displayList.get(position).OrderID);
				startActivity(intent);
				break;
			case 2:
				Intent intentAce = new Intent(mContext,
						DistributeDesignGroupActivity.class);
				intentAce.putExtra("orderId", displayList.get(position).OrderID);
				this.startActivity(intentAce);
				break;
			default:
				break;
			}
		} else {
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.appVersion
					+ "-派单管理已派订单", "点击（其它位置）", "详情");
			// On the assigned tab every row opens customer details, whatever the permission.
			Intent intent = new Intent(mContext,
					CustomerDetailsActivity.class);
			intent.putExtra("orderId", displayList.get(position).OrderID);
			startActivity(intent);
		}
	}

	/**
	 * Draws one row per order. It is an inner class because the labels depend on the activity's
	 * currentTab and dataType, so a tab change needs a full redraw.
	 */
	class ShareOrderAdapter extends
			BaseListAdapter2<TaskOrderItem> {
		private Context context;
		/**
		 * Replaced in the constructor by the list passed in, which here is displayList.
		 */
		private List<TaskOrderItem> orderList = new ArrayList<TaskOrderItem>();

		public ShareOrderAdapter(Context ctx, List<TaskOrderItem> list) {
			super(ctx, list);
			context = ctx;
			orderList = list;
		}

		@Override
		protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.shareorder_item, parent, false);
			return new ShareOrderViewHolder(view);
		}

		@Override
		protected void onBindItemViewHolder(RecyclerView.ViewHolder holder,
				final int position) {
			if (holder instanceof ShareOrderViewHolder) {
				// Consultant line: with a function name it shows "function-name", using the true
				// name if present and otherwise the other name; without one it shows only a name.
				// Each name is cut by StringUtils.truncate to length 8.
				String AskTrueName = orderList.get(position).AskTrueName;
				String AskSolvivoName = orderList.get(position).AskSolvivoName;
				String fucntion = orderList.get(position).AskFuntionName;
				if (!StringUtils.isNullOrEmpty(fucntion)) {
					if (!StringUtils.isNullOrEmpty(AskTrueName)) {
						((ShareOrderViewHolder) holder).consultantText
								.setText(fucntion
										+ "-"
										+ StringUtils.truncate(AskTrueName, 8,
												true));
					} else {
						((ShareOrderViewHolder) holder).consultantText
								.setText(fucntion
										+ "-"
										+ StringUtils.truncate(AskSolvivoName,
												8, true));
					}
				}else if (!StringUtils.isNullOrEmpty(AskTrueName)) {
					((ShareOrderViewHolder) holder).consultantText
							.setText(StringUtils.truncate(AskTrueName, 8, true));
				}else {
					((ShareOrderViewHolder) holder).consultantText
							.setText(StringUtils.truncate(AskSolvivoName, 8, true));
				}
				// Time line appends the request type to AskTime only when a type name is present.
				String AskTypeName = orderList.get(position).AskTypeName;
				if (!StringUtils.isNullOrEmpty(AskTypeName)) {
					((ShareOrderViewHolder) holder).timeText
							.setText(orderList.get(position).AskTime + " 发起"
									+ AskTypeName + "申请");
				} else {
					((ShareOrderViewHolder) holder).timeText
							.setText(orderList.get(position).AskTime);
				}
				String AskRemark = orderList.get(position).AskRemark;
				String TaskTrueName = orderList.get(position).TaskTrueName;
				String ResponeGroupName = orderList.get(position).ResponeGroupName;
				// This local is read from AskTypeName, not from the item's BusinessTypeName field.
				String BusinessTypeName = orderList.get(position).AskTypeName;
				// On the waiting tab, dataType 0 shows the ask type after the intent prefix,
				// otherwise the item's business type; the remark or "暂无" goes below.
				if (currentTab == 1) {
					if (dataType == 0) {
						((ShareOrderViewHolder) holder).designerText
								.setText("意向" + BusinessTypeName);
					} else {
						((ShareOrderViewHolder) holder).designerText
								.setText("意向"
										+ orderList.get(position).BusinessTypeName);
					}
					if (!StringUtils.isNullOrEmpty(AskRemark)) {
						((ShareOrderViewHolder) holder).designerNameText
								.setText(StringUtils.truncate(AskRemark, 8, true));
					} else {
						((ShareOrderViewHolder) holder).designerNameText
								.setText("暂无");
					}
					((ShareOrderViewHolder) holder).stateText
							.setText("待派单");
				} else {
					// On the assigned tab, dataType 0 shows the business type with the responding
					// group, otherwise the ask type with the task person's name; "暂无" is shown
					// when the name is empty.
					if (dataType == 0) {
						((ShareOrderViewHolder) holder).designerText
								.setText(orderList.get(position).BusinessTypeName);
						if (!StringUtils.isNullOrEmpty(ResponeGroupName)) {
							((ShareOrderViewHolder) holder).designerNameText
									.setText(StringUtils.truncate(ResponeGroupName, 8,
											true));
						} else {
							((ShareOrderViewHolder) holder).designerNameText
									.setText("暂无");
						}
					} else {
						((ShareOrderViewHolder) holder).designerText
								.setText(BusinessTypeName);
						if (!StringUtils.isNullOrEmpty(TaskTrueName)) {
							((ShareOrderViewHolder) holder).designerNameText
									.setText(StringUtils.truncate(TaskTrueName, 8,
											true));
						} else {
							((ShareOrderViewHolder) holder).designerNameText
									.setText("暂无");
						}
					}

					((ShareOrderViewHolder) holder).stateText
							.setText("已派单");
				}
				((ShareOrderViewHolder) holder).itemView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is the one captured when the row was bound; it changes
								// only when the row is bound again.
								onItemClickListener.onItemClick(position);
							}
						});
			}
		}

		public class ShareOrderViewHolder extends RecyclerView.ViewHolder {
			TextView consultantText;
			TextView timeText;
			TextView designerNameText;
			TextView stateText;
			TextView designerText;
			View itemView;

			public ShareOrderViewHolder(View view) {
				super(view);
				// Holds the same root view that was passed to super, where the row click listener
				// is attached.
				itemView = view;
				consultantText = (TextView) view
						.findViewById(R.id.share_order_consultant);
				timeText = (TextView) view
						.findViewById(R.id.share_order_time);
				designerText = (TextView) view
						.findViewById(R.id.share_order_designer);
				designerNameText = (TextView) view
						.findViewById(R.id.share_order_designerName);
				stateText = (TextView) view
						.findViewById(R.id.share_order_state);

			}
		}
	}

	/**
	 * Starts a page request for the current tab using dataType, alreadyTask, askType, pageIndex
	 * and pageSize as they are at call time. canRequest stays false until the response or a
	 * failure arrives, so onRefresh will not start another request while this one is
	 * pending.
	 */
	public void loadOrders() {
		canRequest = false;
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("DataType", dataType + "");
		paris.put("AlreadyTask", alreadyTask + "");
		paris.put("AskType", askType + "");
		paris.put("PageIndex", pageIndex + "");
		paris.put("PageSize", pageSize + "");
		// The tab at send time is captured so the answer can be checked against the tab shown when
		// it arrives.
		final int reqTab = currentTab;
		mHttpApi.sendRequest(paramFactory("v4.3", false, "NewTaskOrder", paris, true),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// An answer for a tab no longer shown is dropped; only canRequest is
						// restored, and the lists, pageIndex and views stay as they are.
						if (reqTab != currentTab) {
							canRequest = true;
							return;
						}
						if (!StringUtils.isNullOrEmpty(t)) {
							SendOrderInfo sendOrderInfo = JsonParser
									.parse(t, SendOrderInfo.class);
							// Only issuccess equal to "1" is accepted; anything else falls to the
							// error branch below.
							if (sendOrderInfo != null
									&& !StringUtils.isNullOrEmpty(sendOrderInfo.issuccess)
									&& "1".equals(sendOrderInfo.issuccess)) {
								adapter.setFooterState(4);
								// mCount is the number of rows already held for the current tab.
								// New items are taken on page 1 or when the server total is larger
								// than that. Example: count 45 with 40 held appends the page; count
								// 40 with 40 held on a later page only redraws the list.
								int mCount = currentTab == 1 ? waitOrderList
										.size() : alreadyOrderList.size();
								totalCount = sendOrderInfo.count;
								if (sendOrderInfo.count > mCount || pageIndex == 1) {
									final List<TaskOrderItem> mTaskOrderItems = sendOrderInfo.taskorderlist;
									// Cleared and refilled from the tab's full list, so
									// displayList always mirrors that list after an accepted
									// answer.
									displayList.clear();
									if (currentTab == 1) {
										if (pageIndex == 1) {
											waitOrderList.clear();
										}
										if (mTaskOrderItems != null) waitOrderList.addAll(mTaskOrderItems);
										displayList.addAll(waitOrderList);

									} else {
										if (pageIndex == 1) {
											alreadyOrderList.clear();
										}
										if (mTaskOrderItems != null) alreadyOrderList
												.addAll(mTaskOrderItems);
										displayList.addAll(alreadyOrderList);
									}
									adapter.notifyDataSetChanged();
								} else {
									displayList.clear();
									if (currentTab == 1) {
										displayList.addAll(waitOrderList);
									} else {
										displayList.addAll(alreadyOrderList);
									}
									adapter.notifyDataSetChanged();
								}
								// Records whether the shown tab now has rows, which decides
								// whether a later switch back uses the cache.
								if (currentTab == 1) {
									if (displayList.size() != 0) {
										hasWaitData = true;
									} else {
										hasWaitData = false;
									}
								} else {
									if (displayList.size() != 0) {
										hasAlreadyData = true;
									} else {
										hasAlreadyData = false;
									}
								}

								// Advanced after every accepted answer, including one that only
								// redraws without new rows.
								pageIndex++;
								firstLoad = false;
								if (displayList.size() == 0) {
									showEmpty();
								} else {
									showList();
								}
							} else {
								// A rejected or unparsable answer shows the error layout on a
								// first load; otherwise it only shows a toast and keeps the
								// current rows.
								if (firstLoad) {
									showError();
								} else {
									ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
								}
							}
						}
						// Every answer for the shown tab, good or bad, allows the next request, stops the
						// refresh spinner and ends load-more.
						canRequest = true;
						swipeRefreshLayout.setRefreshing(false);
						loadingMore = false;
						// firstLoad is still true here only when no accepted page arrived since it
						// was set, such as an empty body, so the retry layout is shown.
						if (firstLoad) {
							showError();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						// Refresh and load-more set loadingMore first, so only first loads,
						// retries, uncached tab switches and resume reloads show the full-screen
						// loading view.
						if (!loadingMore) {
							showLoading();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingMore = false;
						canRequest = true;
						swipeRefreshLayout.setRefreshing(false);
						// A failed first page shows the error layout; a failed later page keeps
						// the rows on screen and changes only the footer.
						if (pageIndex == 1) {
							ToastUtils2.showToast(mContext, "网络连接失败请检查网络设置后重试");
							showError();
						} else {
							ToastUtils2.showToast(mContext, "加载更多失败，请重新加载");
							adapter.setFooterState(5);
						}
					}
				}, true);

	}

	@Override
	public void onRefresh() {
		// With no network, no request is made and the spinner is stopped here, since no callback
		// will stop it.
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			if (canRequest) {
				// pageIndex resets to 1 only when a new request is sent.
				pageIndex = 1;
				// This keeps onStart from hiding the list behind the loading view while the
				// spinner is shown.
				loadingMore = true;
				loadOrders();
			}
		} else {
			swipeRefreshLayout.setRefreshing(false);
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}

	}

	@Override
	public void onLoadMore() {
		// totalCount is the server count for the current tab. Load-more stops once
		// displayList holds that many rows.
		if (displayList.size() < totalCount) {
			loadingMore = true;
			loadOrders();
		} else {
			// All rows for the shown tab are loaded, so the footer is switched instead of
			// requesting again.
			adapter.setFooterState(6);
			ToastUtils2.showToast(mContext, "暂无更多数据");
		}
	}

	/**
	 * Each of the four show methods sets all five views, so the last one called fully decides what
	 * is on screen.
	 */
	protected void showLoading() {
		swipeRefreshLayout.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.VISIBLE);
	}

	protected void showList() {
		swipeRefreshLayout.setVisibility(View.VISIBLE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}

	protected void showError() {
		swipeRefreshLayout.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.VISIBLE);
		orderClickLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	protected void showEmpty() {
		swipeRefreshLayout.setVisibility(View.GONE);
		constructionOrderLayout.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.GONE);
		orderClickLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// The empty message follows the shown tab; callers that need another message set it after
		// this call.
		emptyText.setText(currentTab == 1 ? "您还没有接收到申请哦"
				: "您还没有已派订单哦");
	}
}
