/*
 * Shows a two-tab paged list of task orders, waiting and already dispatched, fetched through the
 * "NewTaskOrder" request and cached in one list per tab. loadOrderList builds the query from
 * dataType, alreadyTask, askType and the page fields. Its callback merges the reply into waitList
 * or alreadyList, copies that list into currentList, which OrderAdapter reads directly, and then
 * picks the list, empty or error view. A tab click swaps totalCount with otherCount and either
 * reuses that tab's cache or fetches its first page. Pull-to-refresh goes back to page 1, and
 * load-more requests the next page while fewer items than the server total are shown.
 */
package com.solvivo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.SendOrderInfo;
import com.solvivo.jc.entity.TaskOrderItem;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Receives XListView's refresh and load-more callbacks; clicks on the tab labels and the reload
 * area arrive through the overridden onClick.
 */
public class SendOrderActivity extends BaseActivity implements XListView.OnXListViewListener {
	
	private TextView waitShareText; // 待派单
	private TextView alreadyShareText; // 已派单
	private XListView orderListView;
	private OrderAdapter orderAdapter; // 派单管理适配器

	private ImageView waitShareImg;
	private ImageView alreadyShareImg;
	private RelativeLayout emptyLayout;
	private LinearLayout reloadLayout;
	private ProgressBar progressBar;
	private TextView emptyText;
	private RelativeLayout orderContainer;
	private AuthDBManager authDbManager;

	private List<TaskOrderItem> waitList = new ArrayList<TaskOrderItem>(); // 待派单列表
	private List<TaskOrderItem> alreadyList = new ArrayList<TaskOrderItem>(); // 已派单列表
	/**
	 * Handed to OrderAdapter; it is only ever cleared and refilled from waitList or alreadyList,
	 * never reassigned, because the adapter keeps this same reference.
	 */
	private List<TaskOrderItem> currentList = new ArrayList<TaskOrderItem>();;

