/*
 * Shows one order's customer details, its follow-up history, its order amounts and a bar of
 * permission buttons, and runs the actions those buttons start. onCreate reads the order id from
 * the intent, then loadCustomerDetail fetches the detail record, filters the permission list read
 * from the local auth database and chains requests for the follow-up page, the attention state,
 * the order logic flags and the construction acceptance items. Each response is stored in activity
 * fields (customerDetails, followList, authList, orderLogicInfo, serviceList and the adapters
 * built from them), which FollowListAdapter reads whenever the single list redraws its header, tab
 * row and order or follow-up rows. showPowerItems turns the filtered permission list into up to
 * three buttons plus a pop-up menu, and click routes each permission code to another screen or
 * request. Sign-in goes through the location callbacks, which send the sign begin or end request;
 * a delayed handler message then reloads the details.
 */
package com.solvivo.jc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.home.activity.FitmentCancellationActivity;
import com.pelmetro.homecloud.activity.hc.SiteCheckActivity;
import com.solvivo.jc.appeal.ui.CheckAppealActivity;
import com.solvivo.jc.appeal.ui.StartAppealActivity;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.entity.ConstructSign;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.entity.EopCustomerDetails;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.OrderLogicInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ReservationList;
import com.solvivo.jc.entity.ServiceList;
import com.solvivo.jc.entity.ServiceList.BCpersonList;
import com.solvivo.jc.entity.ServiceList.CompanyList.personList;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.AuthDBManager.PageAuth;
import com.solvivo.jc.manager.LocalDataManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LocationHelper.LocationListener;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.UiUtils;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.ExpandableListViewInScrollView;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.jc.widget.TopPopWindow.OnPopItemClickListener;
import com.solvivo.jc.widget.XListView;
import com.solvivo.jc.widget.XListView.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements the location listener used by sign-in and sign-out, the item listener of the overflow
 * permission pop-up, and the pull-to-refresh and load-more listener of the follow-up list.
 */
public class EopCustomerDetailsActivity extends BaseActivity implements LocationListener,OnPopItemClickListener,XListViewListener{
	/**
	 * Permission codes compared with getCONSTCODE of the entries read from the auth database. Each
	 * code picks an icon in setActionImage and getActionIcon, a branch in click, and in some cases
	 * a filter rule in loadCustomerDetail or loadOrderLogic.
	 */
	private static final String AUTH_CUSTOMER_FIND = "customerfind";//完善客情
    private static final String AUTH_FOLLOW_ADD = "followadd";//添加跟进
    private static final String AUTH_RECEIVE_MONEY = "receivemoney";//定金支付
    private static final String AUTH_TEAMWORK_PRICE = "teamworkprice";//收款
    private static final String AUTH_BUSINESS_PRICE = "businessprice";//收款
    private static final String AUTH_MATERIAL_APPLY = "materialapply";//领料申请
    private static final String AUTH_SIGN_IN = "signin";//签到
    private static final String AUTH_POLLING = "polling";//巡检
    private static final String AUTH_CHECK_ACCEPT = "checkaccept";//工地验收
    private static final String AUTH_ASSIGN_WORK = "assignwork";//派活
    private static final String AUTH_ASSIGN_ORDER = "assignorder";//分配订单
    private static final String AUTH_APPLY_CONSTRUCT = "applyconstruct";//申请开工
    private static final String AUTH_APPLY_DESIGN = "applydesign";//申请设计
    private static final String AUTH_APPLY_ZXB = "applyzxb";//申请保
    private static final String AUTH_ABOLISH_ZXB = "abolishzxb";//作废保
    private static final String AUTH_REVIEW_ZXB = "reviewzxb";//查看保
    private static final String AUTH_APPEAL = "appeal";//申诉
    private static final String AUTH_APPLY_ACCEPTANCE = "applyacceptance";//申请验收
    private static final String AUTH_SF_ASSIGN_ORDER = "sf_assignorder";	//分配订单
    
    /**
     * Follow-up state ids tested in the follow row: A or B show the category and status row, hide
     * comments and likes, and open DetailsActivity on tap. REVIEW together with pagesource 12, or
     * HIDDEN on its own, hides the like block.
     */
    private static final int FOLLOW_STATE_CONFIRM_A = 100010;
    private static final int FOLLOW_STATE_CONFIRM_B = 110010;
    private static final int FOLLOW_STATE_REVIEW = 130010;
    private static final int FOLLOW_STATE_HIDDEN = 90030;
    
    @ViewInject(id = R.id.tv_back)
    private TextView backButton;
    
    /**
     * Message code handled by FollowListAdapter.notifyHandler; loadConstructSign sends it so the
     * list redraws once new acceptance items are in place.
     */
    private static final int MSG_NOTIFY_ADAPTER = 1008;
    
	@ViewInject(id = R.id.lv)
    private XListView listView;
	@ViewInject(id = R.id.rl_title)
    private RelativeLayout titleLayout;// 标题
	@ViewInject(id = R.id.rl_detail)
	private RelativeLayout detailLayout;
	@ViewInject(id = R.id.ll_power)
    private LinearLayout powerLayout;// 权限栏
	@ViewInject(id = R.id.ll_select)
	private LinearLayout selectLayout;// 选择
	@ViewInject(id = R.id.btn_follow)
	private Button followButton;// 跟进详情
	@ViewInject(id = R.id.btn_order)
	private Button orderButton;// 订单详情
	@ViewInject(id = R.id.iv_myAttention)
	private ImageView attentionImage;
	
	/**
	 * Shared by the sign, delete, design, reservation and like requests. Each request stores a new
	 * dialog here and later dismisses whatever this field holds, so a newer request replaces the
	 * reference of an older one.
	 */
	private Dialog progressDialog;
	private FollowListAdapter detailAdapter;// 客户详情跟进列表适配器
	/**
	 * Passed by reference to FollowListAdapter when it is created, so the clear and addAll calls
	 * in loadFollowDetail and the like counts changed in putGood show up in the list without
	 * handing the adapter a new list.
	 */
	private ArrayList<FollowList> followList = new ArrayList<FollowList>();
	/**
	 * Next page number sent to the follow-up request. It starts at 1, rises by one only after a
	 * page is appended, and is set back to 1 by onRefresh and onResume; page 1 clears followList
	 * before appending.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Total follow-up count reported by the server. It is compared with followList.size() to
	 * decide whether another page is fetched or load-more stops with an "all loaded" toast.
	 */
	private int followTotal;
	/**
	 * Only the team header click handler reads and flips this value, between 1 and 2.
	 */
	private int teamExpandState = 2;// 展开状态1，收起状态2
	/**
	 * Besides the tab colours, this value sets the row count in getCount, whether row 2 is an
	 * order or follow-up row, and whether pull-to-refresh and load-more do anything.
	 */
	private int tabType = 1;// tab页选择，1跟进详情 2订单详情
	/**
	 * 1 and 2 are the not-followed and followed states taken from the server's atstate. It stays 0
	 * until the first answer arrives, and then a click maps to no operation and returns.
	 */
	private int attentionState;
	/**
	 * "0" means no operation. The attention click sets "1" to follow or "2" to unfollow, and
	 * postAttention reads the field again when its response arrives to pick the new icon and
	 * state.
	 */
	private String attentionOpType = "0";
	private String orderId;
	private TopPopWindow topPopWindow;
	private SignPopWindow signPopWindow;
	private List<RoleSubAuthDBInfo> authList = new ArrayList<RoleSubAuthDBInfo>();// 权限列表
	private AuthDBManager authDbManager;// 权限数据库管理器
	LocalDataManager dataManager;//本地库数据管理器
	private EopCustomerDetails customerDetails;// 客户详情对象
	private FollowDetail followDetail;
	/**
	 * Loop counter kept as a field by showPowerItems; it walks 0 to 2 for the visible buttons and
	 * then from 3 onward to collect the overflow entries.
	 */
	private int powerIndex = 0;// 权限图标个数，按个数排列
	/**
	 * Written by onLocationReceived and read by signSiteBegin and signSiteEnd, which send these
	 * values as PosX, PosY and Position.
	 */
	private double latitude;
	private double longitude;
	private String locationDesc;
	/**
	 * True until the first successful detail response creates the adapter. While true, request
	 * failures show the full-page retry view; afterwards they only show a toast.
	 */
	private boolean isFirstLoad = true;
	/**
	 * When 1, the next follow-up response is appended even if followList already holds followTotal
	 * entries. onResume sets it and loadFollowDetail clears it when it uses it.
	 */
	private int forceReload = 0;
	/**
	 * 0 sign-in, 1 sign-out, 2 delete, and 3 is set on every resume. The next detail response
	 * reads it to choose a success toast when progressDialog is set; 3 matches no toast.
	 */
	private int signAction = 0;
	/**
	 * Names of the permissions at authList index 3 and later, in the same order. Overflow item k
	 * therefore matches authList index k+3, which onItemClick and the sign relabelling loops rely
	 * on.
	 */
	private ArrayList<String> moreAuthNames = new ArrayList<String>();// 更多权限名称
	/**
	 * Set in onCreate when the user's knowcurrent equals 5. It hides the source line, swaps the
	 * team section, limits follow rows, changes the follow row target and keeps the review
	 * permission in loadOrderLogic.
	 */
	private boolean isSpecialChannel;
	/**
	 * Read once per detail response before the filter loop; after the loop it is set to true
	 * again, as is done in onActivityResult.
	 */
	private boolean needFilterAuth = true;// 是否需要再次过滤获取权限
	/**
	 * Cleared after the liveness dialog is shown, so each later run of livenessThread skips it.
	 */
	private boolean showLivenessDialog = true;// 是否活跃度弹窗
	/**
	 * False while a follow-up request is in flight. onRefresh and onLoadMore start a new request
	 * only when it is true, so pages are not requested twice at once.
	 */
	private boolean followLoadDone = false;

	/**
	 * Whether the acceptance list under the header is open; the header row toggles it and every
	 * redraw of the header reapplies it.
	 */
	private boolean receivingExpanded = false;
	private List<ConstuctItem> constructItems = new ArrayList<ConstuctItem>();
	private ReceivingReportAdapter receivingAdapter;
	private ServiceList serviceList = new ServiceList();
	
	private BcPersonAdapter bcPersonAdapter;
	private List<ServiceList.BCpersonList> bcPersonList = new ArrayList<ServiceList.BCpersonList>();
	private PersonListAdapter companyPersonAdapter;
	private ServiceTeamAdapter serviceTeamAdapter;
	private List<ServiceList.CompanyList> companyList = new ArrayList<ServiceList.CompanyList>();
	private List<ReservationList.ReservationItemList> reservationItems = new ArrayList<ReservationList.ReservationItemList>();
	/**
	 * Collects the already booked acceptance times from each reservation response; the time picker
	 * refuses any choice found in this list. Entries are only added, never removed.
	 */
	private ArrayList<String> reservedTimes =new ArrayList<String>();
    private DatePickerPopup timePicker;
	
	private OrderLogicInfo orderLogicInfo;
	
