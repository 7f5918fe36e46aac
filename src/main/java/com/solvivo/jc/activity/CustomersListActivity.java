/*
 * Shows a paged customer list from the server, with four filters and a draggable floating button
 * that fans out two shortcut buttons. loadLocalData reads filter names and ids once into
 * index-aligned lists. One shared dropdown shows whichever list was tapped, and the is*Selected
 * flags tell onItemSelected which request value to change. Every fetch goes through loadCustomers,
 * whose callback replaces or appends the shared orders list, advances currentPage and switches
 * between the loading, empty and retry panels. The floating button's direction, offset and
 * position are saved in fields so onStop and the sub-buttons can collapse it the same way it
 * opened.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.adapter.OrderListAdapter;
import com.solvivo.jc.db.CustomerCityList;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.CustomersListBean;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.jc.widget.FilterPopupWindow;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Serves as its own click handler, pull-to-refresh/load-more listener and dropdown selection
 * listener, so all three callbacks read and write the same filter and paging fields.
 */
public class CustomersListActivity extends BaseActivity implements OnClickListener,XListView.XListViewListener,FilterPopupWindow.OnFilterSelectedListener{
	/** 顶部标题TextView**/
	@ViewInject(id = R.id.tv_title)						private TextView titleText;
	/** 返回 **/
	@ViewInject(id=R.id.ll_left)						private LinearLayout leftLayout;                  
	/** 顶部搜索 **/                      
	@ViewInject(id=R.id.rl_search)						private RelativeLayout searchLayout; 
	/** 顶部添加 **/
	@ViewInject(id=R.id.rl_add)							private RelativeLayout addLayout;
	/** 顶部区域(包括标题，返回键和右侧图标) **/                      
	@ViewInject(id=R.id.rl_header)						private RelativeLayout headerLayout; 

	/** 点击排序布局以下至列表顶部区域 **/                      
	@ViewInject(id=R.id.ll_header)						private RelativeLayout headerContainer;
	@ViewInject(id=R.id.ll_sift_top_bg)					private LinearLayout siftTopBg;
	/** 等级筛选 **/
	@ViewInject(id = R.id.rl_customerRank)				private RelativeLayout customerRankLayout;
	/**
	 * Shows the chosen rank name; onResume puts back the default label "等级".
	 */
	@ViewInject(id = R.id.tv_customerRank)				private TextView customerRankText;
	/** 状态筛选 **/
	@ViewInject(id = R.id.rl_orderType)					private RelativeLayout orderTypeLayout;
	@ViewInject(id = R.id.tv_orderType)					private TextView orderTypeText;
	/** 跟进筛选 **/
	@ViewInject(id = R.id.rl_followStatus)				private RelativeLayout followStatusLayout;
	@ViewInject(id = R.id.tv_followStatus)				private TextView followStatusText;
	/**等级列表向下箭头 **/
	@ViewInject(id=R.id.iv1)							private ImageView rankArrow;
	/**状态列表向下箭头 **/
	@ViewInject(id=R.id.iv2)							private ImageView orderTypeArrow;
	/**跟进列表向下箭头 **/
	@ViewInject(id=R.id.iv3)							private ImageView followStatusArrow;
	/**城市列表向下箭头 **/
	@ViewInject(id=R.id.iv4)							private ImageView cityArrow;
	/**城市 **/
	@ViewInject(id = R.id.rl_city)						private RelativeLayout cityLayout;
	@ViewInject(id = R.id.tv_city)						private TextView cityText;
	/**客户总数 **/
	@ViewInject(id=R.id.tv_count)						private TextView countText;                 
	/** 客户列表 **/                      
	@ViewInject(id=R.id.xlv_customer)					private XListView customerListView;        
	/**筛选点 **/                      
	@ViewInject(id = R.id.myView)               		private View anchorView ;
	/**客户数据加载布局 **/                      
	@ViewInject(id=R.id.rl_load)						private RelativeLayout loadLayout;   
	/**客户数据提示布局 **/
	@ViewInject(id=R.id.ll_tip)							private LinearLayout tipLayout;  
	/**点击重新加载布局 **/      
	@ViewInject(id=R.id.ll_clickreload)					private LinearLayout clickReloadLayout;  
	/**提示显示的icon **/                       
	@ViewInject(id=R.id.iv_tip)							private ImageView tipIcon;     
	/**数据提示Text **/                       
	@ViewInject(id=R.id.tv_tip)							private TextView tipText;    
	/** 客户正在加载中progressbar **/                       
	@ViewInject(id=R.id.pb)								private ProgressBar progressBar;
	/** 浮动按钮 **/
	@ViewInject(id = R.id.iv_btn)						private ImageView mBtn;
	/** 浮动子按钮1**/
	@ViewInject(id = R.id.iv_btn1)						private ImageView mBtn1;
	/** 浮动子按钮2**/
	@ViewInject(id = R.id.iv_btn2)						private ImageView mBtn2;
	/** 可以请求网络数据 **/
	private static boolean canRequest = true;
	/** 客户列表Adapater **/
	private OrderListAdapter customersAdapter ;
	/**
	 * Backing list handed to the adapter in onCreate. It is only cleared and appended in place,
	 * never reassigned, so the adapter keeps seeing the same list.
	 */
	private List<CustomersListBean.Orderlist> orders = new ArrayList<CustomersListBean.Orderlist>();
	/** 客户查询Bean **/
	private CustomersListBean customersData;
	/**权限数据库 **/
	private AuthDBManager authDbManager;
	/**下拉列表选中项 **/
	private String selectedValue;
	/**是否选中 用户等级筛选 **/
	private boolean isRankSelected;
	/**是否选中 跟进状态筛选 **/
	private boolean isFollowSelected;
	/**是否选中 订单类型筛选 **/
	private boolean isOrderTypeSelected;
	/**是否选中 城市列表筛选 **/
	private boolean isCitySelected;
	/**下拉列表 **/
	private FilterPopupWindow dropdownPopup;
	/**屏幕宽度 **/
	private int screenWidth;
	/**拖动下边界 **/
	private int screenHeight ;
	/**浮动按钮是否展开 **/
	private boolean isButtonExpanded = false;
	/**触摸x坐标 **/
	private int lastX;
	/**触摸y坐标 **/
	private int lastY;
	
