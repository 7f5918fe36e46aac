/*
 * Shows a paged list of customers from the "OrderList" request, narrowed by four filters (rank,
 * order type, follow status, city) picked from one shared drop-down popup, plus a draggable
 * floating button that fans out two shortcut buttons. Filter names and ids are read once from
 * local databases when the screen is created. Picking a popup entry sets one filter string in
 * onItemSelected, resets pageIndex to 1 and calls loadCustomers. That request's callback fills the
 * customers list the adapter shows, and advances pageIndex only after a non-empty page.
 * Pull-to-refresh, load-more, retry and returning from other screens all reuse loadCustomers, and
 * the refreshing flag decides whether the full-page loading overlay appears.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.adapter.OrderListAdapter;
import com.solvivo.home.db.CustomerCityList;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.activity.AddCustomerActivity;
import com.solvivo.jc.widget.FilterPopupWindow;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Clicks, list pull events and popup selections all come back to this one activity, so the shared
 * fields below are the only link between them.
 */
public class CustomersListActivity extends BaseActivity implements OnClickListener, XListView.OnXListViewListener, FilterPopupWindow.OnFilterSelectedListener{
	@ViewInject(id = R.id.myView)
	private View anchorView;
	@ViewInject(id = R.id.rl_header)
	private RelativeLayout headerLayout;
	@ViewInject(id = R.id.ll_left)
	private LinearLayout backLayout;
	@ViewInject(id = R.id.tv_title)
	private TextView titleText;
	@ViewInject(id = R.id.rl_search)
	private RelativeLayout searchLayout;
	@ViewInject(id = R.id.rl_add)
	private RelativeLayout addLayout;
	@ViewInject(id = R.id.ll_header)
	private RelativeLayout listHeaderLayout;
	@ViewInject(id = R.id.ll_sift_top_bg)
	private LinearLayout filterBarBg;
	@ViewInject(id = R.id.rl_customerRank)
	private RelativeLayout rankLayout;
	@ViewInject(id = R.id.tv_customerRank)
	private TextView rankText;
	@ViewInject(id = R.id.rl_orderType)
	private RelativeLayout orderTypeLayout;
	@ViewInject(id = R.id.tv_orderType)
	private TextView orderTypeText;
	@ViewInject(id = R.id.rl_followStatus)
	private RelativeLayout followStatusLayout;
	@ViewInject(id = R.id.tv_followStatus)
	private TextView followStatusText;
	@ViewInject(id = R.id.iv1)
	private ImageView rankArrow;
	@ViewInject(id = R.id.iv2)
	private ImageView orderTypeArrow;
	@ViewInject(id = R.id.iv3)
	private ImageView followStatusArrow;
	@ViewInject(id = R.id.iv4)
	private ImageView cityArrow;
	@ViewInject(id = R.id.rl_city)
	private RelativeLayout cityLayout;
	@ViewInject(id = R.id.tv_city)
	private TextView cityText;
	@ViewInject(id = R.id.tv_count)
	private TextView countText;
	@ViewInject(id = R.id.xlv_customer)
	private XListView customerListView;
    @ViewInject(id = R.id.rl_load)
	private RelativeLayout loadLayout;
	@ViewInject(id = R.id.ll_tip)
	private LinearLayout tipLayout;
	@ViewInject(id = R.id.ll_clickreload)
	private LinearLayout reloadLayout;
	@ViewInject(id = R.id.iv_tip)
	private ImageView tipIcon;
	@ViewInject(id = R.id.tv_tip)
	private TextView tipText;
    @ViewInject(id = R.id.pb)
    private ProgressBar progressBar;
    @ViewInject(id = R.id.iv_btn)
    private ImageView fabButton;
    @ViewInject(id = R.id.iv_btn1)
    private ImageView  ebsNonlocalButton;
    @ViewInject(id = R.id.iv_btn2)
    private ImageView  ebsAttentionButton;
	private OrderListAdapter customerAdapter;
	/**
	 * Same list instance the adapter was built with. It is cleared when page 1 arrives and
	 * appended to by later pages, so the adapter must be notified after each change.
	 */
	private List<CustomersListBean.Orderlist> customers = new ArrayList<CustomersListBean.Orderlist>();
	/**
	 * When true, the request's onStart shows the full-page loading overlay. Pull-to-refresh,
	 * load-more and result reloads set it false, so only the list's own indicators show.
	 */
	private boolean refreshing = true;
	private int pageSize = 20;
	/**
	 * 1-based page to request next. Reset to 1 on every filter change or refresh, and incremented
	 * only after a non-empty page.
	 */
	private int pageIndex = 1;
	/**
	 * "-999" is sent as UserRankID when no rank is chosen. onItemSelected and onResume both
	 * restore it.
	 */
	private String rankId = "-999";
	/**
	 * Takes the id of the chosen order-type entry and is sent as IsQianyue. The "0" defaults here
	 * and below are also restored in onResume.
	 */
	private String signedFilter = "0";
	/**
	 * Takes the id of the chosen follow-status entry and is sent as StateID.
	 */
	private String stateFilter = "0";
	/**
	 * Sent as CityName: "0" or the chosen city's display name.
	 */
	private String cityFilter = "0";