	/**
	 * Taken from the intent, with 0 meaning "use the value from the detail response". The value 2
	 * makes the detail handler load the self-run permission list and skip the filter loop.
	 */
	private int mainChannelType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customerdetails);
		closeTitle();
		// Registers titleLayout as the area for the load and retry views that loadStart,
		// loadFailure and loadSuccess switch between.
		setLoadPage(titleLayout);//初始化加载失败的页面
		isSpecialChannel = mApp.getUserInfo2().knowcurrent == 5;
		orderId = getIntent().getStringExtra("orderId");
		
		mainChannelType = getIntent().getIntExtra("mainchanneltype",0);
		LogUtils.info("tag", "orderid"+orderId);
		initFollowTabs();// 初始化跟进列表的tab页面
		// Must run before loadCustomerDetail, because the detail response handler reads
		// authDbManager to build the permission list.
		initManagers();// 初始化管理器
		loadCustomerDetail();// 加载详情页面
		initAttentionButton();
	}

	/**
	 * Fetches per-order flags that decide which permissions stay in authList and how the appeal
	 * entry is labelled, then rebuilds the permission bar. Called from the detail response after
	 * authList has been rebuilt and filtered.
	 */
	private void loadOrderLogic(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("orderid", orderId);
		
		mHttpApi.post(paramFactory("v4.4", true, "OrderLogic",params,
				true), new AjaxCallBack(){

					@Override
					public void onSuccess(Object t) {
						handleResponse((String)t);
					}		
					// Removals below work on authList in place, so later relabelling by index in
					// the sign requests and onItemClick sees the same order as the bar built here.
					public void handleResponse(String t) {
						super.onSuccess(t);
							if (t != null) {
								orderLogicInfo = JsonParser.parse(t, OrderLogicInfo.class);
								if (orderLogicInfo != null) {
									if ("1".equals(orderLogicInfo.issuccess)) {
										// Each removal steps the index back and goes on to the
										// entry that moved into its place, so every entry is
										// checked and no get(i) reads past the end. With no
										// matching codes, the list passes through unchanged.
										for (int i = 0; i < authList.size(); i++) {
											//增补不可点的逻辑
											if(authList.get(i).getCONSTCODE().equals(AUTH_TEAMWORK_PRICE)){
												// The teamwork payment permission is removed when
												// iscanaddpay is "0" and kept for any other value,
												// including null.
												if("0".equals(orderLogicInfo.iscanaddpay)){
													authList.remove(i);
													i--;
													continue;
												}									
											}
											//申请保
											if(authList.get(i).getCONSTCODE().equals(AUTH_APPLY_ZXB)){
												// The apply permission stays only when zxbid equals
												// "0"; any other zxbid, null included, removes it.
												if(!"0".equals(orderLogicInfo.zxbid)){
													authList.remove(i);
													i--;
													continue;
												}									
											}
											//作废保
											if(authList.get(i).getCONSTCODE().equals(AUTH_ABOLISH_ZXB)){
												// The abolish permission is removed when zxbSign is
												// "0" or when zxbvoidid is anything other than "0".
												if("0".equals(orderLogicInfo.zxbSign) || !"0".equals(orderLogicInfo.zxbvoidid)){
													authList.remove(i);
													i--;
													continue;
												}									
											}
											//查看保
											if(authList.get(i).getCONSTCODE().equals(AUTH_REVIEW_ZXB)){
												// Outside the special channel the review permission
												// is removed only when both zxbid and zxbvoidid are
												// "0"; in the special channel it is always kept.
												if(!isSpecialChannel && "0".equals(orderLogicInfo.zxbid)
														&& "0".equals(orderLogicInfo.zxbvoidid)){
													authList.remove(i);
													i--;
													continue;
												}									
											}
											//申诉
											if(authList.get(i).getCONSTCODE().equals(AUTH_APPEAL)){
												// Only the label changes here: an empty or "0"
												// shensuid gives the start-appeal name, any other id
												// gives the view-appeal name. click uses the same
												// shensuid test to choose the screen.
												if(StringUtils.isEmpty(orderLogicInfo.shensuid) || "0".equals(orderLogicInfo.shensuid)){
													authList.get(i).setAuthName("申诉");
												} else {
													authList.get(i).setAuthName("查看申诉");
												}
											}
										}
									} else {
										ToastUtils2.showToast(mContext, orderLogicInfo.errormessage);
									}
								}
							}
							// Runs on every success response, even when parsing fails or issuccess
							// is not "1", so the bar is still built from the list as the detail
							// handler left it.
							showPowerItems(authList);
						}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request also builds the bar from authList as it stands, with
						// none of the order-logic filtering applied.
						showPowerItems(authList);
					}
				}, true);
	}

	/**
	 * Posted on the activity handler 500 ms after each successful detail load, so the attention
	 * state loads after the detail response.
	 */
	Runnable attentionRunnable = new Runnable() {

		@Override
		public void run()
		{
			loadAttentionState();
		}
	};
	
	/**
	 * Turns a tap on the attention icon into a follow or unfollow request based on the last state
	 * the server reported.
	 */
	public void initAttentionButton()
	{
		attentionImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// isFastClick filters repeated taps so one burst sends at most one request.
				if(!ToastUtils2.isFastClick()){
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-"+ LogUtils.appVersion + "-客户详情", "点击", "关注");
					// attentionState 1 gives op "1" and 2 gives op "2". With state 0 the op keeps
					// the "0" set by loadAttentionState, and the check below returns without a
					// request.
					if (attentionState == 1)
					{
						attentionOpType = "1";
					}
					else if (attentionState == 2)
					{
						attentionOpType = "2";
					}
					if (StringUtils.isEmpty(attentionOpType) || attentionOpType.equals("0"))
					{
						return;
					}
					postAttention();
				}
			}
		});
		
	}
	
	/**
	 * Asks the server for the current attention state of the order and sets the icon and
	 * attentionState from the atstate it returns.
	 */
	private void loadAttentionState()
	{
		Analytics.EventTracker.trackPage(LogUtils.appName + "-"+ LogUtils.appVersion + "-关注");
		// Sets the op back to "0" before the request, and that value is also sent as optype. Until
		// a state arrives, a tap on the icon therefore sends nothing.
		attentionOpType = "0";
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("orderid", orderId);
		params.put("OperOrderType", "1");
		params.put("optype", attentionOpType);
		mHttpApi.post(paramFactory("v4.0", true, "IsAttention",
				params, true), new AjaxCallBack() {
				@Override
				public void onSuccess(Object o) {
					handleResponse((String) o);
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);

				}
				
				public void handleResponse(String t) {
					super.onSuccess(t);
					if (!StringUtils.isEmpty(t)) {
						RequestResult bean = JsonParser.parse(t,
								RequestResult.class);
						// A response without atstate is ignored; issuccess is checked only after
						// that. Then "1" shows the not-followed icon and "2" the followed icon.
						if (bean != null && !StringUtils.isEmpty(bean.atstate))
						{
							if (bean.issuccess.equals("1"))
							{
								if (bean.atstate.equals("1"))
								{//未关注
									attentionState = 1;
									attentionImage.setBackgroundResource(R.drawable.my_attention_no);
									
								}
								else if (bean.atstate.equals("2"))
								{//已关注
									attentionState = 2;
									attentionImage.setBackgroundResource(R.drawable.my_attention_yes);
									
								}
							}
							else
							{
								ToastUtils2.showToast(mContext, bean.errormessage);
							}
						}
					}

				}

			}, true);
	}
	
	/**
	 * Sends the op chosen in the click handler; the response switches the icon, toast and
	 * attentionState to the opposite state.
	 */
	private void postAttention()
	{
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("orderid", orderId);
		params.put("optype", attentionOpType);
		LogUtils.info("cj", "postAtention--OpType--" + attentionOpType);
		params.put("OperOrderType", "1");
		mHttpApi.post(paramFactory("v4.0", true, "IsAttention",
				params, true), new AjaxCallBack() {
				private RequestResult result;
				@Override
				public void onSuccess(Object o) {
					handleResponse((String) o);
				}

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);

				}

				public void handleResponse(String t) {
					super.onSuccess(t);
					if (!StringUtils.isEmpty(t)) {
						result = JsonParser.parse(t,
								RequestResult.class);
						if (result != null && !StringUtils.isEmpty(result.issuccess))
						{
							if (result.issuccess.equals("1"))
							{
								// Example: the state was 2 (followed), the click set op "2", and
								// success shows the not-followed icon and sets state 1, so the
								// next tap sends op "1".
								if (attentionOpType.equals("2"))
								{
									attentionImage.setBackgroundResource(R.drawable.my_attention_no);
									ToastUtils2.showToast(mContext, "已取消关注");
									attentionState = 1;
								}
								else if (attentionOpType.equals("1"))
								{
									attentionImage.setBackgroundResource(R.drawable.my_attention_yes);
									ToastUtils2.showToast(mContext, "关注成功");
									attentionState = 2;
								}
							}
							else
							{
								ToastUtils2.showToast(mContext, result.errormessage);
							}
						}
					}
				}
			}, true);
	}

	/**
	 * A result code of 233 reloads the details and clears the permission bar so it is rebuilt from
	 * the reloaded permission list. Any other result code leaves the page unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 233) {
			loadCustomerDetail();
			powerLayout.removeAllViews();
			needFilterAuth = true;
		}
	}

	/**
	 * 返回页面时重新获取详情重新加载
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Set to 3 so the reload after a return from another screen shows none of the sign toasts
		// chosen in the detail response.
		signAction = 3;
		if (!isFirstLoad) {
			// forceReload makes the first page replace followList even when its size already
			// equals followTotal.
			forceReload = 1;
			pageIndex = 1;
			powerLayout.removeAllViews();
			
			// The worker thread only waits 500 ms and then posts message 1; the handler runs
			// loadCustomerDetail on the thread that owns the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// 延迟500毫秒后重新加载详情
						Thread.sleep(500);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	// 跟进列表Tab页面初始化
	private void initFollowTabs() {
		// Wires the floating copy of the tab buttons in selectLayout; the tab row inside the list
		// has its own listeners in FollowListAdapter.
		followButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// Shows the floating tab bar once the list scrolls past its first two rows (header and tab
		// row) and keeps its look matched to tabType.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// 滚动到顶部以下时显示选择栏，并同步tab背景与tab的文字的颜色
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: firstVisibleItem 2 means the header at 0 and the tab row at 1 are both
				// off screen, so the floating bar becomes visible; at 0 or 1 it is hidden.
				if (firstVisibleItem > 1) {
					selectLayout.setVisibility(View.VISIBLE);
				} else {
					selectLayout.setVisibility(View.GONE);
				}
				if (tabType == 1) {
					followButton
							.setBackgroundResource(R.drawable.zcmxleftpress);
					orderButton
							.setBackgroundResource(R.drawable.zcmxrightunpress);
					followButton.setTextColor(getResources().getColor(
							R.color.white_01));
					orderButton.setTextColor(getResources().getColor(
							R.color.blue123));
					// The selected tab is made unclickable so a tap cannot select it again; the
					// other tab stays clickable.
					orderButton.setClickable(true);
					followButton.setClickable(false);
				} else if (tabType == 2) {
					orderButton
							.setBackgroundResource(R.drawable.zcmxrightpress);
					followButton
							.setBackgroundResource(R.drawable.zcmxleftunpress);

					orderButton.setTextColor(getResources().getColor(
							R.color.white_01));
					followButton.setTextColor(getResources().getColor(
							R.color.blue123));
					orderButton.setClickable(false);

					followButton.setClickable(true);
				}
			}
		});
	}

	// 初始化管理器
	private void initManagers() {
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情页");
		authDbManager = new AuthDBManager(mContext);// 从数据库读取权限
		dataManager = new LocalDataManager(mContext);
	}

	// tab页按钮监听
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_follow:

			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "跟进详情");
			tabType = 1;
			followButton.setBackgroundResource(R.drawable.zcmxleftpress);
			orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
			followButton.setTextColor(getResources().getColor(R.color.white_01));
			orderButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(true);
			followButton.setClickable(false);
			// Only the follow-up tab pages, so pull-to-refresh and load-more are enabled here and
			// disabled for the order tab.
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			detailAdapter.notifyDataSetChanged();

			break;
		case R.id.btn_order:

			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "订单详情");
			tabType = 2;
			orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
			followButton.setBackgroundResource(R.drawable.zcmxleftunpress);

			orderButton.setTextColor(getResources().getColor(R.color.white_01));
			followButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(false);

			followButton.setClickable(true);
			// onRefresh and onLoadMore also check tabType, so the order tab does nothing even if a
			// pull starts.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			detailAdapter.notifyDataSetChanged();

			break;
		default:
			break;
		}
	}

	// ---------------加载操作
	private void loadConstructSign(){
		HashMap<String,String> parameter = new HashMap<String,String>();
		parameter.put("orderid", orderId);
		mHttpApi.get(paramFactory("v4.3", false, "ConstructSign", parameter, true),new AjaxCallBack(){
			@Override
			public void onSuccess(Object o) {
				handleResponse((String)o);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			public void handleResponse(String t){
				super.onSuccess(t);
				LogUtils.info("tag","得到的结果"+t);
				if(!StringUtils.isEmpty(t)){
					ConstructSign bean = JsonParser.parse(t,ConstructSign.class);
					if(bean != null){
						if(bean.IsSuccess.equals("1")){
							constructItems = bean.list;
							receivingAdapter = new ReceivingReportAdapter(constructItems);
							// Called only after a successful detail response, which created
							// detailAdapter before this request started, so the adapter exists
							// here. The redraw goes through the adapter's handler as a message.
							detailAdapter.notifyHandler.sendEmptyMessage(MSG_NOTIFY_ADAPTER);
						}
					}
				}
			}
		
		}, true);
	}
	
	/**
	 * Main load of the page. On success it fills customerDetails, builds and filters authList,
	 * then starts the follow-up, attention, order-logic and acceptance requests; on failure it
	 * shows a retry view on first load or a toast later.
	 */
	private void loadCustomerDetail() {// 详情加载
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		parameter.put("OperOrderType", "1");
		mHttpApi.post(
				paramFactory("v4.4", true, "CustomerDetailNew", parameter,
						true), new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((String) o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Before the first success the retry view restarts the whole detail load;
						// afterwards the current content stays and a toast appears.
						if (isFirstLoad) {
							ToastUtils2.showToast(mContext, "网络连接异常，请检查网络设置再尝试！");
							loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadCustomerDetail();
								}
							});
						} else {
							ToastUtils2.showToast(mContext, "网络连接异常！");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						if (isFirstLoad) {
							loadStart();
						}
					}
					
					public void handleResponse(String t) {
						super.onSuccess(t);
						LogUtils.info("tag", "得\t到的结果" + t);
						// A non-null progressDialog is dismissed here, ending the progress a sign
						// request left open. signAction 0, 1 or 2 picks the sign-in, sign-out or
						// delete toast; 3 shows none.
						if (progressDialog != null) {
							progressDialog.dismiss();
							if (signAction == 0) {
						    ToastUtils2.showToast(mContext, "签到成功");
						} else if (signAction == 1) {
						    ToastUtils2.showToast(mContext, "签出成功");
						} else if (signAction == 2) {
						    ToastUtils2.showToast(mContext, "删除成功");
						}
						}
						customerDetails = JsonParser.parse(t,
								EopCustomerDetails.class);
						if (customerDetails != null) {
							if (customerDetails.issuccess == 1) {
								// The adapter is created once, on the first successful response,
								// and bound to followList; later loads only change the data it
								// reads.
								if (isFirstLoad) {
									detailAdapter = new FollowListAdapter(mContext,followList);
									listView.setAdapter(detailAdapter);
									isFirstLoad = false;
								}

								// An intent value of 0 is replaced by the server's
								// mainchanneltype; a non-zero intent value is kept even if the
								// response differs.
								if(mainChannelType == 0){
									mainChannelType = customerDetails.mainchanneltype;
								}
								if(mainChannelType==2){
									// The self-run list is used as read, with none of the
									// filtering below.
									authList = authDbManager.getSelfRunAuthList();
								}else{
									authList = authDbManager
											.getAuthList(PageAuth.Customer.value());
									if (needFilterAuth) {
										// After each remove the index steps back and the next
										// pass checks the element that moved into place i, so
										// no later get(i) reads past the end.
										for (int i = 0; i < authList.size(); i++) {
											if (authList.get(i).getCONSTCODE()
													.equals(AUTH_APPLY_CONSTRUCT)) {// 去掉申请开工
												// The apply-construct permission is removed when
												// isshowaskkg is 0; any other value keeps it.
												if (customerDetails.isshowaskkg == 0) {
													authList.remove(i);
													i--;
													continue;
												}
											}
											if (authList.get(i).getCONSTCODE().equals(AUTH_APPLY_DESIGN)) {// 去掉申请设计
												if (customerDetails.isshowaskdes == 0) {
													authList.remove(i);
													i--;
													continue;
												}
											}

											if (authList.get(i).getCONSTCODE().equals(AUTH_ASSIGN_ORDER)) {//去掉派单
												// Role type 0 always loses assign-order, as does
												// role type 2 with exactly one assign-order
												// sub-permission. Example: role 1 with
												// iscantaskorder 1 keeps it, and role 1 with
												// iscantaskorder 0 loses it.
												if (authDbManager.getRoleType() != 0 && !(authDbManager.getRoleType() == 2 && authDbManager.getSubAuthList(PageAuth.assignorder.value()).size() == 1)) {
													if (customerDetails.iscantaskorder == 0) {
														authList.remove(i);
														i--;
														continue;
													}
												}else{
													authList.remove(i);
													i--;
													continue;
												}
											}
											
											if (authList.get(i).getCONSTCODE().equals(AUTH_SIGN_IN)) {//替换签到
												// Only the label changes: issign 0 gives the sign-in
												// name and 1 the end-sign name. click and the
												// location callbacks read issign again to choose the
												// action.
												if (customerDetails.issign == 0) {
													authList.get(i).setAuthName("签到");
												} else if(customerDetails.issign == 1){
													authList.get(i).setAuthName("结束签到");
												}
											}		
										}

										needFilterAuth = true;
									}								
								}
								
								// These requests run in parallel with no order between their
								// responses; each one writes its own fields and then redraws the
								// list or the permission bar.
								loadFollowDetail();
								// Posted with a 500 ms delay, so the attention request starts
								// later than the others.
								handler.postDelayed(attentionRunnable, 500);
								loadOrderLogic();
								loadConstructSign();
							} else {
								if( !StringUtils.isEmpty(customerDetails.errormessage)){
									ToastUtils2.showToast(mContext,customerDetails.errormessage);
								}
								
								// A response with issuccess other than 1 shows the server message,
								// if any, and then the retry view, which reloads the details on
								// tap.
								loadFailure(new OnClickListener() {
            						@Override
            						public void onClick(View v) {
            							loadCustomerDetail();
            						}
            					});
							}
						} else {
							loadFailure(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									loadCustomerDetail();
								}
							});
						}
						
					}
				}, true);
	}

	/**
	 * Requests page pageIndex of size pageSize. Pages are appended in order, and page 1 replaces
	 * the list, so refresh and resume restart from the top.
	 */
	private void loadFollowDetail() {// 跟进信息加载
		// Cleared before the request so onRefresh and onLoadMore will not start another one while
		// this one is in flight.
		followLoadDone = false;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.debug("detail", orderId);
		parameter.put("Page", "" + pageIndex);
		parameter.put("PageSize", "" + pageSize);
		mHttpApi.get(paramFactory("v4.4", false, "FollowDetail", parameter, true),
			new AjaxCallBack() {
				@Override
				public void onSuccess(Object o) {
					handleResponse((String) o);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Before the first success a follow failure shows the detail retry view;
					// afterwards load-more is marked as failed and a toast appears.
					if (isFirstLoad) {
						loadFailure(new OnClickListener() {
								@Override
								public void onClick(View v) {
									loadCustomerDetail();
								}
						});
					} else {
						listView.setLoadMoreFailed();
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
					followLoadDone = true;
				}
				
				public void handleResponse(String t) {
					// loadSuccess, the service team request and the liveness check run on every
					// follow response, before and whatever the outcome of parsing it.
					super.onSuccess(t);
					loadSuccess();
					loadServiceList();
					scheduleLivenessCheck();
					followDetail = JsonParser.parse(t,FollowDetail.class);
					if (followDetail != null) {
						if (followDetail.issuccess == 1) {
							followTotal = followDetail.count;
							
							// Example with followTotal 23 and pageSize 10: pages 1 to 3 bring
							// followList to 10, 20 and 23. After that, size 23 is not below 23, so
							// a later response is ignored unless forceReload is 1.
							if (followList.size() < followTotal || forceReload == 1) {
								forceReload = 0;

								if (pageIndex == 1) {
									followList.clear();
								}
								followList.addAll(followDetail.followlist);
								detailAdapter.notifyDataSetChanged();
								// pageIndex advances only when a page was appended, so an ignored
								// response does not skip a page.
								pageIndex++;
							}
						} else {
							ToastUtils2.showToast(mContext, followDetail.errormessage);
						}
						// Set only when the response parses into an object; a null parse leaves
						// the flag false, and refresh and load-more then start no new request.
						followLoadDone = true;
					}
					// Ends the pull and load-more indicators whether or not the page was used.
					stopListLoading();
				}
			}, true);
	}
	
	/**
	 * Fetches the order's service teams and builds the adapters the header uses; a failure leaves
	 * the previous lists and adapters in place.
	 */
	private void loadServiceList(){
		HashMap<String,String> parameter = new HashMap<String,String>();
		parameter.put("orderid", orderId);
		mHttpApi.post(paramFactory("v4.4", true, "ServiceList", parameter,true), new AjaxCallBack(){
			@Override
			public void onSuccess(Object o) {
				handleResponse((String)o);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
			}
			
			public void handleResponse(String t){
				super.onSuccess(t);
				serviceList = JsonParser.parse(t,ServiceList.class);
				if(serviceList != null){
					if(serviceList.issuccess == 1){
						// The lists and adapters are replaced together, so the header binds
						// adapters built from the same response.
						bcPersonList = serviceList.BCpersonList;
						companyList = 	serviceList.CompanyList;
						bcPersonAdapter = new BcPersonAdapter(bcPersonList);
						// The company team list in the ordinary header shows only the first
						// company's people; with no companies the previous adapter is kept.
						if(serviceList.CompanyList.size()>0){
							companyPersonAdapter = new PersonListAdapter(serviceList.CompanyList.get(0).personList);
						}
						serviceTeamAdapter = new ServiceTeamAdapter(companyList);
						detailAdapter.notifyDataSetChanged();
					}
				}
			}
		}, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread is never started; its run method is posted through a Handler in
		// scheduleLivenessCheck, so interrupting it here only sets the thread's interrupt flag.
		livenessThread.interrupt();
	}
	
	/**
	 * Receives the delayed reload messages: 1 from onResume and the sign requests reloads the
	 * details, and 2 from putGood reloads the current follow page.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadCustomerDetail();
				break;
			case 2:
				loadFollowDetail();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		if (tabType == 1) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				listView.stopRefresh();
				pageIndex = 1;
				if (followLoadDone)
				{
					loadFollowDetail();
				}
			} else {
				listView.stopRefresh();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (tabType == 1) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				if (followList.size() < followTotal) {
					if (followLoadDone) loadFollowDetail();
				} else {
					listView.stopLoadMore();
					if (followTotal != 0)
						ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
				}
			} else {
				listView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	// --------------Adapter------------------
	// 包装跟进列表适配器，满足负责人，订单，跟进详情三部分的ListView
	public class FollowListAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		/**
		 * View type ids returned by getItemViewType; they must stay within 0..3 because
		 * getViewTypeCount returns 4.
		 */
		final int TYPE_HEAD = 0, TYPE_ORDER = 1, TYPE_FOLLOW = 2, TYPE_ACTION = 3;
		List<FollowList> follows = new ArrayList<FollowList>();
		/**
		 * Each holder field keeps the holder of the last row of its type that getView bound. Click
		 * listeners in the header and tab row read these fields when they are tapped, not the
		 * holder that existed at bind time.
		 */
		FollowItemHolder followHolder = null;
		HeadHolder headHolder = null;
		OrderHolder orderHolder = null;
		ActionHolder actionHolder = null;
		/**
		 * Lets a network callback ask for a redraw by message code; MSG_NOTIFY_ADAPTER is the only
		 * code it handles.
		 */
		private Handler notifyHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case MSG_NOTIFY_ADAPTER:
					detailAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public FollowListAdapter(Context context, List<FollowList> values) {
			this.context = context;
			this.follows = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Example: the order tab gives 3 rows (header, tabs, order). The follow tab with 5
			// entries gives 7, and with none gives 2. The special channel with at least one entry
			// gives 3, so only the first follow-up is shown.
			return (isSpecialChannel && follows.size() > 0) || tabType != 1 ? 3
					: follows.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			// Rows 0 and 1 have no data item; row n from 2 maps to follows index n-2.
			return position == 0 ? null : position == 1 ? null : follows
					.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: position 0 is the header, 1 the tab row, 2 the order row on tab 2 or a
			// follow row on tab 1, and 3 or above always a follow row.
			int type = 1;
			if (position == 0)
				type = TYPE_HEAD;
			else if (position == 1) {
				type = TYPE_ACTION;
			} else if (position == 2) {
				type = tabType == 2 ? TYPE_ORDER : TYPE_FOLLOW;
			} else {
				type = TYPE_FOLLOW;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				switch (type) {
				case TYPE_HEAD:

					convertView = inflater.inflate(
							R.layout.eopcustomerdetails_head, parent, false);
					headHolder = new HeadHolder();
					headHolder.nameView = (TextView) convertView
							.findViewById(R.id.tv_name);
					headHolder.fromView = (TextView) convertView
							.findViewById(R.id.tv_from);
					headHolder.siteView = (TextView) convertView
							.findViewById(R.id.tv_site);
					headHolder.nodeView = (TextView) convertView
							.findViewById(R.id.tv_node);

					headHolder.arrowView = (ImageView) convertView
							.findViewById(R.id.iv_arrow);
					headHolder.teamLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_team);
					headHolder.serviceTeamLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_serviceteam);
					headHolder.allTeamLayout = (LinearLayout)convertView.findViewById(R.id.allteam);
					headHolder.companyListLayout = (LinearLayout) convertView.findViewById(R.id.ll_companylist);
					headHolder.companyTeamLayout = (LinearLayout) convertView.findViewById(R.id.ll_companyteam);
					headHolder.teamListView = (ListViewInScrollView) convertView
							.findViewById(R.id.lv_team);
					
					headHolder.companyTeamListView = (ListViewInScrollView) convertView
							.findViewById(R.id.lv_companyteam);
					headHolder.serviceTeamExpandList = (ExpandableListViewInScrollView) convertView
							.findViewById(R.id.eplv_serviceteam);

					headHolder.receivingLayoutRow = (RelativeLayout) convertView
							.findViewById(R.id.rl_receivingreport);
					headHolder.receivingArrow = (ImageView) convertView
							.findViewById(R.id.iv_rr_arrow);
					headHolder.receivingLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_receivingreport);
					headHolder.receivingListView = (ListViewInScrollView) convertView
							.findViewById(R.id.lv_receivingreport);

					headHolder.httpTimeView = (TextView) convertView
							.findViewById(R.id.tv_httime);
					headHolder.satisfactionView = (TextView) convertView
							.findViewById(R.id.tv_satisfaction);
					headHolder.flowerView = (TextView) convertView
							.findViewById(R.id.tv_flower_number);
					headHolder.eggView = (TextView) convertView
							.findViewById(R.id.tv_egg_number);

					headHolder.downAppImage = (ImageView) convertView
							.findViewById(R.id.iv_if_downapp);
					
					convertView.setTag(headHolder);
					break;

				case TYPE_ORDER:
					convertView = inflater.inflate(
							R.layout.customerdetails_order, parent, false);
					orderHolder = new OrderHolder();

					orderHolder.totalView = (TextView) convertView
							.findViewById(R.id.tv_total);
					orderHolder.payView = (TextView) convertView
							.findViewById(R.id.tv_pay);
					orderHolder.noPayView = (TextView) convertView
							.findViewById(R.id.tv_nopay);
					orderHolder.timeView = (TextView) convertView
							.findViewById(R.id.tv_time);
					orderHolder.stateView = (TextView) convertView
							.findViewById(R.id.tv_state);
					orderHolder.bagView = (TextView) convertView
							.findViewById(R.id.tv_bag);
					orderHolder.payStateView = (TextView) convertView
							.findViewById(R.id.tv_paystate);

					orderHolder.paidProportionView = (TextView) convertView
							.findViewById(R.id.tv_paidproportion);
					convertView.setTag(orderHolder);
					break;

				case TYPE_FOLLOW:

					followHolder = new FollowItemHolder();

					convertView = inflater.inflate(
							R.layout.customerdetails_item, parent, false);
					followHolder.nameView = (TextView) convertView
							.findViewById(R.id.tv_name);
					followHolder.sfView = (TextView) convertView
							.findViewById(R.id.tv_sf);
					followHolder.stateView = (TextView) convertView
							.findViewById(R.id.tv_state);
					followHolder.timeView = (TextView) convertView
							.findViewById(R.id.tv_time);
					followHolder.zanCountView = (TextView) convertView
							.findViewById(R.id.tv_zancount);
					followHolder.contentView = (TextView) convertView
							.findViewById(R.id.tv_content);
					followHolder.msgCountView = (TextView) convertView
							.findViewById(R.id.tv_msgcount);

					followHolder.itemLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_item);
					followHolder.zanLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_zan);
					followHolder.zanImage = (ImageView) convertView
							.findViewById(R.id.iv_zan);
					followHolder.msgImage = (ImageView) convertView
							.findViewById(R.id.iv_msg);
					followHolder.dotImage = (ImageView) convertView
							.findViewById(R.id.iv_dot);
					followHolder.gridView = (MyGridView) convertView
							.findViewById(R.id.gv);
					followHolder.rlZan = (RelativeLayout) convertView
							.findViewById(R.id.rl_zan);
					followHolder.siteView = (TextView) convertView
							.findViewById(R.id.tv_site);
					followHolder.divider = convertView
							.findViewById(R.id.view);
					followHolder.siteImage = (ImageView) convertView
							.findViewById(R.id.iv_site);
					followHolder.evaluateLabel = (ImageView) convertView
							.findViewById(R.id.iv_evaluate_label);
					followHolder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rl_category_status);
					followHolder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
					followHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
					// The image grid is disabled and not clickable, so taps fall through to the
					// row's item layout and open the follow-up detail.
					followHolder.gridView.setFocusable(false);
					followHolder.gridView.setPressed(false);
					followHolder.gridView.setEnabled(false);
					followHolder.gridView.setClickable(false);
					convertView.setTag(followHolder);
					break;

				case TYPE_ACTION:
					actionHolder = new ActionHolder();
					convertView = inflater.inflate(
							R.layout.customerdetails_select, parent, false);

					actionHolder.followButton = (Button) convertView
							.findViewById(R.id.btn_follow);
					actionHolder.orderButton = (Button) convertView
							.findViewById(R.id.btn_order);
					convertView.setTag(actionHolder);
					break;
				}
			} else

			{
				switch (type) {
				case TYPE_HEAD:

					headHolder = (HeadHolder) convertView.getTag();

					break;

				case TYPE_ORDER:

					orderHolder = (OrderHolder) convertView.getTag();

					break;

				case TYPE_FOLLOW:

					followHolder = (FollowItemHolder) convertView.getTag();

					break;

				case TYPE_ACTION:
					actionHolder = (ActionHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_HEAD:
				// Header text is set only once customerDetails exists; the team and acceptance
				// parts below bind even before it does.
				if (customerDetails != null) {
					// The real owner name is shown when present, else the account name.
					headHolder.nameView
							.setText(!StringUtils
									.isEmpty(customerDetails.ownername) ? customerDetails.ownername
									: customerDetails.ownersoufunname);
					if (isSpecialChannel) {
						headHolder.fromView.setVisibility(View.INVISIBLE);
					} else {
						headHolder.fromView.setVisibility(View.VISIBLE);
						headHolder
								.fromView
								.setText(!StringUtils
										.isEmpty(customerDetails.usersource) ? "来源："
										+ customerDetails.usersource
										: "");
					}
					// Example: estatename "Park", roomno "3-201", area 89 gives "Park3-201 | 89㎡".
					// An empty estate name gives the no-estate placeholder, then " | ", then the
					// area part; area 0 gives the no-area placeholder.
					headHolder.siteView
							.setText(!StringUtils
									.isEmpty(customerDetails.estatename) ? customerDetails.estatename
									+ customerDetails.roomno
									+ " | "
									+ (customerDetails.area == 0 ? "面积暂无"
											: customerDetails.area + "㎡")
									: "楼盘暂无"
											+ " | "
											+ (customerDetails.area == 0 ? "面积暂无"
													: customerDetails.area + "㎡"));
					headHolder.nodeView
							.setText(customerDetails.shigongstatename);

					if (!StringUtils.isEmpty(customerDetails.projecttime)) {

						headHolder.httpTimeView
								.setText(customerDetails.projecttime);
					} else {
						headHolder.httpTimeView.setText("暂无");
					}
					headHolder.satisfactionView
							.setText(customerDetails.SatisfiedPercent);
					headHolder.flowerView
							.setText("" + customerDetails.FlowersCount);
					headHolder.eggView.setText("" + customerDetails.EggCount);

					// Isload 1 shows the downloaded icon and adds no listener; any other value
					// shows the invite icon, which opens the SMS invite dialog on tap.
					if (1 == customerDetails.Isload) {
						headHolder.downAppImage
								.setBackgroundResource(R.drawable.allready_down_app);
					} else {
						headHolder.downAppImage
								.setBackgroundResource(R.drawable.un_install_app);
						headHolder.downAppImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
										+ LogUtils.appVersion + "-客户详情", "点击", "邀请下载");
								showDownloadInviteDialog();
							}
						});
					}
				}

				// These adapters stay null until the service list arrives; loadServiceList then
				// calls notifyDataSetChanged, which binds them here.
				headHolder.teamListView.setAdapter(bcPersonAdapter);
				if(isSpecialChannel){
					headHolder.companyTeamLayout.setVisibility(View.GONE);
					headHolder.companyListLayout.setVisibility(View.VISIBLE);
					headHolder.serviceTeamExpandList.setAdapter(serviceTeamAdapter);
				}else{
					headHolder.companyTeamLayout.setVisibility(View.VISIBLE);
					headHolder.companyListLayout.setVisibility(View.GONE);
					headHolder.companyTeamListView.setAdapter(companyPersonAdapter);
				}
				
				
				
				// Toggles the whole team block through headHolder at click time; only expanding
				// also redraws the list so the nested list views are measured again.
				headHolder.teamLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (teamExpandState == 1) {
									headHolder.allTeamLayout
											.setVisibility(View.GONE);
									headHolder.arrowView
											.setBackgroundResource(R.drawable.down_image);
									teamExpandState = 2;
								} else if (teamExpandState == 2) {
									headHolder.allTeamLayout.setVisibility(View.VISIBLE);
									headHolder.arrowView.setBackgroundResource(R.drawable.up_image);
									teamExpandState = 1;
									detailAdapter.notifyDataSetChanged();
								}
							}
						});

				// With no acceptance items both the title row and the list are hidden; otherwise
				// the row shows and the list follows receivingExpanded.
				if (constructItems.size() == 0) {// 验收单列表为0
					
					headHolder.receivingLayoutRow.setVisibility(View.GONE);
					headHolder.receivingLayout.setVisibility(View.GONE);
				} else {
					headHolder.receivingLayoutRow.setVisibility(View.VISIBLE);
					headHolder.receivingListView.setAdapter(receivingAdapter);
					if (receivingExpanded) {
						headHolder.receivingLayout.setVisibility(View.VISIBLE);
					} else {
						headHolder.receivingLayout.setVisibility(View.GONE);
					}
				}
				headHolder.receivingLayoutRow
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (receivingExpanded) {
									headHolder.receivingLayout
											.setVisibility(View.GONE);
									headHolder.receivingArrow
											.setBackgroundResource(R.drawable.down_image);
									receivingExpanded = false;
								} else {
									headHolder.receivingLayout
											.setVisibility(View.VISIBLE);
									headHolder.receivingArrow
											.setBackgroundResource(R.drawable.up_image);
									receivingExpanded = true;
								}
							}
						});

				break;
			case TYPE_ORDER:

				// Amounts are formatted by StringUtils.formatAmount from their string form; all
				// fields come from the last detail response.
				if (customerDetails != null) {
					orderHolder.totalView
							.setText(StringUtils
									.formatAmount(""
											+ customerDetails.orderamount));
					orderHolder.payView
							.setText(StringUtils
									.formatAmount(""
											+ customerDetails.paidamount));
					orderHolder.noPayView
							.setText(StringUtils
									.formatAmount(""
											+ customerDetails.unpayamont));
					orderHolder.bagView
							.setText(StringUtils
									.formatAmount(""
											+ customerDetails.curpayamount));
					orderHolder.paidProportionView
							.setText(!StringUtils
									.isEmpty(customerDetails.paidproportion) ? "("
									+ customerDetails.paidproportion + ")"
									: "");
					// An empty pay time hides the time view, and so does a value that starts with
					// the prefix tested here; any other value is shown as given.
					if (!StringUtils.isEmpty(customerDetails.curpaytime)) {
						if(customerDetails.curpaytime.startsWith("1900")){
							orderHolder.timeView
							.setVisibility(View.GONE);
						}else{
							orderHolder.timeView
							.setVisibility(View.VISIBLE);
							orderHolder.timeView
							.setText(customerDetails.curpaytime);
						}
					} else {
						orderHolder.timeView
								.setVisibility(View.GONE);
					}
					orderHolder.stateView
							.setText(customerDetails.curpaystatename);
					orderHolder.payStateView
							.setText(customerDetails.curpaychargetypename);
				}
				break;

			case TYPE_FOLLOW:

				// Follow rows start at list position 2, so position 2 is follows index 0.
				final FollowList detail = follows.get(position - 2);
				if (detail != null) {
					// The divider above the first follow row is made invisible; every later row
					// shows it.
					if (position == 2) {
						followHolder.divider.setVisibility(View.INVISIBLE);
					} else {
						followHolder.divider.setVisibility(View.VISIBLE);
					}
					// The follow tab labels, both in the list and in the floating bar, show the
					// server's total count whenever a follow row is bound.
					if (followDetail != null) {
						actionHolder.followButton.setText("跟进详情("
								+ followDetail.count + ")");
						followButton.setText("跟进详情(" + followDetail.count
								+ ")");
					}
					// Entries whose operator name is the system-assignment label hide the identity
					// badge and show that label as the name.
					if (!StringUtils.isEmpty(detail.operrealname)
							&& detail.operrealname.equals("系统分派")) {
						followHolder.sfView.setVisibility(View.GONE);
						followHolder.nameView.setText(detail.operrealname);
					} else {
						followHolder.sfView.setVisibility(View.VISIBLE);
						followHolder.sfView
								.setText(detail.operidentityname);
						followHolder.nameView
								.setText(!StringUtils.isEmpty(detail.operrealname) ? detail.operrealname
										: detail.opername);
					}
					followHolder.stateView.setText(detail.followstatename);
					if (1 == detail.isred) {
						followHolder.stateView.setBackgroundResource(R.drawable.state_true);
						followHolder.dotImage.setBackgroundResource(R.drawable.state_dian_true);
					} else {
						followHolder.dotImage
								.setBackgroundResource(R.drawable.state_dian_true);
						followHolder.stateView.setBackgroundResource(R.drawable.state_false);
					}
					// Example: a 19-character "yyyy-MM-dd HH:mm:ss" value loses its first two and
					// last three characters and becomes "yy-MM-dd HH:mm".
					followHolder.timeView.setText(detail.createtime
							.substring(2,detail.createtime.length() - 3));
					// The server separates content lines with '|', which are shown here as line
					// breaks.
					followHolder.contentView.setText(detail.content.replace(
							"|", "\n"));
					followHolder.zanCountView.setText(detail.goodnum + "");
					followHolder.msgCountView.setText(detail.commentnum + "");
					// FreshFlowers 0 hides the label, 1 shows the flower icon, and any other value
					// shows the egg icon.
					if (detail.FreshFlowers == 0) {
						followHolder.evaluateLabel.setVisibility(View.GONE);
					} else {
						followHolder.evaluateLabel
								.setVisibility(View.VISIBLE);

						if (1 == detail.FreshFlowers) {
							followHolder.evaluateLabel
									.setBackgroundResource(R.drawable.others_flower);
						} else {
							followHolder.evaluateLabel
									.setBackgroundResource(R.drawable.badegg);
						}
					}
					if (!StringUtils.isEmpty(detail.postion)) {
						followHolder.siteImage.setVisibility(View.VISIBLE);
						followHolder.siteView.setText(detail.postion);
					} else {
						followHolder.siteImage.setVisibility(View.GONE);
						followHolder.siteView.setText(detail.postion);
					}
					if (detail.ishasgood == 0) {
						followHolder.zanImage
								.setBackgroundResource(R.drawable.zan_unpressed);
					} else if (detail.ishasgood == 1) {
						followHolder.zanImage
								.setBackgroundResource(R.drawable.zan_pressed);
					}
					// pics is a comma-separated list split into an ImageGridAdapter; the
					// imageAdapter field ends up holding the grid of the last row bound.
					if (!StringUtils.isEmpty(detail.pics)) {
						followHolder.gridView.setVisibility(View.VISIBLE);
						imageAdapter = new ImageGridAdapter(EopCustomerDetailsActivity.this,detail.pics.split(","));
						followHolder.gridView.setAdapter(imageAdapter);
					} else {
						followHolder.gridView.setVisibility(View.GONE);
					}
					// The request sends the opposite of the current like state and the row's
					// followList index; putGood updates that entry from the server's goodtype.
					followHolder.zanLayout.setOnClickListener(new OnClickListener() {//点赞/取消赞
								@Override
								public void onClick(View v) {
									Analytics.EventTracker.trackEvent(LogUtils.appName
											+ "-" + LogUtils.appVersion
											+ "-客户详情", "点击",
											"点赞/取消赞");
									putGood(detail.followid,
											detail.ishasgood == 0 ? 1 : 0,position - 2);
								}
							});
					// Outside the special channel, confirm-state entries open DetailsActivity and
					// all others DiaryActivity, both with request code 133. The special channel
					// opens FollowDetailsActivity for the order.
					followHolder.itemLayout
							.setOnClickListener(new OnClickListener() {//跳转到跟进详情

								@Override
								public void onClick(View v) {
									if (!ToastUtils2.isFastClick()) {
										if (!isSpecialChannel) {
												if (detail.followstateid == FOLLOW_STATE_CONFIRM_A || detail.followstateid == FOLLOW_STATE_CONFIRM_B)
												{
													Intent intent = new Intent();
													intent.setClass(EopCustomerDetailsActivity.this,
															DetailsActivity.class);
													intent.putExtra("orderid", orderId);
													intent.putExtra("FollowList",detail);
													intent.putExtra("type",detail.cr_confirmtypename);
													intent.putExtra("statusname",detail.cr_statusname);
													startActivityForResult(intent,133);
												}
												else
												{
													Intent intent = new Intent();
													intent.setClass(EopCustomerDetailsActivity.this,
													DiaryActivity.class);
													intent.putExtra("orderid", orderId);
													intent.putExtra("FollowList",detail);
													intent.putExtra("estatename", customerDetails.estatename);
													startActivityForResult(intent,133);
												}
										} else {
											Intent intent = new Intent();
											intent.setClass(EopCustomerDetailsActivity.this,
													FollowDetailsActivity.class);
											intent.putExtra("orderid",orderId);
											startActivityForResult(intent, 133);
										}
									}
								}
							});
					// Confirm-state entries show their category and status and hide the comment
					// and like controls; other entries hide the category row and show those
					// controls.
					if (detail.followstateid == FOLLOW_STATE_CONFIRM_A || detail.followstateid == FOLLOW_STATE_CONFIRM_B)
					{
						followHolder.categoryLayout.setVisibility(View.VISIBLE);
						followHolder.categoryView.setText(detail.cr_confirmtypename);
						followHolder.statusView.setText(detail.cr_statusname);
						followHolder.msgCountView.setVisibility(View.INVISIBLE);
						followHolder.msgImage.setVisibility(View.INVISIBLE);
						followHolder.zanLayout.setVisibility(View.INVISIBLE);
					}
					else
					{
						followHolder.categoryLayout.setVisibility(View.GONE);
						followHolder.msgCountView.setVisibility(View.VISIBLE);
						followHolder.msgImage.setVisibility(View.VISIBLE);
						followHolder.zanLayout.setVisibility(View.VISIBLE);
					}
					//特定跟进状态不显示点赞
					if ((detail.followstateid == FOLLOW_STATE_REVIEW && detail.pagesource == 12) || detail.followstateid == FOLLOW_STATE_HIDDEN){
						followHolder.rlZan.setVisibility(View.INVISIBLE);
					}else{
						followHolder.rlZan.setVisibility(View.VISIBLE);
					}
				}
				

				break;

			case TYPE_ACTION:
				// Restyles the in-list tab row from tabType on every bind, so it matches the
				// floating bar after a scroll or tab switch.
				if (tabType == 1) {
					actionHolder.followButton
							.setBackgroundResource(R.drawable.zcmxleftpress);
					actionHolder.orderButton
							.setBackgroundResource(R.drawable.zcmxrightunpress);
					actionHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
					actionHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
					actionHolder.orderButton.setClickable(true);
					actionHolder.followButton.setClickable(false);
				} else if (tabType == 2) {
					actionHolder.orderButton
							.setBackgroundResource(R.drawable.zcmxrightpress);
					actionHolder.followButton
							.setBackgroundResource(R.drawable.zcmxleftunpress);

					actionHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
					actionHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
					actionHolder.orderButton.setClickable(false);

					actionHolder.followButton.setClickable(true);
				}

				// The in-list tabs change the same tabType as the floating bar.
				// notifyDataSetChanged then changes the row count, and the next scroll event
				// restyles the floating bar.
				actionHolder.followButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情", "点击", "跟进详情");
						tabType = 1;
						actionHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
						actionHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
						actionHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
						actionHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
						actionHolder.orderButton.setClickable(true);
						actionHolder.followButton.setClickable(false);
						listView.setPullRefreshEnable(true);
						listView.setPullLoadEnable(true);
						notifyDataSetChanged();

					}
				});
				actionHolder.orderButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情", "点击", "订单详情");
						tabType = 2;
						actionHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
						actionHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);

						actionHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
						actionHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
						actionHolder.orderButton.setClickable(false);
						actionHolder.followButton.setClickable(true);
						listView.setPullRefreshEnable(false);
						listView.setPullLoadEnable(false);
						notifyDataSetChanged();
					}
				});

				break;
			}
			return convertView;
		}
		
		/**
		 * Holder for one follow-up row; categoryLayout, categoryView and statusView are used only
		 * for confirm-state entries.
		 */
		public class FollowItemHolder {
			View divider;
			TextView stateView;
			TextView sfView;
			TextView nameView;
			TextView timeView;
			TextView zanCountView;
			TextView msgCountView;
			TextView contentView;
			RelativeLayout rlZan;
			LinearLayout itemLayout;
			LinearLayout zanLayout;
			ImageView zanImage;
			ImageView msgImage;
			ImageView dotImage;
			ImageView siteImage;
			TextView siteView;
			MyGridView gridView;
			ImageView evaluateLabel;
			RelativeLayout categoryLayout;
			TextView categoryView;
			TextView statusView;
		}

		/**
		 * Holder for the header row, including the team section, the acceptance section and the
		 * owner app status.
		 */
		public class HeadHolder {
			private TextView nameView;

			private TextView fromView;

			private TextView siteView; // 地址

			private TextView nodeView;// 节点状态

			private ImageView arrowView;// 团队展开箭头

			private RelativeLayout teamLayout;// 团队标题行

			private LinearLayout serviceTeamLayout;// 团队列表布局

			private LinearLayout companyListLayout;// 服务团队布局

			private LinearLayout companyTeamLayout;// 各团队subtitle布局

			private LinearLayout allTeamLayout;// 全团队布局

			private ListViewInScrollView teamListView; // 全团队列表
			
			private ListViewInScrollView companyTeamListView; //以公司为单位的团队

			private ExpandableListViewInScrollView serviceTeamExpandList;// 服务团队列表

			private RelativeLayout receivingLayoutRow;// 验收列表标题行

			private ImageView receivingArrow;// 验收列表箭头

			private LinearLayout receivingLayout;// 验收列表布局

			private ListViewInScrollView receivingListView;// 验收列表

			private TextView httpTimeView;// 项目时间
			private TextView satisfactionView;// 满意度

			private TextView flowerView;// 鲜花数量

			private TextView eggView;// 坏鸡蛋数量

			private ImageView downAppImage;// 下载App按钮
		}

		/**
		 * Holder for the order summary row shown on the order tab.
		 */
		public class OrderHolder {
			private TextView totalView;// 总金额

			private TextView payView;// 已付

			private TextView noPayView;// 未付

			private TextView timeView;// 到账时间

			private TextView stateView;// 状态

			private TextView bagView;// 本期业务包

			private TextView payStateView;// 付款状态

			/* 已付比例 */
			private TextView paidProportionView;
		}

		/**
		 * Holder for the tab row at list position 1.
		 */
		public class ActionHolder {
			private Button followButton; // 跟进详情按钮

			private Button orderButton;// 订单详情按钮
		}

	}

	/**
	 * Grid adapter of the follow row bound last; each row builds its own adapter and stores it
	 * here.
	 */
	private ImageGridAdapter imageAdapter;

	/**
	 * Shows at most four thumbnails of a follow-up; when there are more, the fourth cell shows the
	 * total picture count on a button over it.
	 */
	public class ImageGridAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater inflater;

		String[] pictures = null;

		public ImageGridAdapter(Context context, String[] values) {
			this.context = context;
			this.pictures = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Example: 7 pictures give 4 cells and 2 pictures give 2.
			return pictures.length <= 4 ? pictures.length : 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView
						.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			String str = pictures[position];
			if (!StringUtils.isEmpty(str)) {
				// Each picture string is passed to getResizedImageUrl for a 100 by 100 version; an
				// empty entry leaves whatever image the recycled cell already had.
				ImageLoader2.getInstance().displayImage(mContext, StringUtils.getResizedImageUrl(str, 100, 100, true), holder.image);
			}

			// Example: with 7 pictures cell 3 shows the button reading 7; with exactly 4 pictures,
			// or on cells 0 to 2, the button is hidden.
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else if (pictures.length > 4) {
				holder.moreButton.setVisibility(View.VISIBLE);
				holder.moreButton.setText(pictures.length + "");

			} else {
				holder.moreButton.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ImageHolder {
			ImageView image;
			Button moreButton;
		}
	}

	/**
	 * Stops both list indicators; called after every follow-up response.
	 */
	private void stopListLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * 根据权限码设置权限图标
	 * 
	 * @param str 权限码
	 * @param v 图标控件
	 */
	public void setActionImage(String str, ImageView v) {
		if (AUTH_CUSTOMER_FIND.equals(str)) {
			v.setImageResource(R.drawable.cd_improve);
		} else if (AUTH_FOLLOW_ADD.equals(str)) {
			v.setImageResource(R.drawable.cd_follow);
		} else if (AUTH_RECEIVE_MONEY.equals(str)) {
			v.setImageResource(R.drawable.cd_dingjin);
		} else if (AUTH_TEAMWORK_PRICE.equals(str)) {
			v.setImageResource(R.drawable.cd_shoukuan);
		} else if (AUTH_BUSINESS_PRICE.equals(str)) {
			v.setImageResource(R.drawable.cd_shoukuan);
		} else if (AUTH_MATERIAL_APPLY.equals(str)) {
			v.setImageResource(R.drawable.cd_lingliao);
		} else if (AUTH_SIGN_IN.equals(str)) {
			v.setImageResource(R.drawable.cd_qiandao);
		} else if (AUTH_POLLING.equals(str)) {
			v.setImageResource(R.drawable.cd_xunjian);
		} else if (AUTH_CHECK_ACCEPT.equals(str)) {
			v.setImageResource(R.drawable.cd_yanshou);
		} else if (AUTH_ASSIGN_WORK.equals(str)) {
			v.setImageResource(R.drawable.cd_paihuo);
		} else if (AUTH_ASSIGN_ORDER.equals(str)) {// 分配订单
			v.setImageResource(R.drawable.cd_assignorder);
		}else if (AUTH_SF_ASSIGN_ORDER.equals(str)) {// 分配订单
			v.setImageResource(R.drawable.cd_assignorder);
		} else if (AUTH_APPLY_CONSTRUCT.equals(str)) {// 申请开工
			v.setImageResource(R.drawable.cd_applyconstruct);
		} else if (AUTH_APPLY_DESIGN.equals(str)) {// 申请设计
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (AUTH_APPLY_ZXB.equals(str)) {// 申请装修保
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (AUTH_ABOLISH_ZXB.equals(str)) {// 作废
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (AUTH_REVIEW_ZXB.equals(str)) {// 查看保
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (AUTH_APPEAL.equals(str)) {// 申诉
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (AUTH_APPLY_ACCEPTANCE.equals(str)) {// 申请验收
			v.setImageResource(R.drawable.cd_applydesign);
		}
	}

	/**
	 * Resource id of the icon for an overflow menu entry; an unknown code returns 0, and the
	 * default set on the first line is always overwritten by one of the branches.
	 */
	public int getActionIcon(String str) {
		int i = R.drawable.cd_shoukuan;
		if (AUTH_CUSTOMER_FIND.equals(str)) {
			i = R.drawable.cd_improve;
		} else if (AUTH_FOLLOW_ADD.equals(str)) {
			i = R.drawable.cd_follow;
		} else if (AUTH_RECEIVE_MONEY.equals(str)) {
			i = R.drawable.cd_dingjin;
		} else if (AUTH_BUSINESS_PRICE.equals(str) || AUTH_TEAMWORK_PRICE.equals(str)) {
			i = R.drawable.cd_shoukuan;
		} else if (AUTH_MATERIAL_APPLY.equals(str)) {
			i = R.drawable.cd_lingliao;
		} else if (AUTH_SIGN_IN.equals(str)) {
			i = R.drawable.cd_qiandao;
		} else if (AUTH_POLLING.equals(str)) {
			i = R.drawable.cd_xunjian;
		} else if (AUTH_CHECK_ACCEPT.equals(str)) {
			i = R.drawable.cd_yanshou;
		} else if (AUTH_ASSIGN_WORK.equals(str)) {
			i = R.drawable.cd_paihuo;
		} else if (AUTH_ASSIGN_ORDER.equals(str)) {// 分配订单
			i = R.drawable.cd_assignorder;
		} else if (AUTH_SF_ASSIGN_ORDER.equals(str)) {// 分配订单
			i = R.drawable.cd_assignorder;
		} else if (AUTH_APPLY_CONSTRUCT.equals(str)) {// 申请开工
			i = R.drawable.cd_applyconstruct;
		} else if (AUTH_APPLY_DESIGN.equals(str)) {// 申请设计
			i = R.drawable.cd_applydesign;
		} else if (AUTH_APPLY_ZXB.equals(str)) {// 申请装修保
			i = R.drawable.applyzxb;
		}else if (AUTH_ABOLISH_ZXB.equals(str)) {// 作废
			i = R.drawable.abolishzxb;
		} else if (AUTH_REVIEW_ZXB.equals(str)) {// 查看
			i = R.drawable.reviewzxb;
		}else if (AUTH_APPEAL.equals(str)) {// 申诉
			i = R.drawable.appeal;
		}else if (AUTH_APPLY_ACCEPTANCE.equals(str)) {// 申请验收
			i = R.drawable.applyacceptance;
		} else {// 未知权限无图标
			i = 0;
		}
		return i;
	}

	// 设置权限选择框的图标与权限名，并且设置监听点击事件
	private void showPowerItems(List<RoleSubAuthDBInfo> powerList) {
		powerLayout.removeAllViews();
		powerIndex = 0;
		// Example: 5 entries give buttons for indexes 0 to 2 here, and the block below adds "more"
		// with the names of indexes 3 and 4.
		while (powerIndex < (powerList.size() > 3?3 : powerList.size())) {
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			final ImageView iv_item_client = (ImageView) view
					.findViewById(R.id.iv_item_client);
			final TextView tv_item_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			setActionImage(powerList.get(powerIndex).getCONSTCODE(),
					iv_item_client);
			tv_item_name.setText(powerList.get(powerIndex).getAuthName());
			// The code is stored as the view tag and passed to click; taps are ignored until
			// customerDetails has been loaded.
			view.setTag(powerList.get(powerIndex).getCONSTCODE());
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (customerDetails != null) {
						click((String) view.getTag(),v);
					}
				}
			});
			powerLayout.addView(view);
			powerIndex++;
		}
		
		//更多项
		if (powerList.size() > 3) {
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			final ImageView iv_item_client = (ImageView) view
					.findViewById(R.id.iv_item_client);
			final TextView tv_item_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			iv_item_client.setImageResource(R.drawable.cd_more);
			tv_item_name.setText("更多");
			view.setTag("more");
			// A new names list is built on each rebuild; the sign requests later change its
			// entries in place to relabel the sign item.
			moreAuthNames = new ArrayList<String>();
			final ArrayList<Integer> logo = new ArrayList<Integer>();
			powerIndex = 3;
			while (powerIndex < powerList.size()) {
				moreAuthNames.add(powerList.get(powerIndex).getAuthName());
				logo.add(getActionIcon(powerList.get(powerIndex).getCONSTCODE()));
				powerIndex++;
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					topPopWindow = new TopPopWindow(EopCustomerDetailsActivity.this, moreAuthNames,logo);
					// Integer division happens first. Example: width 1080 gives 1080/100 = 10,
					// times 50 = 500, so x = 580.
					int x = mApp.screenWidth - mApp.screenWidth / 100 * 50;
					topPopWindow.showAtLocation2(detailLayout, 40, 0, x, titleLayout.getHeight() + ToastUtils2.getStatusBarHeight(mContext));
				}
			});
			powerLayout.addView(view);
		}
	}
	
	
	/**
	 * 
	 * 各个模块按钮点击事件
	 * @param tag 参数为点击按钮的tag名称
	 */
	public void click(String tag, View v){
		if (AUTH_CUSTOMER_FIND.equals(tag)) {
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "完善客情");
			Intent cf = new Intent();
			cf.setClass(EopCustomerDetailsActivity.this,
					ClientDetailActivity.class);
			cf.putExtra("orderId", orderId);
			cf.putExtra("mainchanneltype", mainChannelType);
			cf.putExtra("ownersoufunid", customerDetails.ownersoufunid);
			// Request code 233 here; only a result code of 233 triggers the reload in
			// onActivityResult.
			startActivityForResult(cf, 233);

		} else if (AUTH_FOLLOW_ADD.equals(tag)) {// 添加跟进
			// Adding a follow-up waits until the order logic has loaded, because the special
			// channel passes zxbSign and companyid from it.
			if (orderLogicInfo != null) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
						+ "-客户详情", "点击", "添加跟进");
				Intent fa = new Intent();
				fa.setClass(EopCustomerDetailsActivity.this,
						AddFollowUpActivity.class);		
				fa.putExtra("orderId", orderId);
				fa.putExtra("mainchanneltype", mainChannelType);
				if (isSpecialChannel) {
					fa.putExtra("zxbsign", orderLogicInfo.zxbSign);
					fa.putExtra("companyid", orderLogicInfo.companyid);
				} else {
					fa.putExtra("companyid", mApp.getUserInfo2().companyid);
				}
				startActivity(fa);
			}
		} else if (AUTH_RECEIVE_MONEY.equals(tag)) {// 添加定金支付
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "定金支付");
			Intent rm = new Intent();
			rm.setClass(EopCustomerDetailsActivity.this,
					OrderPaymentActivity.class);
			rm.putExtra("orderId", orderId);			
			startActivity(rm);

		} else if (AUTH_TEAMWORK_PRICE.equals(tag)) {// 合作
			// The teamwork payment screen opens only when order logic has loaded and zxbid is not
			// empty.
			if (orderLogicInfo != null && !StringUtils.isEmpty(orderLogicInfo.zxbid)) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
						"点击", "收款（合作）");
				Intent twp = new Intent();
				twp.setClass(EopCustomerDetailsActivity.this,
						StartPaymentNewActivity.class);
				twp.putExtra("zxbid", orderLogicInfo.zxbid);
				twp.putExtra("orderId", orderId);	
				startActivity(twp);
			}
		} else if (AUTH_BUSINESS_PRICE.equals(tag)) {// 电商
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "项目收款（电商）");
			Intent bp = new Intent();
			bp.setClass(EopCustomerDetailsActivity.this,
					ProjectPaymentActivity.class);
			bp.putExtra("orderId", orderId);			
			bp.putExtra("iscreatepay", customerDetails.iscreateoreditpay);
			startActivity(bp);
		} else if (AUTH_MATERIAL_APPLY.equals(tag)) {// 领料申请
			// iscanmaterial "0" shows the server's toast and opens nothing, "1" opens the waybill
			// screen and "2" the material order screen; the event is tracked in every one of these
			// cases.
			if (orderLogicInfo != null
					&& !StringUtils.isEmpty(orderLogicInfo.iscanmaterial)) {
				if ("0".equals(orderLogicInfo.iscanmaterial)) {
					ToastUtils2.showToast(mContext, orderLogicInfo.iscanmaterialtoast, 600);
				}
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
						+ "-客户详情", "点击", "材料申请");
				Intent at = new Intent();
				if ("1".equals(orderLogicInfo.iscanmaterial)) {
					at.setClass(EopCustomerDetailsActivity.this,
							MaterialWaybill.class);
					at.putExtra("orderId", orderId);
					startActivity(at);
				}
				if ("2".equals(orderLogicInfo.iscanmaterial)) {
					at.setClass(EopCustomerDetailsActivity.this,
							MaterialOrderActivity.class);
					at.putExtra("orderId", orderId);
					startActivity(at);
				}
			}
		} else if (AUTH_SIGN_IN.equals(tag)) {// 签到
			
			// issign 1 shows the pop-up with sign-out and delete buttons. issign 0 starts a fresh
			// location request whose callback sends the sign-in.
			if (1 == customerDetails.issign) {// 结束签到
				signPopWindow = new SignPopWindow(EopCustomerDetailsActivity.this, null);
				if (!signPopWindow.isShowing()) {
					signPopWindow.showAtLocation(
							(View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0, 0);
				}
			} else if (customerDetails.issign == 0) {// 签到
				if (ToastUtils2.isLocationEnabled(mContext)) {
					signAction = 0;
					// Stopping before starting makes the location callback come from this request
					// rather than one started earlier.
					mApp.getCommonUtils().stopLocating();
					mApp.getCommonUtils().startLocating(this);
					progressDialog = UiUtils.showProgressDialog(mContext, "正在签到...");
				} else {
					showLocationSettingsDialog();
				}
			}
			
		} else if (AUTH_POLLING.equals(tag)) {// 巡检
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "工地巡检");
			Intent p1 = new Intent();
			p1.setClass(EopCustomerDetailsActivity.this, SiteCheckActivity.class);
			p1.putExtra("orderId", orderId);
			
			startActivity(p1);

		} else if (AUTH_CHECK_ACCEPT.equals(tag)) {// 工地验收
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "工地验收");
			Intent ca = new Intent();
			// construct "0" opens the old acceptance screen, "1" the new one with version v4.3,
			// and any other non-empty value the new one with v4.4; nothing opens without order
			// logic.
			if(orderLogicInfo != null && !StringUtils.isEmpty(orderLogicInfo.construct)){
				if("0".equals(orderLogicInfo.construct)){
					ca.setClass(EopCustomerDetailsActivity.this,	NodeAcceptanceActivity.class);
				} else if("1".equals(orderLogicInfo.construct)){
					ca.putExtra("version","v4.3");
					ca.setClass(EopCustomerDetailsActivity.this, NodeAcceptanceNewActivity.class );
				} else {
					ca.putExtra("version","v4.4");
					ca.setClass(EopCustomerDetailsActivity.this, NodeAcceptanceNewActivity.class );
				}
				
				ca.putExtra("orderId", orderId);
				startActivityForResult(ca, 833);
			}

		} else if (AUTH_ASSIGN_WORK.equals(tag)) {// 派活
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "派活");
			Intent aw = new Intent();
			aw.setClass(EopCustomerDetailsActivity.this,
					AssigningTaskActivity.class);
			aw.putExtra("orderId", orderId);
			
			startActivity(aw);

		} else if (AUTH_ASSIGN_ORDER.equals(tag)) {// 分配订单
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-客户详情", "点击", "分派订单");
			Intent ao = new Intent();
			ao.setClass(EopCustomerDetailsActivity.this, EopAssignOrderActivity.class);
			
			Bundle bundle = new Bundle();
			// The loaded service list is passed along serialized, so the assign screen sees the
			// teams as they were at tap time.
			bundle.putSerializable("ServiceList", serviceList);
			ao.putExtras(bundle);
			
			ao.putExtra("orderid", orderId);
			startActivity(ao);
		}else if (AUTH_SF_ASSIGN_ORDER.equals(tag)) {// 分配订单
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-客户详情", "点击", "分派订单");
			Intent ao = new Intent();
			ao.setClass(EopCustomerDetailsActivity.this, EopAssignOrderActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("ServiceList", serviceList);
			ao.putExtras(bundle);
			
			ao.putExtra("orderid", orderId);
			startActivity(ao);
		} else if (AUTH_APPLY_CONSTRUCT.equals(tag)) {// 申请开工
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-客户详情", "点击", "申请开工");
			// isclickaskkg 1 opens the apply screen; 0 shows the server's message; any other value
			// does nothing.
			if (customerDetails.isclickaskkg == 1) {
				Intent ac = new Intent();
				ac.setClass(EopCustomerDetailsActivity.this,
						ApplyStartWorkActivity.class);
				ac.putExtra("orderId", orderId);
				startActivity(ac);
			} else if (customerDetails.isclickaskkg == 0) {
				ToastUtils2.showToast(mContext, customerDetails.askkgerrormsg);
			}
		} else if (AUTH_APPLY_DESIGN.equals(tag)) {// 申请设计
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "申请设计");
			// The dialog's left button submits the optional designer name through
			// submitDesignRequest, which also closes the dialog on success.
			if (customerDetails.isclickaskdes == 1) {
				commonDialog = new ConfirmDialog(mContext, "申请设计",
						"意向设计师（非必填）：", 4, "确定", "取消",
						new ConfirmDialog.ConfirmDialogListener() {

							@Override
							public void rightClick() {
								commonDialog.dismiss();
							}

							@Override
							public void leftClick(String content) {
								submitDesignRequest(content);
							}
						});
				commonDialog.setCanceledOnTouchOutside(false);// 点击dialog外部不消失
				commonDialog.show();
			} else if (customerDetails.isclickaskdes == 0) {
				ToastUtils2.showToast(mContext, customerDetails.askdelerrormsg);
			}
		} else if (AUTH_APPLY_ZXB.equals(tag)) {// 申请装修保
			// ifpayzhang "0" shows the server's text. Otherwise the city check, then the signed
			// check, may stop with a toast; only ifpayzhang "1" with zxbSign "0" reaches the
			// screens.
			if (orderLogicInfo != null
					&& !StringUtils.isEmpty(orderLogicInfo.ifpayzhang)) {
				if ("0".equals(orderLogicInfo.ifpayzhang)) {
					ToastUtils2.showToast(mContext, orderLogicInfo.zhangstr, 600);
				} else {
					if ("0".equals(orderLogicInfo.ifcanaskzxb)) {
						ToastUtils2.showToast(mContext, "当前城市还不能申请哦", 600);
						return;
					} else if ("1".equals(orderLogicInfo.zxbSign)) {// 已签约装修保
						if (!StringUtils.isEmpty(orderLogicInfo.SignStr)) {
							ToastUtils2.showToast(mContext, orderLogicInfo.SignStr, 600);
						} else {
							ToastUtils2.showToast(mContext,
									"该订单已经和其它商家签约了装修保，您不能申请啦",
									600);
						}
						return;
					} else {
						Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
								+ "-客户详情", "点击", "申请装修保");
						if ("1".equals(orderLogicInfo.ifpayzhang)
								&& "0".equals(orderLogicInfo.zxbSign)) {
							/**
							 * 判断是否有缓存的数据 如果有缓存数据跳转到查看页面
							 */
							LocalStore cacheUtils = LocalStore.getInstance(mContext);
							SignContractDetail scdetail = (SignContractDetail) cacheUtils
									.loadObject(orderId);
							if (scdetail != null) {
								Intent at = new Intent();
								at.setClass(EopCustomerDetailsActivity.this,
										ZXBCheckActivity.class);
								at.putExtra("IsShenhe",
										orderLogicInfo.isshenhe);
								at.putExtra("orderId", orderId);
								startActivityForResult(at, 998);
							} else {
								Intent at = new Intent();
								at.putExtra("orderId", orderId);
								at.putExtra(
										"yzname",
										!StringUtils
												.isEmpty(customerDetails.ownername) ? customerDetails.ownername
												: customerDetails.ownersoufunname);

								at.setClass(EopCustomerDetailsActivity.this,
										ZXBApplySignActivity.class);
								startActivity(at);
							}
						}
					}
				}
			}
		} else if (AUTH_ABOLISH_ZXB.equals(tag)) {// 作废保
			if (orderLogicInfo != null && !StringUtils.isEmpty(orderLogicInfo.zxbid)) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
						+ "-客户详情", "点击", "申请装修保作废");
				Intent uc = new Intent();
				uc.setClass(EopCustomerDetailsActivity.this,
						ApplyZXBInvalidActivity.class);
				uc.putExtra("orderId", orderId);
				uc.putExtra("ZhuangXiuBaoId", orderLogicInfo.zxbid);
				startActivityForResult(uc, 998);
			}
		} else if (AUTH_REVIEW_ZXB.equals(tag)) {// 查看保
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情",
					"点击", "查看装修保");
			if (orderLogicInfo != null) {
				// A voided record is checked first, then an active zxbid; "0" counts as absent for
				// both, and with neither and zxbSign "0" a toast is shown.
				if (!StringUtils.isEmpty(orderLogicInfo.zxbvoidid)
						&& !"0".equals(orderLogicInfo.zxbvoidid)) {// 零的时候其实是为空
					Intent uc = new Intent();
					uc.setClass(EopCustomerDetailsActivity.this,
							FitmentCancellationActivity.class);
					uc.putExtra("orderId", orderId);
					uc.putExtra("ZxbID", orderLogicInfo.zxbid);
					uc.putExtra("abolishid", orderLogicInfo.zxbvoidid);
					startActivityForResult(uc, 998);
				} else if (!StringUtils.isEmpty(orderLogicInfo.zxbid)
						&& !"0".equals(orderLogicInfo.zxbid)) {// 零的时候其实是为空
					Intent uc = new Intent();
					uc.setClass(EopCustomerDetailsActivity.this,
							ZxbSignActivity.class);
					uc.putExtra("orderId", orderId);
					uc.putExtra("ZxbID", orderLogicInfo.zxbid);
					uc.putExtra("ZxbStatus", orderLogicInfo.zxbstatus);
					uc.putExtra("IsShenhe", orderLogicInfo.isshenhe);
					startActivityForResult(uc, 998);
				} else if ("0".equals(orderLogicInfo.zxbSign)) {
					ToastUtils2.showToast(mContext, "当前订单还没有装修保签约哦", 600);
				}
			}
		} else if (AUTH_APPEAL.equals(tag)) {// 申诉
			// A start-appeal toast appears only when order logic says no appeal exists and none is
			// allowed. Otherwise an existing appeal id opens the view screen, and any other case
			// opens the start screen.
			if (orderLogicInfo != null
					&& "0".equals(orderLogicInfo.shensuid)
					&& "0".equals(orderLogicInfo.iscanshensu)) {
				if (!StringUtils.isEmpty(orderLogicInfo.shensutoastcontent)) {
					ToastUtils2.showToast(mContext, orderLogicInfo.shensutoastcontent, 600);
				} else {
					ToastUtils2.showToast(mContext, "暂时还不能申诉哦", 600);
				}
			} else {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion 	+ "-客户详情", "点击", "申诉");
				if (orderLogicInfo != null && !StringUtils.isEmpty(orderLogicInfo.shensuid)
						&& !"0".equals(orderLogicInfo.shensuid)) {
					HashMap<String, String> map = new HashMap<String, String>();	
					map.put("OrderId", orderId);
					map.put("AppealId", orderLogicInfo.shensuid);
					Intent uc = new Intent();
					uc.putExtra("orderId", orderId);
					uc.putExtra("appealId", orderLogicInfo.shensuid);
					uc.setClass(EopCustomerDetailsActivity.this,
							CheckAppealActivity.class);
					startActivity(uc);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();						
					map.put("OrderId", orderId);
					Intent uc = new Intent();
					uc.putExtra("orderId", orderId);
					uc.setClass(EopCustomerDetailsActivity.this, StartAppealActivity.class);
					startActivityForResult(uc, 998);
				}
			}
		} else if (AUTH_APPLY_ACCEPTANCE.equals(tag)){//申请验收
			if (orderLogicInfo != null) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-"+ LogUtils.appVersion + "-客户详情", "点击", "申请验收");
				// zxbSign "1" loads the booked times and then opens the time picker; "0" only
				// shows a toast.
				if (orderLogicInfo.zxbSign.equals("1")) {	//已签约，先获取已经预约的时间，然后选择时间
					loadReservationList();
				} else if (orderLogicInfo.zxbSign.equals("0")){
					ToastUtils2.showToast(mContext, "尚未签约，无法验收");
				}
			} 
		}
			
	}
	
	@Override
	public void onItemClick(View view, int position) {
		click(authList.get(position + 3).getCONSTCODE(), null);
	}

	//---------------------请求操作

	private void submitDesignRequest(final String remark) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("AskType", "2");// 2申请设计
		parameter.put("AskRemark", remark);
		mHttpApi.get(paramFactory("v4.3", false, "NewAskForGj", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((String) o);
					}
					
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = UiUtils.showProgressDialog(mContext, "正在提交...");
					}
					public void handleResponse(String t) {
						super.onSuccess(t);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						RequestResult rr = JsonParser.parse(t, RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								ToastUtils2.showToast(mContext, "保存成功");
								// The local change makes a second tap show the waiting message
								// even before the reload brings new data.
								customerDetails.isclickaskdes = 0;
								customerDetails.askdelerrormsg = "该订单已经申请设计，请等待派单";
								
								commonDialog.dismiss();

								loadCustomerDetail();

							} else if ("0".equals(rr.issuccess)) {
								ToastUtils2.showToast(mContext, "保存失败，请再次尝试");
							}
						} else {
							ToastUtils2.showToast(mContext, "保存失败，请再次尝试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
				}, true);

	}

	/**
	 * Sends the sign-in with the last received location. On success it relabels the sign
	 * permission and posts a detail reload after one second; the progress dialog stays open until
	 * that reload's response closes it.
	 */
	private void signSiteBegin() {// 签到
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		parameter.put("Position", locationDesc);
		parameter.put("PosX", latitude + "");
		parameter.put("PosY", longitude + "");

		mHttpApi.post(paramFactory("v3.7", true, "MySignSiteBegin", parameter,
				true), new AjaxCallBack() {
				@Override
				public void onSuccess(Object o) {
					handleResponse((String)o);
				}
				
				public void handleResponse(String t) {
					super.onSuccess(t);
					if (t != null) {
						RequestResult rr = JsonParser.parse(t, RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											Message msg = handler.obtainMessage();
											msg.what = 1;
											handler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								
								// Example: the sign code at authList index 4 is relabelled in
								// moreAuthNames at index 1; at index 1 the label is changed on the
								// second button in the bar.
								for (int i = 0; i < authList.size(); i++) {//结束签到只更改权限栏的名字
									if (authList.get(i).getCONSTCODE().equals(AUTH_SIGN_IN)) {//替换签到
										if(i > 2){
											moreAuthNames.set(i-3, "结束签到");
										} else {
											TextView tv_item_name = (TextView)powerLayout.getChildAt(i).findViewById(R.id.tv_item_name);
											tv_item_name.setText("结束签到");
										}
									}
								}
							} else {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								ToastUtils2.showToast(mContext, rr.errormessage);
							}
						}
					}
				}
					
				@Override
				public void onStart() {
					super.onStart();
					
				}
				

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (progressDialog != null) {
						progressDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
				}
			}, true);
	}

	/**
	 * Sends the sign-out for the current signid with the last received location; on success it
	 * relabels the sign item and reloads the page as sign-in does.
	 */
	private void signSiteEnd() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("signId", customerDetails.signid + "");
		parameter.put("Position", locationDesc);
		parameter.put("PosX", latitude + "");
		parameter.put("PosY", longitude + "");

		mHttpApi.post(paramFactory("v3.7", true, "MySignSiteEnd", parameter,
				true), new AjaxCallBack() {
				@Override
				public void onSuccess(Object o) {
					handleResponse((String)o);
				}
				
				public void handleResponse(String t) {
					super.onSuccess(t);
					if (t != null) {
						RequestResult rr = JsonParser.parse(t, RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											Message msg = handler.obtainMessage();
											msg.what = 1;
											handler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								
								for (int i = 0; i < authList.size(); i++) {//结束签到只更改权限栏的名字
									if (authList.get(i).getCONSTCODE().equals(AUTH_SIGN_IN)) {//替换签到
										if(i > 2){
											moreAuthNames.set(i-3, "签到");
										} else {
											TextView tv_item_name = (TextView)powerLayout.getChildAt(i).findViewById(R.id.tv_item_name);
											tv_item_name.setText("签到");
										}
									}
								}
							} else {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								ToastUtils2.showToast(mContext, rr.errormessage);
							}
						}
					}
				}
					
				@Override
				public void onStart() {
					super.onStart();
				}
				

				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils2.showToast(mContext, "网络连接异常！");
				}
			}, true);
	}

	/**
	 * Deletes the current sign record through the unsign button; on success it relabels the sign
	 * item and reloads after one second as the other sign requests do.
	 */
	private void signSiteDelete() {// 删除签到记录
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("signId", customerDetails.signid + "");

		mHttpApi.post(paramFactory("v3.7", true,"MySignSiteDelete", parameter,true), new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((String)o);
					}
					
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = UiUtils.showProgressDialog(mContext, "正在删除...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
					
					public void handleResponse(String t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse(t, RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												Message msg = handler.obtainMessage();
												msg.what = 1;
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
									for (int i = 0; i < authList.size(); i++) {//结束签到只更改权限栏的名字
										if (authList.get(i).getCONSTCODE().equals(AUTH_SIGN_IN)) {//替换签到
											if(i > 2){
												moreAuthNames.set(i-3, "签到");
											} else {
												TextView tv_item_name = (TextView)powerLayout.getChildAt(i).findViewById(R.id.tv_item_name);
												tv_item_name.setText("签到");
											}
										}
									}
								} else {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							}
						}
					}
				}, true);
	}

	/**
	 * Books an acceptance visit for the time chosen in the picker and shows the server's result as
	 * a toast.
	 */
	private void requestAcceptance(String date) {
		
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		parameter.put("yuyuetime",date);

		mHttpApi.post(paramFactory("v4.4", true, "BusinessAskAcceptance", parameter, true), new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((String)o);
					}
					
					public void handleResponse(String t) {
						super.onSuccess(t);
						RequestResult rr = JsonParser.parse(t, RequestResult.class);
						if ("1".equals(rr.issuccess)) {
							ToastUtils2.showToast(mContext, "系统成功通知监理尽快验收",600);
						}else{
							if (!StringUtils.isEmpty(rr.errormessage))
							ToastUtils2.showToast(mContext, rr.errormessage,800);
						}
					}
				}, true);
	}
	

	
	/**
	 * 获取已预约的验收时间，成功后弹出时间选择框
	 */
	private void loadReservationList(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);

		mHttpApi.post(paramFactory("v4.4", true, "ReservationList", map, true), new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((String)o);
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "获取不到已预约时间", 600);
					}
					
					@Override
					public void onStart() {
						super.onStart();
						progressDialog = UiUtils.showProgressDialog(mContext, "正在获取验收预约时间...");
					}
					
					public void handleResponse(String t) {
						super.onSuccess(t);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ReservationList reservationList = JsonParser.parse(t, ReservationList.class);
						if ("1".equals(reservationList.issuccess)) {
							reservationItems = reservationList.ReservationItemList;
							for (int i = 0; i < reservationItems.size(); i++) {
								reservedTimes.add(reservationItems.get(i).yuyuetime);
							}
							showTimePicker();
						}else{
							if (!StringUtils.isEmpty(reservationList.errormessage)) ToastUtils2.showToast(mContext, reservationList.errormessage, 800);
						}
					}
				}, true);
	}
	
	/**
	 * The picker offers the hours 09, 12, 15 and 18 with minute 00; a choice is sent only when its
	 * string with ":00" appended is not in reservedTimes.
	 */
	private void showTimePicker(){
      ArrayList<String> hours = new ArrayList<String>();
      hours.add("09");
      hours.add("12");
      hours.add("15");
      hours.add("18");
      ArrayList<String> minutes = new ArrayList<String>();
      minutes.add("00");
      timePicker = new DatePickerPopup(EopCustomerDetailsActivity.this, hours, minutes,new DatePickerPopup.DateSelectListener() {
	  @Override
	  public void confirmClick(String str) {
		  String time = str+":00";
		  // A match keeps the picker open and shows the already-booked toast, so the user can
		  // choose another slot.
		  if(reservedTimes.indexOf(time) == -1){
			  requestAcceptance(time);
			  LogUtils.debug("str","没这个时间"+time);
			  timePicker.dismiss();
		  } else {
			  LogUtils.debug("str","此时间段已经预约"+time);
			  ToastUtils2.showToast(mContext, "此时间段已经预约", 600);
		  } 
	  }});
        timePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Sends a like or unlike for one follow-up and, on success, sets ishasgood and adjusts goodnum
	 * of the entry at the given index from the server's goodtype.
	 */
	private void putGood(final int followid, final int ishasgood,
			final int position) {
		HashMap<String, String> parameter = new HashMap<String, String>();

		parameter.put("OperSolvivoName", mApp.getUserInfo2().soufunname);
		parameter.put("FollowID", followid + "");
		parameter.put("GoodType", ishasgood + "");
		parameter.put("DataType", "0");

		mHttpApi.post(paramFactory("v3.7", true, "PutGood",
				parameter, true), new AjaxCallBack() {
				@Override
				public void onSuccess(Object o) {
					handleResponse((String)o);
				}
				
				public void handleResponse(String t) {
					super.onSuccess(t);
					// A negative position skips the local update and instead posts message 2 after
					// one second to reload the follow-up page.
					if (position > -1) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}

						RequestResult rr = JsonParser.parse(t,RequestResult.class);

						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								// Example: goodtype 1 on an entry with goodnum 4 gives ishasgood 1
								// and goodnum 5; goodtype 0 gives ishasgood 0 and goodnum 3.
								if (rr.goodtype == 0) {
									followList.get(position).ishasgood = 0;
									followList.get(position).goodnum -= 1;
								} else if (rr.goodtype == 1) {
									followList.get(position).ishasgood = 1;
									followList.get(position).goodnum += 1;
								}
								detailAdapter.notifyDataSetChanged();
							} else {
								ToastUtils2.showToast(mContext, "点赞失败");
							}
						}
					} else {
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = UiUtils.showProgressDialog(mContext, "正在加载...");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils2.showToast(mContext, "点赞失败");
				}
			}, true);
	}
	
	// ------------------------工具方法------------------------

	/**
	 * 签到弹出的popWindow
	 */

	public class SignPopWindow extends PopupWindow {

		/**
		 * 
		 * @param context
		 * @param message
		 *            定位失败时，失败的原因会传过来，定位成功时传null
		 */

		public SignPopWindow(Activity context, String message) {
			super(context);
			View contentView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_sign, null);
			Button btn_sign = (Button) contentView.findViewById(R.id.btn_sign);
			Button btn_unsign = (Button) contentView.findViewById(R.id.btn_unsign);
			TextView tv_sign = (TextView) contentView.findViewById(R.id.tv_sign);
			LinearLayout ll_sign = (LinearLayout) contentView.findViewById(R.id.ll_sign);
			LinearLayout ll_sign_false = (LinearLayout) contentView
					.findViewById(R.id.ll_sign_false);

			if (StringUtils.isEmpty(message)) {
				ll_sign_false.setVisibility(View.GONE);
				ll_sign.setVisibility(View.VISIBLE);
			} else {
				ll_sign.setVisibility(View.GONE);
				ll_sign_false.setVisibility(View.VISIBLE);
				tv_sign.setText(message);
			}

			btn_sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情", "点击", "签到");
					
					// signAction 1 makes the detail response after sign-out show the sign-out
					// toast; the location callback chooses signSiteEnd from issign.
					signAction = 1;
					// 判断定位是否打开
					if (ToastUtils2.isLocationEnabled(mContext)) {
						progressDialog = UiUtils.showProgressDialog(mContext, "正在签出...");
						mApp.getCommonUtils().stopLocating();
						mApp.getCommonUtils().startLocating(EopCustomerDetailsActivity.this);
					} else {
						showLocationSettingsDialog();
					}
					dismiss();
				}
			});
			btn_unsign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// signAction 2 selects the delete toast in the detail response that follows
					// signSiteDelete.
					signAction = 2;
					signSiteDelete();
					dismiss();
				}
			});
			ColorDrawable cd = new ColorDrawable(0xb0000000);
			// 设置弹出窗体的View
			this.setContentView(contentView);
			// 设置弹出窗体的宽
			this.setWidth(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(LayoutParams.MATCH_PARENT);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(cd);

			this.setFocusable(true);
			// 触摸弹出内容时关闭弹出框
			contentView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.isShown()){
						dismiss();
					}
					return true;
				}
			});
		}
	}

	/**
	 * Shared by the location settings dialog and the design request dialog; each call replaces it,
	 * and submitDesignRequest dismisses whichever dialog it holds.
	 */
	private ConfirmDialog commonDialog;

	/**
	 * 显示打开定位服务dialog
	 */
	public void showLocationSettingsDialog() {
		commonDialog = new ConfirmDialog(mContext, "提示",
				"检测不到您的位置，请现在设置中打开定位服务", -1, "设置", "取消",
				new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void rightClick() {
						commonDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						commonDialog.dismiss();
					}
				});
		commonDialog.show();
	}

	@Override
	public void onLocationReceived(LocationInfo locationInfo) {

		LogUtils.info("打印", locationInfo.toString());
		latitude = locationInfo.getLatitude();
		longitude = locationInfo.getLongitude();
		locationDesc = locationInfo.getLocationDesc();
		if (customerDetails.issign == 0) {
			signSiteBegin();
		} else if (customerDetails.issign == 1) {
			signSiteEnd();
		}

	}

	@Override
	public void onLocationFailed() {
		LogUtils.info("打印", "定位失败");
		if (customerDetails.issign == 0) {
			signPopWindow = new SignPopWindow(EopCustomerDetailsActivity.this,"签到失败，请重新签到");
		} else if (customerDetails.issign == 1) {
			signPopWindow = new SignPopWindow(EopCustomerDetailsActivity.this,"签出失败，请重新签出");
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (!signPopWindow.isShowing()) {
			signPopWindow.showAtLocation(
					(View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0, 0);
		}
	}
	
	
	/**
	 * Opens another user's page with id, name and OtherType: the BC person list passes 1, the
	 * company lists pass 0.
	 */
	private void openOthersPage(String name, String typeName,String ownersoufunid, int otherType) {
		// 打开他人页面
		Intent intent = new Intent(mContext, OthersActivity.class);
		intent.putExtra("solvivoId", ownersoufunid);
		intent.putExtra("solvivoName", name);
		intent.putExtra("OtherType", otherType);
		startActivity(intent);
	}

	// 邀请业主下载App的弹窗
	private void showDownloadInviteDialog() {
		final Dialog livenessDialog = new Dialog(mContext, R.style.DialogFull);
		livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
		livenessDialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) livenessDialog
				.findViewById(R.id.tv_dialog_content);
		TextView tv_title = (TextView) livenessDialog
				.findViewById(R.id.tv_dialog_title);
		tv_title.setText(customerDetails.UnloadMes);
		Button bt_ok = (Button) livenessDialog
				.findViewById(R.id.bt_dialog_confirm);
		Button bt_cacel = (Button) livenessDialog
				.findViewById(R.id.bt_dialog_cancel);

		bt_cacel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.appVersion + "-客户详情", "点击", "下载-取消");
				livenessDialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.appVersion + "-客户详情", "点击", "下载-确定");
				final Dialog sendMessageDialog = ToastUtils2.showLoadingDialog(mContext);

				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("SendType", "1");
				parameter.put("Orderid", orderId);
				parameter.put("OperSoufunid", mApp.getUserInfo2().soufunid);
				parameter.put("FollowID", customerDetails.FollowID + "");
				CityDao cityDao = new CityDao(mContext);
				String pinyin = cityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname);
				LogUtils.info("tag", "定位的拼音缩写" + pinyin);
				// fromcity is the pinyin code looked up from the user's city name through CityDao.
				parameter.put("fromcity", cityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname));

				mHttpApi.post(paramFactory("v3.9", true, "SendMessage",
						parameter, true), new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((String)o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						sendMessageDialog.dismiss();
						ToastUtils2.showToast(mContext,"短信邀请失败，请重试");
					}

					public void handleResponse(String t) {
						super.onSuccess(t);
						if (!StringUtils.isEmpty(t)) {
							sendMessageDialog.dismiss();
							RequestResult result = JsonParser.parse(t,RequestResult.class);
							if (result != null && !StringUtils.isEmpty(result.issuccess)) {
								// A success that also carries an errormessage shows it and keeps
								// the invite dialog open; a success without one closes it and
								// confirms.
								if ("1".equals(result.issuccess)) {
									if (!StringUtils.isEmpty(result.errormessage)) {
										sendMessageDialog.dismiss();
										ToastUtils2.showToast(mContext, result.errormessage);
									} else {
										sendMessageDialog.dismiss();
										livenessDialog.dismiss();
										ToastUtils2.showToast(mContext, "短信邀请成功");
									}
								} else {
									sendMessageDialog.dismiss();
									ToastUtils2.showToast(mContext, result.errormessage);
								}
							}
						} else {
							sendMessageDialog.dismiss();
							ToastUtils2.showToast(mContext, "网络异常，请稍后重试");
						}
					}
				}, true);
			}
		});
		String content = customerDetails.UnLoadSendMessageTex;
		tv_content.setText(content);
		livenessDialog.show();
	}

	/**
	 * Lists acceptance items in the header; tapping one opens the check screen with that item, the
	 * order id and type 2.
	 */
	public class ReceivingReportAdapter extends BaseAdapter {

		private List<ConstuctItem> items = new ArrayList<ConstuctItem>();

		public ReceivingReportAdapter(List<ConstuctItem> list) {
			this.items = list;
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReceivingReportHolder holder;
			if (convertView == null) {
				holder = new ReceivingReportHolder();

				convertView = LayoutInflater.from(mContext).inflate(R.layout.customerdetails_head_receivingreport_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_createtime);
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

				convertView.setTag(holder);
			} else {
				holder = (ReceivingReportHolder) convertView.getTag();
			}
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-客户详情", "点击", "验收");
					Intent it = new Intent();
					it.setClass(EopCustomerDetailsActivity.this,CheckTempletActivity.class);
					ConstuctItem item = items.get(position);
					it.putExtra("ConstuctItem", item);
					it.putExtra("orderId",orderId);
					it.putExtra("type",2);
					startActivity(it);
				}
			});

			holder.nameView.setText(items.get(position).VoucherName);
			holder.timeView.setText(items.get(position).CreateTime);
			String current_Status = getStatusText(items.get(position).IsConfirm);
			holder.statusView.setText(current_Status);
			return convertView;
		}
		
		/**
		 * Maps IsConfirm 0, 1, 2 and -1 to their labels; any other value shows the unknown label.
		 */
		private String getStatusText(int code) {
			String s = "";
			switch (code) {
			case 0:
				s = "待确认";
				break;
			case 1:
				s = "已确认";
				break;
			case 2:
				s = "合格";
				break;
			case -1:
				s = "不合格";
				break;
			default:
				s = "未知";
			}
			return s;
		}
		
		private class ReceivingReportHolder {
			RelativeLayout itemLayout;
			TextView nameView;
			TextView timeView;
			TextView statusView;
		}
	}

	/**
	 * Lists the BC service people in the header; tapping a name opens that person's page with
	 * OtherType 1.
	 */
	public class BcPersonAdapter extends BaseAdapter{
		private List<ServiceList.BCpersonList> persons = new ArrayList<ServiceList.BCpersonList>();
		private BcPersonHolder holder;
		public BcPersonAdapter(List<ServiceList.BCpersonList> list) {
			this.persons = list;
		}
		
		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_item, null);
				holder = new BcPersonHolder();
				holder.functionView = (TextView) convertView.findViewById(R.id.tv_shenfen);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (BcPersonHolder) convertView.getTag();
			}
			final BCpersonList details = persons.get(position);
			// The role column joins team name and function name with no separator; the name falls
			// back from real name to account name.
			holder.functionView.setText(details.ServerTeamName + details.ServerFunctionName);
			holder.nameView.setText(!StringUtils.isEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);
			holder.nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOthersPage(details.ServerSolvivoName, details.ServerFunctionName, details.ServerSolvivoID, 1);
				}
			});
			return convertView;
		}
		
		private class BcPersonHolder {
			public TextView functionView;
			public TextView nameView;
		}
		
	}
	
	/**
	 * Lists the people of one company for the ordinary header; tapping a name opens that person's
	 * page with OtherType 0.
	 */
	public class PersonListAdapter extends BaseAdapter{
		private List<ServiceList.CompanyList.personList> persons = new ArrayList<ServiceList.CompanyList.personList>();
		private PersonListHolder holder;
		private boolean unusedFlag;
		
		public PersonListAdapter(List<ServiceList.CompanyList.personList> comlist){
			this.persons = comlist;
		}
		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_item, null);
				holder = new PersonListHolder();
				holder.functionView = (TextView) convertView.findViewById(R.id.tv_shenfen);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (PersonListHolder) convertView.getTag();
			}
			final personList details = persons.get(position);
			holder.functionView.setText(details.ServerTeamName + details.ServerFunctionName);
			holder.nameView.setText(!StringUtils.isEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);
			holder.nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOthersPage(details.ServerSolvivoName, details.ServerFunctionName, details.ServerSolvivoID, 0);
				}
			});
			return convertView;
		}
		
		private class PersonListHolder {
			public TextView functionView;
			public TextView nameView;
		}
	}

	/**
	 * Expandable list for the special channel: each group is a company and its children are that
	 * company's people.
	 */
	public class ServiceTeamAdapter extends BaseExpandableListAdapter{
		private List<ServiceList.CompanyList> companies = new ArrayList<ServiceList.CompanyList>();
		
		public ServiceTeamAdapter(List<ServiceList.CompanyList> list) {
			this.companies = list;
		}
		@Override
		public int getGroupCount() {
			return companies.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return companies.get(groupPosition).personList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return companies.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return companies.get(groupPosition).personList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			ServiceGroupHolder groupHolder;
			if(convertView == null){
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_group, null);
				groupHolder = new ServiceGroupHolder();
				groupHolder.groupNameView = (TextView) convertView.findViewById(R.id.tv_group);
				groupHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
				groupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
				groupHolder.groupLayout = (RelativeLayout)convertView.findViewById(R.id.rl_group);
				convertView.setTag(groupHolder);
			}else{
				groupHolder = (ServiceGroupHolder)convertView.getTag();
			}
			String companyid = companies.get(groupPosition).companayid;
			// The status label shows only on the company whose id equals the order's companyid.
			// Before order logic loads, a recycled group view keeps whatever visibility it last
			// had.
			if (orderLogicInfo != null) {
				if (!StringUtils.isEmpty(companyid) && companyid.equals(orderLogicInfo.companyid)) {
					groupHolder.statusView.setVisibility(View.VISIBLE);
				} else {
					groupHolder.statusView.setVisibility(View.GONE);
				}
			}
			groupHolder.groupNameView.setText(companies.get(groupPosition).companyname);
			if(isExpanded){
				groupHolder.arrowImage.setBackgroundResource(R.drawable.up_image);
			}else{
				groupHolder.arrowImage.setBackgroundResource(R.drawable.down_image);
			}			
			return convertView;
		}
		
		private class ServiceGroupHolder {
			public TextView groupNameView;
			public TextView statusView;
			private ImageView arrowImage;
			private RelativeLayout groupLayout;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			ServiceChildHolder itemHolder;
			if(convertView == null){
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_item, null);
				itemHolder = new ServiceChildHolder();
				itemHolder.positionView = (TextView) convertView.findViewById(R.id.tv_shenfen);
				itemHolder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(itemHolder);
			}else{
				itemHolder = (ServiceChildHolder)convertView.getTag();
			}
			// Child rows show function name and real name only, with no fallback to the account
			// name.
			final personList person = companies.get(groupPosition).personList.get(childPosition);
			itemHolder.positionView.setText(person.ServerFunctionName);
			itemHolder.nameView.setText(person.ServerRealName);
			itemHolder.nameView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					openOthersPage(person.ServerSolvivoName, person.ServerFunctionName, person.ServerSolvivoID, 0);
				}
			});
			return convertView;
		}
		
		class ServiceChildHolder{
			public TextView positionView;
			public TextView nameView;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Run on the handler thread, not as its own thread. For a customer with IsSignin 1 it shows a
	 * dialog once, offering an SMS reminder with SendType "0"; any exception is only printed.
	 */
	Thread livenessThread = new Thread() {
		@Override
		public void run() {

	try {
	    if (showLivenessDialog && customerDetails.IsSignin == 1) {

	        final Dialog livenessDialog = new Dialog(mContext,
	                R.style.DialogFull);
	        livenessDialog
	                .setContentView(R.layout.dialog_owerner_liveness);
	        livenessDialog.setCanceledOnTouchOutside(false);
	        TextView tv_content = (TextView) livenessDialog
	                .findViewById(R.id.tv_dialog_content);
	        TextView tv_title = (TextView) livenessDialog
	                .findViewById(R.id.tv_dialog_title);
	        tv_title.setText(customerDetails.UnSignTex);
	        Button bt_ok = (Button) livenessDialog
	                .findViewById(R.id.bt_dialog_confirm);
	        Button bt_cacel = (Button) livenessDialog
	                .findViewById(R.id.bt_dialog_cancel);

	        bt_cacel.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
	                        + LogUtils.appVersion + "-客户详情", "点击", "活跃度-取消");
	                livenessDialog.dismiss();
	            }
	        });
	        bt_ok.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                Analytics.EventTracker.trackEvent(LogUtils.appName + "-"
	                        + LogUtils.appVersion + "-客户详情", "点击", "活跃度-确定");
	                final Dialog sendMessageDialog = ToastUtils2.showLoadingDialog(mContext);

	                HashMap<String, String> parameter = new HashMap<String, String>();
	                parameter.put("SendType", "0");
	                parameter.put("Orderid", orderId);
	                parameter.put("OperSoufunid",mApp.getUserInfo2().soufunid);
	                parameter.put("FollowID", customerDetails.FollowID + "");
	                CityDao cityDao = CityDao.getCityDao(mContext);
	                String pinyin = cityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname);
	                LogUtils.info("tag", "定位的拼音缩写"+pinyin);
	                parameter.put("fromcity", cityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname));

	                mHttpApi.post(paramFactory("v3.9", true, "SendMessage",
	                        parameter, true), new AjaxCallBack() {
						@Override
						public void onSuccess(Object o) {
							handleResponse((String)o);
						}
						
						@Override
						public void onFailure(Throwable t, int errorNo,String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							sendMessageDialog.dismiss();
							ToastUtils2.showToast(mContext,"短信邀请失败，请重试");
						}
						
						public void handleResponse(String t) {
							super.onSuccess(t);
							sendMessageDialog.dismiss();
							RequestResult result = JsonParser.parse(t,RequestResult.class);
							if (result != null) {
								if ("1".equals(result.issuccess)) {

									livenessDialog.dismiss();

									ToastUtils2.showToast(mContext, "短信邀请成功");

								} else {
									ToastUtils2.showToast(mContext, result.errormessage);
								}
							} else {
								ToastUtils2.showToast(mContext, "网络连接异常！");
							}
						}
					}, true);
	            }

	        });
	        String content = customerDetails.UnSighInSendMessageTex;
	        tv_content.setText(content);
	        livenessDialog.show();
	        // Cleared only after the dialog is shown, so later runs from later follow responses do
	        // nothing.
	        showLivenessDialog = false;

	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
		}
	};
	
	/**
	 * Each follow response posts the livenessThread runnable again on a new Handler of the calling
	 * thread, 15000 ms later; showLivenessDialog keeps it to one dialog.
	 */
	private void scheduleLivenessCheck(){
		Handler handler = new Handler();
		handler.postDelayed(livenessThread, 15000);
	}

}