	/**是否可以拖动 **/
	private boolean isDragging;
	
	/**是否显示全屏加载 **/
	private boolean isRefresh = true;
	/**每页数据个数 **/
	private int pageSize= 20;
	/**当前页数 **/
	private	int currentPage = 1;
	/**总数 **/
	private int totalCount;
	
	/**
	 * Sent as UserRankID. onResume restores this default, and so does picking the first rank
	 * option.
	 */
	private String rankId = "-999";
	/**
	 * Sent as IsQianyue; after a status pick it holds the id of the chosen order-type item.
	 */
	private String contractFlag = "0";
	/** 跟进状态筛选 **/ 
	private String stateId = "0";
	/** 城市名称**/
	private String cityName = "0";
	/**用户等级数组 **/
	private ArrayList<String> rankNames = new ArrayList<String>();
	/**
	 * Filled index-for-index with rankNames in loadLocalData; the other name/id list pairs below
	 * are built the same way.
	 */
	private ArrayList<String> rankIds = new ArrayList<String>();
	/**跟进状态数组 **/
	private ArrayList<String> followStateNames = new ArrayList<String>();
	private ArrayList<String> followStateIds = new ArrayList<String>();
	/**订单类型数组 **/
	private ArrayList<String> orderTypeNames = new ArrayList<String>();
	private ArrayList<String> orderTypeIds = new ArrayList<String>();
	/**城市列表类型数组 **/
	private ArrayList<String> cityNames = new ArrayList<String>();
	private ArrayList<String> cityIds = new ArrayList<String>();
	/**等级原始本地数据源 **/
	private List<ItemInfo> rankItems;
	/**跟进状态原始本地数据源 **/
	private List<ItemInfo> followStateItems;
	/**订单类型原始本地数据源 **/
	private List<ItemInfo> orderTypeItems;
	/**城市原始本地数据源 **/
	private List<CustomerCityList> cityList;
	/**是否需要重新加载 **/
	private boolean needsReload = true;
	/**保存动画前X **/
	private int saveX = 0;
	/**保存动画前Y **/
	private int saveY = 0;
	/**保存动画类型 **/
	private int saveType = 0;
	/**保存动画距离 **/
	private int saveDistance = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerslist);
		// Loads the local filter lists first, so they are filled before any tap can open the
		// dropdown.
		loadLocalData();
		authDbManager = new AuthDBManager(mContext);
		// The add entry appears only when the user's role has the AddCustomer sub-permission.
		if(authDbManager.hasRoleSubAuth(AuthDBManager.PageAuth.AddCustomer.value())){
			addLayout.setVisibility(View.VISIBLE);
		}else{
			addLayout.setVisibility(View.GONE);
		}
		EventTracker.trackPage(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表");
		setSearchClickListener();
		bindListeners();
		// The adapter gets the same orders list that handleResponse fills, plus the list view, the
		// header container and this activity.
		customersAdapter = new OrderListAdapter(mContext, orders, customerListView,headerContainer,this);
		customerListView.setAdapter(customersAdapter);
		
		dropdownPopup = new FilterPopupWindow(this);
		// One popup serves all four filters. Whenever it is dismissed, every label and arrow goes
		// back to the idle style and all four flags are cleared, so the next open starts with only
		// the tapped filter's flag set.
		dropdownPopup.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss() {
				customerRankText.setTextColor(getResources().getColor(R.color.black));
				orderTypeText.setTextColor(getResources().getColor(R.color.black));
				followStatusText.setTextColor(getResources().getColor(R.color.black));
				cityText.setTextColor(getResources().getColor(R.color.black));
				rankArrow.setBackgroundResource(R.drawable.search_down);
				orderTypeArrow.setBackgroundResource(R.drawable.search_down);
				followStatusArrow.setBackgroundResource(R.drawable.search_down);
				cityArrow.setBackgroundResource(R.drawable.search_down);
				isRankSelected = false;
				isFollowSelected = false;
				isOrderTypeSelected = false;
				isCitySelected = false;
			}
		});
	}


	/**
	 * Opens the search screen with "from" = 1 under request code 1000; onActivityResult reloads
	 * the list when that screen returns code 233.
	 */
	private void setSearchClickListener() {
		searchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "搜索");
				Intent intent = new Intent(CustomersListActivity.this,SearchCustomersActivity.class);
				intent.putExtra("from", 1);
				startActivityForResult(intent, 1000);
				overridePendingTransition(R.anim.animationb, R.anim.animationa);
			}
		});
	}
	
	/**
	 * 加载本地筛选数据 
	 */
	private void loadLocalData() {
		// Each ToolsDatabaseManager reads one named local table. Names go to the popup, which
		// takes only strings; findItemId later maps a picked name back to its ItemInfo by index.
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(this,"userrank");
		rankItems = toolsDatabaseManager.getItems();
		for (int i = 0; i < rankItems.size(); i++) {
			rankNames.add(rankItems.get(i).name);
			rankIds.add(rankItems.get(i).id);
		}
		
		ToolsDatabaseManager toolsDatabaseManager1 = new ToolsDatabaseManager(this,"ordertypeenum");
		orderTypeItems = toolsDatabaseManager1.getItems();
		for (int i = 0; i < orderTypeItems.size(); i++) {
			orderTypeNames.add(orderTypeItems.get(i).name);
			orderTypeIds.add(orderTypeItems.get(i).id);
		}
		
		ToolsDatabaseManager toolsDatabaseManager2 = new ToolsDatabaseManager(this,"allfollowstate");
		followStateItems = toolsDatabaseManager2.getItems();
		for (int i = 0; i < followStateItems.size(); i++) {
			followStateNames.add(followStateItems.get(i).name);
			followStateIds.add(followStateItems.get(i).id);
		}
		
		// Cities come from the permission database instead. Note that the request sends the city
		// name, not its id.
		AuthDBManager adb = new AuthDBManager(mContext);
		cityList = adb.getCustomerCities();
		for (int i = 0; i < cityList.size(); i++) {
			cityNames.add(cityList.get(i).getCityname());
			cityIds.add(String.valueOf(cityList.get(i).getCityid()));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first closes an open dropdown and otherwise finishes. Either way the event is still
		// passed on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(dropdownPopup != null && dropdownPopup.isShowing()){
				dropdownPopup.dismiss();
			}else{
				finish();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * 绑定事件监听
	 */
	private void bindListeners() {
		leftLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		customerRankLayout.setOnClickListener(this);
		orderTypeLayout.setOnClickListener(this);
		followStatusLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		mBtn.setOnClickListener(this);
		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		clickReloadLayout.setOnClickListener(this);
		customerListView.setXListViewListener(this);
		customerListView.setPullRefreshEnable(true);
		customerListView.setPullLoadEnable(true);
		// A long press sets isDragging; after that, MOVE events in mTouchListener move the button
		// until UP clears the flag.
		mBtn.setOnTouchListener(mTouchListener);
		//按钮拖动
		mBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// While the sub-buttons are fanned out, a long press leaves isDragging false, so
				// touches are not taken over for moving.
				if(isButtonExpanded){
					// 如果按钮展开了，就不能拖动
					isDragging = false;
				}else{
					isDragging = true;
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Collapses with the saved type, offset and position, so the button is not left fanned out
		// when the user comes back.
		if(isButtonExpanded){
			collapseFloatButton(saveType,saveDistance,saveX,saveY);
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// needsReload starts true, so the first resume always loads. Later resumes reload only
		// after the add-customer screen was opened.
		if(needsReload){
			needsReload = false;
			// A full reset: full-screen loading, page 1, default filter values and matching
			// default labels, with the list emptied before the request.
			isRefresh = true;
			currentPage = 1;
			rankId = "-999";
			contractFlag = "0";
			stateId = "0";
			cityName = "0";
			customerRankText.setText("等级");
			orderTypeText.setText("状态");
			followStatusText.setText("跟进");
			cityText.setText("城市");
			orders.clear();
			loadCustomers();
		}
	}
	
	/**
	 * 返回结果码为233时从第一页重新加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 233) {
			currentPage = 1;
			// With isRefresh false, the callback's onStart skips the full-screen loading panel, so
			// the current list stays visible while page 1 is fetched again.
			isRefresh = false;
			loadCustomers();
			customersAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载查询列表
	 */
	private void loadCustomers() {
		UserInfo info = AgentApp.getInstance().getUserInfo2();
		// The API version passed to paramFactory is "v4.4" for usertype "1", or for usertype "0"
		// with knowcurrent 5; every other user gets "v3.7".
		String version;
		if((info.getUsertype().equals("0") && info.knowcurrent == 5)
				|| info.getUsertype().equals("1")){
			version = "v4.4";
		}else{
			version = "v3.7";
		}
		// canRequest stays false until a response is parsed with a count. onRefresh skips its
		// request while this is false. A failed request, or a response that parses to null,
		// leaves it false, so later pull-to-refresh calls do nothing until another path loads
		// successfully. canRequest is static, so this state is shared by every instance of the
		// activity.
		canRequest = false;
		// Carries the current filter values and page number. Page 1 replaces the list in
		// handleResponse, and any later page is appended.
		HashMap<String, String> paris = new HashMap<String, String>();
		paris.put("UserRankID", rankId);
		paris.put("StateID", stateId);
		paris.put("IsQianyue", contractFlag);
		paris.put("CityName", cityName);
		paris.put("SearchKey", "");
		paris.put("Page", ""+currentPage);
		paris.put("PageSize", ""+pageSize);
		
		mHttpApi.request(paramFactory(version, true,"OrderList", paris, true), new AjaxCallBack() {
			
			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A network failure hides the count and the list and shows the tap-to-reload
				// panel, whose click (ll_clickreload) calls loadCustomers again with the same
				// filters and page.
				countText.setVisibility(View.INVISIBLE);
				customerListView.setVisibility(View.GONE);
				showLoadFailure();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-screen spinner is shown only when isRefresh is set: on a reset in
				// onResume, or after a response that failed to parse. Pull-to-refresh, load-more,
				// filter picks and the search result all clear it first.
				if(isRefresh){
					countText.setVisibility(View.INVISIBLE);
					loadStart();
				}
			}

			// Handles the raw response string; a null string changes nothing on screen.
			public void handleResponse(String t) {
				super.onSuccess(t);
				try {
					if(t!=null){
						// The loading panel is hidden and the list shown before parsing, so both
						// the empty and null-parse branches below must hide the list again.
						loadSuccess();
						customerListView.setVisibility(View.VISIBLE);
						customersData =  JsonParser.parse(t,CustomersListBean.class);
						if(customersData != null){
							totalCount = customersData.count;
							List<CustomersListBean.Orderlist> list = customersData.orderlist;
							stopListViewLoading();
							// Example with count 45 and page size 20: page 1 clears the list, adds
							// 20 and moves to page 2. Load-more adds 20 more (page 3), then 5.
							// orders.size() is now 45, equal to totalCount, so onLoadMore stops
							// asking.
							if(totalCount >0){
								countText.setVisibility(View.VISIBLE);
								countText.setText("总共有" + totalCount + "位客户");
								// Only page 1 clears, so a refresh, a filter change or a search
								// result replaces the list instead of adding duplicates.
								if(currentPage ==1){
									orders.clear();
								}
								orders.addAll(list);
								customersAdapter.notifyDataSetChanged();
								canRequest = true;
								currentPage++;
							}else{
								// A count of 0 (or less) shows the empty tip with no icon;
								// drawable 0 keeps whatever icon the tip already had.
								canRequest = true;
								customerListView.setVisibility(View.GONE);
								loadDataEmpty("暂无客户列表", 0);
								countText.setVisibility(View.INVISIBLE);
							}
						}else{
							customerListView.setVisibility(View.GONE);
							countText.setVisibility(View.INVISIBLE);
							// The JSON did not map to a bean. The retry listener repeats the same
							// request, and isRefresh is set so that retry shows the full-screen
							// spinner.
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadCustomers();
								}
							});
							isRefresh = true;
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or updating ends the list's refresh/load-more
					// state and shows the retry panel, and canRequest is set back so
					// pull-to-refresh works again.
					stopListViewLoading();
					canRequest = true;
					countText.setVisibility(View.INVISIBLE);
					customerListView.setVisibility(View.GONE);
					showLoadFailure();
				}
			}
		},true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			finish();
			break;
		case R.id.rl_add:
			EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "添加");
			Intent intent = new Intent(this, AddCustomerActivity.class);
			startActivity(intent);
			// Sets the flag that makes onResume reset the filters and reload page 1 when the user
			// returns from the add screen.
			needsReload = true;
			break;
		case R.id.rl_customerRank:
			// If the popup is already open, tapping any filter tab, even a different one, only
			// closes it; a second tap opens the new list.
			if(dropdownPopup != null && dropdownPopup.isShowing()){
				dropdownPopup.dismiss();
			}else{
				EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "等级");
				// The shared popup gets its items and listener again on every open, because the
				// four filters take turns using it.
				dropdownPopup.setItems(rankNames);
				dropdownPopup.setOnFilterSelectedListener(this);
				dropdownPopup.showAsDropDown(anchorView);
				customerRankText.setTextColor(getResources().getColor(R.color.blue123));
				rankArrow.setBackgroundResource(R.drawable.bjiantou);
				// This flag tells onItemSelected to update the rank; the dismiss listener clears
				// it again.
				isRankSelected = true;
			}
			break;
		case R.id.rl_orderType:
			if(dropdownPopup != null && dropdownPopup.isShowing()){
				dropdownPopup.dismiss();
			}else{
				EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "状态");
				isOrderTypeSelected = true;
				dropdownPopup.setItems(orderTypeNames);
				dropdownPopup.setOnFilterSelectedListener(this);
				dropdownPopup.showAsDropDown(anchorView);
				orderTypeText.setTextColor(getResources().getColor(R.color.blue123));
				orderTypeArrow.setBackgroundResource(R.drawable.bjiantou);
			}
			break;
		case R.id.rl_followStatus:
			if(dropdownPopup != null && dropdownPopup.isShowing()){
				dropdownPopup.dismiss();
			}else{
				EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "跟进");
				isFollowSelected = true;
				dropdownPopup.setItems(followStateNames);
				dropdownPopup.setOnFilterSelectedListener(this);
				dropdownPopup.showAsDropDown(anchorView);
				followStatusText.setTextColor(getResources().getColor(R.color.blue123));
				followStatusArrow.setBackgroundResource(R.drawable.bjiantou);
			}
			break;
		case R.id.rl_city:
			if(dropdownPopup != null && dropdownPopup.isShowing()){
				dropdownPopup.dismiss();
			}else{
				EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "城市");
				isCitySelected = true;
				dropdownPopup.setItems(cityNames);
				dropdownPopup.setOnFilterSelectedListener(this);
				dropdownPopup.showAsDropDown(anchorView);
				cityText.setTextColor(getResources().getColor(R.color.blue123));
				cityArrow.setBackgroundResource(R.drawable.bjiantou);
			}
			break;
		case R.id.ll_clickreload://点击重新加载缓冲
			loadCustomers();
			break;
		case R.id.iv_btn:
			// Expands or collapses the sub-buttons; snapFloatButton decides the direction from
			// where the button sits on screen.
			snapFloatButton(mBtn);
			break;
		case R.id.iv_btn1:
			Intent ebs_n = new Intent(CustomersListActivity.this, EbsNonlocalActivity.class);
			startActivity(ebs_n);
			// Collapses using the direction and offset saved when the buttons were fanned out.
			collapseFloatButton(saveType, saveDistance, saveX, saveY);
			break;
		case R.id.iv_btn2:
			Intent ebs_a = new Intent(CustomersListActivity.this, EbsAttentionActivity.class);
			startActivity(ebs_a);
			collapseFloatButton(saveType, saveDistance, saveX, saveY);
			break;
		default:
			break;
		}
	}

	/**
	 * Ends both list indicators, whichever gesture started the load.
	 */
	private void stopListViewLoading(){
		customerListView.stopRefresh();
		customerListView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// A pull gesture never shows the full-screen spinner.
		isRefresh = false;
		if(ToastUtils2.isNetworkAvailable(mContext)){
			customerListView.stopRefresh();
			// The indicator stops at once and the page resets to 1. The request itself is skipped
			// while canRequest is false, that is, while an earlier load has not yet parsed a
			// count.
			currentPage = 1;
			if(canRequest){
				loadCustomers();
			}
		}else{
			customerListView.stopRefresh();
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
		
	}

	@Override
	public void onLoadMore() {
		isRefresh = false;
		// All reported customers are loaded; stop without a request. Otherwise currentPage, which
		// the last success already moved forward, picks the next page.
		if(totalCount == orders.size()){
			ToastUtils2.showToast(this, "暂无更多数据!", Toast.LENGTH_SHORT);
			customerListView.stopLoadMore();
		}else{
			if(ToastUtils2.isNetworkAvailable(mContext)){
				loadCustomers();
			}else{
				// Without a network connection, the footer is put in its failed state instead of
				// loading.
				customerListView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}
	
	/**
	 * Finds the picked name's position in the name list and returns the id at that position in the
	 * ItemInfo list. This works because loadLocalData builds both lists in the same order; with
	 * duplicate names, the first match wins.
	 */
	private String findItemId(List<ItemInfo> mmList, List<String> list, String str){
		int index = list.indexOf(str);
		return mmList.get(index).id;
	}

	@Override
	public void onItemSelected(String data, int position) {
		selectedValue = data;
		// Only the filter whose flag the last open set is updated; the text the user picked is
		// also shown on that filter's tab.
		if(isRankSelected){
			EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "等级-"+selectedValue);
			customerRankText.setText(selectedValue);
			// The first rank option restores the default rank value instead of looking up an id.
			if(position == 0){
				rankId = "-999";
			}else{
				rankId = findItemId(rankItems, rankNames, selectedValue);
			}
		}
		if(isOrderTypeSelected){
			EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "状态-"+selectedValue);
			orderTypeText.setText(selectedValue);
			// Status and follow-up picks always map through their item ids, the first entry
			// included.
			contractFlag = findItemId(orderTypeItems, orderTypeNames, selectedValue);
		}
		if(isFollowSelected){
			EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "跟进-"+selectedValue);
			followStatusText.setText(selectedValue);
			stateId = findItemId(followStateItems, followStateNames, selectedValue);
		}
		if(isCitySelected){
			EventTracker.trackEvent(LogUtils.pagePrefix+"-"+LogUtils.appVersion+"-客户列表", "点击", "城市-"+selectedValue);
			cityText.setText(selectedValue);
			// "全部" sends the default city value "0"; any other pick sends the city name itself.
			if(selectedValue.equals("全部")){
				cityName = "0";
			}else{
				cityName = selectedValue;
			}
		}
		// Any selection goes back to page 1, so handleResponse replaces the list with the newly
		// filtered results.
		currentPage = 1;
		customersAdapter.notifyDataSetInvalidated();
		loadCustomers();
	}
	
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@Override
	    public boolean onTouch(View v, MotionEvent event) {
			// Screen width is read again on every touch, because it bounds the drag on the right.
			screenWidth = AgentApp.getInstance().screenWidth;
			boolean flag = false;
			// The start point is recorded on every DOWN, even when not dragging, so the first MOVE
			// after a long press has a baseline.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
			}
			if(isDragging){
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					   // Moves by the change since the last event. Example: last x 300, now 320,
					   // left 100 gives left 120 and right moved by the same 20.
					   int dx = (int) event.getRawX() - lastX;
					   int dy = (int) event.getRawY() - lastY;
					   int l2 = v.getLeft() + dx;
					   int t2 = v.getTop() + dy;
					   int r2 = v.getRight() + dx;
					   int b2 = v.getBottom() + dy;

					   // 设置不能出界
					   if (l2 < 0) {
						   l2 = 0;
						   r2 = l2 + v.getWidth();
					   }

					   if (r2 > screenWidth) {
						   r2 = screenWidth;
						   l2 = r2 - v.getWidth();
					   }

					   if (t2 <0 ) {
						   t2 = 0;
						   b2 = t2 + v.getHeight();
					   }

					   if (b2 > screenHeight) {
						   b2 = screenHeight;
						   t2 = b2 - v.getHeight();
					   }


					   // layout() moves the view only until the next layout pass; the UP branch
					   // makes the position stick.
					   v.layout(l2, t2, r2, b2);
					   lastX = (int) event.getRawX();
					   lastY = (int) event.getRawY();
					   v.postInvalidate();
					   break;
				// Turns the final window position into top/left margins, minus the status bar
				// height because window coordinates include it, so the next layout keeps the
				// button where it was dropped.
				case MotionEvent.ACTION_UP:
					int[] loc = new int[2];
					v.getLocationInWindow(loc);
					int l = loc[0];
					int t = loc[1];
					RelativeLayout.LayoutParams p =  new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.setMargins(l,t-getStatusBarHeight(), 0, 0);
					mBtn.setLayoutParams(p);
					isDragging = false;
					break;
				}
				// Touches are consumed only while dragging; otherwise they fall through, so a
				// plain tap still reaches the click listener.
				flag = true;
			}

		    return flag;
	    }

	};
	
	/**
	 * All three buttons get the same margins, so the sub-buttons start stacked under the main one.
	 * The main button turns 45 degrees; type 1 slides the sub-buttons along X and type 2 along Y,
	 * by distance and twice distance.
	 */
	private void expandFloatButton(int type ,int distance , int x , int y) {
		isButtonExpanded = true;
		// 展开
		// 创建位偏移
		int _hight = getStatusBarHeight();
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.setMargins(x, y-_hight, 0, 0);
		mBtn.setLayoutParams(p);
		mBtn1.setLayoutParams(p);
		mBtn2.setLayoutParams(p);
		// 显示第子按钮啊
		mBtn1.setVisibility(View.VISIBLE);
		mBtn2.setVisibility(View.VISIBLE);
		// 展开
		ObjectAnimator anim, anim1 = null, anim2 = null;
		anim = ObjectAnimator.ofFloat(mBtn, "rotation", 45);
		anim.setDuration(500);
		if(type == 1){
			anim1= ObjectAnimator.ofFloat(mBtn1, "translationX", distance);
			anim2 = ObjectAnimator.ofFloat(mBtn2, "translationX", distance*2);
		}else if(type == 2){
			anim1= ObjectAnimator.ofFloat(mBtn1, "translationY", distance);
			anim2 = ObjectAnimator.ofFloat(mBtn2, "translationY", distance*2);
		}

		anim1.setInterpolator(new BounceInterpolator());
		anim2.setInterpolator(new BounceInterpolator());
		anim1.setDuration(1000);
		anim2.setDuration(1000);
		// While anim2 runs, taps on the main button only make it unclickable. When it ends, the
		// click listener again re-enables the button and calls snapFloatButton.
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// 动画结束之后恢复button的可点击性
				mBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBtn.setClickable(true);
						snapFloatButton(v);
					}
				});

			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBtn.setClickable(false);
					}
				});
			}
		});

		anim.start();
		anim1.start();
		anim2.start();

	}

	/**
	 * Moves both sub-buttons back to 0 translation on the saved axis; the distance argument does
	 * not affect the animation.
	 */
	private void collapseFloatButton(int type ,int distance , int x , int y) {
		isButtonExpanded = false;
		ObjectAnimator anim, anim1 = null, anim2 = null;
		anim = ObjectAnimator.ofFloat(mBtn, "rotation", 0);
		anim.setDuration(500);
		if(type == 1){
			anim1= ObjectAnimator.ofFloat(mBtn1, "translationX", 0);
			anim2 = ObjectAnimator.ofFloat(mBtn2, "translationX", 0);
		}else if(type == 2){
			anim1= ObjectAnimator.ofFloat(mBtn1, "translationY", 0);
			anim2 = ObjectAnimator.ofFloat(mBtn2, "translationY", 0);
		}

		anim1.setInterpolator(new BounceInterpolator());
		anim2.setInterpolator(new BounceInterpolator());
		anim1.setDuration(1000);
		anim2.setDuration(1000);
		// The sub-buttons are hidden only after the return animation ends, so they stay visible
		// while sliding back.
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// 隐藏第子按钮啊
				mBtn1.setVisibility(View.GONE);
				mBtn2.setVisibility(View.GONE);
				// 动画结束之后恢复button的可点击性

				mBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBtn.setClickable(true);
						snapFloatButton(v);
					}
				});

			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBtn.setClickable(false);
					}
				});
			}
		});

		anim.start();
		anim1.start();
		anim2.start();

	}

	/**
	 * Checks for room on the left, right, above and below, in that order, and uses the first side
	 * that fits two sub-buttons; if none fits, nothing happens. Example: width 150, 20dp = 40px, x
	 * = 500. Since 500 > 340, the sub-buttons fan left with offset -160. The offset is width+10 on
	 * every axis.
	 */
	private void snapFloatButton(View v){
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		int x = loc[0];
		int y = loc[1];
		int width = v.getWidth();
		int hight = v.getHeight();
		// The position, axis and offset are saved so onStop and the sub-button clicks can collapse
		// the same way.
		saveX = x;
		saveY = y;
		if (x> width*2+ToastUtils2.dpToPx(mContext,20)){
			if(!isButtonExpanded){
				expandFloatButton(1,-(width+10),x,y);
				saveDistance = -(width+10);
				saveType = 1;
			}else{
				collapseFloatButton(1,(width+10),x,y);
				saveDistance = (width+10);
				saveType = 1;
			}
		}else if(mApp.screenWidth -x>width*3+ToastUtils2.dpToPx(mContext,30)){
			if(!isButtonExpanded){
				expandFloatButton(1, width+10, x, y);
				saveDistance = width+10;
				saveType = 1;
			}else{
                collapseFloatButton(1, -(width+10), x, y);
				saveDistance = -(width+10);
				saveType = 1;
			}

		}else if(y> hight*2+ToastUtils2.dpToPx(mContext,20)){
			if(!isButtonExpanded){
				expandFloatButton(2, -(width+10),x,y);
				saveDistance = -(width+10);
				saveType = 2;
			}else{
                collapseFloatButton(2,(width+10),x,y);
				saveDistance = (width+10);
				saveType = 2;
			}
		}else if(mApp.screenHeight -y>hight*3+ToastUtils2.dpToPx(mContext,30)){

			if(!isButtonExpanded){
				expandFloatButton(2, width+10,x,y);
				saveDistance = width+10;
				saveType = 2;
			}else{
                collapseFloatButton(2, -(width+10),x,y);
				saveDistance = -(width+10);
				saveType = 2;
			}

		}
	}

	/**
	 * Reads the platform's status_bar_height dimension and returns 0 when the identifier is not
	 * found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Set once the window has focus, when layout is done: the bottom of countText becomes
			// the lower bound for dragging the button.
			screenHeight = countText.getBottom();
		}
	}
	
	
	@Override
	public void loadStart() {
		loadLayout.setVisibility(View.VISIBLE);
		tipLayout.setVisibility(View.GONE);
		clickReloadLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Failure state: the panel shows only the tap-to-reload view.
	 */
	public void showLoadFailure(){
		loadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipLayout.setVisibility(View.GONE);
		clickReloadLayout.setVisibility(View.VISIBLE);
	}
	@Override
	public void loadSuccess() {
		loadLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void loadDataEmpty(String str, int drawable) {
		loadLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		tipLayout.setVisibility(View.VISIBLE);
		if (drawable != 0) {
			tipIcon.setBackgroundResource(drawable);
		}
		tipText.setText(str);
		clickReloadLayout.setVisibility(View.GONE);
	}


}