	/**
	 * Each names list is shown in the popup, and the ids list next to it holds the id at the same
	 * index. loadFilterData fills both in one loop, which keeps the indexes aligned.
	 */
	private ArrayList<String> rankNames = new ArrayList<String>();
	private ArrayList<String> rankIds = new ArrayList<String>();
	private ArrayList<String> followStatusNames = new ArrayList<String>();
	private ArrayList<String> followStatusIds = new ArrayList<String>();
	private ArrayList<String> orderTypeNames = new ArrayList<String>();
	private ArrayList<String> orderTypeIds = new ArrayList<String>();
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> cityIds = new ArrayList<String>();
	private int totalCount;
	/**
	 * Last text picked in the popup, reused for the header label and the analytics label.
	 */
	private String selectedValue;
	/**
	 * Each of these four flags records which header opened the shared popup. onDismiss clears all
	 * four, so onItemSelected applies the pick only to the filter that opened it.
	 */
	private boolean rankSelecting;
	private boolean followStatusSelecting;
	private boolean orderTypeSelecting;
	private boolean citySelecting;
	private List<ItemInfo> rankItems;
	private List<ItemInfo> orderTypeItems;
	private List<ItemInfo> followStatusItems;
	private List<CustomerCityList> cityList;
	/**
	 * False while a list request is in flight. onRefresh starts a new load only when it is true.
	 */
	private static boolean listLoaded = true;
	/**
	 * True on first start and after opening the add screen, so the next onResume resets every
	 * filter and reloads page 1.
	 */
	private boolean needReload = true;
	private CustomersListBean listBean;
	private FilterPopupWindow filterPopup;
	private AuthDBManager authManager;
	private int screenWidth;
	/**
	 * Lowest bottom edge the floating button may be dragged to. It is taken from countText once
	 * the window has focus.
	 */
	private int maxBottom;
	/**
	 * Set by a long press while the fan is collapsed. While true, the touch listener consumes
	 * events and moves the button.
	 */
	private boolean fabDragMode;
	private boolean fabExpanded = false;
    /**
     * Window position of the floating button at the last slideFabOut call. It is reused when the
     * fan is folded from onStop or from a shortcut tap.
     */
    private int savedX = 0;
    private int savedY = 0;
    /**
     * 1 means the fan moves along X, 2 along Y. slideDistance holds the signed offset last
     * computed for it.
     */
    private int slideDirection = 0;
    private int slideDistance = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customerslist);
		// Filter lists must be loaded before any header can open the popup with them.
		loadFilterData();
		authManager = new AuthDBManager(mContext);
		// The add button is shown only when the stored role grants the AddCustomer page right.
		if(authManager.hasRoleSub(AuthDBManager.PageAuth.AddCustomer.value())){
			addLayout.setVisibility(View.VISIBLE);
		}else{
			addLayout.setVisibility(View.GONE);
		}
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表");
		bindSearch();
		bindListeners();
		customerAdapter = new OrderListAdapter(mContext, customers,customerListView,listHeaderLayout,this);
		customerListView.setAdapter(customerAdapter);
		filterPopup = new FilterPopupWindow(this);
		// Whichever header opened the popup, dismissing it returns all four headers to black text
		// with a down arrow and clears every selecting flag.
		filterPopup.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rankText.setTextColor(getResources().getColor(R.color.black));
				orderTypeText.setTextColor(getResources().getColor(R.color.black));
				followStatusText.setTextColor(getResources().getColor(R.color.black));
				cityText.setTextColor(getResources().getColor(R.color.black));
				rankArrow.setBackgroundResource(R.drawable.search_down);
				orderTypeArrow.setBackgroundResource(R.drawable.search_down);
				followStatusArrow.setBackgroundResource(R.drawable.search_down);
				cityArrow.setBackgroundResource(R.drawable.search_down);
				
				rankSelecting = false;
				followStatusSelecting = false;
				orderTypeSelecting = false;
				citySelecting = false;
				
			}
		});
	}

	/**
	 * Opens the search screen with request code 1000 and extra "from"=1. A result code of 233 from
	 * it is handled in onActivityResult.
	 */
	private void bindSearch() {
		searchLayout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "搜索");
				Intent intent = new Intent(CustomersListActivity.this,SearchCustomersActivity.class);
				intent.putExtra("from", 1);
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.animationb, R.anim.animationa);
			}
		});
	}

	/**
	 * Reads the "userrank", "ordertypeenum" and "allfollowstate" tables and the customer cities.
	 * Each is split into a names list and an ids list in the same order; city ids are numbers
	 * turned into strings.
	 */
	private void loadFilterData() {
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(this, "userrank");
		rankItems = toolsDatabaseManager.getItems();
		int i;
		for (i = 0; i < rankItems.size(); i++) {
			rankNames.add(rankItems.get(i).name);
			rankIds.add(rankItems.get(i).id);
		}

		toolsDatabaseManager = new ToolsDatabaseManager(this, "ordertypeenum");
		orderTypeItems = toolsDatabaseManager.getItems();
		for (i = 0; i < orderTypeItems.size(); i++) {
			orderTypeNames.add(orderTypeItems.get(i).name);
			orderTypeIds.add(orderTypeItems.get(i).id);
		}

		toolsDatabaseManager = new ToolsDatabaseManager(this, "allfollowstate");
		followStatusItems = toolsDatabaseManager.getItems();
		for (i = 0; i < followStatusItems.size(); i++) {
			followStatusNames.add(followStatusItems.get(i).name);
			followStatusIds.add(followStatusItems.get(i).id);
		}
		// Cities come from the auth database rather than the tools tables.
		AuthDBManager adb = new AuthDBManager(mContext);
		cityList = adb.getCustomerCities();
		for (i = 0; i < cityList.size(); i++) {
			cityNames.add(cityList.get(i).getCityname());
			cityIds.add(String.valueOf(cityList.get(i).getCityid()));
		}
	}
	
	/**
	 * Back first closes an open filter popup, otherwise finishes the screen. The super call still
	 * runs in both cases.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				finish();
			}
    	}
    	return super.onKeyDown(keyCode, event);
    }


	/**
	 * The floating button gets click, touch and long-press listeners. The touch listener returns
	 * false unless drag mode is on, so normal taps and long presses still reach the other two.
	 */
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		rankLayout.setOnClickListener(this);
		orderTypeLayout.setOnClickListener(this);
		followStatusLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		fabButton.setOnClickListener(this);
		ebsNonlocalButton.setOnClickListener(this);
		ebsAttentionButton.setOnClickListener(this);
        reloadLayout.setOnClickListener(this);
		customerListView.setXListViewListener(this);
		customerListView.setPullRefreshEnable(true);
		customerListView.setPullLoadEnable(true);
		fabButton.setOnTouchListener(fabTouchListener);
		// A long press turns on drag mode only while the fan is collapsed. Returning true consumes
		// the press, so no click follows it.
		fabButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (fabExpanded) {
					fabDragMode = false;
				} else {
					fabDragMode = true;
				}
				return true;
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (fabExpanded) {
			collapseFabItems(slideDirection, slideDistance, savedX, savedY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needReload) {
			needReload = false;
			refreshing = true;
			pageIndex = 1;
			rankId = "-999";
			signedFilter = "0";
			stateFilter = "0";
			cityFilter = "0";
			rankText.setText("等级");
			orderTypeText.setText("状态");
			followStatusText.setText("跟进");
			cityText.setText("城市");
			customers.clear();
			loadCustomers();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 233) {
			pageIndex = 1;
			refreshing = false;
			loadCustomers();
			customerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the "OrderList" request from the four filters and the current page. The callback then
	 * decides between appending rows, the empty message and the reload view.
	 */
	private void loadCustomers() {
		String version = "3.7.0";
		UserInfo info = AgentApp.getInstance().getUserInfo();
		// Version "4.4.0" is used for usertype "1", or for usertype "0" with knowcurrent 5; every
		// other user gets "3.7.0".
		if((info.usertype.equals("0") && info.knowcurrent == 5) || 	info.usertype.equals("1"))
		{
			version = "4.4.0";
		}
		// Blocks further pull-to-refresh loads until a callback sets this back to true.
		listLoaded = false;

		// All values are strings. With default filters on the second page this sends
		// UserRankID=-999, StateID=0, IsQianyue=0, CityName=0, SearchKey empty, Page=2 and
		// PageSize=20.
		HashMap<String, String> paris = new HashMap<String, String>();

		paris.put("UserRankID", rankId);
		paris.put("StateID", stateFilter);
		paris.put("IsQianyue", signedFilter);
		paris.put("CityName", cityFilter);
		paris.put("SearchKey","");
		paris.put("Page", "" + pageIndex);
		paris.put("PageSize", "" + pageSize);

		httpClient.request(buildUrl(version, true, "OrderList",
						paris, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleSuccess((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request hides the count and the list and leaves only the
						// tap-to-reload panel.
						super.onFailure(t, errorNo, strMsg);
						countText.setVisibility(View.INVISIBLE);
						customerListView.setVisibility(View.GONE);
						showReloadView();
					}

					@Override
					public void onStart() {
						super.onStart();
						// The overlay and the hidden count apply only to first loads and filter
						// changes, not to pull or load-more loads.
						if (refreshing) {
							countText.setVisibility(View.INVISIBLE);
							loadStart();
						}
					}

					// Parses the body into CustomersListBean. A null parse result and any
					// exception thrown while updating the views each lead to their own error view.
					public void handleSuccess(String t) {
						super.onSuccess(t);
						try {
							if (t != null) {
								loadSuccess();
								customerListView.setVisibility(View.VISIBLE);
								
								listBean = JsonParser.parse(t,
										CustomersListBean.class);
								if (listBean != null) {
									totalCount = listBean.count;
									List<CustomersListBean.Orderlist> list = listBean.orderlist;
									finishListLoading();
									// Example: count 45. Page 1 brings 20 rows and pageIndex
									// becomes 2; page 2 makes 40 and pageIndex 3; page 3 makes 45.
									// After that, onLoadMore sees 45 equal to the list size and
									// stops.
									if (totalCount > 0) {
										countText.setVisibility(View.VISIBLE);
										countText.setText("总共有" + totalCount
												+ "位客户");
										// Page 1 replaces earlier rows, so a refresh or filter
										// change never mixes old and new results.
										if (pageIndex == 1) {
											customers.clear();
										}
										customers.addAll(list);
										customerAdapter.notifyDataSetChanged();
										listLoaded = true;
										pageIndex++;
									} else {
										// A zero count hides the list and shows the "no customers"
										// tip in the overlay, with no icon change.
										listLoaded = true;
										customerListView.setVisibility(View.GONE);
										showMessage("暂无客户列表",0);
										countText.setVisibility(View.INVISIBLE);
									}
								} else {
									customerListView.setVisibility(View.GONE);
									countText.setVisibility(View.INVISIBLE);
									// An unparsable body shows the base failure view with a retry
									// that calls loadCustomers again. refreshing is set true so
									// that retry shows the overlay.
									loadFailure(new OnClickListener() {
										@Override
										public void onClick(View v) {
											loadCustomers();
										}
									});
									refreshing = true;
								}
							}
						} catch (Exception e) {
							// Indicators are stopped and listLoaded is restored, so the user can
							// retry by pulling or by tapping reload.
							finishListLoading();
							listLoaded = true;
							countText.setVisibility(View.INVISIBLE);
							customerListView.setVisibility(View.GONE);
							showReloadView();
						}
					}

				}, true);


	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.rl_add:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "添加");
			intent = new Intent(this, AddCustomerActivity.class);
			startActivity(intent);
			// Makes the next onResume reset the filters and reload, so a newly added customer is
			// listed.
			needReload = true;
			break;
		case R.id.rl_customerRank:
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "等级");
				filterPopup.setItems(rankNames);
				filterPopup.setOnFilterSelectedListener(this);
				filterPopup.showAsDropDown(anchorView);
				rankText.setTextColor(getResources().getColor(R.color.blue123));
				rankArrow.setBackgroundResource(R.drawable.bjiantou);
				rankSelecting = true;
			}
			break;
		case R.id.rl_orderType:
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "状态");
				orderTypeSelecting = true;
				filterPopup.setItems(orderTypeNames);
				filterPopup.setOnFilterSelectedListener(this);
				filterPopup.showAsDropDown(anchorView);
				orderTypeText.setTextColor(getResources()
						.getColor(R.color.blue123));
				orderTypeArrow.setBackgroundResource(R.drawable.bjiantou);
			}
			break;
		case R.id.rl_followStatus:
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "跟进");
				followStatusSelecting = true;
				filterPopup.setItems(followStatusNames);
				filterPopup.setOnFilterSelectedListener(this);
				filterPopup.showAsDropDown(anchorView);
				followStatusText.setTextColor(getResources().getColor(
						R.color.blue123));
				followStatusArrow
						.setBackgroundResource(R.drawable.bjiantou);
			}
			break;
		case R.id.rl_city:
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			} else {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "城市");
				citySelecting = true;
				filterPopup.setItems(cityNames);
				filterPopup.setOnFilterSelectedListener(this);
				filterPopup.showAsDropDown(anchorView);
				cityText.setTextColor(getResources().getColor(R.color.blue123));
				cityArrow.setBackgroundResource(R.drawable.bjiantou);
			}
			break;
        case R.id.ll_clickreload:
            loadCustomers();
            break;
        // Starting listener for the floating button. After the first fan animation this is
        // replaced by the listeners set in expandFabItems and collapseFabItems.
        case R.id.iv_btn:
			slideFabOut(fabButton);
            break;
        case R.id.iv_btn1:
			// Both shortcut taps open their screen and then fold the fan using the saved position
			// and direction.
			Intent ebs_n = new Intent(this,EbsNonlocalActivity.class);
			startActivity(ebs_n);
			collapseFabItems(slideDirection, slideDistance, savedX, savedY);
            break;
        case R.id.iv_btn2:
			Intent ebs_a = new Intent(this,EbsAttentionActivity.class);
			startActivity(ebs_a);
			collapseFabItems(slideDirection, slideDistance, savedX, savedY);
            break;
        default:
			break;
		}
	}

	/**
	 * Ends both the pull-down and the load-more indicators, whichever one started the request.
	 */
	private void finishListLoading() {
		customerListView.stopRefresh();
		customerListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		refreshing = false;
		if (ToastUtils.isNetworkAvailable(mContext)) {
			customerListView.stopRefresh();
			pageIndex = 1;
			if (listLoaded) {
				loadCustomers();
			}
		} else {
			customerListView.stopRefresh();
			ToastUtils.toast(mContext, "网络连接异常！");
		}
	}

	@Override
	public void onLoadMore() {
		refreshing = false;
		if (totalCount == customers.size()) {
			ToastUtils.showToast(this, "暂无更多数据!", 0);
			customerListView.stopLoadMore();
		} else if (ToastUtils.isNetworkAvailable(mContext)) {
			loadCustomers();
		} else {
			customerListView.setLoadMoreFailed();
			ToastUtils.toast(mContext, "网络连接异常！");
		}
	}

	/**
	 * Finds the name's index in the names list and returns the id at that index in the item list,
	 * relying on both lists having been filled in the same order.
	 */
	private String lookupId(List<ItemInfo> mmList,List<String> list,String str){
		int indexOf;
		indexOf = list.indexOf(str);
		return mmList.get(indexOf).id;
	}

	@Override
	public void onItemSelected(String data, int position) {
		selectedValue = data;
		if (rankSelecting) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "等级-"+selectedValue);
			rankText.setText(selectedValue);
			// The first rank entry always maps to "-999", whatever its stored id.
			if (position == 0) {
				rankId = "-999";
			} else {
				rankId = lookupId(rankItems, rankNames, selectedValue);
			}
		}
		if (orderTypeSelecting) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "状态-"+selectedValue);
			orderTypeText.setText(selectedValue);
			// The order-type id goes into signedFilter, which is sent as IsQianyue.
			signedFilter = lookupId(orderTypeItems, orderTypeNames, selectedValue);
		}
		if (followStatusSelecting) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "跟进-"+selectedValue);
			followStatusText.setText(selectedValue);
			stateFilter = lookupId(followStatusItems, followStatusNames, selectedValue);
		}
		if (citySelecting) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户列表", "点击", "城市-"+selectedValue);
			cityText.setText(selectedValue);
			// "全部" maps to "0". Any other city is sent by its display name, not by the id in
			// cityIds.
			if (selectedValue.equals("全部")) {
				cityFilter = "0";
			} else {
				cityFilter = selectedValue;
			}
		}
		pageIndex = 1;
		customerAdapter.notifyDataSetInvalidated();
		loadCustomers();
	}

	/**
	 * ACTION_DOWN always records the raw touch point. In drag mode, each move shifts the button by
	 * the change since the last event and keeps it inside 0..screenWidth horizontally and
	 * 0..maxBottom vertically.
	 */
	private OnTouchListener fabTouchListener = new OnTouchListener() {
		private int downX = 0;
		private int downY = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			screenWidth = AgentApp.getInstance().screenWidth;
			boolean result = false;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = (int) event.getRawX();
				downY = (int) event.getRawY();
			}
			if(fabDragMode) {
				switch (event.getAction()){
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - downX;
					int dy = (int) event.getRawY() - downY;
					int l = v.getLeft() + dx;
					int t = v.getTop() + dy;
					int r = v.getRight() + dx;
					int b = v.getBottom() + dy;
							// 下面判断移动是否超出屏幕
					if (l < 0) {
						l = 0;
						r = l + v.getWidth();
					}
					if (r > screenWidth) {
						r = screenWidth;
						l = r - v.getWidth();
					}
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();
					}
					if (b > maxBottom) {
						b = maxBottom;
						t = b - v.getHeight();
					}
					v.layout(l, t, r, b);
					// Moving the reference point after each layout makes the next delta relative
					// to this event rather than to the first touch.
					downX = (int) event.getRawX();
					downY = (int) event.getRawY();
					v.postInvalidate();
					break;
				case MotionEvent.ACTION_UP:
					// On release, the drawn position becomes layout margins (top minus the status
					// bar height), so later layout passes keep the button where it was dropped.
					int[] location = new int[2];
					v.getLocationInWindow(location);
					int x = location[0];
					int y = location[1];
					RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					rLayoutParams.setMargins(x, y - getStatusBarHeight(), 0, 0);
					fabButton.setLayoutParams(rLayoutParams);
					fabDragMode = false;
					break;
				default:
					break;
				}
				// Events are consumed only in drag mode. Otherwise returning false lets click and
				// long-press handling proceed.
				result = true;
			}
			return result;
		}
	};
	/**
	 * Puts all three buttons at the same margins, then turns the main one 45 degrees. The
	 * shortcuts slide out by distance and 2×distance along X for type 1 or Y for type 2. Example:
	 * a 60 px wide button to the left gets distance -70, so the shortcuts end at -70 and -140 px.
	 */
	private void expandFabItems(int type, int distance, int x, int y) {
		fabExpanded = true;
		int _hight = getStatusBarHeight();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(x, y - _hight, 0, 0);
		fabButton.setLayoutParams(params);
		ebsNonlocalButton.setLayoutParams(params);
		ebsAttentionButton.setLayoutParams(params);
		ebsNonlocalButton.setVisibility(View.VISIBLE);
		ebsAttentionButton.setVisibility(View.VISIBLE);
		ObjectAnimator anim1 = null;
		ObjectAnimator anim2 = null;
		ObjectAnimator anim = ObjectAnimator.ofFloat(fabButton, "rotation", 45f);
		anim.setDuration(500);
		if (type == 1) {
			anim1 = ObjectAnimator.ofFloat(ebsNonlocalButton, "translationX", distance);
			anim2 = ObjectAnimator.ofFloat(ebsAttentionButton, "translationX", distance * 2);
		} else if (type == 2) {
			anim1 = ObjectAnimator.ofFloat(ebsNonlocalButton, "translationY", distance);
			anim2 = ObjectAnimator.ofFloat(ebsAttentionButton, "translationY", distance * 2);
		}
		anim1.setInterpolator(new BounceInterpolator());
		anim2.setInterpolator(new BounceInterpolator());
		anim1.setDuration(1000);
		anim2.setDuration(1000);
		// While the bounce runs, taps on the main button only make it unclickable. When it ends,
		// taps go back to slideFabOut.
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				fabButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						fabButton.setClickable(true);
						slideFabOut(view);
					}
				});
			}
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				fabButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fabButton.setClickable(false);
					}
				});

			}
		});
		anim.start();
		anim1.start();
		anim2.start();
	}

	/**
	 * Turns the main button back to 0 degrees and slides both shortcuts back to a translation of 0
	 * on the given axis, then hides them at the end of the animation.
	 */
	private void collapseFabItems(int type, int distance, int x, int y) {
		fabExpanded = false;
		ObjectAnimator anim1 = null;
		ObjectAnimator anim2 = null;
		ObjectAnimator anim = ObjectAnimator.ofFloat(fabButton, "rotation", 0f);
		anim.setDuration(500);
		if (type == 1) {
			anim1 = ObjectAnimator.ofFloat(ebsNonlocalButton, "translationX", 0);
			anim2 = ObjectAnimator.ofFloat(ebsAttentionButton, "translationX", 0);
		} else if (type == 2) {
			anim1 = ObjectAnimator.ofFloat(ebsNonlocalButton, "translationY", 0);
			anim2 = ObjectAnimator.ofFloat(ebsAttentionButton, "translationY", 0);
		}
		anim1.setInterpolator(new BounceInterpolator());
		anim2.setInterpolator(new BounceInterpolator());
		anim1.setDuration(1000);
		anim2.setDuration(1000);
		// Uses the same click-listener swap as expandFabItems, so taps during the animation do not
		// start another toggle.
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ebsNonlocalButton.setVisibility(View.GONE);
				ebsAttentionButton.setVisibility(View.GONE);
				fabButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						fabButton.setClickable(true);
						slideFabOut(view);
					}
				});
			}
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				fabButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fabButton.setClickable(false);
					}
				});

			}
		});
		anim.start();
		anim1.start();
		anim2.start();
	}
	// 根据按钮在屏幕中的位置选择展开方向
	private void slideFabOut(View v) {
		// Saves the window position for later collapses. The first test that fits wins: left if
		// there is room for two widths plus 20 dip, else right if there is room for three widths
		// plus 30 dip, else up, else down. If none fits, nothing happens.
		int[] location = new int[2];
		v.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];
		int width = v.getWidth();
		int hight = v.getHeight();
		savedX = x;
		savedY = y;
		if (x > width * 2 + ToastUtils.dip2px(mContext, 20))
		{
			if (!fabExpanded) {
				// The saved distance and direction match the axis used here, so onStop and the
				// shortcut taps collapse along the same axis.
				expandFabItems(1,-(width + 10), x, y);
				slideDistance = -(width + 10);
				slideDirection = 1;
			} else {
				collapseFabItems(1, width + 10, x, y);
				slideDistance = width + 10;
				slideDirection = 1;
			}
		} else if (mApp.screenWidth - x > width * 3 + ToastUtils.dip2px(mContext, 30)) {
			if (!fabExpanded) {
				expandFabItems(1, width + 10, x, y);
				slideDistance = width + 10;
				slideDirection = 1;
			} else {
				collapseFabItems(1, -(width + 10), x, y);
				slideDistance = -(width + 10);
				slideDirection = 1;
			}
		} else if (y > hight * 2 + ToastUtils.dip2px(mContext, 20)) {
			if (!fabExpanded) {
				expandFabItems(2, -(width + 10), x, y);
				slideDistance = -(width + 10);
				slideDirection = 2;
			} else {
				collapseFabItems(2, width + 10, x, y);
				slideDistance = width + 10;
				slideDirection = 2;
			}
		} else if (mApp.screenHeight - y > hight * 3 + ToastUtils.dip2px(mContext, 30)) {
			if (!fabExpanded) {
				expandFabItems(2, width + 10, x, y);
				slideDistance = width + 10;
				slideDirection = 2;
			} else {
				collapseFabItems(2, -(width + 10), x, y);
				slideDistance = -(width + 10);
				slideDirection = 2;
			}
		}
	}
	/**
	 * Reads the platform "status_bar_height" dimension and returns 0 if the resource is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Views have their final bounds once the window has focus, so this is the first point
		// where countText's bottom is usable as the drag limit.
		if(hasFocus) {
			maxBottom = countText.getBottom();
		}
	}

	@Override
	public void loadStart() {
		loadLayout.setVisibility(View.VISIBLE);
		tipLayout.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the overlay with only the tap-to-reload panel. Tapping it calls loadCustomers through
	 * onClick.
	 */
	public void showReloadView() {
		loadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
		reloadLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void loadSuccess() {
		loadLayout.setVisibility(View.GONE);
	}

	@Override
	public void showMessage(String str,int drawable)
	{
		loadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipLayout.setVisibility(View.VISIBLE);
		if(drawable!=0)tipIcon.setBackgroundResource(drawable);
		tipText.setText(str);
        reloadLayout.setVisibility(View.GONE);
	}
}