	/**
	 * 1 is the waiting tab and 2 the dispatched tab; item clicks, adapter rows and the empty-view
	 * text all branch on it.
	 */
	private int currentTab = 1; // 当前选中标签
	private int pageSize = 20; // 每页显示的条数 默认20条
	/**
	 * Page to request next; a handled reply increments it, so it holds 2 after page 1 has loaded.
	 */
	private int pageIndex = 1; // 当前页数
	private int dataType; // 接口所用字段 数据类型(0：设计 1：销售)
	private int alreadyTask; // 派单管理所用字段 已派单(待派单情况下 0：设计全部单 1：销售单)(已派单情况下 1：是设计单 2销售单) 
	private int askType = 0; // 接口所用字段 设计数据时为2
	private int authType; // 权限类型
	private boolean waitHasData; // 待派单是否有数据
	private boolean alreadyHasData; // 已派单是否有数据
	private boolean isFirstPage = true;// 是否是第一次加载
	/**
	 * Set by refresh and load-more so that loadOrderList keeps the current view instead of
	 * switching to the spinner; cleared by the failure callback and by a handled reply.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Server count for the shown tab, taken from the last handled reply; onLoadMore compares
	 * currentList's size against it.
	 */
	private int totalCount = 0;
	private int otherCount = 0;// totalCount of the tab not shown; swapped with it on a tab change
	/**
	 * Raised in onStop so the next onResume reloads; it starts false, so the first onResume after
	 * onCreate does not fetch a second time.
	 */
	private boolean needRefresh;
	/** 初始化数据等操作 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.shareorder);
		setTitle("派单管理");
		setLeft1("返回");
		initViews();
		initListeners();
		// initViews must run first because it creates authDbManager; an auth type of 0 skips the
		// request and shows the empty view with a permission message instead.
		authType = authDbManager.getAuthType();
		if (authType != 0) {
			// 加载派单列表
			loadOrderList();
		} else {
			loadDataEmpty();
			ToastUtils.showToast(mAppContext, "您没有分配权限，请在后台配置哦");
			emptyText.setText("您没有分配权限，请在后台配置哦");
		}
		currentList.addAll(waitList);
		// The adapter holds currentList itself, so later clear/addAll calls followed by
		// notifyDataSetChanged update the rows without a new adapter.
		orderAdapter = new OrderAdapter(mContext, currentList);
		orderListView.setAdapter(orderAdapter);
		orderListView.setSelector(new ColorDrawable(0));		
	}

	protected void onResume() {
		super.onResume();
		// Both caches are dropped and page 1 is fetched again; isFirstPage is false here, so a
		// failed reload also shows a toast.
		if(needRefresh && authType != 0){
			waitHasData = false;
			alreadyHasData = false;
			isFirstPage = false;
			waitList.clear();
			alreadyList.clear();
			pageIndex = 1;
			loadOrderList();
			needRefresh = false;
		}
	}
	protected void onStop() {
		super.onStop();
		needRefresh = true;
	}
	/* 设置监听 */
	private void initListeners() {
		waitShareText.setOnClickListener(this);
		alreadyShareText.setOnClickListener(this);
		orderListView.setXListViewListener(this);
		orderListView.setPullLoadEnable(true);
		orderListView.setPullRefreshEnable(true);
		reloadLayout.setOnClickListener(this);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On the waiting tab the target depends on the auth type read at click time: 1
				// opens order details, 2 opens design-group assignment, 0 only toasts, other
				// values do nothing. The position is reduced by one before indexing currentList,
				// so position 1 selects the first order.
				if(currentTab == 1){
					int type = authDbManager.getAuthType();
					switch (type) {   
					case 0: 
						ToastUtils.showToast(mContext, "您没有分配权限，请在后台配置哦");
						break;
					case 1:
						Intent intent = new Intent(mContext, CustomerDetailsActivity.class);
						intent.putExtra("orderId", currentList.get(position-1).OrderID);
						startActivity(intent);
						break;
					case 2:
						Intent intentAce = new Intent(mContext, DistributeDesignGroupActivity.class);
						intentAce.putExtra("orderId", currentList.get(position-1).OrderID);
						startActivity(intentAce);
						break;
					}
				}else{
					Intent intent = new Intent(mContext, CustomerDetailsActivity.class);
					intent.putExtra("orderId", currentList.get(position-1).OrderID);
					startActivity(intent);
				}
			}
		});
	}

	// 初始化视图
	private void initViews() {
		waitShareText = (TextView) findViewById(R.id.wait_share);
		alreadyShareText = (TextView) findViewById(R.id.already_share);
		waitShareImg = (ImageView) findViewById(R.id.img_wait_share);
		alreadyShareImg = (ImageView) findViewById(R.id.img_already_share);
		orderListView = (XListView) findViewById(R.id.share_order_lv);
		emptyLayout = (RelativeLayout) findViewById(R.id.rank_rl_constructionorder);
		orderContainer = (RelativeLayout) findViewById(R.id.rank_rl_orderContainer);
		reloadLayout = (LinearLayout) findViewById(R.id.rank_ll_orderclick);
		progressBar = (ProgressBar) findViewById(R.id.rank_progress);
		emptyText = (TextView) findViewById(R.id.rank_tv_constructionorder);
		authDbManager = new AuthDBManager(mContext);
		//数据类型(0：设计 1：销售)
		if(authDbManager.getAuthType() == 2){
			// Auth type 2 selects design data (0) and 1 selects sales data (1); any other type
			// leaves dataType at its default 0.
			dataType = 0;
		}else if(authDbManager.getAuthType() == 1){
			dataType = 1;
		}
		// Starting alreadyTask at dataType matches the waiting-tab values that the wait_share
		// click sets: 0 for design, 1 for sales.
		alreadyTask = dataType;
		// askType is 2 only for design data and stays 0 for sales.
		if(dataType == 0){
			askType = 2;
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rank_ll_orderclick:
			loadOrderList(); // 重新加载订单信息
			break;
		case R.id.wait_share:
			if (currentTab != 1) {
				currentTab = 1;
				// The counts are swapped so that totalCount belongs to the tab being shown and the
				// hidden tab's total is kept for the switch back.
				int c = totalCount;
				totalCount = otherCount;
				otherCount = c;
				waitShareText.setTextColor(Color.parseColor("#4b95f2"));
				waitShareImg.setBackgroundColor(Color.parseColor("#4b95f2"));
				alreadyShareText.setTextColor(Color.parseColor("#000000"));
				alreadyShareImg.setBackgroundColor(Color.parseColor("#FAFAFA"));
				pageIndex = 1;
				// Waiting-tab request code: 1 for sales, 0 for design.
				if (dataType != 0) {
					alreadyTask = 1;
				} else {
					alreadyTask = 0;
				}
				orderListView.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.push_right_in));
				if (authType != 0) {
					// An uncached tab fetches page 1 with isFirstPage set, so a failure shows the
					// full error view rather than a toast.
					if (!waitHasData) {
						isFirstPage = true;
						loadOrderList();
					}else{
						// The next page is derived from the cache size with integer division: 40
						// items at 20 per page give page 3, and 45 items also give 45/20+1 = 3.
						pageIndex = waitList.size() / pageSize + 1;
						currentList.clear();
						currentList.addAll(waitList);
						orderAdapter.notifyDataSetChanged();
						if (currentList.size() > 0) {
							showListView();
						} else {
							loadDataEmpty();
						}
					}
				}  
			}
			break;
		case R.id.already_share:
			if (currentTab != 2) { // 当前标签未选中时切换
				currentTab = 2;
				int c = totalCount;
				totalCount = otherCount;
				otherCount = c;
				alreadyShareText.setTextColor(Color.parseColor("#4b95f2"));
				alreadyShareImg
						.setBackgroundColor(Color.parseColor("#4b95f2"));
				waitShareText.setTextColor(Color.parseColor("#000000"));
				waitShareImg.setBackgroundColor(Color.parseColor("#FAFAFA"));
				orderListView.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.push_left_in));
				pageIndex = 1;
				// Dispatched-tab request code: 2 for sales, 1 for design.
				if (dataType != 0) {
					alreadyTask = 2;
				} else {
					alreadyTask = 1;
				}
			 if (authType != 0) {
					if (!alreadyHasData) {
						isFirstPage = true;
						loadOrderList();
					}else{
						pageIndex = alreadyList.size() / pageSize + 1;
						currentList.clear();
						currentList.addAll(alreadyList);
						orderAdapter.notifyDataSetChanged();
						if (currentList.size() > 0) {
							showListView();
						} else {
							loadDataEmpty();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * 加载数据
	 */
	public void loadOrderList() {
		// A refresh or load-more leaves the list on screen; a plain load swaps in the spinner.
		if (!isLoadingMore)
			showLoadingView();
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("DataType", dataType + "");
		paris.put("AlreadyTask", alreadyTask + "");
		paris.put("AskType", askType + "");
		paris.put("PageIndex", pageIndex + "");
		paris.put("PageSize", pageSize + "");
		// The tab and page at send time are captured so the reply can be compared with the state
		// at the moment it arrives.
		final int reqTab = currentTab;
		final int reqPage = pageIndex;
		mHttpClient.request(buildUrl("4.3.0", false, "NewTaskOrder", paris, true),
				new AjaxCallBack() {
					public void onSuccess(Object t) {
						this.handleOrderResponse((String) t);
					}


					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						orderListView.stopRefresh();
						orderListView.stopLoadMore();
						isLoadingMore = false;
						// Both branches show the error view with its reload area; only a failure
						// after the first load adds a toast.
						if (isFirstPage) // 第一次进入页面加载数据失败显示错误界面
							showErrorView();
						else {
							showErrorView();
							ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
						}	
					} 

					public void handleOrderResponse(String t) {
						super.onSuccess(t);
						// A reply for another tab, or for a page a refresh has since replaced, is dropped.
						if (reqTab != currentTab || reqPage != pageIndex) return;
						if (!StringUtils.isNullOrEmpty(t)) {
							SendOrderInfo orderInfo = JsonParser.parse(t,
									SendOrderInfo.class);
							// Only an issuccess value of exactly "1" counts as success; a null
							// parse result or any other value takes the failure branch below.
							if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.issuccess) && "1".equals(orderInfo.issuccess)) {
								int mCount = 0;
								// mCount is the size of the shown tab's cache before this reply is
								// merged.
								if (currentTab == 1) {
									mCount = waitList.size();
								}else{
									mCount = alreadyList.size();
								}
								totalCount = orderInfo.count;
								// New items are taken on page 1 or while the server total exceeds
								// what the tab already holds. For example, with count 45 and 20
								// cached, page 2 is appended; with count 20 and 20 cached on a later
								// page, the cached list is redrawn unchanged.
								if (orderInfo.count > mCount || pageIndex == 1) {
									List<TaskOrderItem> taskorderlist = orderInfo.taskorderlist;
									currentList.clear();
									if (currentTab == 1) {
										// Page 1 replaces the tab's cache and later pages append
										// to it; a null taskorderlist adds nothing but still
										// refreshes the view.
										if (pageIndex == 1) {
											waitList.clear();
										}
										if (taskorderlist != null) waitList.addAll(taskorderlist);
										currentList.addAll(waitList);
									}else {
										if (pageIndex == 1) {
											alreadyList.clear();
										}
										if (taskorderlist != null) alreadyList.addAll(taskorderlist);
										currentList.addAll(alreadyList);
									}
									orderListView.stopRefresh();
									orderListView.stopLoadMore();
									orderAdapter.notifyDataSetChanged();
								}else {
									currentList.clear();
									if (currentTab == 1) {
										currentList.addAll(waitList);
									}else {
										currentList.addAll(alreadyList);
									}
									orderListView.stopRefresh();
									orderListView.stopLoadMore();
									orderAdapter.notifyDataSetChanged();
								}
								// The flag follows the outcome, so a tab that came back empty is
								// fetched again the next time it is selected.
								if (currentTab == 1) {
									if (currentList.size() != 0) {
										waitHasData = true;
									}else {
										waitHasData = false;
									}
								}else {
									if (currentList.size() != 0) {
										alreadyHasData = true;
									}else {
										alreadyHasData = false;
									}
								}
								// Advances after every handled success, including the branch that
								// took no new items.
								pageIndex++;
								isFirstPage = false;
								isLoadingMore = false;// 恢复加载状态
								if (currentList.size() == 0) {
									loadDataEmpty();
								}else {
									showListView();
								}
							}else {// 网络访问失败
								// A reply that is not a success shows the error view on a first
								// load, otherwise only a toast, and the current view is left as it
								// is.
								if (isFirstPage) {
									showErrorView();
								}else {
									ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
								}
							}	
							
						}else{
							// An empty reply body shows the error view only on a first load; later
							// loads keep what is on screen.
							if (isFirstPage) // 第一次进入页面加载数据失败显示错误界面
								showErrorView();
						}
						// Both list indicators stop and the loading flag clears on every non-stale
						// reply, whichever branch ran above.
						orderListView.stopRefresh();
						orderListView.stopLoadMore();
						isLoadingMore = false;
					}
				}, true);
	} 

	/**
	 * XlistView加载监听
	 */
	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the callback clear the tab's cache before adding the reply;
		// isLoadingMore keeps the list visible during the pull.
		pageIndex = 1;
		isLoadingMore =true;
		loadOrderList();
	}

	@Override
	public void onLoadMore() {
		// For example, with 20 items shown and a total of 45 the next page is requested; with 45
		// of 45 only a toast appears and the footer stops.
		if (currentList.size() < totalCount) {
			isLoadingMore = true;
			loadOrderList();
		} else {
			ToastUtils.showToast(mContext, "暂无更多数据");
			orderListView.stopRefresh();
			orderListView.stopLoadMore();
		}
	}
    
	/**
	 * 显示加载View
	 */
	protected void showLoadingView() {
		// The four view methods below each set all five views, so every state fully replaces the
		// previous one; this one shows only the spinner inside the container.
		orderListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载成功View 正常显示 listView
	 */
	protected void showListView() {
		orderListView.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 显示加载失败View
	 */
	protected void showErrorView() {
		// The reload area shown here is clickable, and onClick answers it with loadOrderList for
		// the current tab and page.
		orderListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		orderContainer.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 显示空View
	 */
	protected void loadDataEmpty() {
		orderListView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		orderContainer.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		// The message depends on the tab, so the same empty layout serves both tabs.
		if(currentTab == 1){
			emptyText.setText("您还没有接收到申请哦");
		}else{
			emptyText.setText("您还没有已派订单哦");
		}
	}

	/**
	 * 派单管理显示详情适配器
	 */
	class OrderAdapter extends BaseAdapter {
		private Context context;
		private List<TaskOrderItem> orders;
		private LayoutInflater inflater;

		public OrderAdapter(Context context, List<TaskOrderItem> list) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			orders = list;
		}
		
		public int getCount() {
			// A null or empty list both report zero rows.
			return orders != null && orders.size() != 0 ? orders.size() : 0;
		}

		public Object getItem(int position) {
			return orders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated once and their text views cached in a ViewHolder on the tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.shareorder_item, null);
				holder.consultantText = (TextView) convertView.findViewById(R.id.share_order_consultant);
				holder.timeText = (TextView) convertView.findViewById(R.id.share_order_time);
				holder.designerText = (TextView) convertView.findViewById(R.id.share_order_designer);
				holder.designerNameText = (TextView) convertView.findViewById(R.id.share_order_designerName);
				holder.stateText = (TextView) convertView.findViewById(R.id.share_order_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String trueName = orders.get(position).AskTrueName;
			String solvivoName = orders.get(position).AskSolvivoName;
			String askFuntionName = orders.get(position).AskFuntionName;
			// The applicant label prefers the real name over the other name field, each truncated
			// to 8, and is prefixed with the function name and "-" when one is present.
			if (!StringUtils.isNullOrEmpty(askFuntionName)) {
				if (!StringUtils.isNullOrEmpty(trueName)) {
					holder.consultantText.setText(askFuntionName+"-" + StringUtils.truncate(trueName, 8, true));
				}else {
					holder.consultantText.setText(askFuntionName+"-" + StringUtils.truncate(solvivoName, 8, true));
				}
			}else {
				if (!StringUtils.isNullOrEmpty(trueName)) {
					holder.consultantText.setText( StringUtils.truncate(trueName, 8, true));
				}else {
					holder.consultantText.setText( StringUtils.truncate(solvivoName, 8, true));
				}
			}
			
			String askTypeName = orders.get(position).AskTypeName;
			// The time line gets the request type appended as " 发起…申请" only when a type name
			// exists.
			if (!StringUtils.isNullOrEmpty(askTypeName)) {
				holder.timeText.setText(orders.get(position).AskTime +" 发起"+askTypeName+"申请");
			}else {
				holder.timeText.setText(orders.get(position).AskTime);
			}
			String AskRemark = orders.get(position).AskRemark;
			String TaskTrueName = orders.get(position).TaskTrueName;
			String ResponeGroupName = orders.get(position).ResponeGroupName;
			String AskTypeName = orders.get(position).AskTypeName;
			// Waiting rows show the intent (request type for design, business type for sales) with
			// the remark; dispatched rows show the responsible group for design or the assignee
			// for sales, and "暂无" replaces any empty value.
			if (currentTab == 1) {
				if (dataType == 0) {
					holder.designerText.setText("意向"+AskTypeName);
				}else {
					holder.designerText.setText("意向"+orders.get(position).BusinessTypeName);
				}
				if (!StringUtils.isNullOrEmpty(AskRemark)) {
					holder.designerNameText.setText(StringUtils.truncate(AskRemark, 8, true));
				}else {
					holder.designerNameText.setText("暂无");
				}
				holder.stateText.setText("待派单");
			} else {
				if (dataType == 0) {
					holder.designerText.setText(orders.get(position).BusinessTypeName);
					if (!StringUtils.isNullOrEmpty(ResponeGroupName)) {
						holder.designerNameText.setText(StringUtils.truncate(ResponeGroupName, 8, true));
					}else {
						holder.designerNameText.setText("暂无");
					}
				}else {
					holder.designerText.setText(AskTypeName);
					if (!StringUtils.isNullOrEmpty(TaskTrueName)) {
						holder.designerNameText.setText(StringUtils.truncate(TaskTrueName, 8, true));
					}else {
						holder.designerNameText.setText("暂无");
					}
				}
				holder.stateText.setText("已派单");
			}
			return convertView;
		}

		/**
		 * Per-row cache of the five text views, stored as the row's tag.
		 */
		class ViewHolder {
			TextView consultantText; // 申请人
			TextView timeText; // 时间
			TextView designerText; // 意向或类型
			TextView designerNameText; // 备注或负责人
			TextView stateText; // 派单状态
		}
	}
}
