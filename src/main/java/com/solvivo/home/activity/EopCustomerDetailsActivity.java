/*
 * Shows one order's customer detail screen. It has a header with the customer, team and
 * completion-report data, a two-tab list of paged follow-up entries or a payment summary, and a
 * row of action buttons. loadCustomerDetail is the hub. Its success filters the stored page
 * permissions, then starts loadFollowDetail, a delayed attention-state query,
 * loadConstructSignOrder and loadConstructSign. loadConstructSignOrder filters the permissions
 * again and is the only caller of showAuthItems, which builds the button row. Sign-in actions go
 * through the location callbacks, then a one-second delayed reload through refreshHandler. Shared
 * fields such as customerDetail, orderLogic, authList, followList and signProgress carry state
 * between these asynchronous callbacks.
 */
package com.solvivo.home.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.solvivo.home.R;
import com.pelmetro.homecloud.activity.hc.SiteCheckActivity;
import com.solvivo.jc.activity.ZxbSignActivity;
import com.solvivo.jc.activity.ZXBApplySignActivity;
import com.solvivo.jc.activity.ZXBCheckActivity;
import com.solvivo.jc.activity.OrderPaymentActivity;
import com.solvivo.jc.activity.NodeAcceptanceNewActivity;
import com.solvivo.jc.activity.AssigningTaskActivity;
import com.solvivo.jc.activity.AddFollowUpActivity;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.pelmetro.homecloud.entity.ConstructSign;
import com.solvivo.jc.entity.EopCustomerDetails;
import com.pelmetro.homecloud.entity.FollowDetail;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.jc.entity.OrderLogicInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ReservationList;
import com.solvivo.jc.entity.ServiceList;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.home.manager.ActionManager;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.ResultParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.ExpandableListViewInScrollView;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.home.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 客户详情界面
 */
