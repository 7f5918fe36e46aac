/*
 * Shows one customer order. It loads the order with an ORDERINFO request, cuts the returned option
 * list down by order flags and user mode, and turns the survivors into up to three action buttons
 * plus a "more" popup. Each option's code is sent through click(), which opens another screen or
 * starts a request such as sign-in, sign-out, a design request or an acceptance booking. A
 * RecyclerView shows a header, a tab selector, and then either the paged follow-up entries or an
 * order payment summary, depending on tabMode. Fields such as orderInfo, options, followItems,
 * pageIndex, tabMode, signOpType and loadingDialog are shared between the callbacks. Requests that
 * change state do not refresh the screen themselves; they post message 1 to uiHandler, which
 * reruns loadOrderInfo.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.OrderInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.ReservationList;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.AcceptanceUtils;
import com.solvivo.jc.utils.CameraIntentUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.SharedPrefUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.jc.widget.recycleView.BaseRecyclerAdapter;
import com.solvivo.jc.widget.recycleView.JRecyclerView;
import com.solvivo.jc.widget.recycleView.OnItemClickListener;
import com.solvivo.jc.widget.recycleView.OnLoadMoreListener;
import com.solvivo.jc.widget.recycleView.RecyclerViewHolder;
import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.chatmanager.tools.TelviVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Each listener set up in initListeners is given this activity, so onClick, onRefresh, onLoadMore,
 * onItemClick and both location callbacks all land in this class.
 */
public class EopCustomerDetailsNewActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, LocationHelper.LocationListener,
		TopPopWindow.OnPopItemClickListener, OnLoadMoreListener {
	private String logTag = "EopCustomerDetailsNewActivity";
	/**
	 * Stays true until the first successful ORDERINFO response reaches refreshHeader. While true,
	 * onStart shows the loading page, a network failure shows a retry page instead of only a
	 * toast, refreshHeader creates the adapter instead of notifying it, and onResume does not
	 * reload. onRefresh and onLoadMore also clear it.
	 */
	private boolean firstLoad = true;
	/**
	 * Set to 1 in onResume. loadFollowPage checks it so it still appends a page after a resume
	 * reload even when followItems already holds recordTotal entries, then sets it back to 0.
	 */
	private int resumeRefresh = 0; // 是否调用子Activity返回后刷新

	/**
	 * Page number sent as PageIndex to ORDERINFO and as Page to FollowDetail. A successful
	 * ORDERINFO response counts as page 1 and raises it to 2, and each appended FollowDetail page
	 * raises it again. Refresh, resume, the sign requests and the design request reset it to 1
	 * before reloading.
	 */
	private int pageIndex = 1;

	/**
	 * Sent only with FollowDetail requests; ORDERINFO carries no page size.
	 */
	private int pageSize = 10;

	private TextView backText;
	private RelativeLayout titleLayout;
	private LinearLayout powerLayout;
	private ServicePersonAdapter serviceAdapter;
	private CompanyPersonAdapter companyPersonAdapter;
	private CompanyExpandableAdapter companyAdapter;
	private ConstructItemAdapter receivingAdapter;
	private FollowListAdapter followAdapter;
	private ImageGridAdapter imageAdapter;

	/**
	 * RecordCount from the last order response. onLoadMore and loadFollowPage compare it with
	 * followItems.size() to decide whether another page exists.
	 */
	private int recordTotal;
	/**
	 * 1 when the bottom bar shows the not-followed state and 2 when it shows the followed state.
	 * It is set from AtState in refreshHeader and flipped after each successful postAttention.
	 * While it is still 0, onAttentionClick sends nothing, because attentionOpType stays "0".
	 */
	private int attentionState;

	/**
	 * Option codes compared case-sensitively against each option's constcode in filterOptions,
	 * setOptionIcon, getOptionIconRes and click. allowedOptionCodes holds the lower-case forms.
	 */
	private static final String CUSTOMER_FIND_CODE = "CUSTOMERFIND"; // 完善客情
	private static final String BRAND_CUSTOMER_EDIT_CODE = "BRANDCUSTOMEREDIT";// 编辑客情
	private static final String FOLLOW_ADD_CODE = "FOLLOWADD"; // 添加跟进
	private static final String RECEIVE_MONEY_CODE = "RECEIVEMONEY";// 定金、尾款支付
	private static final String TEAMWORK_PRICE_CODE = "TEAMWORKPRICE";// 合作商收款
	private static final String BUSINESS_PRICE_CODE = "BUSINESSPRICE";// 项目收款
	private static final String MATERIAL_APPLY_CODE = "MATERIALAPPLY";// 材料申领
	private static final String SIGN_IN_CODE = "SIGNIN";// 签到
	private static final String POLLING_CODE = "POLLING";// 现场巡检
	private static final String CHECK_ACCEPT_CODE = "CHECKACCEPT";// 工地验收
	private static final String ASSIGN_WORK_CODE = "ASSIGNWORK";// 派活
	private static final String ASSIGN_ORDER_CODE = "ASSIGNORDER";// 分派订单
	private static final String APPLY_CONSTRUCT_CODE = "APPLYCONSTRUCT"; // 申请开工
	private static final String APPLY_DESIGN_CODE = "APPLYDESIGN"; // 申请设计
	private static final String APPLY_ZXB_CODE = "APPLYZXB"; // 申请装修保
	private static final String ABOLISH_ZXB_CODE = "ABOLISHZXB"; // 申请装修保作废
	private static final String REVIEW_ZXB_CODE = "REVIEWZXB"; // 查看装修保
	private static final String APPEAL_CODE = "APPEAL"; // 客户申诉
	private static final String APPLY_ACCEPTANCE_CODE = "APPLYACCEPTANCE"; // 申请验收
	private static final String SF_ASSIGN_ORDER_CODE = "SF_ASSIGNORDER"; // 分派订单
	private static final String ONE_KEY_SIGN_CODE = "ONEKEYSIGN"; // 线上签约
	private static final String VIEW_ONE_KEY_SIGN_CODE = "VIEWONEKEYSIGN"; // 查看签约信息
	private static final String USER_PORTRAIT_CODE = "USER_PORTRAIT"; // 我的画像

	/**
	 * followstateid values checked by openFollowDetail and by the follow row binding. ONE and TWO
	 * route to DetailsActivity and show the category and status row. THREE with pagesource 12, or
	 * FOUR, hides the praise row.
	 */
	private static final int FOLLOW_STATE_ONE = 100010;
	private static final int FOLLOW_STATE_TWO = 110010;
	private static final int FOLLOW_STATE_THREE = 130010;
	private static final int FOLLOW_STATE_FOUR = 90030;
	/**
	 * "1" is sent when attentionState is 1 and "2" when it is 2. After success, "2" moves the
	 * display to state 1 and "1" moves it to state 2. "0" means no request is sent.
	 */
	private String attentionOpType = "0";
	private OrderInfo orderInfo;
	private FollowDetail followDetail;
	private JRecyclerView followRecycler;
	/**
	 * Labels of the options from index 3 onward, in list order, as shown by the "more" popup. An
	 * option at options index i sits at i - 3 here, which the sign responses rely on when they
	 * rename the sign entry in place.
	 */
	private ArrayList<String> moreOptionNames = new ArrayList<String>();
	private List<ConstuctItem> constructItems = new ArrayList<ConstuctItem>();
	private List<OrderInfo.ServicePersons> servicePersons = new ArrayList<OrderInfo.ServicePersons>();
	private List<OrderInfo.CompanyList> companyList = new ArrayList<OrderInfo.CompanyList>();
	private List<FollowList> followItems = new ArrayList<FollowList>();
	/**
	 * After each load this is the very list object from orderInfo.Options, filtered in place. Its
	 * order matches the buttons: indexes 0 to 2 are the visible buttons and the rest belong to the
	 * popup.
	 */
	private List<OrderInfo.Options> options = new ArrayList<OrderInfo.Options>();
	private List<OrderInfo.CompanyList.PersonList> companyPersons = new ArrayList<OrderInfo.CompanyList.PersonList>();
	/**
	 * Lower-case codes joined by commas, used only in agent mode. The test is String.contains, so
	 * a code is kept whenever its lower-case form occurs anywhere in this string. For example
	 * ONEKEYSIGN, VIEWONEKEYSIGN and USER_PORTRAIT do not occur here and are removed.
	 */
	String allowedOptionCodes = "customerfind,followadd,receivemoney,teamworkprice,businessprice,materialapply,signin,polling,checkaccept,assignwork,assignorder,applyconstruct,applydesign,applyzxb,abolishzxb,reviewzxb,appeal,applyacceptance,sf_assignorder,brandcustomeredit";
	private LinearLayout floatLayout;
	private Button followFloatButton;
	private Button orderFloatButton;
	private String orderId;
	private String companyType;
	private LinearLayout guanzhuLayout;
	private TextView guanzhuText;
	private ImageView guanzhuImage;
	private TextView chatText;
	private TextView revisitText;
	private TextView callText;
	private List<ReservationList.ReservationItemList> reservationItems = new ArrayList<ReservationList.ReservationItemList>();
	private ArrayList<String> reservationTimes = new ArrayList<String>();
	private ImageView headerImage;
	private SwipeRefreshLayout refreshLayout;
	private RelativeLayout detailLayout;

	/**
	 * True when the user's knowcurrent equals 5. It selects UserType 0, FollowDetailsActivity for
	 * every follow entry, the allowedOptionCodes filter, the expandable company list in the
	 * header, and the short three-row list.
	 */
	private boolean isAgentMode;
	private AuthDBManager authDbManager;

	private SignPopupWindow signPopup;
	private Dialog loadingDialog;
	private ConfirmDialog confirmDialog;
	private DatePickerPopup timePicker;
	private TopPopWindow topPopWindow;
	/**
	 * The assign option found during filterOptions. The ASSIGNORDER and SF_ASSIGNORDER branch of
	 * click passes it as the "assign" extra.
	 */
	private OrderInfo.Options assignOption;
	/**
	 * Captured before the IsCanAddPay check, so it keeps the last TEAMWORKPRICE option seen even
	 * when that option is then removed from the list.
	 */
	private OrderInfo.Options paymentOption;
	/**
	 * Which sign action is in flight: 0 sign in, 1 sign out, 2 delete. onResume sets 3. The
	 * ORDERINFO response reads it to pick a toast whenever it finds loadingDialog still open, and
	 * 3 matches no toast.
	 */
	private int signOpType = 0;

	private LinearLayoutManager layoutManager;
	private UserInfo userInfo;
	private double latitude;
	private double longitude;
	private String positionDesc;
	/**
	 * Whether the acceptance report list in the header is open. It lives on the activity so a
	 * header rebind after notifyDataSetChanged restores it.
	 */
	private boolean receivingExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_eop_customer_details_new);
		closeTitle();
		// initViews must run before setLoadPage and initListeners, because both use the views it
		// looks up. initData goes last because it starts the request whose callbacks fill those
		// views.
		initViews();
		setLoadPage(titleLayout);
		initListeners();
		initData();

	}

	private void initViews() {
		// Cached once; recordCall reads the operator fields from this copy. initData and
		// filterOptions call getUserInfo2 again.
		userInfo = mApp.getUserInfo2();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
		detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
		backText = (TextView) findViewById(R.id.tv_back);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		powerLayout = (LinearLayout) findViewById(R.id.ll_power);
		followRecycler = (JRecyclerView) findViewById(R.id.jrv_follow);
		layoutManager = new LinearLayoutManager(this);
		followRecycler.setLayoutManager(layoutManager);
		// Load-more starts enabled. Each ORDERINFO response then turns it on or off depending on
		// whether any follow entries came back.
		followRecycler.setLoadMore(true);
		floatLayout = (LinearLayout) findViewById(R.id.ll_select_float);
		followFloatButton = (Button) findViewById(R.id.btn_follow_float);
		orderFloatButton = (Button) findViewById(R.id.btn_order_float);
		guanzhuLayout = (LinearLayout) findViewById(R.id.customer_details_bottom_guanzhu_ll);
		guanzhuText = (TextView) findViewById(R.id.customer_details_bottom_guanzhu_tv);
		guanzhuImage = (ImageView) findViewById(R.id.customer_details_bottom_guanzhu_img);
		chatText = (TextView) findViewById(R.id.customer_details_bottom_chat_tv);
		revisitText = (TextView) findViewById(R.id.customer_details_bottom_revisit_tv);
		callText = (TextView) findViewById(R.id.customer_details_bottom_call_tv);
	}

	private void initListeners() {

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		followFloatButton.setOnClickListener(this);
		orderFloatButton.setOnClickListener(this);
		backText.setOnClickListener(this);
		followRecycler.setOnLoadListener(this);
		guanzhuLayout.setOnClickListener(this);
		chatText.setOnClickListener(this);
		revisitText.setOnClickListener(this);
		callText.setOnClickListener(this);

		// Shows the floating tab selector once adapter position 0 (the header) has scrolled off,
		// which is when the in-list selector at position 1 starts to leave the screen. It restyles
		// the floating buttons from tabMode on every scroll, because the in-list buttons change
		// tabMode without touching them.
		followRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView,int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (layoutManager.findFirstVisibleItemPosition() >= 1) {
					floatLayout.setVisibility(View.VISIBLE);
				} else {
					floatLayout.setVisibility(View.GONE);
				}
				if (tabMode == 1) {
					followFloatButton.setBackgroundResource(R.drawable.zcmxleftpress);
					orderFloatButton.setBackgroundResource(R.drawable.zcmxrightunpress);
					followFloatButton.setTextColor(getResources().getColor(
							R.color.white_01));
					orderFloatButton.setTextColor(getResources().getColor(
							R.color.blue123));
					orderFloatButton.setClickable(true);
					followFloatButton.setClickable(false);
				} else if (tabMode == 2) {
					orderFloatButton
							.setBackgroundResource(R.drawable.zcmxrightpress);
					followFloatButton
							.setBackgroundResource(R.drawable.zcmxleftunpress);
					orderFloatButton.setTextColor(getResources().getColor(
							R.color.white_01));
					followFloatButton.setTextColor(getResources().getColor(
							R.color.blue123));
					orderFloatButton.setClickable(false);
					followFloatButton.setClickable(true);
				}
			
			}

		});
		followRecycler.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerViewHolder holder, View v, int position) {
				// Positions 0 and 1 are the header and the selector, so follow entries start at
				// adapter position 2. Taps act only on the follow tab and pass the index into
				// followItems; for example position 2 opens followItems[0]. isFastClick filters
				// rapid repeat taps.
				if (!ToastUtils2.isFastClick() && position > 1 && tabMode == 1) {
					openFollowDetail(position - 2);
				}
			}
		});
	}

	/**
	 * Opens the screen for one follow entry, using request code 133 in each case. Outside agent
	 * mode, states ONE and TWO open DetailsActivity with the entry and its type and status names,
	 * and every other state opens DiaryActivity with the estate name. In agent mode
	 * FollowDetailsActivity gets only the order id. Coming back triggers onResume, which reloads
	 * the order.
	 */
	private void openFollowDetail(int position) {
		FollowList detail = followItems.get(position);

		if (!isAgentMode) {
			if ((detail.followstateid == FOLLOW_STATE_ONE)
					|| (detail.followstateid == FOLLOW_STATE_TWO)) {
				Intent intent2DetailActivity = new Intent();
				intent2DetailActivity.setClass(EopCustomerDetailsNewActivity.this,
						DetailsActivity.class);
				intent2DetailActivity.putExtra("orderid", orderId);
				intent2DetailActivity.putExtra("FollowList", detail);
				intent2DetailActivity.putExtra("type", detail.cr_confirmtypename);
				intent2DetailActivity
						.putExtra("statusname", detail.cr_statusname);

				startActivityForResult(intent2DetailActivity, 133);
			} else {
				Intent intent2DiaryActivity = new Intent();
				intent2DiaryActivity.setClass(EopCustomerDetailsNewActivity.this,
						DiaryActivity.class);
				intent2DiaryActivity.putExtra("orderid", orderId);
				intent2DiaryActivity.putExtra("FollowList", detail);
				intent2DiaryActivity.putExtra("estatename",orderInfo.EstateName);

				startActivityForResult(intent2DiaryActivity, 133);
			}

		} else {
			Intent intent2FollowDetailsActivity = new Intent();
			intent2FollowDetailsActivity.setClass(EopCustomerDetailsNewActivity.this,
					FollowDetailsActivity.class);
			intent2FollowDetailsActivity.putExtra("orderid", orderId);
			startActivityForResult(intent2FollowDetailsActivity, 133);
		}
	}

	private void initData() {
		authDbManager = new AuthDBManager(mContext);
		// Same test that filterOptions repeats against the live user info.
		isAgentMode = (mApp.getUserInfo2().knowcurrent == 5) ? true : false;

		// Extras read once; orderId is then sent with every request and passed to each child
		// screen.
		orderId = getIntent().getStringExtra("orderId");
		companyType = getIntent().getStringExtra("companytype");
		loadOrderInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			// Both exits, this back text and onBackPressed, write customer_list_flag = 1 before
			// leaving.
			SharedPrefUtils.put(this, "customer_list_flag", 1);
			finish();
			break;
		case R.id.btn_follow_float:
			switchTab(v.getId());
			break;
		case R.id.btn_order_float:
			switchTab(v.getId());
			break;
		case R.id.customer_details_bottom_guanzhu_ll:
			onAttentionClick();
			break;
		case R.id.customer_details_bottom_chat_tv:
			// Chat needs IsPay equal to "1". Otherwise the call dialog opens instead, the same
			// fallback the call button uses.
			if ("1".equals(orderInfo.IsPay)) {
				TelviVel chat = Tools
						.getJumpChat("l:" + orderInfo.OwnerSolvivoName,
								orderInfo.OwnerName);
				Intent intent = new Intent(EopCustomerDetailsNewActivity.this, ChatActivity.class);
				intent.putExtra("chat", chat);// 传递聊天所需数据
				intent.putExtra("onLine", "1");
				startActivity(intent);
			} else {
				showCallDialog();
			}
			break;
		case R.id.customer_details_bottom_revisit_tv:
			Intent rintent = new Intent(EopCustomerDetailsNewActivity.this, ReturnResultActivity.class);
			rintent.putExtra("orderId", orderId);
			startActivity(rintent);
			break;
		case R.id.customer_details_bottom_call_tv:
			if ("1".equals(orderInfo.IsPay)) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户列表", "点击","外呼");
				// CallOutType "1" dials CallOutNum at once and reports the call with recordCall.
				// "2" opens OutCallActivityNew with the order id and company type. Any other value
				// does nothing.
				if ("1".equals(orderInfo.CallOutType)) {
					// 电话外呼
					CameraIntentUtils.callPhone(this,orderInfo.CallOutNum);
					recordCall();
				} else if ("2".equals(orderInfo.CallOutType)) {
					Intent sintent = new Intent();
					sintent.setClass(EopCustomerDetailsNewActivity.this,
							OutCallActivityNew.class);
					sintent.putExtra("orderid", orderId);
					sintent.putExtra("companytype", companyType);
					startActivity(sintent);
				}
			} else {
				showCallDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the dialog shown when the merchant may not contact the owner. The text comes from
	 * FreeTosta when present, otherwise a built-in message. The window width is forced to 750
	 * pixels after show(). The call button dials ServiceTel, or a built-in number when it is
	 * empty, with ACTION_CALL, which on Android needs the CALL_PHONE permission.
	 */
	private void showCallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.customer_dialog);
		final View view = View.inflate(this,
				R.layout.alert_dialog_customer_call_layout, null);
		builder.setView(view);
		builder.setCancelable(true);
		final AlertDialog calertDialog = builder.create();
		calertDialog.setCanceledOnTouchOutside(false);
		calertDialog.show();
		WindowManager.LayoutParams lp = calertDialog.getWindow().getAttributes();
		lp.width = 750;
		calertDialog.getWindow().setAttributes(lp);
		TextView toast_tv = (TextView) view
				.findViewById(R.id.alert_customer_toast_tv);
		TextView cancel_tv = (TextView) view
				.findViewById(R.id.alert_customer_cancel);
		TextView call_tv = (TextView) view
				.findViewById(R.id.alert_customer_call);
		if (!StringUtils.isNullOrEmpty(orderInfo.FreeTosta)) {
			toast_tv.setText(orderInfo.FreeTosta);
		} else {
			toast_tv.setText("仅付费商家可联系业主，开通付费商家请联系010-*******");
		}
		cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				calertDialog.cancel();
			}
		});
		call_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String tell;
				if (!StringUtils.isNullOrEmpty(orderInfo.ServiceTel)) {
					tell = orderInfo.ServiceTel;
				} else {
					tell = "010-55501234";
				}
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + tell));
				startActivity(intent);
				calertDialog.cancel();
			}
		});
	}

	/**
	 * 1 shows follow entries and 2 shows the order summary row. It is read by the adapter's item
	 * count and view types, the scroll listener, the row click listener and the in-list tab
	 * buttons.
	 */
	private int tabMode = 1;

	/**
	 * Switches the floating selector to the given tab and sets the load-more state to match.
	 * Load-more is allowed only on the follow tab and only when entries exist; the order tab
	 * always turns it off. The adapter is notified at the end so its row count and view types
	 * follow the new tabMode.
	 */
	private void switchTab(int v_id) {
		switch (v_id) {
		case R.id.btn_follow_float:
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","跟进详情");
			tabMode = 1;
			followFloatButton.setBackgroundResource(R.drawable.zcmxleftpress);
			orderFloatButton.setBackgroundResource(R.drawable.zcmxrightunpress);
			followFloatButton.setTextColor(getResources().getColor(
					R.color.white_01));
			orderFloatButton.setTextColor(getResources().getColor(
					R.color.blue123));
			orderFloatButton.setClickable(true);
			followFloatButton.setClickable(false);
			if (followItems != null && followItems.size() > 0) {
				followRecycler.setLoadMore(true);
			}
			break;
		case R.id.btn_order_float:
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","订单详情");
			tabMode = 2;
			orderFloatButton.setBackgroundResource(R.drawable.zcmxrightpress);
			followFloatButton
					.setBackgroundResource(R.drawable.zcmxleftunpress);
			orderFloatButton.setTextColor(getResources().getColor(
					R.color.white_01));
			followFloatButton.setTextColor(getResources().getColor(
					R.color.blue123));
			orderFloatButton.setClickable(false);
			followFloatButton.setClickable(true);
			followRecycler.setLoadMore(false);
			break;

		default:
			break;
		}
		if (followAdapter != null) {
			followAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches the whole order with POST ORDERINFO, interface version v4.7, and rebuilds nearly all
	 * screen state from the answer. It is the common reload path for refresh, resume, retry, and
	 * the sign and design requests. Callers that want a fresh list set pageIndex to 1 first,
	 * because the value sent here is the current pageIndex.
	 */
	private void loadOrderInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderId", orderId);
		// UserType "0" in agent mode and "1" otherwise, the same split as isAgentMode.
		if (isAgentMode) {
			params.put("UserType", "0");
		} else {
			params.put("UserType", "1");
		}
		params.put("OperOrderType", "1");
		params.put("PageIndex", "" + pageIndex);
		mHttpApi.post(
				paramFactory("v4.7", true,
						"ORDERINFO", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The full loading page appears only for the first load; later loads show
						// the swipe spinner or nothing.
						if (firstLoad) {
							loadStart();
						}
					}

					public void onResponse(String result) {
						super.onSuccess(result);
						loadSuccess();
						stopRefreshing();
						LogUtils.debug(logTag, "OrderInfo: " + result);
						// loadingDialog is still open here only when a sign, sign-out or delete
						// request succeeded and left it open so that this reload could close it.
						// signOpType then picks the toast: 0 sign-in done, 1 sign-out done, 2
						// delete done. After onResume it is 3, so the dialog closes with no toast.
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							if (signOpType == 0) {
								ToastUtils2.showToast(mContext, "签到成功");
							} else if (signOpType == 1) {
								ToastUtils2.showToast(mContext, "签出成功");
							} else if (signOpType == 2) {
								ToastUtils2.showToast(mContext, "删除成功");
							}
						}
						if (result != null) {
							orderInfo = JsonParser.parse(result,
									OrderInfo.class);
							// Anything other than issuccess == 1, or a response that cannot be
							// parsed, goes to the retry page.
							if (orderInfo != null && orderInfo.issuccess == 1) {
								// The old lists are cleared before the new ones are taken.
								// servicePersons, companyList, constructItems and options are then
								// replaced by the lists inside orderInfo. followItems and
								// companyPersons keep their own list objects and are refilled,
								// which matters because FollowListAdapter and CompanyPersonAdapter
								// hold exactly these objects. Reassigning followItems would leave
								// the adapter showing a stale list.
								servicePersons.clear();
								companyPersons.clear();
								companyList.clear();
								constructItems.clear();
								followItems.clear();
								options.clear();

								servicePersons = orderInfo.ServicePersons;
								companyList = orderInfo.CompanyList;
								// The loop variable hides the companyList field. Each company's
								// PersonList is appended to the flat companyPersons list used
								// outside agent mode.
								for (OrderInfo.CompanyList companyList : companyList) {
									companyPersons.addAll(companyList
											.PersonList);
								}
								constructItems = orderInfo
										.ConstructAtaccepnceList;
								followItems.addAll(orderInfo.FollowList);
								options = orderInfo.Options;
								recordTotal = orderInfo.RecordCount;
								// The FollowList inside ORDERINFO counts as page 1, so the next
								// load-more asks FollowDetail for page 2.
								pageIndex++;
								// filterOptions must run before refreshHeader so the buttons and
								// the "more" labels come from the filtered list. A sign check is
								// scheduled again on each successful load.
								filterOptions();
								refreshHeader();
								scheduleSignCheck();
							} else {
								if (orderInfo!=null&&!StringUtils.isNullOrEmpty(orderInfo.errormessage)) {
									ToastUtils2.showToast(mContext,
											orderInfo.errormessage);
								}
								// The retry handler reruns loadOrderInfo with the current
								// pageIndex.
								loadFailure(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadOrderInfo();
									}
								});
							}
						} else {
							loadFailure(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									loadOrderInfo();
								}
							});
						}
						// Load-more is enabled only when at least one follow entry exists. After
						// an error this sees the list cleared only if the earlier success branch
						// ran.
						if (followItems == null || followItems.size() == 0) {
							followRecycler.setLoadMore(false);
						} else {
							followRecycler.setLoadMore(true);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						stopRefreshing();
						// Before any data has loaded, a failure replaces the page with a retry
						// view; afterwards it shows only a toast and keeps the data already on
						// screen.
						if (firstLoad) {
							ToastUtils2
									.showToast(mContext, "网络连接异常，请检查网络设置再尝试！");
							loadFailure(new View.OnClickListener() {
								public void onClick(View v) {
									loadOrderInfo();
								}
							});
						} else {
							ToastUtils2.showToast(mContext, "网络连接异常！");
						}
					};
				}, true);
	}

	/**
	 * Updates the bottom follow control from AtState (1 or 2; other values leave attentionState
	 * unchanged) and the floating tab label from RecordCount. It reapplies the current tab through
	 * switchTab, which also notifies any existing adapter. On the first success it creates
	 * FollowListAdapter over the shared followItems list and clears firstLoad.
	 */
	private void refreshHeader() {
		if (orderInfo.AtState == 1) {
			attentionState = 1;
			guanzhuText.setText("关注");
			guanzhuImage
					.setBackgroundResource(R.drawable.customer_details_unguanzhu_new);
		} else if (orderInfo.AtState == 2) {
			attentionState = 2;
			guanzhuText.setText("已关注");
			guanzhuImage
					.setBackgroundResource(R.drawable.customer_details_guanzhu_new);
		}
		followFloatButton.setText("跟进详情(" + orderInfo.RecordCount + ")");
		if (tabMode == 1) {
			switchTab(R.id.btn_follow_float);
		} else if (tabMode == 2) {
			switchTab(R.id.btn_order_float);
		}
		if (firstLoad) {
			firstLoad = false;

			followAdapter = new FollowListAdapter(this, followItems);
			followRecycler.setAdapter(followAdapter);

		} else if (followAdapter != null) {
			followAdapter.notifyDataSetChanged();
		}
	}

	// 关注界面点击事件
	public void onAttentionClick() {
		if (!ToastUtils2.isFastClick()) {
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","关注");
			if (attentionState == 1) {
				attentionOpType = "1";
			} else if (attentionState == 2) {
				attentionOpType = "2";
			}
			if (!StringUtils.isNullOrEmpty(attentionOpType) && !attentionOpType.equals("0")) {
				postAttention();
			}
		}
	}

	// 接口：关注的方法
	private void postAttention() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		params.put("optype", attentionOpType);
		LogUtils.info("cj", "postAtention--OpType--" + attentionOpType);
		params.put("OperOrderType", "1");
		mHttpApi.post(
				paramFactory("v4.0", true,
						"IsAttention", params, true),
				new AjaxCallBack() {
					private RequestResult result;
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (!StringUtils
								.isNullOrEmpty(t)) {
							result = JsonParser.parse(t,
									RequestResult.class);
							if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
								if (result.issuccess.equals("1")) {
									if (attentionOpType.equals("2")) {
										guanzhuText.setText("关注");
										guanzhuImage
												.setBackgroundResource(R.drawable.customer_details_unguanzhu_new);
										ToastUtils2
												.showToast(mContext, "已取消关注");
										attentionState = 1;
									} else if (attentionOpType.equals("1")) {
										guanzhuText.setText("已关注");
										guanzhuImage
												.setBackgroundResource(R.drawable.customer_details_guanzhu_new);
										ToastUtils2
												.showToast(mContext, "关注成功");
										attentionState = 2;
									}
								} else {
									ToastUtils2.showToast(mContext,
											result.errormessage);
								}
							}
						}
					}
				}, true);
	}

	/**
	 * Filters options in place against the order flags. Each removal sets i to -1, so after the
	 * loop increment the scan restarts at index 0. For example, [A, APPLYCONSTRUCT, B] with
	 * IsShowAskKg 0 removes index 1 and rescans [A, B] from the start. Surviving entries can pass
	 * through the label-setting branches more than once, which gives the same result each time.
	 */
	private void filterOptions() {
		for (int i = 0; i < options.size(); i++) {
			if (mApp.getUserInfo2().knowcurrent == 5) {
				if (!allowedOptionCodes.contains(options.get(i).constcode
						.toLowerCase())) {
					options.remove(i);
					i = -1;
					continue;
				}
			}
			if (options.get(i).constcode.equals(APPLY_CONSTRUCT_CODE)) {
				if (orderInfo.IsShowAskKg == 0) {
					options.remove(i);
					i = -1;
					continue;
				}
			}
			if (options.get(i).constcode.equals(APPLY_DESIGN_CODE)) {
				if (orderInfo.IsShowAskDes == 0) {
					options.remove(i);
					i = -1;
					continue;
				}
			}
			// && binds tighter than ||, so the option is removed when the assign type is 0, or
			// when it is 2 and there is exactly one assign target. assignOption is captured before
			// the test, so it keeps the entry even when the option is removed.
			if (options.get(i).constcode.equals(ASSIGN_ORDER_CODE)
					|| options.get(i).constcode.equals(SF_ASSIGN_ORDER_CODE)) {
				assignOption = new OrderInfo().new Options();
				assignOption = options.get(i);
				if (AcceptanceUtils.getAssignType(assignOption) == 0
						|| AcceptanceUtils.getAssignType(assignOption) == 2
						&& AcceptanceUtils.getAssignTargets(assignOption).size() == 1) {
					options.remove(i);
					i = -1;
					continue;
				}
			}
			// The sign button's label follows IsSign: 0 gives the sign-in text and 1 the end-sign
			// text. Other values keep the server's AuthName.
			if (options.get(i).constcode.equals(SIGN_IN_CODE)) {
				if (orderInfo.IsSign == 0) {
					options.get(i).AuthName = "签到";
				} else if (orderInfo.IsSign == 1) {
					options.get(i).AuthName = "结束签到";
				}
			}
			if(options.get(i).constcode.equals(TEAMWORK_PRICE_CODE)){
				paymentOption = new OrderInfo().new Options();
				paymentOption=options.get(i);
				if ("0".equals(orderInfo.IsCanAddPay)) {
					options.remove(i);
					i = -1;
					continue;
				}
			}
			// 装修保
			if (options.get(i).constcode.equals(APPLY_ZXB_CODE)
					&& !"0".equals(orderInfo.ZxbID)) {
				options.remove(i);
				i = -1;
				continue;
			}
			// ABOLISHZXB is removed when ZxbSign is "0" or when ZxbvoidId is anything other than
			// "0".
			if (options.get(i).constcode.equals(ABOLISH_ZXB_CODE)) {
				if ("0".equals(orderInfo.ZxbSign)
						|| !"0".equals(orderInfo.ZxbvoidId)) {
					options.remove(i);
					i = -1;
					continue;
				}
			}
			// REVIEWZXB is removed only outside agent mode and only when both ZxbID and ZxbvoidId
			// are "0".
			if (options.get(i).constcode.equals(REVIEW_ZXB_CODE)
					&& !isAgentMode && "0".equals(orderInfo.ZxbID)
					&& "0".equals(orderInfo.ZxbvoidId)) {
				options.remove(i);
				i = -1;
				continue;
			}
			// With no ShensuID (empty or "0") the appeal button gets the start-appeal label,
			// otherwise the view-appeal label. click() makes the same ShensuID test to choose the
			// screen.
			if (options.get(i).constcode.equals(APPEAL_CODE)) {
				if (StringUtils.isNullOrEmpty(orderInfo.ShensuID)
						|| "0".equals(orderInfo.ShensuID)) {
					options.get(i).AuthName = "申诉";
				} else {
					options.get(i).AuthName = "查看申诉";
				}
			}
		}
		setupPowerButtons(options);
	}

	private int powerIndex = 0;

	/**
	 * Rebuilds the action bar from scratch. The first min(3, size) options become buttons tagged
	 * with their constcode. If there are more than three, a fourth "more" button opens a
	 * TopPopWindow listing the rest. For example, with 5 options, buttons show options 0 to 2 and
	 * the popup lists options 3 and 4, which onItemClick maps back with +3.
	 */
	private void setupPowerButtons(List<OrderInfo.Options> powerList) {
		powerLayout.removeAllViews();
		powerIndex = 0;
		while (powerIndex < (powerList.size() > 3 ? 3 : powerList.size())) {
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			final ImageView iv_item_client = (ImageView) view
					.findViewById(R.id.iv_item_client);
			final TextView tv_item_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			setOptionIcon(powerList.get(powerIndex).constcode, iv_item_client);
			tv_item_name.setText(powerList.get(powerIndex).AuthName);
			view.setTag(powerList.get(powerIndex).constcode);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Buttons do nothing until order data exists, because most click() branches
					// read orderInfo fields.
					if (orderInfo != null) {
						click((String) view.getTag(), v);
					}
				}
			});
			powerLayout.addView(view);
			powerIndex++;
		}
		if (powerList.size() > 3) {
			// 添加更多按钮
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
			// A new list is made on each rebuild, and logo is a final local captured by the click
			// listener, so each popup uses the labels and icons of the latest rebuild. The sign
			// requests later edit moreOptionNames in place.
			moreOptionNames = new ArrayList<String>();
			final ArrayList<Integer> logo = new ArrayList<Integer>();
			powerIndex = 3;
			while (powerIndex < powerList.size()) {
				moreOptionNames.add(powerList.get(powerIndex).AuthName);
				logo.add(getOptionIconRes(powerList.get(powerIndex).constcode));
				powerIndex++;
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topPopWindow = new TopPopWindow(
							EopCustomerDetailsNewActivity.this, moreOptionNames, logo);

					// Integer arithmetic makes the width half the screen rounded down to a
					// multiple of 50. For example, a 1080 px screen gives 1080/100 = 10, then
					// 10*50 = 500. The popup is placed at x = screenWidth - width and y = title
					// bar height + status bar height, just under the title.
					int width = mApp.screenWidth/100*50 ;

					topPopWindow.showAtLocation2(detailLayout,
							40, 0, mApp.screenWidth
									- width, titleLayout.getHeight()
									+ ToastUtils2.getStatusBarHeight(mContext));
				}
			});
			powerLayout.addView(view);
		}
	}

	/**
	 * Popup rows start at options index 3, so row p runs click() for options[p + 3]. This holds
	 * only while options is unchanged since setupPowerButtons built the popup.
	 */
	@Override
	public void onItemClick(View view, int position) {

		click(options.get(position + 3).constcode, null);
	}

	/**
	 * Sets a button's icon from its code. An unknown code leaves whatever image the inflated
	 * layout already had. For the ZXB, appeal and acceptance codes this uses cd_applydesign, while
	 * getOptionIconRes gives the popup their own drawables.
	 */
	public void setOptionIcon(String code, ImageView icon_iv) {
		if (CUSTOMER_FIND_CODE.equals(code)
				|| BRAND_CUSTOMER_EDIT_CODE.equals(code)) {// 完善客情
			icon_iv.setImageResource(R.drawable.cd_improve);
		} else if (FOLLOW_ADD_CODE.equals(code)) { // 添加跟进
			icon_iv.setImageResource(R.drawable.cd_follow);
		} else if (RECEIVE_MONEY_CODE.equals(code)) { // 定金、尾款支付
			icon_iv.setImageResource(R.drawable.cd_dingjin);
		} else if (TEAMWORK_PRICE_CODE.equals(code)) {// 合作商收款
			icon_iv.setImageResource(R.drawable.cd_shoukuan);
		} else if (BUSINESS_PRICE_CODE.equals(code)) {// 项目收款
			icon_iv.setImageResource(R.drawable.cd_shoukuan);
		} else if (MATERIAL_APPLY_CODE.equals(code)) { // 材料申领
			icon_iv.setImageResource(R.drawable.cd_lingliao);
		} else if (SIGN_IN_CODE.equals(code)) { // 签到
			icon_iv.setImageResource(R.drawable.cd_qiandao);
		} else if (POLLING_CODE.equals(code)) { // 现场巡检
			icon_iv.setImageResource(R.drawable.cd_xunjian);
		} else if (CHECK_ACCEPT_CODE.equals(code)) { // 工地验收
			icon_iv.setImageResource(R.drawable.cd_yanshou);
		} else if (ASSIGN_WORK_CODE.equals(code)) { // 派活
			icon_iv.setImageResource(R.drawable.cd_paihuo);
		} else if (ASSIGN_ORDER_CODE.equals(code)) { // 分派订单
			icon_iv.setImageResource(R.drawable.cd_assignorder);
		} else if (SF_ASSIGN_ORDER_CODE.equals(code)) { // 分派订单
			icon_iv.setImageResource(R.drawable.cd_assignorder);
		} else if (APPLY_CONSTRUCT_CODE.equals(code)) { // 申请开工
			icon_iv.setImageResource(R.drawable.cd_applyconstruct);
		} else if (APPLY_DESIGN_CODE.equals(code)) { // 申请设计
			icon_iv.setImageResource(R.drawable.cd_applydesign);
		} else if (APPLY_ZXB_CODE.equals(code)) {// 申请装修保
			icon_iv.setImageResource(R.drawable.cd_applydesign);
		} else if (ABOLISH_ZXB_CODE.equals(code)) {// 申请装修保作废
			icon_iv.setImageResource(R.drawable.cd_applydesign);
		} else if (REVIEW_ZXB_CODE.equals(code)) {// 查看装修保
			icon_iv.setImageResource(R.drawable.cd_applydesign);
		} else if (APPEAL_CODE.equals(code)) {
			icon_iv.setImageResource(R.drawable.cd_applydesign);
		} else if (APPLY_ACCEPTANCE_CODE.equals(code)) {
			icon_iv.setImageResource(R.drawable.cd_applydesign);
		} else if (ONE_KEY_SIGN_CODE.equals(code)) {// 线上签约
			icon_iv.setImageResource(R.drawable.cd_onekeysign);
		} else if (VIEW_ONE_KEY_SIGN_CODE.equals(code)) {// 查看签约信息
			icon_iv.setImageResource(R.drawable.cd_viewonekeysign);
		} else if (USER_PORTRAIT_CODE.equals(code)) {// 我的画像
			icon_iv.setImageResource(R.drawable.user_huaxiang);
		}
	}

	/**
	 * Icon resource for a popup row. The cd_shoukuan start value is always overwritten, because
	 * the final else sets 0 for any unknown code, and that 0 goes into the popup's logo list.
	 */
	public int getOptionIconRes(String code) {
		int res = R.drawable.cd_shoukuan;
		if (CUSTOMER_FIND_CODE.equals(code)
				|| BRAND_CUSTOMER_EDIT_CODE.equals(code)) {// 完善客情
			res = R.drawable.cd_improve;
		} else if (FOLLOW_ADD_CODE.equals(code)) { // 添加跟进
			res = R.drawable.cd_follow;
		} else if (RECEIVE_MONEY_CODE.equals(code)) { // 定金、尾款支付
			res = R.drawable.cd_dingjin;
		} else if (BUSINESS_PRICE_CODE.equals(code)||TEAMWORK_PRICE_CODE.equals(code)) {// 项目收款
			res = R.drawable.cd_shoukuan;
		} else if (MATERIAL_APPLY_CODE.equals(code)) { // 材料申领
			res = R.drawable.cd_lingliao;
		} else if (SIGN_IN_CODE.equals(code)) { // 签到
			res = R.drawable.cd_qiandao;
		} else if (POLLING_CODE.equals(code)) { // 现场巡检
			res = R.drawable.cd_xunjian;
		} else if (CHECK_ACCEPT_CODE.equals(code)) { // 工地验收
			res = R.drawable.cd_yanshou;
		} else if (ASSIGN_WORK_CODE.equals(code)) { // 派活
			res = R.drawable.cd_paihuo;
		} else if (ASSIGN_ORDER_CODE.equals(code)) { // 分派订单
			res = R.drawable.cd_assignorder;
		} else if (SF_ASSIGN_ORDER_CODE.equals(code)) { // 分派订单
			res = R.drawable.cd_assignorder;
		} else if (APPLY_CONSTRUCT_CODE.equals(code)) { // 申请开工
			res = R.drawable.cd_applyconstruct;
		} else if (APPLY_DESIGN_CODE.equals(code)) { // 申请设计
			res = R.drawable.cd_applydesign;
		} else if (APPLY_ZXB_CODE.equals(code)) {// 申请装修保
			res = R.drawable.applyzxb;
		} else if (ABOLISH_ZXB_CODE.equals(code)) {// 申请装修保作废
			res = R.drawable.abolishzxb;
		} else if (REVIEW_ZXB_CODE.equals(code)) {// 查看装修保
			res = R.drawable.reviewzxb;
		} else if (APPEAL_CODE.equals(code)) {
			res = R.drawable.appeal;
		} else if (APPLY_ACCEPTANCE_CODE.equals(code)) {
			res = R.drawable.applyacceptance;
		} else if (ONE_KEY_SIGN_CODE.equals(code)) {// 线上签约
			res = R.drawable.cd_onekeysign;
		} else if (VIEW_ONE_KEY_SIGN_CODE.equals(code)) {// 查看签约信息
			res = R.drawable.cd_viewonekeysign;
		} else if (USER_PORTRAIT_CODE.equals(code)) {// 我的画像
			res = R.drawable.user_huaxiang;
		} else {
			res = 0;
		}
		return res;
	}

	/**
	 * Full-screen bottom popup that shows either the sign-out and delete choices (when error is
	 * null or empty) or the given error text. Sign-out sets signOpType 1, shows a loading dialog
	 * and restarts locating, or asks to open location settings when location is off. Delete sets
	 * signOpType 2 and calls deleteSign. ColorDrawable takes an ARGB int, so the backdrop is a
	 * semi-transparent black.
	 */
	public class SignPopupWindow extends PopupWindow {

		@SuppressLint("InflateParams")
		public SignPopupWindow(Activity context, String error) {
			super(context);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.popwindow_sign, null);

			Button btn_sign = (Button) view.findViewById(R.id.btn_sign);
			Button btn_unsign = (Button) view.findViewById(R.id.btn_unsign);
			TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
			LinearLayout ll_sign = (LinearLayout) view
					.findViewById(R.id.ll_sign);
			LinearLayout ll_sign_false = (LinearLayout) view
					.findViewById(R.id.ll_sign_false);

			if (StringUtils.isNullOrEmpty(error)) {
				ll_sign_false.setVisibility(View.GONE);
				ll_sign.setVisibility(View.VISIBLE);
			} else {
				ll_sign.setVisibility(View.GONE);
				ll_sign_false.setVisibility(View.VISIBLE);
				tv_sign.setText(error);
			}

			btn_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","签到");
					signOpType = 1;
					if (ToastUtils2.isLocationEnabled(mContext)) {
						loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在签出...");
						mApp.getCommonUtils().stopLocating();
						mApp.getCommonUtils().startLocating(EopCustomerDetailsNewActivity.this);
					} else {
						showLocationSettingDialog();
					}
					dismiss();
				}
			});

			btn_unsign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signOpType = 2;
					deleteSign();
					dismiss();
				}
			});

			ColorDrawable cd = new ColorDrawable(0xb0000000);
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setAnimationStyle(R.style.AnimBottom);
			setBackgroundDrawable(cd);
			setFocusable(true);

			// The listener on the root view returns true, so a touch anywhere outside the buttons
			// dismisses the popup and is consumed.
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

	/**
	 * Carries out an option by its code; the view argument is not read. Most branches start
	 * another activity with the order id. SIGNIN, APPLYDESIGN and APPLYACCEPTANCE start requests
	 * or dialogs here. Several branches read orderInfo without a null check; the action buttons
	 * call this only after confirming orderInfo is set.
	 */
	public void click(String code, View v) {
		if (CUSTOMER_FIND_CODE.equals(code)
				|| BRAND_CUSTOMER_EDIT_CODE.equals(code)) {// 完善客情/品牌客户编辑
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","完善客情");
			Intent ic = new Intent();
			ic.setClass(EopCustomerDetailsNewActivity.this, ClientDetailActivity.class);
			ic.putExtra("orderId", orderId);
			ic.putExtra("mainchanneltype", orderInfo.MainChannelType);
			ic.putExtra("ownersoufunid", orderInfo.OwnerSolvivoID);
			// Takes OnlyView from the matching option; if both codes are present, the later one in
			// the list wins.
			for (OrderInfo.Options option : options) {
				if (option.constcode.equals(CUSTOMER_FIND_CODE)
						|| option.constcode.equals(BRAND_CUSTOMER_EDIT_CODE)) {
					ic.putExtra("onlyview", option.OnlyView);
				} else
					continue;
			}
			startActivityForResult(ic, 233);

		} else if (FOLLOW_ADD_CODE.equals(code)) {// 添加跟进
			if (orderInfo != null) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","添加跟进");
				// findOption gives an empty Options object when the code is not in the list, so
				// the extra is never null.
				OrderInfo.Options follow = findOption(code);
				Intent af = new Intent();
				af.setClass(EopCustomerDetailsNewActivity.this, AddFollowUpActivity.class);
				af.putExtra("orderId", orderId);
				af.putExtra("mainchanneltype", orderInfo.MainChannelType);
				// In agent mode the order's own CompanyID and ZxbSign are passed; otherwise the
				// logged-in user's company id is passed.
				if (isAgentMode) {
					af.putExtra("zxbsign", orderInfo.ZxbSign);
					af.putExtra("companyid", orderInfo.CompanyID);
				} else {
					af.putExtra("companyid", mApp.getUserInfo2().companyid);
				}
				af.putExtra("follow", follow);
				startActivity(af);
			}

		} else if (ONE_KEY_SIGN_CODE.equals(code)) {// 线上签约
			// A non-empty SignStr blocks online signing and is shown to the user instead.
			if (!StringUtils.isNullOrEmpty(orderInfo.SignStr)) {
				ToastUtils2.showToast(mContext, orderInfo.SignStr, 800);
			} else {
				Intent intent =new Intent();
				intent.setClass(EopCustomerDetailsNewActivity.this, EditSignInformationActivity.class);
				intent.putExtra("orderid", orderId);
				intent.putExtra("ownername", !StringUtils.isNullOrEmpty(orderInfo.OwnerName) ? orderInfo.OwnerName
						: orderInfo.OwnerSolvivoName);
				startActivity(intent);
			}

		} else if (VIEW_ONE_KEY_SIGN_CODE.equals(code)) {// 查看签约信息
			Intent intent =new Intent();
			intent.setClass(EopCustomerDetailsNewActivity.this, CheckContractSignActivity.class);
			intent.putExtra("orderid", orderId);
			startActivity(intent);
		} else if (RECEIVE_MONEY_CODE.equals(code)) {// 定金、尾款支付
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","定金支付");
			Intent rm = new Intent();
			rm.setClass(EopCustomerDetailsNewActivity.this, OrderPaymentActivity.class);
			rm.putExtra("orderId", orderId);
			startActivity(rm);

		} else if (TEAMWORK_PRICE_CODE.equals(code)) {// 合作商收款
			// Collection is opened only when ZxbID is non-empty; paymentOption comes from the last
			// filterOptions run.
			if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.ZxbID)) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","收款（合作）");
				Intent twp = new Intent();
				twp.setClass(EopCustomerDetailsNewActivity.this, StartPaymentNewActivity.class);
				twp.putExtra("zxbid", orderInfo.ZxbID);
				twp.putExtra("orderId", orderId);
				twp.putExtra("payment", paymentOption);
				startActivity(twp);
			}
		} else if (BUSINESS_PRICE_CODE.equals(code)) {// 项目收款
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","项目收款（电商）");
			Intent bp = new Intent();
			bp.setClass(EopCustomerDetailsNewActivity.this, ProjectPaymentActivity.class);
			bp.putExtra("orderId", orderId);
			bp.putExtra("iscreatepay", orderInfo.IsCreateOrEditPay);
			startActivity(bp);

		} else if (MATERIAL_APPLY_CODE.equals(code)) { // 材料申领
			// IsCanMaterial "0" only shows IsCanMaterialToast. "1" opens MaterialWaybill, "2"
			// opens MaterialOrderActivity, and any other value opens nothing.
			if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.IsCanMaterial)) {
				if ("0".equals(orderInfo.IsCanMaterial)) {
					ToastUtils2.showToast(mContext, orderInfo.IsCanMaterialToast, 600);
				}
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","材料申请");
				Intent at = new Intent();
				if ("1".equals(orderInfo.IsCanMaterial)) {
					at.setClass(EopCustomerDetailsNewActivity.this, MaterialWaybill.class);
					at.putExtra("orderId", orderId);
					startActivity(at);
				}
				if ("2".equals(orderInfo.IsCanMaterial)) {
					at.setClass(EopCustomerDetailsNewActivity.this, MaterialOrderActivity.class);
					at.putExtra("orderId", orderId);
					startActivity(at);
				}
			}

		} else if (SIGN_IN_CODE.equals(code)) { // 签到
			// When already signed in (IsSign 1), the popup offers sign-out or delete. When IsSign
			// is 0, locating starts and the result continues in onLocationReceived or
			// onLocationFailed, which call signIn or show an error popup.
			if (1 == orderInfo.IsSign) {// 签出
				signPopup = new SignPopupWindow(EopCustomerDetailsNewActivity.this, null);
				if (!signPopup.isShowing()) {
					signPopup
							.showAtLocation(
									(View) EopCustomerDetailsNewActivity.this
											.findViewById(R.id.rl_detail),
									Gravity.BOTTOM, 0, 0);
				}
			} else if (orderInfo.IsSign == 0) {
				if (ToastUtils2.isLocationEnabled(mContext)) {
					signOpType = 0;
					mApp.getCommonUtils().stopLocating();
					mApp.getCommonUtils().startLocating(EopCustomerDetailsNewActivity.this);
					loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在签到...");
				} else {
					showLocationSettingDialog();
				}
			}
		} else if (POLLING_CODE.equals(code)) {// 现场巡检
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","工地巡检");
			OrderInfo.Options sitecheck = findOption(code);
			Intent p = new Intent();
			p.setClass(EopCustomerDetailsNewActivity.this, SiteCheckActivity.class);
			p.putExtra("orderId", orderId);
			p.putExtra("sitecheck", sitecheck);
			startActivity(p);

		} else if (CHECK_ACCEPT_CODE.equals(code)) { // 工地验收
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","工地验收");
			OrderInfo.Options nodeaccept = findOption(code);
			Intent acceptIntent = new Intent();
			// Acceptance needs a non-empty Construct. "0" opens the older NodeAcceptanceActivity;
			// any other value opens NodeAcceptanceNewActivity with a version extra. Both use
			// request code 833.
			if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.Construct)) {
				if ("0".equals(orderInfo.Construct)) {
					acceptIntent.setClass(EopCustomerDetailsNewActivity.this,
							NodeAcceptanceActivity.class);
				} else {
					acceptIntent.putExtra("version", "v4.8");
					acceptIntent.setClass(EopCustomerDetailsNewActivity.this,
							NodeAcceptanceNewActivity.class);
				}
				acceptIntent.putExtra("nodeaccept", nodeaccept);
				acceptIntent.putExtra("orderId", orderId);
				startActivityForResult(acceptIntent, 833);
			}
		} else if (ASSIGN_WORK_CODE.equals(code)) { // 派活
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","派活");
			Intent aw = new Intent();
			aw.setClass(EopCustomerDetailsNewActivity.this, AssigningTaskActivity.class);
			aw.putExtra("orderId", orderId);
			startActivity(aw);
		} else if (ASSIGN_ORDER_CODE.equals(code)
				|| SF_ASSIGN_ORDER_CODE.equals(code)) { // 分派订单
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","分派订单");
			Intent ao = new Intent();
			ao.setClass(EopCustomerDetailsNewActivity.this, EopAssignOrderActivity.class);
			Bundle bundle = new Bundle();
			// The server lists go through a Bundle as Serializable, together with assignOption
			// captured during filtering.
			bundle.putSerializable("ServicePersons", orderInfo.ServicePersons);
			bundle.putSerializable("CompanyList", orderInfo.CompanyList);
			bundle.putSerializable("assign", assignOption);
			ao.putExtras(bundle);
			ao.putExtra("orderid", orderId);
			startActivity(ao);

		} else if (APPLY_CONSTRUCT_CODE.equals(code)) { // 申请开工
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","申请开工");
			// IsClickAskKg 1 opens the start-work request; 0 shows the server's AskKgErrorMsg.
			if (orderInfo.IsClickAskKg == 1) {
				Intent ac = new Intent();
				ac.setClass(EopCustomerDetailsNewActivity.this, ApplyStartWorkActivity.class);
				ac.putExtra("orderId", orderId);
				startActivity(ac);
			} else if (orderInfo.IsClickAskKg == 0) {
				ToastUtils2.showToast(mContext, orderInfo.AskKgErrorMsg);
			}
		} else if (APPLY_DESIGN_CODE.equals(code)) { // 申请设计
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","申请设计");
			if (orderInfo.IsClickAskDes == 1) {
				// The dialog collects an optional remark. The left button sends it through
				// submitAskDesign, which closes the dialog on success; the right button just
				// closes it.
				confirmDialog = new ConfirmDialog(mContext, "申请设计", "意向设计师（非必填）：", 4,
						"确定", "取消", new ConfirmDialog.ConfirmDialogListener() {
							public void rightClick() {
								confirmDialog.dismiss();
							}

							@Override
							public void leftClick(String content) {
								// 此处添加确认后再请求接口添加申请设计
								submitAskDesign(content);
							}
						});
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.show();
			} else if (orderInfo.IsClickAskDes == 0) {
				ToastUtils2.showToast(mContext, orderInfo.AskDelErrorMsg);
			}
		} else if (APPLY_ZXB_CODE.equals(code)) {// 申请装修保
			// Checks run in this order: Ifpayzhang "0" shows zhangstr; IfCanAskZXB "0" shows the
			// city message; ZxbSign "1" shows SignStr or a built-in message. Only Ifpayzhang "1"
			// with ZxbSign "0" goes further. A SignContractDetail cached under the order id opens
			// ZXBCheckActivity (998); without one, ZXBApplySignActivity opens.
			if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.Ifpayzhang)) {
				if ("0".equals(orderInfo.Ifpayzhang)) {
					ToastUtils2.showToast(mContext, orderInfo.zhangstr, 600);
				} else if ("0".equals(orderInfo.IfCanAskZXB)) {
					ToastUtils2.showToast(mContext, "当前城市还不能申请哦", 600);
				} else if ("1".equals(orderInfo.ZxbSign)) {
					if (!StringUtils.isNullOrEmpty(orderInfo.SignStr)) {
						ToastUtils2.showToast(mContext, orderInfo.SignStr, 600);
					} else {
						ToastUtils2.showToast(mContext,
								"该订单已经和其它商家签约了装修保，您不能申请啦", 600);
					}
				} else {
					EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","申请装修保");
					if ("1".equals(orderInfo.Ifpayzhang)
							&& "0".equals(orderInfo.ZxbSign)) {
						LocalStore cacheUtils = LocalStore
								.getInstance(mContext);

						SignContractDetail scdetail = (SignContractDetail) cacheUtils
								.loadObject(orderId);
						if (scdetail != null) {
							Intent at = new Intent();
							at.setClass(EopCustomerDetailsNewActivity.this, ZXBCheckActivity.class);
							at.putExtra("IsShenhe", orderInfo.IsShenhe);
							at.putExtra("orderId", orderId);
							startActivityForResult(at, 998);
						} else {
							Intent at = new Intent();
							at.putExtra("orderId", orderId);
							at.putExtra(
									"yzname",
									!StringUtils.isNullOrEmpty(orderInfo.OwnerName) ? orderInfo.OwnerName
											: orderInfo.OwnerSolvivoName);
							at.setClass(EopCustomerDetailsNewActivity.this, ZXBApplySignActivity.class);
							startActivity(at);
						}
					}
				}
			}

		} else if (ABOLISH_ZXB_CODE.equals(code)) {// 申请装修保作废
			if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.ZxbID)) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","申请装修保作废");
				Intent uc = new Intent();
				uc.setClass(EopCustomerDetailsNewActivity.this, ApplyZXBInvalidActivity.class);
				uc.putExtra("orderId", orderId);
				uc.putExtra("ZhuangXiuBaoId", orderInfo.ZxbID);
				startActivityForResult(uc, 998);
			}

		} else if (REVIEW_ZXB_CODE.equals(code)) {// 查看装修保
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","查看装修保");
			if (orderInfo != null) {
				// A void record (ZxbvoidId other than empty or "0") takes priority and opens
				// FitmentCancellationActivity. Otherwise a real ZxbID opens ZxbSignActivity.
				// Failing both, ZxbSign "0" only shows a toast.
				if (!StringUtils.isNullOrEmpty(orderInfo.ZxbvoidId)
						&& !"0".equals(orderInfo.ZxbvoidId)) {
					Intent uc = new Intent();
					uc.setClass(EopCustomerDetailsNewActivity.this, FitmentCancellationActivity.class);
					uc.putExtra("orderId", orderId);
					uc.putExtra("ZxbID", orderInfo.ZxbID);
					uc.putExtra("abolishid", orderInfo.ZxbvoidId);
					startActivityForResult(uc, 998);
				} else if (!StringUtils.isNullOrEmpty(orderInfo.ZxbID)
						&& !"0".equals(orderInfo.ZxbID)) {
					Intent uc = new Intent();
					uc.setClass(EopCustomerDetailsNewActivity.this, ZxbSignActivity.class);
					uc.putExtra("orderId", orderId);
					uc.putExtra("ZxbID", orderInfo.ZxbID);
					uc.putExtra("ZxbStatus", orderInfo.ZxbStatus);
					uc.putExtra("IsShenhe", orderInfo.IsShenhe);
					startActivityForResult(uc, 998);
				} else if ("0".equals(orderInfo.ZxbSign)) {
					ToastUtils2.showToast(mContext, "当前订单还没有装修保签约哦", 600);
				}
			}
		} else if (APPEAL_CODE.equals(code)) {
			// Appeals are blocked, with ShensuToastContent or a default toast, only when ShensuID
			// and iscanshensu are both "0". An existing ShensuID opens CheckAppealActivity;
			// otherwise StartAppealActivity opens with request code 998.
			if (orderInfo != null && "0".equals(orderInfo.ShensuID)
					&& "0".equals(orderInfo.iscanshensu)) {
				if (!StringUtils.isNullOrEmpty(orderInfo.ShensuToastContent)) {
					ToastUtils2.showToast(mContext, orderInfo.ShensuToastContent,
							600);
				} else {
					ToastUtils2.showToast(mContext, "暂时还不能申诉哦", 600);
				}
			} else {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","申诉");
				if (orderInfo != null && !StringUtils.isNullOrEmpty(orderInfo.ShensuID)
						&& !"0".equals(orderInfo.ShensuID)) {

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OrderId", orderId);
					map.put("appealId", orderInfo.ShensuID);
					Intent uc = new Intent();
					uc.putExtra("orderId", orderId);
					uc.setClass(EopCustomerDetailsNewActivity.this, CheckAppealActivity.class);
					startActivity(uc);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("OrderId", orderId);
					Intent uc = new Intent();
					uc.putExtra("orderId", orderId);
					uc.setClass(EopCustomerDetailsNewActivity.this, StartAppealActivity.class);
					startActivityForResult(uc, 998);
				}
			}
		} else if (APPLY_ACCEPTANCE_CODE.equals(code)) {
			if (orderInfo != null) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","申请验收");
				// ZxbSign "1" first fetches booked times before the picker opens; "0" shows a
				// toast; any other value does nothing.
				if (orderInfo.ZxbSign.equals("1")) {
					requestReservation();
				} else if (orderInfo.ZxbSign.equals("0")) {
					ToastUtils2.showToast(mContext, "尚未签约，无法验收");
				}
			}
		} else if (USER_PORTRAIT_CODE.equals(code)) {// 我的画像
			EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","我的画像");
			Intent intent = new Intent();
			intent.setClass(this, ZXBUserHuaxiangActivity.class);
			intent.putExtra("ownersoufunid", orderInfo.OwnerSolvivoID);
			startActivity(intent);
		}
	}

	/**
	 * Returns the first entry in the filtered options list whose constcode equals the code, or a
	 * new empty Options when none matches.
	 */
	private OrderInfo.Options findOption(String code) {
		OrderInfo.Options op = new OrderInfo().new Options();
		for (OrderInfo.Options options : options) {
			if (options.constcode.equals(code)) {
				op = options;
				break;
			}
		}
		return op;
	}

	/**
	 * 请求已经预约的时间
	 */
	private void requestReservation() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);
		mHttpApi.post(
				paramFactory("v4.4", true,
						"ReservationList", map, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtils2.showToast(mContext, "获取不到已预约时间",
								600);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils2.showLoadingDialog(mContext,
								"正在获取验收预约时间...");
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ReservationList reservationList = JsonParser.parse(
								t, ReservationList.class);
						if ("1".equals(reservationList.issuccess)) {
							reservationItems = reservationList.ReservationItemList;
							for (int i = 0; i < reservationItems.size(); i++) {
								reservationTimes
										.add(reservationItems.get(i).yuyuetime);
							}
							showTimePicker();
						} else {
							if (!StringUtils.isNullOrEmpty(reservationList.errormessage)) {
								ToastUtils2.showToast(mContext,
										reservationList.errormessage, 800);
							}
						}
					}
				}, true);
	}

	/**
	 * Offers four hour slots with "00" minutes. The chosen string plus ":00" is booked only if it
	 * is not exactly equal to an entry in reservationTimes; a match shows a toast and keeps the
	 * picker open.
	 */
	private void showTimePicker() {
		// 显示时间
		ArrayList<String> hours = new ArrayList<String>();
		hours.add("09");
		hours.add("12");
		hours.add("15");
		hours.add("18");
		ArrayList<String> dayOfMonth = new ArrayList<String>();
		dayOfMonth.add("00");
		timePicker = new DatePickerPopup(this, hours, dayOfMonth,
				new DatePickerPopup.DateSelectListener() {
					@Override
					public void confirmClick(String date) {
						String str = date + ":00";
						if (reservationTimes.indexOf(str) == -1) {
							submitReservation(str);
							LogUtils.debug("str", "没这个时间" + str);
							timePicker.dismiss();
						} else {
							LogUtils.debug("str", "此时间段已经预约" + str);
							ToastUtils2.showToast(mContext, "此时间段已经预约",
									600);
						}
					}
				});
		timePicker.showAtLocation(getWindow().getDecorView(),
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 提交验收
	 * 
	 * @param date
	 */
	private void submitReservation(String date) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		parameter.put("yuyuetime", date);
		mHttpApi.post(
				paramFactory("v4.4", true,
						"BusinessAskAcceptance", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						RequestResult rr = JsonParser.parse(t,
								RequestResult.class);
						if ("1".equals(rr.issuccess)) {
							ToastUtils2.showToast(mContext,
									"系统成功通知监理尽快验收", 600);
						} else {
							if (!StringUtils.isNullOrEmpty(rr.errormessage)) {
								ToastUtils2.showToast(mContext, rr.errormessage,
										800);
							}
						}
					}
				}, true);
	}

	/**
	 * 2 means the team list in the header is collapsed and 1 that it is open; the rl_team click
	 * handler in the header flips it.
	 */
	private int teamExpandState = 2;

	/**
	 * 跟进详情
	 */
	private void loadFollowPage() {
		followLoaded = false;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.debug("detail", orderId);
		parameter.put("Page", "" + pageIndex);
		parameter.put("PageSize", "" + pageSize);
		mHttpApi.get(
				paramFactory("v4.4", false,
						"FollowDetail", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Puts the list footer into its failed state so the user can trigger
						// load-more again.
						followRecycler.setLoadMoreFailed();
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						loadSuccess();
						followDetail = JsonParser.parse(t,
								FollowDetail.class);
						if (followDetail != null) {
							if (followDetail.issuccess == 1) {
								stopRefreshing();
								// The size check stops a late response from adding entries past
								// recordTotal; resumeRefresh lets one page through after a resume.
								if (followItems.size() < recordTotal
										|| resumeRefresh == 1) {
									resumeRefresh = 0;
									followItems
											.addAll(followDetail.followlist);
									if (followAdapter != null) {
										followAdapter.notifyDataSetChanged();
									}
									pageIndex++;
								}
							} else {
								ToastUtils2.showToast(mContext,
										followDetail.errormessage);
							}
							followLoaded = true;
						}
					}
				}, true);
	}

	/**
	 * Sends GET NewAskForGj with AskType "2" and the remark, showing a loading dialog during the
	 * request. On success the order is marked locally as already requested, the confirm dialog
	 * closes, and the order reloads from page 1. Issuccess "0" or an unreadable reply shows a
	 * save-failed toast.
	 */
	private void submitAskDesign(String remark) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("AskType", "2");
		parameter.put("AskRemark", remark);
		mHttpApi.get(
				paramFactory("v4.3",
						false, "NewAskForGj", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils2.showLoadingDialog(mContext,
								"正在提交...");
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						RequestResult rr = JsonParser.parse(t,
								RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								ToastUtils2.showToast(mContext, "保存成功");
								// Updated locally so a tap before the reload finishes shows this
								// message instead of reopening the dialog.
								orderInfo.IsClickAskDes = 0;
								orderInfo.AskDelErrorMsg = "该订单已经申请设计，请等待派单";
								confirmDialog.dismiss();
								pageIndex = 1;
								loadOrderInfo();
							} else if ("0".equals(rr.issuccess)) {
								ToastUtils2.showToast(mContext,
										"保存失败，请再次尝试");
							}
						} else {
							ToastUtils2.showToast(mContext,
									"保存失败，请再次尝试");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}

				}, true);
	}

	/**
	 * 签入删除
	 */
	private void deleteSign() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("signId", "" + orderInfo.SignID);
		mHttpApi.post(
				paramFactory("v3.7", true,
						"MySignSiteDelete", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils2.showLoadingDialog(mContext,
								"正在删除...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												pageIndex = 1;
												Thread.sleep(1000);
												Message msg = uiHandler
														.obtainMessage();
												msg.what = 1;
												uiHandler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
									for (int i = 0; i < options.size(); i++) {
										if (options.get(i).constcode
												.equals(SIGN_IN_CODE)) {
											if (i > 2) {
												moreOptionNames.set(i - 3, "签到");
											} else {
												((TextView) powerLayout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name))
														.setText("签到");
											}
										}
									}
								} else {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							}
						}
					}

				} , true);
	}

	/**
	 * 签入
	 */
	private void signIn() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		parameter.put("Position", positionDesc);
		parameter.put("PosX", "" + latitude);
		parameter.put("PosY", "" + longitude);
		mHttpApi.post(
				paramFactory("v3.7", true,
						"MySignSiteBegin", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
							ToastUtils2.showToast(mContext, "网络连接异常！");
						}
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												pageIndex = 1;
												Thread.sleep(1000);
												Message msg = uiHandler
														.obtainMessage();
												msg.what = 1;
												uiHandler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
									for (int i = 0; i < options.size(); i++) {
										if (options.get(i).constcode
												.equals(SIGN_IN_CODE)) {
											if (i > 2) {
												moreOptionNames.set(i - 3, "结束签到");
											} else {
												((TextView) powerLayout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name))
														.setText("结束签到");
											}
										}
									}
								} else {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							}
						}
					}

				}, true);
	}

	/**
	 * 签出
	 */
	private void signOut() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("signId", "" + orderInfo.SignID);
		parameter.put("Position", positionDesc);
		parameter.put("PosX", "" + latitude);
		parameter.put("PosY", "" + longitude);
		mHttpApi.post(
				paramFactory("v3.7", true,
						"MySignSiteEnd", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												pageIndex = 1;
												Thread.sleep(1000);
												Message msg = uiHandler
														.obtainMessage();
												msg.what = 1;
												uiHandler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
									for (int i = 0; i < options.size(); i++) {
										if (options.get(i).constcode
												.equals(SIGN_IN_CODE)) {
											if (i > 2) {
												moreOptionNames.set(i - 3, "签到");
											} else {
												((TextView) powerLayout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name))
														.setText("签到");
											}
										}
									}
								} else {
									if (loadingDialog != null) {
										loadingDialog.dismiss();
										loadingDialog = null;
									}
									ToastUtils2.showToast(mContext, rr.errormessage);
								}
							}
						}
					}
				}, true);
	}

	/**
	 * 赞和取消赞
	 */
	private void praiseFollow(long followid, int ishasgood, final int position) {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OperSolvivoName", mApp.getUserInfo2().soufunname);
		parameter.put("FollowID", "" + followid);
		parameter.put("GoodType", "" + ishasgood);
		parameter.put("DataType", "0");
		mHttpApi.post(
				paramFactory("v3.7", true,
						"PutGood", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (position > -1) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
								loadingDialog = null;
							}
							RequestResult rr = JsonParser.parse(t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									if (rr.goodtype == 0) {
										followItems.get(position).ishasgood = 0;
										followItems.get(position).goodnum -= 1;
									} else if (rr.goodtype == 1) {
										followItems.get(position).ishasgood = 1;
										followItems.get(position).goodnum += 1;
									}
									if (followAdapter != null) {
										followAdapter.notifyDataSetChanged();
									}
								} else {
									ToastUtils2.showToast(mContext, "点赞失败");
								}
							}
						} else {
							uiHandler.sendEmptyMessageDelayed(2, 1000);
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = ToastUtils2.showLoadingDialog(mContext,
								"正在加载...");
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						ToastUtils2.showToast(mContext, "点赞失败");
					}

				}, true);
	}

	/**
	 * 弹出设置定位Dialog
	 */
	private void showLocationSettingDialog() {
		confirmDialog = new ConfirmDialog(mContext, "提示",
				"检测不到您的位置，请现在设置中打开定位服务", -1, "设置", "取消",
				new ConfirmDialog.ConfirmDialogListener() {
					public void rightClick() {
						confirmDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						Intent locationIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(locationIntent);
						confirmDialog.dismiss();
					}
				});
		confirmDialog.show();
	}

	private boolean followLoaded = false;

	/**
	 * Called after startLocating(this) from the sign-in branch or the sign-out popup. It stores
	 * the fix and sends the matching request: IsSign 0 signs in, 1 signs out.
	 */
	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		LogUtils.info("打印", locationInfo.toString());
		latitude = locationInfo.getLatitude();
		longitude = locationInfo.getLongitude();
		positionDesc = locationInfo.getLocationDesc();

		if (orderInfo.IsSign == 0) {
			signIn();
		} else if (orderInfo.IsSign == 1) {
			signOut();
		}
	}

	/**
	 * Builds the error form of SignPopupWindow for the current sign state and shows it at the
	 * bottom of the detail layout, closing the loading dialog first.
	 */
	@Override
	public void onLocationFailed() {
		LogUtils.info("打印", "定位失败");
		if (orderInfo.IsSign == 0) {
			signPopup = new SignPopupWindow(EopCustomerDetailsNewActivity.this,
					"签到失败，请重新签到");
		} else if (orderInfo.IsSign == 1) {
			signPopup = new SignPopupWindow(EopCustomerDetailsNewActivity.this,
					"签出失败，请重新签出");
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (!signPopup.isShowing()) {
			signPopup.showAtLocation(
					(View) EopCustomerDetailsNewActivity.this.findViewById(R.id.rl_detail),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Ends both the swipe spinner and the load-more footer, so every finished request leaves both
	 * indicators idle.
	 */
	private void stopRefreshing() {
		refreshLayout.setRefreshing(false);
		followRecycler.setLoadMoreComplete();
	}

	/**
	 * Pull-to-refresh resets to page 1 and reloads the whole order; the ORDERINFO response clears
	 * followItems before refilling it.
	 */
	@Override
	public void onRefresh() {
		firstLoad = false;
		if (ToastUtils2.isNetworkAvailable(mContext)) {
			refreshLayout.setRefreshing(true);
			pageIndex = 1;
			loadOrderInfo();
		} else {
			refreshLayout.setRefreshing(false);
			ToastUtils2.showToast(mContext, "网络连接异常！");
		}
	}

	/**
	 * Asks for another page while the held count differs from recordTotal or nothing is held yet.
	 * Once the counts match, it shows a no-more toast and sets the footer to no more data.
	 */
	@Override
	public void onLoadMore() {
		firstLoad = false;
		if (recordTotal != followItems.size() || followItems.size() == 0) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				loadFollowPage();
			} else {
				followRecycler.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		} else {
			ToastUtils2.showToast(mContext, "暂无更多数据!", Toast.LENGTH_SHORT);
			followRecycler.setNoMoreData();
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. The sign requests and onResume use
	 * it to get back from their sleeping background threads: 1 reloads the order and 2 loads the
	 * next follow page.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				loadOrderInfo();
				break;
			case 2:
				loadFollowPage();
				break;
			}

		}
	};

	/**
	 * Opens the person profile screen. Service-team rows pass OtherType 1 and company rows pass 0.
	 */
	private void openPersonDetail(String name, String typeName,
			String ownersoufunid, int OtherType) {
		Intent intent = new Intent(mContext, OthersActivity.class);
		intent.putExtra("solvivoId", ownersoufunid);
		intent.putExtra("solvivoName", name);
		intent.putExtra("OtherType", OtherType);
		startActivity(intent);

	}

	/**
	 * Lets the sign reminder dialog appear at most once for the life of this activity, however
	 * many checks are queued.
	 */
	private boolean signCheckPending = true;

	/**
	 * Never started as a thread; scheduleSignCheck posts it to uiHandler as a Runnable, so run()
	 * executes on the main thread. It shows the reminder only if the order is still signed in
	 * (IsSign 1) when it runs.
	 */
	Thread signCheckThread = new Thread() {
		public void run() {
			try {
				if (signCheckPending == true && orderInfo.IsSign == 1) {
					showLivenessDialog(orderInfo.UnSignTex,
							orderInfo.UnSighInSendMessageTex);
					signCheckPending = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each successful order load posts another check 15 seconds ahead. Several can be queued, and
	 * signCheckPending makes only the first one that finds IsSign 1 show the dialog.
	 */
	private void scheduleSignCheck() {

		uiHandler.postDelayed(signCheckThread, 15000);

	}

	private void unloadMessage() {
		showLivenessDialog(orderInfo.UnloadMes, orderInfo.UnLoadSendMessageTex);
	}

	/**
	 * Full-style dialog with the given title and body. Cancel closes it. Confirm sends the
	 * invitation and leaves this dialog open until sendInvite reports success.
	 */
	private void showLivenessDialog(String title, String content) {

		final Dialog livenessDialog = new Dialog(mContext,
				R.style.DialogFull);
		livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
		livenessDialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) livenessDialog
				.findViewById(R.id.tv_dialog_content);
		tv_content.setText(content);
		TextView tv_title = (TextView) livenessDialog
				.findViewById(R.id.tv_dialog_title);
		tv_title.setText(title);

		Button bt_ok = (Button) livenessDialog
				.findViewById(R.id.bt_dialog_confirm);
		Button bt_cacel = (Button) livenessDialog
				.findViewById(R.id.bt_dialog_cancel);
		bt_cacel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","下载-取消");
				livenessDialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","下载-确定");
				sendInvite(livenessDialog);
			}
		});
		livenessDialog.show();

	}

	/**
	 * Sends POST SendMessage, interface version v3.9, with SendType "1", the order's FollowID and
	 * a pinyin city code looked up in the local city table from the user's city name. A loading
	 * dialog covers the request. On issuccess "1" with an empty errormessage both dialogs close;
	 * any message from the server is shown and the invitation dialog stays open.
	 */
	private void sendInvite(final Dialog livenessDialog) {

		final Dialog sendMessageDialog = ToastUtils2.showLoadingDialog(mContext);

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("SendType", "1");
		parameter.put("Orderid", orderId);
		parameter.put("OperSoufunid", mApp.getUserInfo2().soufunid);
		parameter.put("FollowID", orderInfo.FollowID);
		CityDao mCityDao = new CityDao(mContext);
		String fromcity = mCityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname);
		LogUtils.info("tag", "定位的拼音缩写" + fromcity);
		parameter.put("fromcity",
				mCityDao.queryPinyinCodeByName(mApp.getUserInfo2().cityname));
		mHttpApi.post(
				paramFactory("v3.9", true,
						"SendMessage", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						onResponse((String)o);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						sendMessageDialog.dismiss();
						ToastUtils2
								.showToast(mContext, "短信邀请失败，请重试");
					}

					public void onResponse(String t) {
						super.onSuccess(t);
						if (!StringUtils
								.isNullOrEmpty(t)) {
							sendMessageDialog.dismiss();
							RequestResult result = JsonParser.parse(
									t, RequestResult.class);
							if (result != null
									&& !StringUtils.isNullOrEmpty(result.issuccess)) {
								if ("1".equals(result.issuccess)) {
									if (!StringUtils
											.isNullOrEmpty(result.errormessage)) {
										sendMessageDialog.dismiss();
										ToastUtils2.showToast(mContext,
												result.errormessage);
									} else {
										sendMessageDialog.dismiss();
										livenessDialog.dismiss();
										ToastUtils2.showToast(mContext,
												"短信邀请成功");
									}
								} else {
									sendMessageDialog.dismiss();
									ToastUtils2.showToast(mContext,
											result.errormessage);
								}
							}
						} else {
							sendMessageDialog.dismiss();
							ToastUtils2.showToast(mContext,
									"网络异常，请稍后重试");
						}
					}
				}, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued sign check so no dialog is built on a destroyed activity.
		uiHandler.removeCallbacks(signCheckThread);
		signCheckThread.interrupt();
	}

	@Override
	public void onBackPressed() {
		SharedPrefUtils.put(this, "customer_list_flag", 1);
		super.onBackPressed();
	}

	/**
	 * Sets signOpType to 3 so a reload that finds loadingDialog open shows no sign toast. After
	 * the first load, each return to this screen clears the buttons, resets to page 1, sets
	 * resumeRefresh and reloads the order 500 ms later from a background thread. The first
	 * onResume skips this, since initData's request is already running.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		signOpType = 3;
		if (!firstLoad) {
			resumeRefresh = 1;
			pageIndex = 1;
			powerLayout.removeAllViews();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						Thread.sleep(500);
						Message msg = uiHandler.obtainMessage();
						msg.what = 1;
						uiHandler.sendMessage(msg);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Reports a direct call by posting the raw parameter map, with messagename set and without
	 * paramFactory. The response and failures are ignored.
	 */
	private void recordCall(){
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("messagename", "RecordCallDirectlyInfo");
		parameter.put("orderid", orderId);
		parameter.put("ordertype", ""+orderInfo.OrderType);
		parameter.put("callednum", orderInfo.CallOutNum);
		parameter.put("customercityid", orderInfo.CustomerCityId+"");
		parameter.put("customercityname", orderInfo.CityName);
		parameter.put("customername", !StringUtils.isNullOrEmpty(orderInfo.OwnerName)?orderInfo.OwnerName:orderInfo.OwnerSolvivoName);
		parameter.put("operatorsoufunidoremail", userInfo.soufunid);
		parameter.put("operatorname", userInfo.getSoufunname());
		parameter.put("isxml", "0");
		mHttpApi.post(parameter,new AjaxCallBack() {

			@Override
			public void onSuccess(Object o) {
				onResponse((String)o);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			public void onResponse(String s) {
				super.onSuccess(s);
				
			};

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
						}
			
		}, true);
	}

	/**
	 * ListView adapter over the servicePersons list passed in. Each row shows team plus function
	 * name and the real name, or a fallback name when it is empty. A name tap opens the profile
	 * with OtherType 1. A new listener is set on each bind, so recycled rows open the right
	 * person.
	 */
	public class ServicePersonAdapter extends BaseAdapter {

		private List<OrderInfo.ServicePersons> items = new ArrayList<OrderInfo.ServicePersons>();
		private ServicePersonHolder holder;

		public ServicePersonAdapter(List<OrderInfo.ServicePersons> items) {
			this.items = items;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderInfo.ServicePersons details = items.get(position);
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expendlist_item, null);
				holder = new ServicePersonHolder();
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_shenfen);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ServicePersonHolder) convertView.getTag();
			}

			holder.typeText.setText(details.ServerTeamName
					+ details.ServerFunctionName);
			holder.nameText
					.setText(!StringUtils.isNullOrEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);
			holder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPersonDetail(details.ServerSolvivoName,
							details.ServerFunctionName,
							details.ServerSolvivoID, 1);
				}
			});
			return convertView;
		}

		private class ServicePersonHolder {
			public TextView typeText;
			public TextView nameText;
		}

	}

	/**
	 * Two-level list used in agent mode: groups are companies and children are each company's
	 * PersonList. The group whose companayid equals orderInfo.CompanyID shows the status label.
	 * The arrow follows isExpanded on each bind.
	 */
	public class CompanyExpandableAdapter extends BaseExpandableListAdapter {

		private List<OrderInfo.CompanyList> companies = new ArrayList<OrderInfo.CompanyList>();

		public CompanyExpandableAdapter(List<OrderInfo.CompanyList> companies) {
			this.companies = companies;
		}

		@Override
		public int getGroupCount() {
			return companies.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return companies.get(groupPosition).PersonList.size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return companies.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return companies.get(groupPosition).PersonList.get(
					childPosition);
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
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			CompanyGroupHolder groupHolder;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expendlist_group, null);
				groupHolder = new CompanyGroupHolder();
				groupHolder.groupName = (TextView) convertView
						.findViewById(R.id.tv_group);
				groupHolder.statusText = (TextView) convertView
						.findViewById(R.id.tv_status);
				groupHolder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.iv_arrow);
				groupHolder.groupLayout = (RelativeLayout) convertView
						.findViewById(R.id.rl_group);

				convertView.setTag(groupHolder);
			} else {
				groupHolder = (CompanyGroupHolder) convertView.getTag();
			}
			String companyid = companies.get(groupPosition).companayid;
			if (!StringUtils.isNullOrEmpty(companyid)
					&& companyid.equals(orderInfo.CompanyID)) {
				groupHolder.statusText.setVisibility(View.VISIBLE);
			} else {
				groupHolder.statusText.setVisibility(View.GONE);
			}
			groupHolder.groupName
					.setText(companies.get(groupPosition).companyname);
			if (isExpanded) {
				groupHolder.arrowIcon
						.setBackgroundResource(R.drawable.up_image);
			} else {
				groupHolder.arrowIcon
						.setBackgroundResource(R.drawable.down_image);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CompanyChildHolder itemHolder;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expendlist_item, null);
				itemHolder = new CompanyChildHolder();
				itemHolder.typeText = (TextView) convertView
						.findViewById(R.id.tv_shenfen);
				itemHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (CompanyChildHolder) convertView.getTag();
			}
			final OrderInfo.CompanyList.PersonList person = companies.get(groupPosition)
					.PersonList.get(childPosition);
			itemHolder.typeText.setText(person.ServerFunctionName);
			itemHolder.nameText.setText(person.ServerRealName);

			itemHolder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPersonDetail(person.ServerSolvivoName,
							person.ServerFunctionName, person.ServerSolvivoID,
							0);
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		class CompanyChildHolder {
			public TextView typeText;
			public TextView nameText;
		}

		private class CompanyGroupHolder {
			public TextView groupName;
			public TextView statusText;
			private ImageView arrowIcon;
			private RelativeLayout groupLayout;
		}

	}

	/**
	 * Flat list of all company staff, built from companyPersons, used outside agent mode. Name
	 * taps open the profile with OtherType 0.
	 */
	public class CompanyPersonAdapter extends BaseAdapter {
		private boolean expanded;

		private List<OrderInfo.CompanyList.PersonList> items = new ArrayList<OrderInfo.CompanyList.PersonList>();
		private CompanyPersonHolder holder;

		public CompanyPersonAdapter(List<OrderInfo.CompanyList.PersonList> comlist) {
			this.items = comlist;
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderInfo.CompanyList.PersonList details = items.get(position);
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expendlist_item, null);
				holder = new CompanyPersonHolder();
				holder.typeText = (TextView) convertView
						.findViewById(R.id.tv_shenfen);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (CompanyPersonHolder) convertView.getTag();
			}

			holder.typeText.setText(details.ServerTeamName
					+ details.ServerFunctionName);
			holder.nameText
					.setText(!StringUtils.isNullOrEmpty(details.ServerRealName) ? details.ServerRealName : details.ServerSolvivoName);
			holder.nameText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPersonDetail(details.ServerSolvivoName,
							details.ServerFunctionName,
							details.ServerSolvivoID, 0);
				}
			});
			return convertView;
		}

		private class CompanyPersonHolder {
			public TextView typeText;
			public TextView nameText;
		}
	}

	/**
	 * Lists acceptance reports in the header; a tap opens CheckTempletActivity with the item, the
	 * order id and type 2.
	 */
	public class ConstructItemAdapter extends BaseAdapter {

		private List<ConstuctItem> items = new ArrayList<ConstuctItem>();

		public ConstructItemAdapter(List<ConstuctItem> items) {
			this.items = items;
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
				convertView = LayoutInflater.from(mContext).inflate(
					R.layout.customerdetails_head_receivingreport_item, null);
				holder.itemLayout = (RelativeLayout) convertView
						.findViewById(R.id.ll_item);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.createTimeText = (TextView) convertView
						.findViewById(R.id.tv_createtime);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.tv_status);

				convertView.setTag(holder);
			} else {
				holder = (ReceivingReportHolder) convertView.getTag();
			}
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","验收");
					Intent it = new Intent();
					it.setClass(EopCustomerDetailsNewActivity.this, CheckTempletActivity.class);
					// A listener is created on each bind with the final position, so a recycled
					// row opens its current item.
					it.putExtra("ConstuctItem", items.get(position));
					it.putExtra("orderId", orderId);
					it.putExtra("type", 2);
					startActivity(it);
				}
			});
			holder.nameText.setText(items.get(position).VoucherName);
			holder.createTimeText.setText(items.get(position).CreateTime);

			String current_Status = getStatusText(items.get(position).IsConfirm);
			holder.statusText.setText(current_Status);

			return convertView;
		}

		/**
		 * Maps IsConfirm to a label: -1, 0, 1 and 2 each have their own text, and any other value
		 * gets the unknown text.
		 */
		private String getStatusText(int code) {
			String status;
			switch (code) {
			case -1:
				status = "不合格";
				break;
			case 0:
				status = "待确认";
				break;
			case 1:
				status = "已确认";
				break;
			case 2:
				status = "合格";
				break;
			default:
				status = "未知";
				break;
			}
			return status;
		}

		private class ReceivingReportHolder {
			RelativeLayout itemLayout;
			TextView nameText;
			TextView createTimeText;
			TextView statusText;
		}

	}

	/**
	 * Grid of at most four follow images. For example, 7 URLs give 4 cells, and the fourth cell
	 * (position 3) shows a button reading 7; with exactly 4 or fewer URLs no button appears.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		String[] urls = null;
		private Context context;

		public ImageGridAdapter(Context context, String[] valus) {
			this.context = context;
			this.urls = valus;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return urls.length <= 4 ? urls.length : 4;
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
			ImageGridHolder holder;
			if (convertView == null) {
				holder = new ImageGridHolder();
				convertView = inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView
						.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageGridHolder) convertView.getTag();
			}

			String url = urls[position];
			// Asks for 100x100 resized images through getResizedImageUrl; empty URLs leave the
			// cell's previous image.
			if (!StringUtils.isNullOrEmpty(url))
				ImageLoader2
						.getInstance().displayImage(mContext,
								StringUtils.getResizedImageUrl(url, 100, 100, true),
								holder.imageView);
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else if (urls.length > 4) {
				holder.moreButton.setVisibility(View.VISIBLE);
				holder.moreButton.setText("" + urls.length);
			} else {
				holder.moreButton.setVisibility(View.GONE);
			}

			return convertView;
		}

		public class ImageGridHolder {
			ImageView imageView;
			Button moreButton;
		}
	}

	/**
	 * The one RecyclerView adapter; it binds from activity fields, and the item argument and the
	 * type parameter go unused. followItems here is the same list object as the activity's. Row
	 * count: on the follow tab, outside agent mode or when empty, it is 2 + entries, so 10 entries
	 * give 12 rows. Otherwise it is 3: on tab 2 header, selector and order row; in agent mode with
	 * entries on tab 1, header, selector and followItems[0] only.
	 */
	private class FollowListAdapter<T> extends BaseRecyclerAdapter<T> {
		final int TYPE_HEAD = 0;
		final int TYPE_ORDER = 1;
		final int TYPE_ITEM = 2;
		final int TYPE_SELECT = 3;

		private List<FollowList> followItems = new ArrayList<FollowList>();

		public FollowListAdapter(Activity activity,
				List<FollowList> followItems) {
			super(activity);
			this.followItems = followItems;
		}

		@Override
		public int getItemCount() {
			if (((!isAgentMode) || (followItems.size() <= 0))
					&& tabMode == 1) {
				return 2 + followItems.size();
			} else {
				return 3;
			}
		}

		/**
		 * Position 0 is always the header and position 1 the selector. Position 2 is the order row
		 * only on tab 2, and every other position is a follow entry.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return TYPE_HEAD;// 头部topView
			} else if (position == 1) {
				return TYPE_SELECT;// 跟进选择
			} else if (position == 2 && tabMode == 2) {
				return TYPE_ORDER;// OrderLayout
			} else {
				return TYPE_ITEM;// 跟进条目
			}
		}

		@Override
		public View onCreateItemView(LayoutInflater inflater, ViewGroup parent, int viewType) {
			View view = null;
			switch (viewType) {
			case TYPE_HEAD:
				view = inflater.inflate(R.layout.eopcustomerdetails_head,
						parent, false);
				break;
			case TYPE_ORDER:
				view = inflater.inflate(R.layout.customerdetails_order, parent,
						false);
				break;
			case TYPE_ITEM:
				view = inflater.inflate(R.layout.customerdetails_item, parent,
						false);
				break;
			case TYPE_SELECT:
				view = inflater.inflate(R.layout.customerdetails_select,
						parent, false);
				break;

			}
			return view;
		}

		@Override
		public void onBindItem(final RecyclerViewHolder holder, T item, int position) {

			switch (getItemViewType(position)) {
			case TYPE_HEAD:
				holder.setText(R.id.tv_name,
						(!StringUtils.isNullOrEmpty(orderInfo.OwnerName) ? orderInfo.OwnerName
								: orderInfo.OwnerSolvivoName));

				if (isAgentMode) {
					holder.setVisibleOrInvisible(R.id.tv_from, false);
				} else {
					holder.setVisible(R.id.tv_from, true);
					holder.setText(R.id.tv_from,
									!StringUtils.isNullOrEmpty(orderInfo.UserSource)?"来源："+orderInfo.UserSource:"来源：暂无");
				}
				holder.setText(
						R.id.tv_site,
						!StringUtils.isNullOrEmpty(orderInfo.EstateName)?
								new StringBuilder().append(orderInfo.EstateName).append(orderInfo.RoomNO)
								.append(" | ")
								.append((!StringUtils.isNullOrEmpty(orderInfo.Area) && !"0".equals(orderInfo.Area))?(orderInfo.Area + "㎡"):"面积暂无").toString() :
							new StringBuilder().append("楼盘暂无 | ")
									.append((!StringUtils.isNullOrEmpty(orderInfo.Area) && !"0".equals(orderInfo.Area))?(orderInfo.Area + "㎡"):"面积暂无").toString());
				holder.setText(R.id.tv_node, orderInfo.ShiGongStateName);
				holder.setVisible(R.id.tv_httime, false);
				holder.setText(R.id.tv_satisfaction,
						orderInfo.SatisfiedPercent);
				holder.setText(R.id.tv_flower_number, orderInfo.FlowersCount + "");
				holder.setText(R.id.tv_egg_number, orderInfo.EggCount + "");
				// Only the last six characters of the order id are shown; for example "12345678"
				// becomes "345678". Shorter ids are shown whole.
				String idStr;
				if (!StringUtils.isNullOrEmpty(orderId)) {
						if (orderId.length() >= 6) {
							idStr = orderId.substring(orderId.length() - 6,
									orderId.length());
						} else {
							idStr = orderId;
						}
				} else {
					idStr = "暂无";
				}
				holder.setText(R.id.customer_details_head_no, "编号：" + idStr);
				if (!StringUtils.isNullOrEmpty(orderInfo.ReVisit)) {
					holder.setText(R.id.tv_return_result, "回访结果："
							+ orderInfo.ReVisit);
				} else {
					holder.setText(R.id.tv_return_result, "回访结果：暂无");
				}
				// The header adapters are rebuilt on every header bind from the current lists. The
				// company staff adapter is replaced only when companyList is non-empty; otherwise
				// the earlier one is bound again.
				serviceAdapter = new ServicePersonAdapter(servicePersons);
				companyAdapter = new CompanyExpandableAdapter(companyList);
				if (companyList.size() > 0) {
					companyPersonAdapter = new CompanyPersonAdapter(
							companyPersons);
				}
				holder.setAdapter(R.id.lv_team, serviceAdapter);

				holder.setOnClickListener(R.id.rl_team, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (teamExpandState == 1) {
							holder.setVisible(R.id.allteam, false);
							holder.setBackgroundRes(R.id.iv_arrow,
									R.drawable.down_image);
							teamExpandState = 2;
						} else if (teamExpandState == 2) {
							// 展开
							holder.setVisible(R.id.allteam, true);
							holder.setBackgroundRes(R.id.iv_arrow,
									R.drawable.up_image);
							teamExpandState = 1;
						}
					}
				});
				if (isAgentMode) {

					holder.setVisible(R.id.ll_companyteam, false);
					holder.setVisible(R.id.ll_companylist, true);
					holder.setExpandableAdapter(R.id.eplv_serviceteam, companyAdapter);
				} else {
					holder.setVisible(R.id.ll_companyteam, true);
					holder.setVisible(R.id.ll_companylist, false);
					holder.setAdapter(R.id.lv_companyteam, companyPersonAdapter);
				}

				if (constructItems.size() == 0) {
					holder.setVisible(R.id.rl_receivingreport, false);
					holder.setVisible(R.id.ll_receivingreport, false);
				} else {
					receivingAdapter = new ConstructItemAdapter(
							constructItems);
					holder.setVisible(R.id.rl_receivingreport, true);
					holder.setAdapter(R.id.lv_receivingreport,
							receivingAdapter);
					// Reapplies the saved open state, because notifyDataSetChanged rebinds the
					// header and would otherwise reset the section.
					if (receivingExpanded) {
						holder.setVisible(R.id.ll_receivingreport, true);
					} else {
						holder.setVisible(R.id.ll_receivingreport, false);
					}
				}
				holder.setOnClickListener(R.id.rl_receivingreport,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (receivingExpanded) {
									holder.setVisible(R.id.ll_receivingreport,
											false);
									holder.setBackgroundRes(R.id.iv_rr_arrow,
											R.drawable.down_image);
									receivingExpanded = false;
								} else {
									holder.setVisible(R.id.ll_receivingreport, true);
									holder.setBackgroundRes(R.id.iv_rr_arrow,
											R.drawable.up_image);
									receivingExpanded = true;
								}
							}
						});
				break;
			case TYPE_ORDER:
				holder.setText(R.id.tv_total,
						StringUtils.formatAmount(orderInfo.Orderamount+""));
				holder.setText(R.id.tv_pay,
						StringUtils.formatAmount(orderInfo.PaidProportion+""));
				holder.setText(R.id.tv_nopay,
						StringUtils.formatAmount(orderInfo.Unpayamont+""));
				holder.setText(R.id.tv_bag,
						StringUtils.formatAmount(orderInfo.CurPayAmount+""));
				holder.setText(
						R.id.tv_paidproportion,
						!StringUtils.isNullOrEmpty(orderInfo.PaidProportion) ? "("
								+ orderInfo.PaidProportion + ")" : "");
				// A CurPayTime starting with "1900" is treated as no time and hidden, like an
				// empty value.
				if (!StringUtils.isNullOrEmpty(orderInfo.CurPayTime)) {
					if (orderInfo.CurPayTime.startsWith("1900")) {
						holder.setVisible(R.id.tv_time, false);
					} else {
						holder.setVisible(R.id.tv_time, true);
						holder.setText(R.id.tv_time, orderInfo.CurPayTime);

					}
				} else {
					holder.setVisible(R.id.tv_time, false);
				}
				holder.setText(R.id.tv_state, orderInfo.CurPayStateName);
				holder.setText(R.id.tv_paystate, orderInfo.CurPayChargeTypeName);
				break;
			case TYPE_ITEM:
				// The same position - 2 mapping used by the row click listener.
				final FollowList followItem = followItems.get(position - 2);
				
				if (position == 2) {
					holder.setVisibleOrInvisible(R.id.view, false);
				} else {
					holder.setVisibleOrInvisible(R.id.view, true);
				}
				if (!StringUtils.isNullOrEmpty(followItem.operrealname)
						&& followItem.operrealname.equals("系统分派")) {
					holder.setVisible(R.id.tv_sf, false);
					holder.setText(R.id.tv_name,
							followItem.operrealname);
				} else {
					holder.setVisible(R.id.tv_sf, true);
					holder.setText(R.id.tv_sf,
							followItem.operidentityname);
					holder.setText(
							R.id.tv_name,
							!StringUtils.isNullOrEmpty(followItem.operrealname)?followItem.operrealname:followItem.opername);
				}
				holder.setText(R.id.tv_state, followItem.followstatename);
				if (1 == followItem.isred) {
					holder.setBackgroundRes(R.id.tv_state,
									R.drawable.state_true);
					holder.setBackgroundRes(R.id.iv_dot,
									R.drawable.state_dian_true);
				} else {
					holder.setBackgroundRes(R.id.tv_state,
									R.drawable.state_false);
					holder.setBackgroundRes(R.id.iv_dot,
									R.drawable.state_dian_true);
				}

				// Drops the first two and last three characters; a value shaped like YYYY-MM-DD
				// hh:mm:ss is shown as YY-MM-DD hh:mm.
				holder.setText(R.id.tv_time, followItem.createtime.substring(2,
						followItem.createtime.length() - 3));
				// A "|" in the content starts a new line.
				holder.setText(R.id.tv_content,
								followItem.content.replace("|", "\n"));
				holder.setText(R.id.tv_zancount, followItem.goodnum + "");
				holder.setText(R.id.tv_msgcount, followItem.commentnum
								+ "");

				// FreshFlowers 0 hides the label, 1 shows the flower, and any other value shows
				// the bad-egg drawable.
				if (followItem.FreshFlowers == 0) {
					holder.setVisible(R.id.iv_evaluate_label,
									false);
				} else {
					holder.setVisible(R.id.iv_evaluate_label,
									true);
					if (1 == followItem.FreshFlowers) {
						holder.setBackgroundRes(R.id.iv_evaluate_label,
										R.drawable.others_flower);
					} else {
						holder.setBackgroundRes(R.id.iv_evaluate_label,
										R.drawable.badegg);
					}
				}
				if (!StringUtils.isNullOrEmpty(followItem.postion)) {
					holder.setVisible(R.id.iv_site, true);
					holder.setText(R.id.tv_site,followItem.postion);
				} else {
					holder.setVisible(R.id.iv_site, false);
					holder.setText(R.id.tv_site,followItem.postion);
				}

				if (followItem.ishasgood == 0) {
						holder.setBackgroundRes(R.id.iv_zan,
										R.drawable.zan_unpressed);
				} else if (followItem.ishasgood == 1) {
					holder.setBackgroundRes(R.id.iv_zan,
									R.drawable.zan_pressed);
				}
				if (!StringUtils.isNullOrEmpty(followItem.pics)) {
					holder.setVisible(R.id.gv, true);
					imageAdapter = new ImageGridAdapter(
							EopCustomerDetailsNewActivity.this,
							followItem.pics.split(","));
					holder.setAdapter(R.id.gv, (ListAdapter) imageAdapter);
				} else {
					holder.setVisible(R.id.gv, false);
				}

				holder.setOnClickListener(R.id.ll_zan, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","点赞/取消赞");
						// Asks for praise (1) when the entry is not praised and for removal (0)
						// when it is; the response's goodtype sets the final state.
						praiseFollow(followItem.followid,
									followItem.ishasgood == 0 ? 1 : 0, position - 2);
					}
				});

				// States ONE and TWO show the category and status row and hide the comment and
				// praise controls; other states show them.
				if ((followItem.followstateid == FOLLOW_STATE_ONE)
						|| (followItem.followstateid == FOLLOW_STATE_TWO)) {
					holder.setVisible(R.id.rl_category_status, true);
					holder.setVisibleOrInvisible(R.id.tv_msgcount, false);
					holder.setVisibleOrInvisible(R.id.iv_msg, false);
					holder.setVisibleOrInvisible(R.id.ll_zan, false);
					holder.setText(R.id.tv_category,
									followItem.cr_confirmtypename);
					holder.setText(R.id.tv_status,
									followItem.cr_statusname);
				} else {
					holder.setVisible(R.id.rl_category_status, false);
					holder.setVisibleOrInvisible(R.id.tv_msgcount, true);
					holder.setVisibleOrInvisible(R.id.iv_msg, true);
					holder.setVisibleOrInvisible(R.id.ll_zan, true);
				}

				if ((followItem.followstateid == FOLLOW_STATE_THREE && followItem.pagesource == 12)
						|| followItem.followstateid == FOLLOW_STATE_FOUR) {
					holder.setVisibleOrInvisible(R.id.rl_zan, false);
				} else {
					holder.setVisibleOrInvisible(R.id.rl_zan, true);
				}

				// The image grid is made non-focusable, non-clickable and disabled so it does not
				// take taps from the row's item click.
				holder.setFocusable(R.id.gv, false);
				holder.setClickable(R.id.gv, false);
				holder.setPressed(R.id.gv, false);
				holder.setEnabled(R.id.gv, false);

				break;
			case TYPE_SELECT:
				// Binds the selector inside the list. On the follow tab, a RecordCount of 0 shows
				// the no-data text.
				holder.setText(R.id.btn_follow, "跟进详情("
						+ orderInfo.RecordCount + ")");
				if (tabMode == 1) {
					// 跟进、订单按钮的处理
					holder.setBackgroundRes(R.id.btn_follow,
									R.drawable.zcmxleftpress);
					holder.setBackgroundRes(R.id.btn_order,
									R.drawable.zcmxrightunpress);
					holder.setTextColor(R.id.btn_follow,
							getResources().getColor(R.color.white_01));
					holder.setTextColor(R.id.btn_order,
							getResources().getColor(R.color.blue123));
					holder.setClickable(R.id.btn_order, true);
					holder.setClickable(R.id.btn_follow, false);
					if (orderInfo.RecordCount == 0) {
						holder.setVisible(R.id.customer_details_followlist_nodata_tv, true);
					}else{
						holder.setVisible(R.id.customer_details_followlist_nodata_tv, false);
					}
				} else if (tabMode == 2) {
					holder.setVisible(R.id.customer_details_followlist_nodata_tv, false);
					holder.setBackgroundRes(R.id.btn_follow,
									R.drawable.zcmxleftunpress);
					holder.setBackgroundRes(R.id.btn_order,
									R.drawable.zcmxrightpress);
					holder.setTextColor(R.id.btn_follow,
							getResources().getColor(R.color.blue123));
					holder.setTextColor(R.id.btn_order,
							getResources().getColor(R.color.white_01));
					holder.setClickable(R.id.btn_order, false);
					holder.setClickable(R.id.btn_follow, true);

				}
				// These buttons set tabMode and restyle only this row, then notify the adapter so
				// the row count and view types change. They do not call switchTab, so the floating
				// buttons are restyled later by the scroll listener.
				holder.setOnClickListener(R.id.btn_follow, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","跟进详情");
						tabMode = 1;
						// 跟进、订单按钮的处理

						holder.setBackgroundRes(R.id.btn_follow,
										R.drawable.zcmxleftpress);
						holder.setBackgroundRes(R.id.btn_order,
										R.drawable.zcmxrightunpress);
						holder.setTextColor(R.id.btn_follow,
								getResources().getColor(R.color.white_01));
						holder.setTextColor(R.id.btn_order,
								getResources().getColor(R.color.blue123));
						holder.setClickable(R.id.btn_order, true);
						holder.setClickable(R.id.btn_follow, false);
						// 设置跟进可以加载更多
						if (EopCustomerDetailsNewActivity.this.followItems != null
								&& EopCustomerDetailsNewActivity.this.followItems.size() > 0) {
							followRecycler.setLoadMore(true);
						}

						notifyDataSetChanged();
					}
				});

				holder.setOnClickListener(R.id.btn_order, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击","订单详情");
						tabMode = 2;
						// 跟进、订单按钮的处理

						holder.setBackgroundRes(R.id.btn_follow,
										R.drawable.zcmxleftunpress);
						holder.setBackgroundRes(R.id.btn_order,
										R.drawable.zcmxrightpress);
						holder.setTextColor(R.id.btn_order,
								getResources().getColor(R.color.white_01));
						holder.setTextColor(R.id.btn_follow,
								getResources().getColor(R.color.blue123));
						holder.setClickable(R.id.btn_follow, true);
						holder.setClickable(R.id.btn_order, false);

						// 设置跟进不能加载更多
						followRecycler.setLoadMore(false);
						notifyDataSetChanged();

					}
				});
				break;

			}

		}

	}

}