public class EopCustomerDetailsActivity extends BaseActivity implements LocationHelper.LocationCallback, TopPopWindow.PopItemListener,
        XListView.OnXListViewListener {

    /**
     * Message code that loadConstructSign sends to FollowAdapter's own handler so the list redraws
     * once a new ReportAdapter has been built.
     */
    private static final int MSG_REFRESH_ADAPTER = 1008;
    
	/**
	 * Result of the latest CustomerDetailNew parse. It is null before the first response and is
	 * reassigned even when parsing yields null, so the header, order row, click branches and
	 * location callbacks all read whatever the last response produced.
	 */
	private EopCustomerDetails customerDetail;
	/**
	 * Latest parsed follow-up page; its count is shown in both tab buttons' labels when a
	 * follow-up row is bound.
	 */
	private FollowDetail followDetail;
	/**
	 * Created once, on the first successful detail load. loadConstructSign, loadServiceList,
	 * loadFollowDetail and the tab clicks all call into it, so they depend on that first success
	 * having happened.
	 */
	private FollowAdapter followAdapter;
	/**
	 * Order key read from the intent extra "orderId" in onCreate and onNewIntent and sent with
	 * every request on this screen.
	 */
	private String orderId;
	@ViewInject(id = R.id.tv_back)
	private TextView backText;
	@ViewInject(id = R.id.lv)
	private XListView listView;

	@ViewInject(id = R.id.rl_title)
	private RelativeLayout titleLayout;
	@ViewInject(id = R.id.rl_detail)
	private RelativeLayout detailLayout;//用于定位popupWindow
	@ViewInject(id = R.id.ll_power)
	private LinearLayout powerLayout;
	@ViewInject(id = R.id.ll_select)
	private LinearLayout selectLayout;
	@ViewInject(id = R.id.btn_follow)
	private Button followButton;
	@ViewInject(id = R.id.btn_order)
	private Button orderButton;

	@ViewInject(id = R.id.iv_myAttention)
	private ImageView attentionView;

	// 判断关注状态：1,未关注；2,已关注
	private int attentionState;

	// 操作类型 :1,关注；2，取消关注
	private String attentionOpType = "0";
	/**
	 * Overflow popup listing the actions beyond the first three; rebuilt on every tap of the more
	 * button.
	 */
	private TopPopWindow moreWindow;
	/**
	 * Popup that offers sign-out and delete, or shows a location failure message, depending on how
	 * it was constructed.
	 */
	private SignPopupWindow signWindow;
	/**
	 * Single slot shared by the apply-design dialog and the location-settings dialog;
	 * submitAskForGj dismisses whichever one it holds at that moment.
	 */
	private ConfirmDialog alertDialog;
	private BcPersonAdapter bcPersonAdapter;
	private CompanyPersonAdapter companyPersonAdapter;
	private ServiceTeamAdapter teamAdapter;
	private GalleryAdapter galleryAdapter;
	private ImageLoader imageLoader;
	/**
	 * Time picker shown after the reservation list loads; its confirm callback dismisses it only
	 * when a free slot is chosen.
	 */
	private DatePickerPopup timePicker;
	/**
	 * Description, latitude and longitude from the last onLocationSuccess; startSignIn and
	 * endSignIn send them as Position, PosX and PosY.
	 */
	private String locationDesc;
	private double latitude;
	private double longitude;
	/**
	 * The same list instance is handed to FollowAdapter, so the clear and addAll calls in
	 * loadFollowDetail change the adapter's contents directly.
	 */
	private ArrayList<FollowDetail.FollowList> followList = new ArrayList<FollowDetail.FollowList>();
	/**
	 * Total follow-up count reported by the server; onLoadMore stops paging once followList holds
	 * this many entries.
	 */
	private int followCount;
	/**
	 * Next 1-based page to request. It is incremented after each appended page and reset to 1 by
	 * onRefresh and onResume.
	 */
	private int followPage = 1;
	/**
	 * Page size sent with each FollowDetail request; with 25 entries in total, pages 1 to 3 hold
	 * 10, 10 and 5.
	 */
	private int pageSize = 10;
	/**
	 * Team section state: 2 means collapsed (the start value) and 1 means expanded. The header
	 * click toggles between the two.
	 */
	private int teamExpanded = 2;
	/**
	 * Value 2 selects the order tab; FollowAdapter's getCount and getItemViewType both branch on
	 * this field.
	 */
	private int currentTab = 1;// 标识tab状态，初始状态为跟进选中
	/**
	 * Action permissions for this page. Indices 0 to 2 line up with powerLayout's children, and
	 * each later index i lines up with moreNames at i - 3, which the sign handlers rely on when
	 * relabelling.
	 */
	private List<RoleSubAuthDBInfo> authList = new ArrayList<RoleSubAuthDBInfo>();
	private AuthDBManager authDbManager;
	ActionManager actionManager;
	/**
	 * Loop counter reused by both loops in showAuthItems; it holds no state between calls.
	 */
	private int loopIndex = 0;
	/**
	 * True until the first successful detail load. It decides whether the loading and failure
	 * screens are used, whether the adapter is created, and whether onResume triggers a reload.
	 */
	private boolean firstLoad = true;
	/**
	 * When 1, the next follow-up response is applied even if followList already holds followCount
	 * entries; it is cleared once applied.
	 */
	private int forceReload = 0;
	/**
	 * Which sign action is in flight: 0 sign-in, 1 sign-out, 2 delete. onResume sets 3, which
	 * matches no toast branch in loadCustomerDetail's success handler.
	 */
	private int signAction = 0;
	/**
	 * Labels for the overflow popup, rebuilt in showAuthItems. The sign handlers overwrite entries
	 * here for actions past the third.
	 */
	private ArrayList<String> moreNames = new ArrayList<String>();
	/**
	 * Most recent progress dialog. Many requests assign it, and the next successful detail load
	 * dismisses it and picks a toast from signAction.
	 */
	private Dialog signProgress;
	private ReportAdapter reportAdapter;
	/**
	 * Checked before the permission filtering in loadCustomerDetail; onActivityResult sets it to
	 * true after clearing the action row.
	 */
	private boolean rebuildAuth = true;
	/**
	 * Set when the activity was started through the customer-detail intent action; exitDetail then
	 * reopens MainActivity before finishing.
	 */
	private boolean fromCustomerIntent = false;
	/**
	 * Parsed OrderLogic response, null until the first one parses. Several click branches and
	 * ServiceTeamAdapter's group view read its fields directly.
	 */
	private OrderLogicInfo orderLogic;

	/**
	 * Set in onCreate when the user's knowcurrent equals 5. It changes the follow-up row count,
	 * the team layout in the header, the add-follow extras, follow-up click routing and the
	 * review-permission filter.
	 */
	private boolean isZxbMode;
	/**
	 * Cleared after the sign-in reminder dialog is shown, so each activity instance shows it at
	 * most once.
	 */
	private boolean showLiveness = true;
	
	/**
	 * onRefresh and onLoadMore skip the request while this is false, so a second page load cannot
	 * start before the first one returns.
	 */
	private boolean listReady = false;//标志异步加载是否已就绪
	private boolean reportExpanded = false;//标志是否已展开竣工资料
	/**
	 * Completion-report entries from ConstructSign; when the list is empty the report section in
	 * the header is hidden.
	 */
	private List<ConstructSign.ConstuctItem> constructList = new ArrayList<ConstructSign.ConstuctItem>();

	/**
	 * Response of the ServiceList call; it is also passed whole to the assign-order screen.
	 */
	private ServiceList serviceList = new ServiceList();
	private List<ServiceList.BCpersonList> bcPersons = new ArrayList<ServiceList.BCpersonList>();
	private List<ServiceList.CompanyList> companies = new ArrayList<ServiceList.CompanyList>();

	/**
	 * Reservations from the last ReservationList response; reservedTimes collects their yuyuetime
	 * strings for the picker's check.
	 */
	private List<ReservationList.ReservationItemList> reservationItems = new ArrayList<ReservationList.ReservationItemList>();
	private ArrayList<String> reservedTimes = new ArrayList<String>();
	/**
	 * Permission codes matched against each entry's getCONSTCODE value to pick its icon in
	 * setAuthIcon and getAuthIconRes, and its branch in click.
	 */
	private static final String TYPE_CUSTOMER_FIND = "customerfind";
	private static final String TYPE_FOLLOW_ADD = "followadd";
	private static final String TYPE_RECEIVE_MONEY = "receivemoney";
	private static final String TYPE_TEAMWORK_PRICE = "teamworkprice";
	private static final String TYPE_BUSINESS_PRICE = "businessprice";
	private static final String TYPE_MATERIAL_APPLY = "materialapply";
	private static final String TYPE_SIGN_IN = "signin";
	private static final String TYPE_POLLING = "polling";
	private static final String TYPE_CHECK_ACCEPT = "checkaccept";
	private static final String TYPE_ASSIGN_WORK = "assignwork";
	private static final String TYPE_ASSIGN_ORDER = "assignorder";
	/**
	 * Follow state ids compared in FollowAdapter. A and B rows show the category and status row
	 * and open DetailsActivity; C with pagesource 12, or D, hide the like area.
	 */
	private static final int STATE_FOLLOW_A = 100010;
	private static final int STATE_FOLLOW_B = 110010;
	private static final int STATE_FOLLOW_C = 130010;
	private static final int STATE_FOLLOW_D = 90030;
	private static final String TYPE_APPLY_CONSTRUCT = "applyconstruct";
	private static final String TYPE_APPLY_DESIGN = "applydesign";
	private static final String TYPE_APPLY_ZXB = "applyzxb";
	private static final String TYPE_ABOLISH_ZXB = "abolishzxb";
	private static final String TYPE_REVIEW_ZXB = "reviewzxb";
	private static final String TYPE_APPEAL = "appeal";
	private static final String TYPE_APPLY_ACCEPTANCE = "applyacceptance";
	private static final String TYPE_SF_ASSIGN_ORDER = "sf_assignorder";

	/**
	 * Called when an existing instance is reused. It reruns the same loading steps as onCreate
	 * without inflating the layout again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Required before reading extras, because getIntent would otherwise still return the
		// intent that first started the activity and orderId would not change.
		setIntent(intent);
		if ("com.solvivo.intent.customerdetail".equals(getIntent().getAction())) {
			fromCustomerIntent = true;
		}
		orderId = getIntent().getStringExtra("orderId");
		initViews();
		initManagers();
		loadCustomerDetail();
		bindAttentionClick();
		LogUtils.debug("tag", "详情的onNewINtent方法");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customerdetails);
		initBaseViews();
		setTitleLayout(titleLayout);
		// Read once at creation; onNewIntent does not recompute it.
		isZxbMode = mApp.getUserInfo().knowcurrent == 5;
		// 处理数据传递
		if ("com.solvivo.intent.customerdetail".equals(getIntent().getAction())) {
			fromCustomerIntent = true;
		}
		orderId = getIntent().getStringExtra("orderId");
		LogUtils.debug("tag", "orderid" + orderId);
		initViews();
		initManagers();
		loadCustomerDetail();
		bindAttentionClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitDetail();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For launches through the customer-detail intent, it brings MainActivity forward with
	 * clear-top and single-top flags so that leaving returns there. The flag is reset first so it
	 * fires at most once.
	 */
	private void exitDetail() {
		if (fromCustomerIntent) {
			fromCustomerIntent = false;
			Intent openintent = new Intent(EopCustomerDetailsActivity.this, MainActivity.class);
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(openintent);
		}
		finish();

	}

	/** 关注点击事件 */
	public void bindAttentionClick() {
		attentionView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!ToastUtils.isFastDoubleClick()) {
					Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "关注");
					// Maps the current state to the operation: state 1 sends "1" (follow), state 2
					// sends "2" (unfollow). Any other state keeps the previous operation value.
					if (1 == attentionState) {
						attentionOpType = "1";// 关注
					} else if (2 == attentionState) {
						attentionOpType = "2";// 取消关注
					}

					if (!StringUtils.isNullOrEmpty(attentionOpType) && !attentionOpType.equals("0")) {
						toggleAttention();
					}
				}
			}
		});
	}
	/**
	 * Queries the attention state by sending operation "0". On success it stores 1 or 2 in
	 * attentionState and swaps the icon; any other atstate value leaves both unchanged.
	 */
	private void loadAttentionState() {
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-关注");
		attentionOpType = "0";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		params.put("optype", attentionOpType);
		httpClient.post(buildRequestUrl("n3.8.0", true, "IsAttention", params, true), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (StringUtils.isNullOrEmpty(t)) {
					return;
				}
				RequestResult bean = ResultParser.parse(t, RequestResult.class);
				// A response without atstate is ignored even if it reports success.
				if (null == bean || StringUtils.isNullOrEmpty(bean.atstate)) {
					return;
				}
				if (bean.issuccess.equals("1")) {
					if (bean.atstate.equals("1")) {
						attentionState = 1;// 未关注
						attentionView.setBackgroundResource(R.drawable.my_attention_no);
					} else if (bean.atstate.equals("2")) {
						attentionState = 2;// 已关注
						attentionView.setBackgroundResource(R.drawable.my_attention_yes);
					}
				} else {
					ToastUtils.showToast(mContext, bean.errormessage);
				}
			}
		}, true);
	}

	/** 关注--取消关注 */
	private void toggleAttention() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		params.put("optype", attentionOpType);
		LogUtils.debug("zk", "postAtention--OpType--" + attentionOpType);
		httpClient.post(buildRequestUrl("n3.8.0", true, "IsAttention", params, true), new AjaxCallBack<String>() {
			private RequestResult requestResult;

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (StringUtils.isNullOrEmpty(t)) {
					return;
				}
				requestResult = ResultParser.parse(t, RequestResult.class);
				// A missing issuccess ends handling silently, without a toast.
				if (null == requestResult || StringUtils.isNullOrEmpty(requestResult.issuccess)) {
					return;
				}
				if (requestResult.issuccess.equals("1")) {
					if (attentionOpType.equals("2")) {
						attentionView.setBackgroundResource(R.drawable.my_attention_no);
						ToastUtils.showToast(mContext, "已取消关注");
						attentionState = 1;
					} else if (attentionOpType.equals("1")) {
						attentionView.setBackgroundResource(R.drawable.my_attention_yes);
						ToastUtils.showToast(mContext, "关注成功");
						attentionState = 2;
					}
				} else {
					ToastUtils.showToast(mContext, requestResult.errormessage);
				}
			}
		}, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		powerLayout.removeAllViews();
		rebuildAuth = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		signAction = 3;
		if (firstLoad) {
			return;
		}
		// Forces the next follow-up response to replace page 1 even when the list is already full.
		forceReload = 1;
		followPage = 1;
		// Waits one second off the main thread, then sends what=1 to refreshHandler, which runs
		// loadCustomerDetail on the handler's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					Message msg = refreshHandler.obtainMessage();
					msg.what = 1;
					refreshHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds the button row. The first three permissions become buttons tagged with their code,
	 * and a fourth "more" button is added when there are more. With five entries there are three
	 * buttons plus "more", and moreNames holds entries 3 and 4.
	 */
	private void showAuthItems(List<RoleSubAuthDBInfo> powerList) {
		powerLayout.removeAllViews();
		TextView tv_itemName;
		ImageView iv_itemPic;
		// Caps the loop at three: a size of 2 makes two buttons, a size of 7 makes three.
		for (loopIndex = 0; loopIndex < (powerList.size() > 3 ? 3 : powerList.size()); loopIndex++) {
			final View view = LayoutInflater.from(mContext).inflate(R.layout.customerauth_item, null);
			iv_itemPic = (ImageView) view.findViewById(R.id.iv_item_client);
			tv_itemName = (TextView) view.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			setAuthIcon(powerList.get(loopIndex).getCONSTCODE(), iv_itemPic);
			tv_itemName.setText(powerList.get(loopIndex).getAuthName());
			view.setTag(powerList.get(loopIndex).getCONSTCODE());
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps are ignored until a detail response has been parsed, because the
					// branches in click read customerDetail.
					if (null != customerDetail) {
						click((String) view.getTag(), v);
					}
				}
			});
			powerLayout.addView(view);
		}

		if (powerList.size() > 3) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.customerauth_item, null);
			iv_itemPic = (ImageView) view.findViewById(R.id.iv_item_client);
			tv_itemName = (TextView) view.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			iv_itemPic.setImageResource(R.drawable.cd_more);
			tv_itemName.setText("更多");
			view.setTag("more");

			// A fresh list each time; onItemClick maps popup position p back to authList index p +
			// 3, so the two must stay in the same order.
			moreNames = new ArrayList<String>();
			final ArrayList<Integer> logo = new ArrayList<Integer>();
			for (loopIndex = 3; loopIndex < powerList.size(); loopIndex++) {
				moreNames.add(powerList.get(loopIndex).getAuthName());
				// getAuthIconRes can return 0 for a code it does not know; that value is still
				// added to the icon list.
				logo.add(getAuthIconRes(powerList.get(loopIndex).getCONSTCODE()));
			}
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moreWindow = new TopPopWindow(EopCustomerDetailsActivity.this, moreNames, logo);
					// Integer arithmetic: for a width of 1080, 1080 / 100 = 10, times 50 = 500, so
					// x = 580. For widths that are not multiples of 100 this is slightly more than
					// half.
					int x = (mApp.screenWidth - mApp.screenWidth / 100 * 50);
					moreWindow.showAt(detailLayout, 40, 0, x, titleLayout.getHeight() + ToastUtils.getStatusBarHeight(mContext));
				}
			});
			powerLayout.addView(view);
		}
	}

	/**
	 * Wires the tab buttons, back text and list callbacks. Pull refresh and load-more start
	 * enabled because the follow-up tab is the initial tab.
	 */
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		followButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		backText.setOnClickListener(this);
		backText.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDetail();
			}
		});
		// Wraps the scroll listener so the image loader pauses while the list is scrolled by touch
		// (second argument true) but not during a fling (third argument false).
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false, new AbsListView.OnScrollListener() {
		
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once the first visible index passes 1, the in-list tab row has scrolled away and
				// the pinned copy in selectLayout is shown, styled to match currentTab.
				if (firstVisibleItem > 1 ) {
					selectLayout.setVisibility(View.VISIBLE);
				}else {
					selectLayout.setVisibility(View.GONE);
				}
				if (currentTab == 1) {
					followButton.setBackgroundResource(R.drawable.zcmxleftpress);
					orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
					followButton.setTextColor(getResources().getColor(R.color.white_01));
					orderButton.setTextColor(getResources().getColor(R.color.blue123));
					orderButton.setClickable(true);
					followButton.setClickable(false);
				} else if (currentTab == 2) {
					orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
					followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
					orderButton.setTextColor(getResources().getColor(R.color.white_01));
					followButton.setTextColor(getResources().getColor(R.color.blue123));
					orderButton.setClickable(false);
					followButton.setClickable(true);
				}
			}
		}));

	}

	/**
	 * Creates the permission database manager used by loadCustomerDetail and the action manager,
	 * and records the page view.
	 */
	private void initManagers() {
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情页");
		authDbManager = new AuthDBManager(mContext);
		actionManager = new ActionManager(mContext);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_follow:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "跟进详情");
			currentTab = 1;
			followButton.setBackgroundResource(R.drawable.zcmxleftpress);
			orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
			followButton.setTextColor(getResources().getColor(R.color.white_01));
			orderButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(true);
			followButton.setClickable(false);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			followAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_order:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "订单详情");
			currentTab = 2;
			orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
			followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
			orderButton.setTextColor(getResources().getColor(R.color.white_01));
			followButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(false);
			followButton.setClickable(true);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			followAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the button icon for a permission code; an unknown code leaves the image view as
	 * inflated. Several codes share one icon here but differ in getAuthIconRes.
	 */
	public void setAuthIcon(String code, ImageView v) {
		if (TYPE_CUSTOMER_FIND.equals(code)) {
			v.setImageResource(R.drawable.cd_improve);
		} else if (TYPE_FOLLOW_ADD.equals(code)) {
			v.setImageResource(R.drawable.cd_follow);
		} else if (TYPE_RECEIVE_MONEY.equals(code)) {
			v.setImageResource(R.drawable.cd_dingjin);
		} else if (TYPE_TEAMWORK_PRICE.equals(code)) {
			v.setImageResource(R.drawable.cd_shoukuan);
		} else if (TYPE_BUSINESS_PRICE.equals(code)) {
			v.setImageResource(R.drawable.cd_shoukuan);
		} else if (TYPE_MATERIAL_APPLY.equals(code)) {
			v.setImageResource(R.drawable.cd_lingliao);
		} else if (TYPE_SIGN_IN.equals(code)) {
			v.setImageResource(R.drawable.cd_qiandao);
		} else if (TYPE_POLLING.equals(code)) {
			v.setImageResource(R.drawable.cd_xunjian);
		} else if (TYPE_CHECK_ACCEPT.equals(code)) {
			v.setImageResource(R.drawable.cd_yanshou);
		} else if (TYPE_ASSIGN_WORK.equals(code)) {
			v.setImageResource(R.drawable.cd_paihuo);
		} else if (TYPE_ASSIGN_ORDER.equals(code)) {
			v.setImageResource(R.drawable.cd_assignorder);
		}else if (TYPE_SF_ASSIGN_ORDER.equals(code)) {
			v.setImageResource(R.drawable.cd_assignorder);
		} else if (TYPE_APPLY_CONSTRUCT.equals(code)) {
			v.setImageResource(R.drawable.cd_applyconstruct);
		} else if (TYPE_APPLY_DESIGN.equals(code)) {
			v.setImageResource(R.drawable.cd_applydesign);
		}else if (TYPE_APPLY_ZXB.equals(code)) {
			v.setImageResource(R.drawable.cd_applydesign);
		}  else if (TYPE_ABOLISH_ZXB.equals(code)) {
			v.setImageResource(R.drawable.cd_applydesign);
		}  else if (TYPE_REVIEW_ZXB.equals(code)) {
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (TYPE_APPEAL.equals(code)) {
			v.setImageResource(R.drawable.cd_applydesign);
		} else if (TYPE_APPLY_ACCEPTANCE.equals(code)) {
			v.setImageResource(R.drawable.cd_applydesign);
		}
	}

	/**
	 * Returns the icon used in the overflow popup. The initial value is overwritten on every path,
	 * and an unknown code yields 0.
	 */
	public int getAuthIconRes(String code) {
		int iconRes = R.drawable.cd_shoukuan;
		if (TYPE_CUSTOMER_FIND.equals(code)) {
			iconRes = R.drawable.cd_improve;
		} else if (TYPE_FOLLOW_ADD.equals(code)) {
			iconRes = R.drawable.cd_follow;
		} else if (TYPE_RECEIVE_MONEY.equals(code)) {
			iconRes = R.drawable.cd_dingjin;
		} else if (TYPE_BUSINESS_PRICE.equals(code)) {
			iconRes = R.drawable.cd_shoukuan;
		} else if (TYPE_TEAMWORK_PRICE.equals(code)) {
			iconRes = R.drawable.cd_shoukuan;
		} else if (TYPE_MATERIAL_APPLY.equals(code)) {
			iconRes = R.drawable.cd_lingliao;
		} else if (TYPE_SIGN_IN.equals(code)) {
			iconRes = R.drawable.cd_qiandao;
		} else if (TYPE_POLLING.equals(code)) {
			iconRes = R.drawable.cd_xunjian;
		} else if (TYPE_CHECK_ACCEPT.equals(code)) {
			iconRes = R.drawable.cd_yanshou;
		} else if (TYPE_ASSIGN_WORK.equals(code)) {
			iconRes = R.drawable.cd_paihuo;
		} else if (TYPE_ASSIGN_ORDER.equals(code)) {
			iconRes = R.drawable.cd_assignorder;
		} else if (TYPE_SF_ASSIGN_ORDER.equals(code)) {
			iconRes = R.drawable.cd_assignorder;
		} else if (TYPE_APPLY_CONSTRUCT.equals(code)) {
			iconRes = R.drawable.cd_applyconstruct;
		} else if (TYPE_APPLY_DESIGN.equals(code)) {
			iconRes = R.drawable.cd_applydesign;
		} else if (TYPE_APPLY_ZXB.equals(code)) {
			iconRes = R.drawable.applyzxb;
		} else if (TYPE_ABOLISH_ZXB.equals(code)) {
			iconRes = R.drawable.abolishzxb;
		} else if (TYPE_REVIEW_ZXB.equals(code)) {
			iconRes = R.drawable.reviewzxb;
		} else if (TYPE_APPEAL.equals(code)) {
			iconRes = R.drawable.appeal;
		} else if (TYPE_APPLY_ACCEPTANCE.equals(code)) {
			iconRes = R.drawable.applyacceptance;
		} else {
			iconRes = 0;
		}
		return iconRes;
	}

	/**
	 * Loads completion reports, then replaces both constructList and reportAdapter. It redraws
	 * through FollowAdapter's handler, so it must run after the adapter exists, which holds
	 * because only loadCustomerDetail's success path calls it.
	 */
	private void loadConstructSign() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		httpClient.get(buildRequestUrl("4.3.0", false, "ConstructSign", parameter, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.debug("tag", "得到的结果" + t);
				if (!StringUtils.isNullOrEmpty(t)) {
					ConstructSign bean = ResultParser.parse(t, ConstructSign.class);
					// A failed or empty response keeps the previous reports and adapter.
					if (bean != null && bean.IsSuccess.equals("1")) {
						constructList = bean.list;
						reportAdapter = new ReportAdapter(constructList);
						followAdapter.adapterHandler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
					}
				}
			}
		}, true);
	}

	/**
	 * Reloads the whole screen for orderId. Every success, including later refreshes, refilters
	 * permissions and restarts the four follow-on requests, so the action row, follow-up page,
	 * attention icon and reports are all refreshed together.
	 */
	private void loadCustomerDetail() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		httpClient.post(buildRequestUrl("4.4.0", true, "CustomerDetailNew", parameter, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loading state is used only until the first success; later
				// reloads run without it.
				if (firstLoad) {
					loadStart();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (firstLoad) {
					ToastUtils.showToast(mContext, "网络连接异常，请检查网络设置再尝试！");
					// The retry button restarts this whole method, not only the failed call.
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadCustomerDetail();
						}
					});
				} else {
					ToastUtils.showToast(mContext, "网络连接异常！");
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.debug("tag", "得\t到的结果" + t);
				// A non-null signProgress means some earlier action opened a dialog. It is
				// dismissed here and signAction picks the toast; value 3 from onResume shows none.
				if (signProgress != null) {
					signProgress.dismiss();
					if (signAction == 0) {
						ToastUtils.showToast(mContext, "签到成功");
					} else if (signAction == 1) {
						ToastUtils.showToast(mContext, "签出成功");
					} else if (signAction == 2) {
						ToastUtils.showToast(mContext, "删除成功");
					}
				}
				customerDetail = ResultParser.parse(t, EopCustomerDetails.class);
				if (null == customerDetail) {
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadCustomerDetail();
						}
					});
					return;
				}
				// A parsed response with issuccess other than 1 shows the server message if
				// present, then the retry screen.
				if (customerDetail.issuccess != 1) {
					if (!StringUtils.isNullOrEmpty(customerDetail.errormessage)) {
						ToastUtils.showToast(mContext, customerDetail.errormessage);
					}
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadCustomerDetail();
						}
					});
					return;
				} else if (firstLoad) {
					// Created only once; later reloads keep the same adapter and the shared
					// followList.
					followAdapter = new FollowAdapter(mContext, followList);
					listView.setAdapter(followAdapter);
					firstLoad = false;
				}
				//初始化动态权限
				authList = authDbManager.getPageAuths(AuthDBManager.PageAuth.Customer.value());
				// Filters the page auth list by the flags in customerDetail. Each removal shifts
				// later entries down, so i steps back and the next pass checks the entry that
				// moved into place i.
				if (rebuildAuth) {
					for (int i = 0; i < authList.size(); i++) {
						if (authList.get(i).getCONSTCODE().equals(TYPE_APPLY_CONSTRUCT)) {
							// The apply-construct action stays only when isshowaskkg is non-zero.
							if (customerDetail.isshowaskkg == 0) {
								authList.remove(i);
								i--;
								continue;
							}
						}
						if (authList.get(i).getCONSTCODE().equals(TYPE_APPLY_DESIGN)) {
							// The apply-design action stays only when isshowaskdes is non-zero.
							if (customerDetail.isshowaskdes == 0) {
								authList.remove(i);
								i--;
								continue;
							}
						}
						if (authList.get(i).getCONSTCODE().equals(TYPE_ASSIGN_ORDER)) {
							// The assign-order action is removed outright when the role type is 0,
							// or when it is 2 with exactly one assignorder role permission. Any
							// other role keeps it only if iscantaskorder is non-zero; for example,
							// role type 2 with two such permissions reaches the iscantaskorder
							// check.
							if (authDbManager.getRoleType() != 0 && (authDbManager.getRoleType() != 2
									|| authDbManager.getRoleAuths(AuthDBManager.PageAuth.assignorder.value()).size() != 1)) {
								if (customerDetail.iscantaskorder == 0) {
									authList.remove(i);
									i--;
									continue;
								}
							} else {
								authList.remove(i);
								i--;
								continue;
							}
						}
						if (authList.get(i).getCONSTCODE().equals(TYPE_SIGN_IN)) {
							// Relabels the sign action from issign: 0 gets the sign-in label, 1
							// the end-sign-in label, and other values keep the database name.
							if (customerDetail.issign == 0) {
								authList.get(i).setAuthName("签到");
							} else if (customerDetail.issign == 1) {
								authList.get(i).setAuthName("结束签到");
							}
						}
					}
					rebuildAuth = true;
				}
				// These four requests are sent without waiting on each other; the action row
				// appears only when the OrderLogic call returns, whether it succeeds or fails.
				loadFollowDetail();
				// The attention-state query runs half a second later through refreshHandler.
				refreshHandler.postDelayed(attentionRunnable, 500);
				loadConstructSignOrder();
				loadConstructSign();
			}
		}, true);
	}

	/**
	 * Requests one follow-up page (followPage, pageSize) and merges it into followList. Its
	 * success also starts the service-list load and schedules the sign-in reminder.
	 */
	private void loadFollowDetail() {
		// Blocks onRefresh and onLoadMore from sending another page request until this one
		// returns.
		listReady = false;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.info("detail", orderId);
		parameter.put("Page", "" + followPage);
		parameter.put("PageSize", "" + pageSize);
		httpClient.get(buildRequestUrl("4.4.0", false, "FollowDetail", parameter, true), new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Before the first successful load, a failure shows the retry screen; afterwards
				// it only marks load-more as failed.
				if (firstLoad) {
					loadFailure(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadCustomerDetail();
						}
					});
				} else {

					listView.setLoadMoreFailed();
					ToastUtils.showToast(mContext,"网络连接异常！");
				}
				listReady = true;
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Content is shown and the service list requested even when the page itself fails
				// to parse.
				loadSuccess();
				loadServiceList();
				scheduleLivenessDialog();
				followDetail = ResultParser.parse(t, FollowDetail.class);
				if (followDetail != null) {
					if (followDetail.issuccess == 1) {
						followCount = followDetail.count;
						// Appends only while the list is short of the total or a reload is forced.
						// With count 25 and page size 10, pages 1, 2 and 3 give 10, 20 and 25
						// entries, and further responses are ignored.
						if(followList.size() < followCount || forceReload == 1) {
							forceReload = 0;
							// Page 1 replaces the list instead of appending to it, so a refresh or
							// resume does not duplicate entries.
							if (followPage == 1) {
								followList.clear();
							}
							followList.addAll(followDetail.followlist);
							followAdapter.notifyDataSetChanged();
							followPage++;
						}
					} else {
						ToastUtils.showToast(mContext, followDetail.errormessage);
					}
					listReady = true;
				}
				// Ends both pull indicators whatever the outcome of parsing.
				stopListRefresh();
			}
		}, true);
	}

	/**
	 * Loads the order's team data and builds the adapters used by the header. Failures are
	 * ignored, so the header keeps its previous adapters.
	 */
	private void loadServiceList() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		httpClient.post(buildRequestUrl("4.4.0", true, "ServiceList", parameter, true), new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				serviceList = ResultParser.parse(t, ServiceList.class);
				if (serviceList != null && serviceList.issuccess == 1) {
					bcPersons = serviceList.BCpersonList;
					companies = serviceList.CompanyList;
					bcPersonAdapter = new BcPersonAdapter(bcPersons);
					// The company-person adapter is built from the first company only; with no
					// companies it keeps its previous value.
					if (serviceList.CompanyList.size() > 0) {
						companyPersonAdapter = new CompanyPersonAdapter(serviceList.CompanyList.get(0).personList);
					}
					teamAdapter = new ServiceTeamAdapter(companies);
					followAdapter.notifyDataSetChanged();
				}
			}
		}, true);
	}

	/**
	 * Posted 500 ms after each successful detail load to refresh the attention icon.
	 */
	Runnable attentionRunnable = new Runnable() {
		public void run() {
			loadAttentionState();
		}
	};
	
	/**
	 * Created when the activity is constructed. what=1 reloads the whole detail and what=2 reloads
	 * the current follow-up page; other codes are ignored.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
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
	protected void onDestroy() {
		super.onDestroy();
		livenessThread.interrupt();
	}
	
	Thread livenessThread = new Thread() {

		@Override
		public void run() {
			try {
				if (showLiveness) {
					// If customerDetail is null at this point the exception is caught below and
					// nothing is shown.
					if (customerDetail.IsSignin == 1) {
						final Dialog livenessDialog = new Dialog(mContext, R.style.DialogFull);
						livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
						livenessDialog.setCanceledOnTouchOutside(false);
						TextView contentText = (TextView) livenessDialog.findViewById(R.id.tv_dialog_content);
						TextView titleText = (TextView) livenessDialog.findViewById(R.id.tv_dialog_title);
						titleText.setText(customerDetail.UnSignTex);
						Button okButton = (Button) livenessDialog.findViewById(R.id.bt_dialog_confirm);
						Button cancelButton = (Button) livenessDialog.findViewById(R.id.bt_dialog_cancel);
						cancelButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "活跃度-取消");
								livenessDialog.dismiss();
							}
						});
						okButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "活跃度-确定");
								final Dialog sendMessageDialog = ToastUtils.showLoadingDialog(mContext, null);
								HashMap<String, String> parameter = new HashMap<String, String>();
								// SendType "0" is used for this reminder and "1" for the download
								// invite in showDownloadDialog; the parameters are otherwise the
								// same.
								parameter.put("SendType", "0");
								parameter.put("Orderid", orderId);
								parameter.put("OperSoufunid", mApp.getUserInfo().soufunid);
								parameter.put("FollowID", "" + customerDetail.FollowID);
								CityDao cityDao = CityDao.getCityDao(mContext);
								String pinyin = cityDao.queryPinyinCodeByName(mApp.getUserInfo().cityname);
								LogUtils.debug("tag","定位的拼音缩写"+pinyin);
								// fromcity is the pinyin code that CityDao looks up for the user's
								// city name.
								parameter.put("fromcity", cityDao.queryPinyinCodeByName(mApp.getUserInfo().cityname));
								httpClient.post(buildRequestUrl("3.9.0", true, "SendMessage", parameter, true), new AjaxCallBack<String>() {
									public void onSuccess(String t) {
										super.onSuccess(t);
										sendMessageDialog.dismiss();
										RequestResult result = ResultParser.parse(t, RequestResult.class);
										// The reminder dialog closes only when issuccess is "1"; a
										// server error leaves it open with the message shown.
										if (result != null) {
											if ("1".equals(result.issuccess)) {
												livenessDialog.dismiss();
												ToastUtils.showToast(mContext, "短信邀请成功");
											} else {
												ToastUtils.showToast(mContext, result.errormessage);
											}
										} else {
											ToastUtils.showToast(mContext, "网络连接异常！");
										}
									}

									@Override
									public void onFailure(Throwable t, int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										sendMessageDialog.dismiss();
										ToastUtils.showToast(mContext, "短信邀请失败，请重试");
									}
								}, true);
							}
						});
						String content = customerDetail.UnSighInSendMessageTex;
						contentText.setText(content);
						livenessDialog.show();
						// Cleared after the first display, so later posts from
						// scheduleLivenessDialog do nothing.
						showLiveness = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Posts the reminder 15 seconds after each successful follow-up page; repeat posts are
	 * absorbed by the showLiveness check.
	 */
	private void scheduleLivenessDialog() {
		Handler handler = new Handler();
		handler.postDelayed(livenessThread, 15000);
	}

		/**
		 * Sends the location stored by onLocationSuccess to begin a site sign-in. On success it
		 * reloads the detail after one second, whose success dismisses signProgress and shows the
		 * sign-in toast, and relabels the sign action at once.
		 */
		private void startSignIn() {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("Orderid", orderId);
			parameter.put("Position", locationDesc);
			parameter.put("PosX", "" + latitude);
			parameter.put("PosY", "" + longitude);
			httpClient.post(buildRequestUrl("3.7.0", true, "MySignSiteBegin", parameter, true), new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (signProgress != null) {
						signProgress.dismiss();
						ToastUtils.showToast(mContext, "网络连接异常！");
					}
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (t != null) {
						RequestResult rr = ResultParser.parse(t, RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											Message msg = refreshHandler.obtainMessage();
											msg.what = 1;
											refreshHandler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								// Finds the sign action's slot: index 0 to 2 is a child of
								// powerLayout, a later index is moreNames at i - 3. Sign-in at
								// authList index 4 updates moreNames[1].
								for (int i = 0; i < authList.size(); i++) {
									if (authList.get(i).getCONSTCODE().equals(TYPE_SIGN_IN)) {
										if (i > 2) {
											moreNames.set(i - 3, "结束签到");
										} else {
											TextView nameText = (TextView) powerLayout.getChildAt(i).findViewById(R.id.tv_item_name);
											nameText.setText("结束签到");
										}
									}
								}
							} else {
								if (signProgress != null) {
									signProgress.dismiss();
								}
								ToastUtils.showToast(mContext, rr.errormessage);
							}
						}
					}
				}
			}, true);

		}

		/**
		 * Ends the sign-in identified by customerDetail.signid with the current location; the
		 * success and relabel flow mirrors startSignIn with the sign-in label restored.
		 */
		private void endSignIn() {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("signId", "" + customerDetail.signid);
			parameter.put("Position", locationDesc);
			parameter.put("PosX", "" + latitude);
			parameter.put("PosY", "" + longitude);
			httpClient.post(buildRequestUrl("3.7.0", true, "MySignSiteEnd", parameter, true), new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (signProgress != null) {
						signProgress.dismiss();
					}
					ToastUtils.showToast(mContext, "网络连接异常！");
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (t != null) {
						RequestResult rr = ResultParser.parse(t, RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											Message msg = refreshHandler.obtainMessage();
											msg.what = 1;
											refreshHandler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								for (int i = 0; i < authList.size(); i++) {
									if (authList.get(i).getCONSTCODE().equals(TYPE_SIGN_IN)) {
										if (i > 2) {
											moreNames.set(i - 3, "签到");
										} else {
											TextView nameText = (TextView) powerLayout.getChildAt(i).findViewById(R.id.tv_item_name);
											nameText.setText("签到");
										}
									}
								}
							} else {
								if (signProgress != null) {
									signProgress.dismiss();
								}
								ToastUtils.showToast(mContext, rr.errormessage);
							}
						}
					}
				}
			}, true);
		}

		/**
		 * Deletes the sign record identified by signid and shows its own progress dialog. On
		 * success the reload dismisses it and, with signAction 2, shows the delete toast.
		 */
		private void deleteSignSite() {
			HashMap<String, String> parameter = new HashMap<String, String>();
			parameter.put("signId", "" + customerDetail.signid);
			httpClient.post(buildRequestUrl("3.7.0", true, "MySignSiteDelete", parameter, true), new AjaxCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
					signProgress = ToastUtils.showProgressDialog(mContext, "正在删除...");
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (signProgress != null) {
						signProgress.dismiss();
					}
					ToastUtils.showToast(mContext, "网络连接异常！");
				}

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (t != null) {
						RequestResult rr = ResultParser.parse(t, RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											Thread.sleep(1000);
											Message msg = refreshHandler.obtainMessage();
											msg.what = 1;
											refreshHandler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								for (int i = 0; i < authList.size(); i++) {
									if (authList.get(i).getCONSTCODE().equals(TYPE_SIGN_IN)) {
										if (i > 2) {
											moreNames.set(i - 3, "签到");
										} else {
											TextView nameText = (TextView) powerLayout.getChildAt(i).findViewById(R.id.tv_item_name);
											nameText.setText("签到");
										}
									}
								}
							} else {
								if (signProgress != null) {
									signProgress.dismiss();
								}
								ToastUtils.showToast(mContext, rr.errormessage);
							}
						}
					}

				}
			}, true);
		}

	/**
	 * Asks the server to schedule acceptance at the chosen time; yuyuetime is the picker value
	 * with ":00" appended.
	 */
	private void submitAcceptance(String date) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		parameter.put("yuyuetime", date);
		httpClient.post(buildRequestUrl("4.4.0", true, "BusinessAskAcceptance", parameter, true), new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				RequestResult rr = ResultParser.parse(t, RequestResult.class);
				if ("1".equals(rr.issuccess)) {
					ToastUtils.showTimedToast(mContext, "系统成功通知监理尽快验收", 600);
				} else if (!StringUtils.isNullOrEmpty(rr.errormessage)) {
					ToastUtils.showTimedToast(mContext, rr.errormessage, 800);
				}
			}
		}, true);
	}

	/**
	 * Fetches booked acceptance times, adds them to reservedTimes and opens the picker. The
	 * progress dialog goes into the shared signProgress slot.
	 */
	private void loadReservationList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);
		httpClient.post(buildRequestUrl("4.4.0", true, "ReservationList", map, true), new AjaxCallBack<String>() {
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (signProgress != null) {
					signProgress.dismiss();
				}
				ToastUtils.showTimedToast(mContext, "获取不到已预约时间", 600);
			}

			public void onStart() {
				super.onStart();
				signProgress = ToastUtils.showProgressDialog(mContext, "正在获取验收预约时间...");
			}

			public void onSuccess(String t) {
				super.onSuccess(t);
				if (signProgress != null) {
					signProgress.dismiss();
				}
				ReservationList reservationList = ResultParser.parse(t, ReservationList.class);
				if ("1".equals(reservationList.issuccess)) {
					reservationItems = reservationList.ReservationItemList;
					for (int i = 0; i < reservationItems.size(); i++) {
						reservedTimes.add(reservationItems.get(i).yuyuetime);
					}
					showTimePicker();
				} else if (!StringUtils.isNullOrEmpty(reservationList.errormessage)) {
					ToastUtils.showTimedToast(mContext, reservationList.errormessage, 800);
				}
			}
		}, true);
	}
	
	/**
	 * Offers hours 09, 12, 15 and 18 with minute 00. The picker's value plus ":00" must not
	 * exactly equal any string in reservedTimes, or the slot is refused with a toast.
	 */
	private void showTimePicker() {
		ArrayList<String> hours = new ArrayList<String>();
		hours.add("09");
		hours.add("12");
		hours.add("15");
		hours.add("18");
		ArrayList<String> minutes = new ArrayList<String>();
		minutes.add("00");
		timePicker = new DatePickerPopup(this, hours, minutes, new DatePickerPopup.DateSelectListener() {
			
			@Override
			public void confirmClick(String date) {
				String time = date + ":00";
				if (reservedTimes.indexOf(time) == -1) {// 没有这个时段，可以选择
					submitAcceptance(time);
					LogUtils.debug("str", "没这个时间" + time);
					timePicker.dismiss();
				} else {
					LogUtils.debug("str", "此时间段已经预约" + time);
					ToastUtils.showTimedToast(mContext, "此时间段已经预约", 600);
				}
			}
		});
		timePicker.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Sends a like (goodType 1) or unlike (0) for one follow-up. The local row is updated from the
	 * response's goodtype: 1 adds one to goodnum and marks it liked, 0 subtracts one, so 4 likes
	 * become 5. A negative position skips the local update and reloads the page after one second
	 * instead.
	 */
	private void putGood(int fid, int goodType, final int position) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OperSolvivoName", mApp.getUserInfo().soufunname);
		parameter.put("FollowID", "" + fid);
		parameter.put("GoodType", "" + goodType);
		parameter.put("DataType", "0");
		httpClient.post(buildRequestUrl("3.7.0", true, "PutGood", parameter, true), new AjaxCallBack<String>() {

			public void onSuccess(String t) {
				super.onSuccess(t);
				if (position > -1) {
					if (signProgress != null) {
						signProgress.dismiss();
					}
					RequestResult rr = ResultParser.parse(t, RequestResult.class);

					if (rr != null) {
						if ("1".equals(rr.issuccess)) {
							if (rr.goodtype == 0) {
								followList.get(position).ishasgood = 0;
								followList.get(position).goodnum = followList.get(position).goodnum - 1;
							} else if (rr.goodtype == 1) {
								followList.get(position).ishasgood = 1;
								followList.get(position).goodnum = followList.get(position).goodnum + 1;
							}
							followAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.showToast(mContext, "点赞失败");
						}
					}
				} else {
					refreshHandler.sendEmptyMessageDelayed(2, 1000);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				signProgress = ToastUtils.showProgressDialog(mContext, "正在加载...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (signProgress != null) {
					signProgress.dismiss();
				}
				ToastUtils.showToast(mContext, "点赞失败");
			}

		}, true);
	}

	/**
	 * Submits the apply-design request with the remark typed into the dialog. On success it marks
	 * design as no longer clickable with a waiting message, closes the dialog and reloads the
	 * detail.
	 */
	private void submitAskForGj(String remark) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("AskType", "2");
		parameter.put("AskRemark", remark);
		httpClient.get(buildRequestUrl("4.3.0", false, "NewAskForGj", parameter, true), new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				signProgress = ToastUtils.showProgressDialog(mContext, "正在提交...");
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (signProgress != null) {
					signProgress.dismiss();
				}
				RequestResult rr = ResultParser.parse(t, RequestResult.class);
				if (rr != null) {
					if ("1".equals(rr.issuccess)) {
						ToastUtils.showToast(mContext, "保存成功");
						customerDetail.isclickaskdes = 0;
						customerDetail.askdelerrormsg = "该订单已经申请设计，请等待派单";
						alertDialog.dismiss();
						loadCustomerDetail();
					} else if ("0".equals(rr.issuccess)) {
						ToastUtils.showToast(mContext, "保存失败，请再次尝试");
					}
				} else {
					ToastUtils.showToast(mContext, "保存失败，请再次尝试");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (signProgress != null) {
					signProgress.dismiss();
				}
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}, true);
	}
	
	/**
	 * Fetches the order logic, runs the second permission filter and always ends by calling
	 * showAuthItems. On failure, or on an unsuccessful response, the row is built from the list
	 * the first pass left.
	 */
	private void loadConstructSignOrder() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		httpClient.post(buildRequestUrl("4.4.0", true, "OrderLogic", params, true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (t != null) {
					orderLogic = ResultParser.parse(t, OrderLogicInfo.class);
					if (null != orderLogic) {
						if ("1".equals(orderLogic.issuccess)) {
							// Second filtering pass, on the order-logic response. It runs on the
							// list already filtered in loadCustomerDetail. Each removal steps i
							// back, so the next pass checks the entry that moved into place i.
							for (int i = 0; i < authList.size(); i++) {
								if (authList.get(i).getCONSTCODE().equals(TYPE_TEAMWORK_PRICE)) {
									// The teamwork-price action is removed when iscanaddpay is
									// "0".
									if ("0".equals(orderLogic.iscanaddpay)) {
										authList.remove(i);
										i--;
										continue;
									}
								}
								if (authList.get(i).getCONSTCODE().equals(TYPE_APPLY_ZXB)) {
									// The apply action is kept only while zxbid is "0".
									if (!"0".equals(orderLogic.zxbid)) {
										authList.remove(i);
										i--;
										continue;
									}
								}
								if (authList.get(i).getCONSTCODE().equals(TYPE_ABOLISH_ZXB)) {
									// The abolish action is removed when zxbSign is "0" or
									// zxbvoidid is anything other than "0".
									if ("0".equals(orderLogic.zxbSign) || !"0".equals(orderLogic.zxbvoidid)) {
										authList.remove(i);
										i--;
										continue;
									}
								}
								if (authList.get(i).getCONSTCODE().equals(TYPE_REVIEW_ZXB)) {
									// The review action is removed only outside isZxbMode and when
									// both zxbid and zxbvoidid are "0".
									if (!isZxbMode && "0".equals(orderLogic.zxbid) && "0".equals(orderLogic.zxbvoidid)) {
										authList.remove(i);
										i--;
										continue;
									}
								}
								if (authList.get(i).getCONSTCODE().equals(TYPE_APPEAL)) {
									// An empty or "0" shensuid gives the start-appeal label; any
									// other id gives the view-appeal label, matching the two
									// routes in click.
									if (StringUtils.isNullOrEmpty(orderLogic.shensuid) || "0".equals(orderLogic.shensuid)) {
										  authList.get(i).setAuthName("申诉");
									}else {
										 authList.get(i).setAuthName("查看申诉");
									} 
								}
							}

						} else {
							ToastUtils.showToast(mContext, orderLogic.errormessage);
						}
					}
				}
				showAuthItems(authList);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				showAuthItems(authList);
			}
		}, true);
	}

	/**
	 * Lays out the main list. Position 0 is the header, position 1 the tab row, and on the
	 * follow-up tab entry i sits at position i + 2. On the order tab position 2 is the single
	 * payment row.
	 */
	public class FollowAdapter extends BaseAdapter {
		final int TYPE_HEAD = 0;
		final int TYPE_ORDER = 1;
		final int TYPE_FOLLOW_ITEM = 2;
		final int TYPE_SELECT = 3;

		private LayoutInflater inflater;
		private Context context;
		/**
		 * Holds the activity's followList itself, not a copy.
		 */
		List<FollowDetail.FollowList> followItems = new ArrayList<FollowDetail.FollowList>();

		/**
		 * Holders are stored in fields and overwritten on each getView. The header click listeners
		 * read headHolder when they fire, not when they were attached.
		 */
		ItemHolder itemHolder = null;
		HeadHolder headHolder = null;
		OrderHolder orderHolder = null;
		SelectHolder selectHolder = null;
		/**
		 * Created with the adapter; loadConstructSign redraws through it.
		 */
		private Handler adapterHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_REFRESH_ADAPTER:
					followAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		public FollowAdapter(Context context, List<FollowDetail.FollowList> values) {
			this.context = context;
			followItems = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// In isZxbMode with any entries the count is fixed at 3, so only the first follow-up
			// shows. Otherwise 7 entries on the follow-up tab give 9 rows, an empty list gives 2,
			// and the order tab always gives 3.
			if (isZxbMode && followItems.size() > 0) {
				return 3;
			}
			return currentTab == 1 ? followItems.size() + 2 : 3;
		}

		@Override
		public Object getItem(int i) {
			// The header and tab rows have no data item; later positions map back to entry
			// position - 2.
			if (i == 0 || i == 1) {
				return null;
			} else {
				return followItems.get(i - 2);
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public int getItemViewType(int position) {
			int viewType = TYPE_ORDER;
			if (position == 0) {
				viewType = TYPE_HEAD;
			} else if (position == 1) {
				viewType = TYPE_SELECT;
			} else if (position == 2) {
				// Position 2 is the payment row on the order tab and the first follow-up entry
				// otherwise; later positions are always follow-ups.
				viewType = currentTab == 2 ? TYPE_ORDER : TYPE_FOLLOW_ITEM;
			} else {
				viewType = TYPE_FOLLOW_ITEM;
			}
			return viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Four view types, matching constants 0 to 3, so recycled views are reused only for
			// rows of the same kind.
			return 4;
		}

		/**
		 * Inflates the layout and holder for a new view or takes the holder from the tag of a
		 * recycled one, then binds data by row type.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(R.layout.eopcustomerdetails_head, parent, false);
					headHolder = new HeadHolder();
					headHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					headHolder.fromText = (TextView) convertView.findViewById(R.id.tv_from);
					headHolder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
					headHolder.nodeText = (TextView) convertView.findViewById(R.id.tv_node);
					headHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
					headHolder.teamLayout = (RelativeLayout) convertView.findViewById(R.id.rl_team);
					headHolder.serviceTeamLayout = (LinearLayout) convertView.findViewById(R.id.ll_serviceteam);
					headHolder.allTeamLayout = (LinearLayout) convertView.findViewById(R.id.allteam);
					headHolder.companyListLayout = (LinearLayout) convertView.findViewById(R.id.ll_companylist);
					headHolder.companyTeamLayout = (LinearLayout) convertView.findViewById(R.id.ll_companyteam);
					headHolder.teamListView = (ListViewInScrollView) convertView.findViewById(R.id.lv_team);
					headHolder.companyTeamListView = (ListViewInScrollView) convertView.findViewById(R.id.lv_companyteam);
					headHolder.serviceTeamExpandList = (ExpandableListViewInScrollView) convertView.findViewById(R.id.eplv_serviceteam);
					headHolder.receivingReportLayout = (RelativeLayout) convertView.findViewById(R.id.rl_receivingreport);
					headHolder.receivingReportArrow = (ImageView) convertView.findViewById(R.id.iv_rr_arrow);
					headHolder.receivingReportContent = (LinearLayout) convertView.findViewById(R.id.ll_receivingreport);
					headHolder.receivingReportList = (ListViewInScrollView) convertView.findViewById(R.id.lv_receivingreport);
					headHolder.httimeText = (TextView) convertView.findViewById(R.id.tv_httime);
					headHolder.satisfactionText = (TextView) convertView.findViewById(R.id.tv_satisfaction);
					headHolder.flowerNumberText = (TextView) convertView.findViewById(R.id.tv_flower_number);
					headHolder.eggNumberText = (TextView) convertView.findViewById(R.id.tv_egg_number);
					headHolder.downAppIcon = (ImageView) convertView.findViewById(R.id.iv_if_downapp);
					convertView.setTag(headHolder);
					break;
				case TYPE_FOLLOW_ITEM:
					itemHolder = new ItemHolder();
					convertView = inflater.inflate(R.layout.customerdetails_item, parent, false);
					itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
					itemHolder.sfText = (TextView) convertView.findViewById(R.id.tv_sf);
					itemHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
					itemHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					itemHolder.zanCountText = (TextView) convertView.findViewById(R.id.tv_zancount);
					itemHolder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
					itemHolder.msgCountText = (TextView) convertView.findViewById(R.id.tv_msgcount);

					itemHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
					itemHolder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
					itemHolder.zanIcon = (ImageView) convertView.findViewById(R.id.iv_zan);
					itemHolder.msgIcon = (ImageView) convertView.findViewById(R.id.iv_msg);
					itemHolder.dotIcon = (ImageView) convertView.findViewById(R.id.iv_dot);
					itemHolder.gridView = (MyGridView) convertView.findViewById(R.id.gv);
					itemHolder.zanRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_zan);
					itemHolder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
					itemHolder.divider = convertView.findViewById(R.id.view);
					itemHolder.siteIcon = (ImageView) convertView.findViewById(R.id.iv_site);
					itemHolder.evaluateLabelIcon = (ImageView) convertView.findViewById(R.id.iv_evaluate_label);
					itemHolder.categoryStatusLayout = (RelativeLayout) convertView.findViewById(R.id.rl_category_status);
					itemHolder.categoryText = (TextView) convertView.findViewById(R.id.tv_category);
					itemHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
					itemHolder.gridView.setFocusable(false);
					itemHolder.gridView.setPressed(false);
					itemHolder.gridView.setEnabled(false);
					itemHolder.gridView.setClickable(false);
					convertView.setTag(itemHolder);
					break;
				case TYPE_ORDER:
					convertView = inflater.inflate(R.layout.customerdetails_order, parent, false);
					orderHolder = new OrderHolder();
					orderHolder.totalText = (TextView) convertView.findViewById(R.id.tv_total);
					orderHolder.payText = (TextView) convertView.findViewById(R.id.tv_pay);
					orderHolder.nopayText = (TextView) convertView.findViewById(R.id.tv_nopay);
					orderHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
					orderHolder.stateText = (TextView) convertView.findViewById(R.id.tv_state);
					orderHolder.bagText = (TextView) convertView.findViewById(R.id.tv_bag);
					orderHolder.payStateText = (TextView) convertView.findViewById(R.id.tv_paystate);
					orderHolder.paidProportionText = (TextView) convertView.findViewById(R.id.tv_paidproportion);
					convertView.setTag(orderHolder);
					break;
				case TYPE_SELECT:
					selectHolder = new SelectHolder();
					convertView = inflater.inflate(R.layout.customerdetails_select, parent, false);
					selectHolder.followButton = (Button) convertView.findViewById(R.id.btn_follow);
					selectHolder.orderButton = (Button) convertView.findViewById(R.id.btn_order);
					convertView.setTag(selectHolder);
					break;
				}
			} else {
				switch (type) {
				case TYPE_HEAD:
					headHolder = (HeadHolder) convertView.getTag();
					break;
				case TYPE_FOLLOW_ITEM:
					itemHolder = (ItemHolder) convertView.getTag();
					break;
				case TYPE_ORDER:
					orderHolder = (OrderHolder) convertView.getTag();
					break;
				case TYPE_SELECT:
					selectHolder = (SelectHolder) convertView.getTag();
					break;
				default:
					break;
				}
			}

			switch (type) {
			case TYPE_HEAD:
				// Text fields are left unset until a detail has been parsed; the team and report
				// parts below are still bound.
				if (customerDetail != null) {
					headHolder.nameText
							.setText(!StringUtils.isNullOrEmpty(customerDetail.ownername) ? customerDetail.ownername : customerDetail.ownersoufunname);
					headHolder.fromText
							.setText(!StringUtils.isNullOrEmpty(customerDetail.usersource) ? "来源：" + customerDetail.usersource : "");
					// With an estate name the text reads name, room number, " | ", then the area.
					// An area of 0.0 shows the no-area text instead of "0.0㎡"; without an estate
					// name the no-estate text comes first.
					headHolder.siteText
							.setText(!StringUtils.isNullOrEmpty(customerDetail.estatename) ? customerDetail.estatename 
									+ customerDetail.roomno + " | "
									+ ((customerDetail.area == 0.0) ? "面积暂无" : customerDetail.area + "㎡") 
									: "楼盘暂无 | " + ((customerDetail.area == 0.0) ? "面积暂无" : customerDetail.area + "㎡"));

					headHolder.nodeText.setText(customerDetail.shigongstatename);
					if (!StringUtils.isNullOrEmpty(customerDetail.projecttime)) {
						headHolder.httimeText.setText(customerDetail.projecttime);
					}else {
						headHolder.httimeText.setText("暂无");
					}
					headHolder.satisfactionText.setText(customerDetail.SatisfiedPercent);
					headHolder.flowerNumberText.setText("" + customerDetail.FlowersCount);
					headHolder.eggNumberText.setText("" + customerDetail.EggCount);
					// Isload 1 shows the installed icon; otherwise the icon becomes a button that
					// opens the download-invite dialog.
					if (1 == customerDetail.Isload) {
						headHolder.downAppIcon.setBackgroundResource(R.drawable.allready_down_app);
					}else {
						headHolder.downAppIcon.setBackgroundResource(R.drawable.un_install_app);
						headHolder.downAppIcon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "邀请下载");
								showDownloadDialog();
							}
						});
					}
				}
				// These adapters stay null until the service list arrives; loadServiceList then
				// redraws the list so they are attached.
				headHolder.teamListView.setAdapter(bcPersonAdapter);
				if (isZxbMode) {
					headHolder.companyTeamLayout.setVisibility(View.GONE);
					headHolder.companyListLayout.setVisibility(View.VISIBLE);
					headHolder.serviceTeamExpandList.setAdapter(teamAdapter);
				} else {
					headHolder.companyTeamLayout.setVisibility(View.VISIBLE);
					headHolder.companyListLayout.setVisibility(View.GONE);
					headHolder.companyTeamListView.setAdapter(companyPersonAdapter);
				}
				headHolder.teamLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the team section and arrow; the state lives in the activity
						// field, so it survives rebinding.
						if (teamExpanded == 1) {
							headHolder.allTeamLayout.setVisibility(View.GONE);
							headHolder.arrowImage.setBackgroundResource(R.drawable.down_image);
							teamExpanded = 2;
						} else if (teamExpanded == 2) {
							headHolder.allTeamLayout.setVisibility(View.VISIBLE);
							headHolder.arrowImage.setBackgroundResource(R.drawable.up_image);
							teamExpanded = 1;
						}
					}
				});
				// The report header is hidden when there are no reports; otherwise the content
				// follows reportExpanded, so rebinding keeps the user's choice.
				if (constructList.size()==0) {
					headHolder.receivingReportLayout.setVisibility(View.GONE);
					headHolder.receivingReportContent.setVisibility(View.GONE);
				}else {
					headHolder.receivingReportLayout.setVisibility(View.VISIBLE);
					headHolder.receivingReportList.setAdapter(reportAdapter);
					if (reportExpanded) {
						headHolder.receivingReportContent.setVisibility(View.VISIBLE);
					}else {
						headHolder.receivingReportContent.setVisibility(View.GONE);
					}
				}
				
				headHolder.receivingReportLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (reportExpanded) {
							headHolder.receivingReportContent.setVisibility(View.GONE);
							headHolder.receivingReportArrow.setBackgroundResource(R.drawable.down_image);
							reportExpanded = false;
						}else {
							headHolder.receivingReportContent.setVisibility(View.VISIBLE);
							headHolder.receivingReportArrow.setBackgroundResource(R.drawable.up_image);
							reportExpanded = true;
						}
					}
				});
				break;
			case TYPE_ORDER:
				if (customerDetail != null) {
					
					// Each amount is turned into a string and formatted by
					// StringUtils.formatAmount.
					orderHolder.totalText.setText(StringUtils.formatAmount(customerDetail.orderamount + ""));
					orderHolder.payText.setText(StringUtils.formatAmount(customerDetail.paidamount + ""));
					orderHolder.nopayText.setText(StringUtils.formatAmount(customerDetail.unpayamont + ""));
					orderHolder.bagText.setText(StringUtils.formatAmount(customerDetail.curpayamount + ""));
					orderHolder.paidProportionText.setText(!StringUtils.isNullOrEmpty(customerDetail.paidproportion) ? "(" + customerDetail.paidproportion + ")" : "");
					if (!StringUtils.isNullOrEmpty(customerDetail.curpaytime)) {
						// A payment time with the prefix checked here is hidden, just like an
						// empty one.
						if (customerDetail.curpaytime.startsWith("1900")) {
							orderHolder.timeText.setVisibility(View.GONE);
						} else {
							orderHolder.timeText.setVisibility(View.VISIBLE);
							orderHolder.timeText.setText(customerDetail.curpaytime);
						}
					} else {
						orderHolder.timeText.setVisibility(View.GONE);
					}
					orderHolder.stateText.setText(customerDetail.curpaystatename);
					orderHolder.payStateText.setText(customerDetail.curpaychargetypename);
				}
				break;
			case TYPE_FOLLOW_ITEM:
				final FollowDetail.FollowList followDetail;
				// Follow-up rows start at position 2, so the entry index is position - 2.
				followDetail = followItems.get(position - 2);
				if (followDetail != null) {
					// The first follow-up row hides its divider.
					if (position == 2) {
						itemHolder.divider.setVisibility(View.INVISIBLE);
					} else {
						itemHolder.divider.setVisibility(View.VISIBLE);
					}
					// Copies the server total into both the in-list and pinned tab labels; a count
					// of 12 gives the follow-up label with "(12)". This uses whichever tab-row
					// holder was bound last.
					if (EopCustomerDetailsActivity.this.followDetail != null) {
						selectHolder.followButton.setText("跟进详情(" + EopCustomerDetailsActivity.this.followDetail.count + ")");
						followButton.setText("跟进详情(" + EopCustomerDetailsActivity.this.followDetail.count + ")");
					}
					// Rows whose operator name equals the system-assignment text hide the identity
					// label; other rows show it and fall back to opername when the real name is
					// empty.
					if (!StringUtils.isNullOrEmpty(followDetail.operrealname) && followDetail.operrealname.equals("系统分派")) {
						itemHolder.sfText.setVisibility(View.GONE);
						itemHolder.nameText.setText(followDetail.operrealname);
					}else {
						itemHolder.sfText.setVisibility(View.VISIBLE);
						itemHolder.sfText.setText(followDetail.operidentityname);
						itemHolder.nameText.setText(!StringUtils.isNullOrEmpty(followDetail.operrealname) ? followDetail.operrealname : followDetail.opername);
					}
					itemHolder.stateText.setText(followDetail.followstatename);
					// isred changes only the state label's background; the dot uses the same
					// drawable in both branches.
					if (1 == followDetail.isred) {
						itemHolder.stateText.setBackgroundResource(R.drawable.state_true);
						itemHolder.dotIcon.setBackgroundResource(R.drawable.state_dian_true);
					} else {
						itemHolder.dotIcon.setBackgroundResource(R.drawable.state_dian_true);
						itemHolder.stateText.setBackgroundResource(R.drawable.state_false);
					}
					// Drops the first two and last three characters of createtime; a 19-character
					// value becomes its characters 2 to 15.
					itemHolder.timeText.setText(followDetail.createtime.substring(2, followDetail.createtime.length() - 3));
					// Pipe characters in the content become line breaks.
					itemHolder.contentText.setText(followDetail.content.replace("|", "\n"));
					itemHolder.zanCountText.setText("" + followDetail.goodnum);
					itemHolder.msgCountText.setText("" + followDetail.commentnum);
					// FreshFlowers 0 hides the badge, 1 shows the flower drawable, and any other
					// value shows the egg drawable.
					if (followDetail.FreshFlowers == 0) {
						itemHolder.evaluateLabelIcon.setVisibility(View.GONE);
					}else {
						itemHolder.evaluateLabelIcon.setVisibility(View.VISIBLE);
						if (1 == followDetail.FreshFlowers ) {
							itemHolder.evaluateLabelIcon.setBackgroundResource(R.drawable.others_flower);
						}else {
							itemHolder.evaluateLabelIcon.setBackgroundResource(R.drawable.badegg);
						}
					}
					if (!StringUtils.isNullOrEmpty(followDetail.postion)) {
						itemHolder.siteIcon.setVisibility(View.VISIBLE);
						itemHolder.siteText.setText(followDetail.postion);
					} else {
						itemHolder.siteIcon.setVisibility(View.GONE);
						itemHolder.siteText.setText(followDetail.postion);
					}

					if (followDetail.ishasgood == 0) {
						itemHolder.zanIcon.setBackgroundResource(R.drawable.zan_unpressed);
					} else if (followDetail.ishasgood == 1) {
						itemHolder.zanIcon.setBackgroundResource(R.drawable.zan_pressed);
					}
					// pics is a comma-separated list; GalleryAdapter shows at most four thumbnails
					// from it.
					if (!StringUtils.isNullOrEmpty(followDetail.pics)) {
						itemHolder.gridView.setVisibility(View.VISIBLE);
						galleryAdapter = new GalleryAdapter(EopCustomerDetailsActivity.this, followDetail.pics.split(","));
						itemHolder.gridView.setAdapter(galleryAdapter);
					}else {
						itemHolder.gridView.setVisibility(View.GONE);
					}
					itemHolder.zanLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "点赞/取消赞");
							// Sends 1 when the entry is not yet liked and 0 when it is, with the
							// entry's index in followList.
							putGood(followDetail.followid, followDetail.ishasgood == 0 ? 1 : 0, position - 2);
						}
					});
					itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!ToastUtils.isFastDoubleClick()) {
								// Routing on tap: isZxbMode always opens FollowDetailsActivity;
								// state A or B opens DetailsActivity with the confirm type and
								// status; anything else opens DiaryActivity. Each uses request
								// code 133, so returning clears the action row through
								// onActivityResult.
								if (isZxbMode) {
									Intent intent = new Intent();
									intent.setClass(EopCustomerDetailsActivity.this, FollowDetailsActivity.class);
									intent.putExtra("orderid", orderId);
									startActivityForResult(intent, 133);
									return;
								}
								if (followDetail.followstateid == STATE_FOLLOW_A || followDetail.followstateid == STATE_FOLLOW_B) {
									Intent intent = new Intent();
									intent.setClass(EopCustomerDetailsActivity.this, DetailsActivity.class);
									intent.putExtra("orderid", orderId);
									intent.putExtra("FollowList", followDetail);
									intent.putExtra("type", followDetail.cr_confirmtypename);
									intent.putExtra("statusname", followDetail.cr_statusname);

									startActivityForResult(intent, 133);
									return;
								}
								Intent intent = new Intent();
								intent.setClass(EopCustomerDetailsActivity.this, DiaryActivity.class);
								intent.putExtra("orderid", orderId);
								intent.putExtra("FollowList", followDetail);
								intent.putExtra("estatename", customerDetail.estatename);
								startActivityForResult(intent, 133);
							}
						}
					});
					// A and B rows show the category and status row and hide the comment and like
					// controls.
					if (followDetail.followstateid == STATE_FOLLOW_A || followDetail.followstateid == STATE_FOLLOW_B) {
						itemHolder.categoryStatusLayout.setVisibility(View.VISIBLE);
						itemHolder.categoryText.setText(followDetail.cr_confirmtypename);
						itemHolder.statusText.setText(followDetail.cr_statusname);
						itemHolder.msgCountText.setVisibility(View.INVISIBLE);
						itemHolder.msgIcon.setVisibility(View.INVISIBLE);
						itemHolder.zanLayout.setVisibility(View.INVISIBLE);
					} else {
						itemHolder.categoryStatusLayout.setVisibility(View.GONE);
						itemHolder.msgCountText.setVisibility(View.VISIBLE);
						itemHolder.msgIcon.setVisibility(View.VISIBLE);
						itemHolder.zanLayout.setVisibility(View.VISIBLE);
					}
					// The && binds tighter than ||: the like area hides for state C only with
					// pagesource 12, and for state D always.
					if (followDetail.followstateid == STATE_FOLLOW_C && followDetail.pagesource == 12
							|| followDetail.followstateid == STATE_FOLLOW_D) {
						itemHolder.zanRelativeLayout.setVisibility(View.INVISIBLE);	
					} else{
						itemHolder.zanRelativeLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case TYPE_SELECT:
				// 设置当前的tab背景
				if (currentTab == 1) {
					selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
					selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
					selectHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
					selectHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
					selectHolder.orderButton.setClickable(true);
					selectHolder.followButton.setClickable(false);
				} else if (currentTab == 2) {
					selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
					selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
					selectHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
					selectHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
					selectHolder.orderButton.setClickable(false);
					selectHolder.followButton.setClickable(true);
				}

				// The in-list tab buttons repeat the pinned buttons' logic from onClick, so a
				// change to one pair has to be made in both.
				selectHolder.followButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "跟进详情");
						currentTab = 1;
						selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
						selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
						selectHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
						selectHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
						selectHolder.orderButton.setClickable(true);
						selectHolder.followButton.setClickable(false);
						listView.setPullRefreshEnable(true);
						listView.setPullLoadEnable(true);
						FollowAdapter.this.notifyDataSetChanged();
					}
				});
				selectHolder.orderButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "订单详情");
						currentTab = 2;
						selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
						selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
						selectHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
						selectHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
						selectHolder.orderButton.setClickable(false);
						selectHolder.followButton.setClickable(true);
						listView.setPullRefreshEnable(false);
						listView.setPullLoadEnable(false);
						FollowAdapter.this.notifyDataSetChanged();
					}
				});
				break;
			default:
				break;
			}
			return convertView;
		}

		public class ItemHolder {
			TextView stateText;
			TextView sfText;
			TextView nameText;
			TextView timeText;
			TextView zanCountText;
			TextView msgCountText;
			TextView contentText;
			RelativeLayout zanRelativeLayout;
			LinearLayout itemLayout;
			LinearLayout zanLayout;
			ImageView zanIcon;
			ImageView msgIcon;
			ImageView dotIcon;
			ImageView siteIcon;
			TextView siteText;
			MyGridView gridView;
			ImageView evaluateLabelIcon;
			RelativeLayout categoryStatusLayout;
			TextView categoryText;
			TextView statusText;
			View divider;
		}

		public class HeadHolder {
			private TextView nameText;
			private TextView fromText;
			private TextView siteText;
			private TextView nodeText;
			private ImageView arrowImage;
			private RelativeLayout teamLayout;
			private LinearLayout serviceTeamLayout;
			private LinearLayout companyListLayout;
			private LinearLayout companyTeamLayout;
			private LinearLayout allTeamLayout;
			private ListViewInScrollView teamListView;
			private ListViewInScrollView companyTeamListView;
			private ExpandableListViewInScrollView serviceTeamExpandList;
			private RelativeLayout receivingReportLayout;
			private ImageView receivingReportArrow;
			private LinearLayout receivingReportContent;
			private ListViewInScrollView receivingReportList;
			private TextView httimeText;
			private TextView satisfactionText;
			private TextView flowerNumberText;
			private TextView eggNumberText;
			private ImageView downAppIcon;//邀请软件下载
		}

		public class OrderHolder {
			private TextView totalText;
			private TextView payText;
			private TextView nopayText;
			private TextView timeText;
			private TextView stateText;
			private TextView bagText;
			private TextView payStateText;
			private TextView paidProportionText;
		}

		public class SelectHolder {
			private Button followButton;
			private Button orderButton;
		}

	}

	/**
	 * Lists the order's team members; tapping a name opens that person's page with OtherType 1.
	 */
	public class BcPersonAdapter extends BaseAdapter {
		private BcPersonHolder holder;
		private List<ServiceList.BCpersonList> personList = new ArrayList<ServiceList.BCpersonList>();

		public BcPersonAdapter(List<ServiceList.BCpersonList> list) {
			this.personList = list;
		}

		@Override
		public int getCount() {
			return personList.size();
		}

		@Override
		public Object getItem(int position) {
			return personList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_item, null);
				holder = new BcPersonHolder();
				holder.functionText = (TextView) convertView.findViewById(R.id.tv_shenfen);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (BcPersonHolder) convertView.getTag();
			}
			final ServiceList.BCpersonList details = personList.get(position);
			// The role text joins the team name and the function name without a separator.
			holder.functionText.setText(details.ServerTeamName + details.ServerFunctionName);
			holder.nameText.setText(!StringUtils.isNullOrEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);
			holder.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openOthersPage(details.ServerSolvivoName, details.ServerFunctionName, details.ServerSolvivoID, 1);
				}
			});
			return convertView;
		}

		private class BcPersonHolder {
			public TextView functionText;
			public TextView nameText;

		}
	}
	
	/**
	 * Lists the people of the first company in the service list; tapping a name opens their page
	 * with OtherType 0.
	 */
	public class CompanyPersonAdapter extends BaseAdapter {
		private CompanyPersonHolder holder;
		private boolean isFirst;
		private List<ServiceList.CompanyList.personList> personList = new ArrayList<ServiceList.CompanyList.personList>();

		public CompanyPersonAdapter(List<ServiceList.CompanyList.personList> comlist) {
			this.personList = comlist;
		}

		@Override
		public int getCount() {
			return personList.size();
		}

		@Override
		public Object getItem(int position) {
			return personList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_item, null);
				holder = new CompanyPersonHolder();
				holder.functionText = (TextView) convertView.findViewById(R.id.tv_shenfen);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (CompanyPersonHolder) convertView.getTag();
			}
			final ServiceList.CompanyList.personList details = personList.get(position);
			holder.functionText.setText(details.ServerTeamName + details.ServerFunctionName);
			holder.nameText.setText(!StringUtils.isNullOrEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);
			holder.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openOthersPage(details.ServerSolvivoName, details.ServerFunctionName, details.ServerSolvivoID, 0);
				}
			});
			return convertView;
		}

		private class CompanyPersonHolder {
			public TextView functionText;
			public TextView nameText;
		}
	}
	
	/**
	 * Shows each company as a group with its people as children; tapping a person opens their page
	 * with OtherType 0.
	 */
	public class ServiceTeamAdapter extends BaseExpandableListAdapter {
		private List<ServiceList.CompanyList> companies = new ArrayList<ServiceList.CompanyList>();
		
		public ServiceTeamAdapter(List<ServiceList.CompanyList> list){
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
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TeamGroupHolder groupHolder;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_group, null);
				groupHolder = new TeamGroupHolder();
				groupHolder.groupNameText = (TextView) convertView.findViewById(R.id.tv_group);
				groupHolder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				groupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
				groupHolder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.rl_group);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (TeamGroupHolder) convertView.getTag();
			}
			String companyid = companies.get(groupPosition).companayid;
			// The status label marks the company whose id equals orderLogic.companyid, read at
			// bind time. orderLogic must already be parsed when a group view is bound.
			if (!StringUtils.isNullOrEmpty(companyid) && companyid.equals(orderLogic.companyid)) {
				groupHolder.statusText.setVisibility(View.VISIBLE);
			}else {
				groupHolder.statusText.setVisibility(View.GONE);
			}

			groupHolder.groupNameText.setText(companies.get(groupPosition).companyname);
			if (isExpanded) {
				groupHolder.arrowImage.setBackgroundResource(R.drawable.up_image);
			} else {
				groupHolder.arrowImage.setBackgroundResource(R.drawable.down_image);
			}

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			PersonChildHolder itemHolder;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.expendlist_item, null);
				itemHolder = new PersonChildHolder();
				itemHolder.functionText = (TextView) convertView.findViewById(R.id.tv_shenfen);
				itemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (PersonChildHolder) convertView.getTag();
			}
			final ServiceList.CompanyList.personList person = companies.get(groupPosition).personList.get(childPosition);
			itemHolder.functionText.setText(person.ServerFunctionName);
			itemHolder.nameText.setText(person.ServerRealName);
			itemHolder.nameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openOthersPage(person.ServerSolvivoName, person.ServerFunctionName, person.ServerSolvivoID, 0);
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		private class TeamGroupHolder {
			public TextView groupNameText;
			public TextView statusText;
			private ImageView arrowImage;
			private RelativeLayout groupLayout;
		}

		class PersonChildHolder {
			public TextView functionText;
			public TextView nameText;
		}

	}
	
	/**
	 * Opens the other person's page with their id, name and OtherType; typeName goes into no
	 * extra.
	 */
	private void openOthersPage(String name,String typeName,String ownersoufunid,int otherType) {
		Intent intent = new Intent(mContext,OthersActivity.class);
		intent.putExtra("solvivoId", ownersoufunid);
		intent.putExtra("solvivoName", name);
		intent.putExtra("OtherType", otherType);
		startActivity(intent);
	}
	/**
	 * Builds the invite dialog on the same layout as the sign-in reminder, with texts from
	 * UnloadMes and UnLoadSendMessageTex, and sends SendType "1" on confirm.
	 */
	private void showDownloadDialog() {
		final Dialog livenessDialog = new Dialog(mContext, R.style.DialogFull);
		livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
		livenessDialog.setCanceledOnTouchOutside(false);
		TextView contentText = (TextView) livenessDialog.findViewById(R.id.tv_dialog_content);
		TextView titleText = (TextView) livenessDialog.findViewById(R.id.tv_dialog_title);
		titleText.setText(customerDetail.UnloadMes);
		Button okButton = (Button) livenessDialog.findViewById(R.id.bt_dialog_confirm);
		Button cancelButton = (Button) livenessDialog.findViewById(R.id.bt_dialog_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "下载-取消");
				livenessDialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "下载-确定");
				final Dialog sendMessageDialog = ToastUtils.showLoadingDialog(mContext, null);
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("SendType", "1");
				parameter.put("Orderid", orderId);
				parameter.put("OperSoufunid", mApp.getUserInfo().soufunid);
				parameter.put("FollowID", "" + customerDetail.FollowID);
				CityDao cityDao = new CityDao(mContext);
				String pinyin = cityDao.queryPinyinCodeByName(mApp.getUserInfo().cityname);
				LogUtils.debug("tag","定位的拼音缩写"+pinyin);
				parameter.put("fromcity", cityDao.queryPinyinCodeByName(mApp.getUserInfo().cityname));
				httpClient.post(buildRequestUrl("3.9.0", true, "SendMessage", parameter, true), new AjaxCallBack<String>() {
					public void onSuccess(String t) {
						super.onSuccess(t);
						// When issuccess is "1" but an error message is present, the message is
						// shown and the dialog stays open; only a success with no message closes
						// it.
						if (!StringUtils.isNullOrEmpty(t)) {
							sendMessageDialog.dismiss();
							RequestResult result = ResultParser.parse(t, RequestResult.class);
							if (result != null) {
								if (!StringUtils.isNullOrEmpty(result.issuccess)) {
									if ("1".equals(result.issuccess)) {
										if (!StringUtils.isNullOrEmpty(result.errormessage)) {
											sendMessageDialog.dismiss();
											ToastUtils.showToast(mContext, result.errormessage);
										}else {
											sendMessageDialog.dismiss();
											livenessDialog.dismiss();
											ToastUtils.showToast(mContext, "短信邀请成功");
										}
									} else {
										sendMessageDialog.dismiss();
										ToastUtils.showToast(mContext, result.errormessage);
									}
								}
							}
						}else {
							sendMessageDialog.dismiss();
							ToastUtils.showToast(mContext,"网络异常，请稍后重试");
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						sendMessageDialog.dismiss();
						ToastUtils.showToast(mContext, "短信邀请失败，请重试");
					}
				}, true);
			}
		});
		String content = customerDetail.UnLoadSendMessageTex;
		contentText.setText(content);
		livenessDialog.show();
	}
	
	/**
	 * Shows up to four thumbnails of one follow-up. With six URLs there are four cells, and the
	 * fourth shows "6" on its more button.
	 */
	public class GalleryAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		String[] imageUrls = null;
		private Context context;

		public GalleryAdapter(Context context, String[] values) {
			this.context = context;
			this.imageUrls = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return imageUrls.length <= 4 ? imageUrls.length : 4;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageHolder holder;
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}
			String url = imageUrls[position];	
			if (!StringUtils.isNullOrEmpty(url)) {
				// Each image is requested through StringUtils.getImageUrl at 100 by 100; empty
				// URLs leave the recycled image as it was.
				imageLoader.displayImage(StringUtils.getImageUrl(url, 100, 100, true), holder.imageView);
			}
			// Only the fourth cell can show the total, and only when there are more than four
			// URLs.
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else if (imageUrls.length > 4) {
				holder.moreButton.setVisibility(View.VISIBLE);
				holder.moreButton.setText("" + imageUrls.length);
			}else {
				holder.moreButton.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ImageHolder {
			ImageView imageView;
			Button moreButton;
		}

	}
	
	@Override
	public void onItemClick(View view, int position) {
		click(authList.get(position + 3).getCONSTCODE(), null);
	}
	
	/**
	 * Runs the action for a permission code. Most branches start a screen for orderId; some first
	 * check flags from customerDetail or orderLogic and show a toast instead.
	 */
	public void click(String tag, View v) {
		if (TYPE_CUSTOMER_FIND.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "完善客情");
			Intent clientIntent = new Intent();
			clientIntent.setClass(this, EopClientDetailActivity.class);
			clientIntent.putExtra("orderId", orderId);
			clientIntent.putExtra("ownersoufunid", customerDetail.ownersoufunid);
			startActivity(clientIntent);
		} else if (TYPE_FOLLOW_ADD.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "添加跟进");
			Intent followIntent = new Intent();
			followIntent.setClass(this, AddFollowUpActivity.class);
			followIntent.putExtra("orderId", orderId);
			if (isZxbMode) {
				followIntent.putExtra("zxbsign", orderLogic.zxbSign);
				followIntent.putExtra("companyid", orderLogic.companyid);
			}else {
				followIntent.putExtra("companyid", "" + mApp.getUserInfo().companyid);
				
			}
			startActivity(followIntent);
		} else if (TYPE_RECEIVE_MONEY.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "定金支付");
			Intent receiveIntent = new Intent();
			receiveIntent.setClass(this, OrderPaymentActivity.class);
			receiveIntent.putExtra("orderId", orderId);
			startActivity(receiveIntent);
		} else if (TYPE_TEAMWORK_PRICE.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "收款（合作）");
			Intent teamPriceIntent = new Intent();
			teamPriceIntent.setClass(this, StartPaymentNewActivity.class);
			teamPriceIntent.putExtra("zxbid", orderLogic.zxbid);
			teamPriceIntent.putExtra("orderId", orderId);
			startActivity(teamPriceIntent);
		} else if (TYPE_BUSINESS_PRICE.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "项目收款（电商）");
			Intent businessIntent = new Intent();
			businessIntent.setClass(this, ProjectPaymentActivity.class);
			businessIntent.putExtra("orderId", orderId);
			businessIntent.putExtra("iscreatepay", customerDetail.iscreateoreditpay);
			startActivity(businessIntent);
		} else if (TYPE_MATERIAL_APPLY.equals(tag)) {
			// iscanmaterial decides the target: null or empty does nothing, "0" only shows the
			// server toast, "1" opens MaterialWaybill and "2" opens MaterialOrderActivity.
			if (null == orderLogic || StringUtils.isNullOrEmpty(orderLogic.iscanmaterial)) {
				return;
			}
			if ("0".equals(orderLogic.iscanmaterial)) {
				ToastUtils.showTimedToast(mContext, orderLogic.iscanmaterialtoast, 600);
			}
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "材料申请");
			Intent materialIntent = new Intent();
			if ("1".equals(orderLogic.iscanmaterial)) {
				materialIntent.setClass(this, MaterialWaybill.class);
				materialIntent.putExtra("orderId", orderId);
				startActivity(materialIntent);
			}
			if ("2".equals(orderLogic.iscanmaterial)) {
				materialIntent.setClass(this, MaterialOrderActivity.class);
				materialIntent.putExtra("orderId", orderId);
				startActivity(materialIntent);
			}
		} else if (TYPE_SIGN_IN.equals(tag)) {
			// issign 1 opens the popup with sign-out and delete. issign 0 checks that location is
			// enabled, sets signAction 0, registers for the location result and shows progress;
			// the request itself is sent from onLocationSuccess.
			if (1 == customerDetail.issign) {
				signWindow = new SignPopupWindow(this, null);
				if (!signWindow.isShowing()) {
					signWindow.showAtLocation((View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0, 0);
				}
			} else if (0 == customerDetail.issign) {
				if (ToastUtils.isLocationEnabled(mContext)) {
					signAction = 0;
					mApp.getCacheHelper().setLocationCallback(this);
					mApp.getCacheHelper().startLocation();
					signProgress = ToastUtils.showProgressDialog(mContext, "正在签到...");
				} else {
					showLocationSettingsDialog();
				}
			}
		} else if (TYPE_POLLING.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "工地巡检");
			Intent siteCheckIntent = new Intent();
			siteCheckIntent.setClass(this, SiteCheckActivity.class);
			siteCheckIntent.putExtra("orderId", orderId);
			startActivity(siteCheckIntent);
		} else if (TYPE_CHECK_ACCEPT.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "工地验收");
			Intent acceptIntent = new Intent();
			// construct "0" opens NodeAcceptanceActivity, "1" opens the new screen with version
			// 4.3.0, and any other non-empty value opens it with 4.4.0. A missing orderLogic or an
			// empty construct opens nothing.
			if (null != orderLogic && !StringUtils.isNullOrEmpty(orderLogic.construct)) {
				if ("0".equals(orderLogic.construct)) {
					acceptIntent.setClass(this, NodeAcceptanceActivity.class);
				} else if ("1".equals(orderLogic.construct)) {
					acceptIntent.putExtra("version", "4.3.0");
					acceptIntent.setClass(this, NodeAcceptanceNewActivity.class);
				} else {
					acceptIntent.putExtra("version", "4.4.0");
					acceptIntent.setClass(this, NodeAcceptanceNewActivity.class);
				}
				acceptIntent.putExtra("orderId", orderId);
				startActivityForResult(acceptIntent, 833);
			}
		} else if (TYPE_ASSIGN_WORK.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "派活");
			Intent assignIntent = new Intent();
			assignIntent.setClass(this, AssigningTaskActivity.class);
			assignIntent.putExtra("orderId", orderId);
			startActivity(assignIntent);
		} else if (TYPE_ASSIGN_ORDER.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "分派订单");
			Intent assignOrderIntent = new Intent();
			assignOrderIntent.setClass(this, EopAssignOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ServiceList", serviceList);
			assignOrderIntent.putExtras(bundle);
			assignOrderIntent.putExtra("orderid", orderId); 
			startActivity(assignOrderIntent);
		}else if (TYPE_SF_ASSIGN_ORDER.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "分派订单");
			Intent assignOrderIntent = new Intent();
			assignOrderIntent.setClass(this, EopAssignOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ServiceList", serviceList);
			assignOrderIntent.putExtras(bundle);
			assignOrderIntent.putExtra("orderid", orderId); 
			startActivity(assignOrderIntent);
		} else if (TYPE_APPLY_CONSTRUCT.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "申请开工");
			// isclickaskkg 1 opens the apply-start screen and 0 shows the server's reason; other
			// values do nothing.
			if (customerDetail.isclickaskkg == 1) {
				Intent startWorkIntent = new Intent();
				startWorkIntent.setClass(this, ApplyStartWorkActivity.class);
				startWorkIntent.putExtra("orderId", orderId);
				startActivity(startWorkIntent);
			} else if (customerDetail.isclickaskkg == 0) {
				ToastUtils.showToast(mContext, customerDetail.askkgerrormsg);
			}
		} else if (TYPE_APPLY_DESIGN.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "申请设计");
			// The dialog's confirm button submits the entered remark through submitAskForGj, which
			// closes the dialog only on success.
			if (customerDetail.isclickaskdes == 1) {
				alertDialog = new ConfirmDialog(mContext, "申请设计", "意向设计师（非必填）：", 4, "确定", "取消", new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void rightClick() {
						alertDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						submitAskForGj(content);
					}
				});
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			} else if (customerDetail.isclickaskdes == 0) {
				ToastUtils.showToast(mContext, customerDetail.askdelerrormsg);
			}
		} else if (TYPE_APPLY_ZXB.equals(tag)) {
			// Checks are applied in order: missing data, ifpayzhang "0", ifcanaskzxb "0", then an
			// existing zxbSign of "1"; each one stops with a toast or silently.
			if (null == orderLogic || StringUtils.isNullOrEmpty(orderLogic.ifpayzhang)) {
				return;
			}
			if ("0".equals(orderLogic.ifpayzhang)) {
				ToastUtils.showTimedToast(mContext, orderLogic.zhangstr, 600);
				return;
			}
			if ("0".equals(orderLogic.ifcanaskzxb)) {
				ToastUtils.showTimedToast(mContext, "当前城市还不能申请哦", 600);
				return;
			}
			if ("1".equals(orderLogic.zxbSign)) {
				if (!StringUtils.isNullOrEmpty(orderLogic.SignStr)) {
					ToastUtils.showTimedToast(mContext, orderLogic.SignStr, 600);
				} else {
					ToastUtils.showTimedToast(mContext, "该订单已经和其它商家签约了装修保，您不能申请啦", 600);
				}

				return;
			}
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "申请装修保");
			if ("1".equals(orderLogic.ifpayzhang) && "0".equals(orderLogic.zxbSign)) {
				// 缓存中已有合同时进入审核界面
				LocalStore cacheUtils = LocalStore.getInstance(mContext);
				SignContractDetail scdetail = (SignContractDetail) cacheUtils.loadObject(orderId);
				if (scdetail != null) { // ---签约合同审核界面
					Intent zxbCheckIntent = new Intent();
					zxbCheckIntent.setClass(this, ZXBCheckActivity.class);
					zxbCheckIntent.putExtra("IsShenhe", orderLogic.isshenhe);
					zxbCheckIntent.putExtra("orderId", orderId);
					startActivityForResult(zxbCheckIntent, 998);
				} else { // ---申请签约界面
					Intent zxbSignIntent = new Intent();
					zxbSignIntent.putExtra("orderId", orderId);
					zxbSignIntent.putExtra("yzname", !StringUtils.isNullOrEmpty(customerDetail.ownername) ? customerDetail.ownername : customerDetail.ownersoufunname);
					zxbSignIntent.setClass(this, ZXBApplySignActivity.class);
					startActivity(zxbSignIntent);
				}
			}
		} else if (TYPE_ABOLISH_ZXB.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "申请装修保作废");
			Intent abolishIntent = new Intent();
			abolishIntent.setClass(this, ApplyZXBInvalidActivity.class);
			abolishIntent.putExtra("orderId", orderId);
			abolishIntent.putExtra("ZhuangXiuBaoId", orderLogic.zxbid);
			startActivityForResult(abolishIntent, 998);
		} else if (TYPE_REVIEW_ZXB.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "查看装修保");
			if (null == orderLogic) {
				return;
			}
			// With no voided id, a present zxbid opens the sign screen; with zxbid missing or "0",
			// a toast appears only when zxbSign is "0". A voided id opens the cancellation screen
			// instead.
			if (StringUtils.isNullOrEmpty(orderLogic.zxbvoidid) || "0".equals(orderLogic.zxbvoidid)) {//跳转zxbsign页面
				if (StringUtils.isNullOrEmpty(orderLogic.zxbid) || "0".equals(orderLogic.zxbid)) {
					if ("0".equals(orderLogic.zxbSign)) {
						ToastUtils.showTimedToast(mContext, "当前订单还没有装修保签约哦", 600);
						return;
					}
				} else {
					Intent reviewIntent = new Intent();
					reviewIntent.setClass(this, ZxbSignActivity.class);
					reviewIntent.putExtra("orderId", orderId);
					reviewIntent.putExtra("ZxbID", orderLogic.zxbid);
					reviewIntent.putExtra("ZxbStatus", orderLogic.zxbstatus);
					reviewIntent.putExtra("IsShenhe", orderLogic.isshenhe);
					startActivityForResult(reviewIntent, 998);	
				}
			} else {//跳转fitmentcancellation
				Intent reviewIntent = new Intent();
				reviewIntent.setClass(this, FitmentCancellationActivity.class);
				reviewIntent.putExtra("orderId", orderId);
				reviewIntent.putExtra("ZxbID", orderLogic.zxbid);
				reviewIntent.putExtra("abolishid", orderLogic.zxbvoidid);
				startActivityForResult(reviewIntent, 998);
			}
		} else if (TYPE_APPEAL.equals(tag)) {
			// When both shensuid and iscanshensu are "0", only a toast appears. Otherwise an empty
			// or "0" id opens the start-appeal page and any other id opens the check-appeal page,
			// both through MainActivity with a JSON extra.
			if ("0".equals(orderLogic.shensuid) && "0".equals(orderLogic.iscanshensu)) {
				if (!StringUtils.isNullOrEmpty(orderLogic.shensutoastcontent)) {
					ToastUtils.showTimedToast(mContext, orderLogic.shensutoastcontent, 600);
				}else {
					ToastUtils.showTimedToast(mContext, "暂时还不能申诉哦", 600);
				}
			} else {
				if (StringUtils.isNullOrEmpty(orderLogic.shensuid) || "0".equals(orderLogic.shensuid)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OrderId", orderId);
					Intent appealIntent = new Intent();
					appealIntent.putExtra("json", StringUtils.toJson(map));
					appealIntent.putExtra("html", "startAppeal");
					appealIntent.setClass(this, com.solvivo.home.MainActivity.class);
					startActivityForResult(appealIntent, 998);	
				}else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OrderId", orderId);
					map.put("AppealId", orderLogic.shensuid);
					Intent appealIntent = new Intent();
					appealIntent.putExtra("json", StringUtils.toJson(map));
					appealIntent.putExtra("html", "checkAppeal");
					appealIntent.setClass(this, com.solvivo.home.MainActivity.class);
					startActivity(appealIntent);	
				}
			}
		} else if (TYPE_APPLY_ACCEPTANCE.equals(tag)) {
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "申请验收");
			// zxbSign "1" loads booked times before the picker opens; "0" shows a not-signed
			// toast; other values do nothing.
			if (orderLogic.zxbSign.equals("1")) {
				loadReservationList();
			}else if (orderLogic.zxbSign.equals("0")) {
				ToastUtils.showToast(mContext, "尚未签约，无法验收");
			}
		} 
	}

	/**
	 * Offers to open the system location settings; the confirm button starts
	 * Settings.ACTION_LOCATION_SOURCE_SETTINGS and closes the dialog.
	 */
	public void showLocationSettingsDialog() {
		alertDialog = new ConfirmDialog(mContext, "提示", "检测不到您的位置，请现在设置中打开定位服务", -1, "设置", "取消", new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void rightClick() {
				alertDialog.dismiss();
			}

			@Override
			public void leftClick(String content) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	@Override
	public void onLocationSuccess(LocationInfo locationInfo) {
		LogUtils.debug("打印", locationInfo.toString());
		latitude = locationInfo.getLatitude();
		longitude = locationInfo.getLongitude();
		locationDesc = locationInfo.getLocationDesc();
		if (customerDetail.issign == 0) {
			startSignIn();
		} else if (customerDetail.issign == 1) {
			endSignIn();
		}
	}
	@Override
	public void onLocationFailed() {
		// Shows the popup in failure mode with a message chosen by issuccess-style issign, 0 for
		// sign-in and 1 for sign-out, after closing the progress dialog.
		LogUtils.debug("打印", "定位失败");
		if (customerDetail.issign == 0) {
			signWindow = new SignPopupWindow(this, "签到失败，请重新签到");
		} else if (customerDetail.issign == 1) {
			signWindow = new SignPopupWindow(this, "签出失败，请重新签出");
		}
		if (signProgress != null) {
			signProgress.dismiss();
		}
		if (!signWindow.isShowing()) {
			signWindow.showAtLocation((View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0, 0);
		}
	}
	
	@Override
	public void onRefresh() {
		if (currentTab == 1) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				listView.stopRefresh();
				followPage = 1;
				if (listReady) {
					loadFollowDetail();
				}
			} else {
				listView.stopRefresh();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		if (currentTab == 1) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				if (followList.size() < followCount) {
					if (listReady) {
						loadFollowDetail();
					}
				} else {
					listView.stopLoadMore();
					// 服务器返回的总条数为0时，不显示加载完毕
					if (followCount != 0) {
						ToastUtils.showTimedToast(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				listView.setLoadMoreFailed();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}
	}
	
	/**
	 * Called after every follow-up response to close both pull indicators.
	 */
	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}


	
	/**
	 * Lists completion reports in the header; tapping one opens CheckTempletActivity with the
	 * item, orderId and type 2.
	 */
	public class ReportAdapter extends BaseAdapter {
		
		private List<ConstructSign.ConstuctItem> items = new ArrayList<ConstructSign.ConstuctItem>();
		public ReportAdapter(List<ConstructSign.ConstuctItem> item2) {
			this.items = item2;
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
			ReportHolder holder;
			if (convertView == null) {
				holder = new ReportHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.customerdetails_head_receivingreport_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.createTimeText = (TextView) convertView.findViewById(R.id.tv_createtime);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ReportHolder) convertView.getTag();
			}
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(EopCustomerDetailsActivity.this, CheckTempletActivity.class);
					ConstructSign.ConstuctItem item = items.get(position);
					it.putExtra("ConstuctItem", item);
					it.putExtra("orderId", orderId);
					it.putExtra("type", 2);
					startActivity(it);
				}
			});
			holder.nameText.setText(items.get(position).VoucherName);
			holder.createTimeText.setText(items.get(position).CreateTime);
			String currentStatus = getStatusText(items.get(position).IsConfirm);
			holder.statusText.setText(currentStatus);
			return convertView;
		}
		
		/**
		 * Maps IsConfirm to a label: 0, 1, 2 and -1 each have their own text, and any other code
		 * gets the unknown text.
		 */
		private String getStatusText(int code){
			String s;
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
				break;
			}
			return s;
		}

		private class ReportHolder {
			RelativeLayout itemLayout;
			TextView nameText;
			TextView createTimeText;
			TextView statusText;
		}

	}
	

	/**
	 * 签到、签出 Popupwindow
	 */
	public class SignPopupWindow extends PopupWindow {
		/**
		 * An empty message shows the sign-out and delete buttons; any message shows the failure
		 * layout with that text. Sign-out sets signAction 1 and requests a location; delete sets 2
		 * and calls deleteSignSite; both close the popup.
		 */
		public SignPopupWindow(Activity context, String message) {
			super(context);
			View view = LayoutInflater.from(EopCustomerDetailsActivity.this.mContext).inflate(R.layout.popwindow_sign, null);
			Button signButton = (Button) view.findViewById(R.id.btn_sign);
			Button unsignButton = (Button) view.findViewById(R.id.btn_unsign);
			TextView signTextView = (TextView) view.findViewById(R.id.tv_sign);
			LinearLayout signLayout = (LinearLayout) view.findViewById(R.id.ll_sign);
			LinearLayout signFalseLayout = (LinearLayout) view.findViewById(R.id.ll_sign_false);

			if (StringUtils.isNullOrEmpty(message)) {
				signFalseLayout.setVisibility(View.GONE);
				signLayout.setVisibility(View.VISIBLE);
			} else {
				signLayout.setVisibility(View.GONE);
				signFalseLayout.setVisibility(View.VISIBLE);
				signTextView.setText(message);
			}

			signButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					signAction = 1;
					if (ToastUtils.isLocationEnabled(EopCustomerDetailsActivity.this.mContext)) {
						signProgress = ToastUtils.showProgressDialog(EopCustomerDetailsActivity.this.mContext, "正在签出...");
						mApp.getCacheHelper().setLocationCallback(EopCustomerDetailsActivity.this);
						mApp.getCacheHelper().startLocation();
					} else {
						showLocationSettingsDialog();
					}
					dismiss();
				}
			});
			unsignButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					signAction = 2;
					// 标记点删除方法
					deleteSignSite();
					dismiss();
				}
			});

			// Semi-transparent black backdrop filling the screen behind the popup content.
			ColorDrawable background = new ColorDrawable(0xb0000000);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置动画
			setAnimationStyle(R.style.AnimBottom);
			// 设置背景图--这里为黑色，并带有透明度
			setBackgroundDrawable(background);
			// 设置为可以点击处理事件
			setFocusable(true);
			// Touches that reach the content view, rather than a child button, close the popup
			// while it is shown, and the event is always consumed.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v.isShown()) {
						dismiss();
					}
					return true;
				}
			});
		}
	}

}
