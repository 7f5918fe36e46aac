/*
 * Shows one order's customer-detail screen: a pull-to-refresh list with a header of owner, site,
 * team and voucher info, a tab row switching between a paged follow-up feed and a payment summary,
 * and a row of permission buttons. onCreate loads the Customer-page permissions into easwlist and
 * calls loadCustomerDetail, whose success prunes easwlist, then requests the follow page, the
 * attention state, the order logic that draws the buttons, and the vouchers. Sign actions record
 * their kind in DOSIGNACTION and, on success, reload the detail through uiHandler after one
 * second. Callbacks and adapters share activity fields such as customerdetail, followlist, tabtype
 * and dialog.
 */
package com.solvivo.jc.activity;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvivo.home.R;
import com.pelmetro.homecloud.activity.hc.SiteCheckActivity;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.entity.ConstructSign;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.OrderLogicInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.CustomerManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.app.doufang.view.ConfirmDialog;
import com.pelmetro.homecloud.view.ListViewInScrollView;
import com.pelmetro.homecloud.view.MyGridView;
import com.solvivo.jc.widget.TopPopWindow;
import com.solvivo.jc.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements the location callbacks used by sign-in and sign-out, the item click of the More menu,
 * and the refresh and load-more callbacks of the list.
 */
public class CustomerDetailsActivity extends BaseActivity implements
		LocationHelper.LocationListener, TopPopWindow.OnPopItemClickListener,
		XListView.XListViewListener {

	@ViewInject(id =R.id.tv_back)
	private TextView back; /** 返回按钮 */
	/**
	 * Hosts every row below the title bar, all produced by FollowListAdapter: header at position
	 * 0, tab row at 1, then follow items or the order summary.
	 */
	@ViewInject(id =R.id.lv)
	private XListView listView;
	@ViewInject(id =R.id.rl_title)
	private RelativeLayout layout_title;
	@ViewInject(id =R.id.rl_detail)
	private RelativeLayout rl_detail;
	/**
	 * Container for the permission buttons; renderAuthButtons empties and refills it, and result
	 * code 133 empties it. Child i matches easwlist entry i for i below 3, which the sign flows
	 * rely on when relabelling.
	 */
	@ViewInject(id =R.id.ll_power)
	private LinearLayout power_layout;
	/**
	 * Floating copy of the tab row, made visible by the scroll listener once the first visible
	 * list index exceeds 1 and hidden otherwise.
	 */
	@ViewInject(id =R.id.ll_select)
	private LinearLayout select_layout;

	/**
	 * Loading dialog shared by the sign, delete, like and design-request calls. loadCustomerDetail
	 * treats a non-null value as the end of a sign action: it dismisses it, shows a toast chosen
	 * by DOSIGNACTION and sets the field back to null.
	 */
	private Dialog dialog;
	/**
	 * Adapter for the voucher list inside the header, rebuilt from the latest successful
	 * ConstructSign reply and attached on every header bind.
	 */
	private ConstructItemAdapter receivingAdapter;

	/**
	 * Last parsed OrderLogic reply; while it is null, taps on the material and acceptance buttons
	 * do nothing.
	 */
	private OrderLogicInfo orderLogic;
	/** 跟进详情按钮 */
	@ViewInject(id =R.id.btn_follow)
	private Button follow;
	/** 订单详情按钮 */
	@ViewInject(id =R.id.btn_order)
	private Button order;
	/** 关注图标 */
	@ViewInject(id =R.id.iv_myAttention)
	private ImageView iv_attention;
	/** 关注状态：1未关注，2已关注 */
	private int myAttentionState;
	/**
	 * Created on the first successful detail load and kept afterwards; it wraps followlist itself,
	 * so list changes need only notifyDataSetChanged.
	 */
	private FollowListAdapter followAdapter;
	private PicsAdapter picsAdapter;
	/**
	 * Total number of follow items reported by the server; onLoadMore compares followlist.size()
	 * with it to decide whether another page exists.
	 */
	private int followCount;
	/** 订单ID */
	private String orderid;
	/**
	 * More menu for permissions past the third; a new one is built on each tap from subnames.
	 */
	private TopPopWindow popwindow;
	private SignPopWindow signPopWindow;
	/**
	 * Confirmation dialog shared by the design request and the location-settings prompt; whichever
	 * was created last is the one their buttons dismiss.
	 */
	private ConfirmDialog dialogConfirm;
	private AuthDBManager authdbManager;
	/**
	 * Latest parsed detail, replaced on every detail load and null when the reply cannot be
	 * parsed. The adapter, click handlers, sign flow and liveness prompt all read it.
	 */
	private CustomerDetail customerdetail;
	private FollowDetail followdetail;
	CustomerManager customerManager;
	/**
	 * Last location, stored by onLocationReceived just before it calls beginSign or beginSignOut,
	 * which send these three values.
	 */
	private double lat;
	private double lng;
	private String address;
	private String OpType = "0";/**（是否关注 0：查询 1：关注 2：取消关注*/
	/**
	 * The same list object handed to FollowListAdapter, so clearing or appending here changes what
	 * the adapter shows.
	 */
	private ArrayList<FollowList> followlist = new ArrayList<FollowList>();
	/**
	 * Next follow page to request. Reset to 1 on refresh and on resume, and advanced only when a
	 * page is accepted; e.g. with PageSize 10 and a count of 25 the feed needs pages 1, 2 and 3.
	 */
	private int PageIndex = 1;
	private int PageSize = 10;
	/**
	 * Team section toggle for the header: 2 means collapsed and is the starting value, 1 means
	 * expanded.
	 */
	private int state = 2;
	/**
	 * Selected tab: 1 for the follow feed, 2 for the order summary. getCount, getItemViewType, the
	 * tab buttons and the refresh callbacks all branch on it.
	 */
	private int tabtype = 1;
	/**
	 * Customer-page permissions from the local database, narrowed by server flags. Its order fixes
	 * the buttons: indices 0 to 2 are inline buttons, and index i from 3 on is More-menu entry i -
	 * 3.
	 */
	private List<RoleSubAuthDBInfo> easwlist = new ArrayList<RoleSubAuthDBInfo>();
	/**
	 * Loop index of renderAuthButtons, kept as a field.
	 */
	private int position2 = 0;
	/**
	 * True until the first successful detail load creates the adapter. While true, onResume skips
	 * its reload and load failures go to loadFailure with a retry listener instead of a plain
	 * toast.
	 */
	private boolean ifFirstLoad = true;
	/**
	 * When 1, the next follow response is accepted even if the list already holds count items;
	 * onResume sets it to 1, result code 233 copies isFrom into it, and an accepted page resets it
	 * to 0.
	 */
	private int fromCode = 0;
	/**
	 * Pending sign action: 0 sign-in, 1 sign-out, 2 delete, 3 none. loadCustomerDetail picks its
	 * success toast from it and then stores 3.
	 */
	private int DOSIGNACTION = 0;
	/**
	 * Labels for the More menu; entry k belongs to easwlist index k + 3.
	 */
	private ArrayList<String> subnames = new ArrayList<String>();
	/** 进入详情页刷新权限 */
	private boolean isFirst = true;
	/**
	 * Limits the liveness prompt to one showing per screen instance.
	 */
	private boolean isShow = true;
	/**
	 * Whether the header's voucher list is open; read on each header bind and flipped by a tap on
	 * the voucher row.
	 */
	private boolean receivingExpanded = false;

	/**
	 * Vouchers from the last successful ConstructSign reply; an empty list hides the header's
	 * voucher section.
	 */
	private List<ConstuctItem> constuctItems = new ArrayList<ConstuctItem>();
	/**
	 * Message code sent to refreshHandler after new vouchers arrive.
	 */
	private static final int REFRESH_CONSTRUCT_MSG = 1008;
	/**
	 * Follow state ids that mark a confirmation record: such rows show category and status instead
	 * of likes and comments, and open DetailsActivity rather than DiaryActivity.
	 */
	private static final int DIARY_STATE_A = 100010;
	private static final int DIARY_STATE_B = 110010;
	/**
	 * Permission codes as returned by getCONSTCODE; setActionIcon, getActionIconRes and click each
	 * branch on them, so a new code has to be added to all three.
	 */
	private static final String CUSTOMER_FIND_TYPE = "customerfind";
	private static final String FOLLOW_ADD_TYPE = "followadd";
	private static final String RECEIVE_MONEY_TYPE = "receivemoney";
	private static final String TEAMWORK_PRICE_TYPE = "teamworkprice";
	private static final String BUSINESS_PRICE_TYPE = "businessprice";
	private static final String MATERIAL_APPLY_TYPE = "materialapply";
	private static final String SIGN_IN_TYPE = "signin";
	private static final String POLLING_TYPE = "polling";
	private static final String CHECK_ACCEPT_TYPE = "checkaccept";
	private static final String ASSIGN_WORK_TYPE = "assignwork";
	private static final String ASSIGN_ORDER_TYPE = "assignorder";
	private static final String APPLY_CONSTRUCT_TYPE = "applyconstruct";
	private static final String APPLY_DESIGN_TYPE = "applydesign";
	private static final String USER_PORTRAIT_TYPE = "user_portrait";

	/**
	 * Posted to uiHandler 500 ms after each successful detail load to refresh the attention icon.
	 */
	Runnable dotask = new Runnable() {
		public void run() {
			checkZan();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customerdetails);
		closeTitle();
		setLoadPage(layout_title);
		// The order id from the launching Intent is sent with every request on this screen.
		orderid = getIntent().getStringExtra("orderId");
		LogUtils.debug("tag", "orderid"+orderid);
		// Listeners and easwlist are set up before the first detail request, because its success
		// reads easwlist and attaches the adapter to the list.
		initListeners();
		initData();
		loadCustomerDetail();
		setAttentionClick();
	}

	/**
	 * Fetches order-level flags, then draws the permission buttons. renderAuthButtons runs on the
	 * success path whatever the body holds and on the failure path, so every detail load ends with
	 * a redraw. When iscanaddpay is "0" the businessprice permission is removed from easwlist
	 * itself, so it stays removed for later loads.
	 */
	private void loadOrderLogic() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		mHttpApi.get(paramFactory("v4.3", false, "OrderLogic", params, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = (String) t;
						if (str != null) {
							orderLogic = JsonParser.parse(str,
									OrderLogicInfo.class);
							if (orderLogic != null) {
								// The permission filter runs only when the reply reports success;
								// otherwise the server message is shown and easwlist is drawn
								// unchanged.
								if (("1").equals(orderLogic.issuccess)) {
									// 处理钱的权限
									for (int i = 0; i < easwlist.size(); i++) {
										RoleSubAuthDBInfo bean = easwlist.get(i);
										if (bean.getCONSTCODE().equals("businessprice")
												&& ("0").equals(orderLogic.iscanaddpay)) {
											easwlist.remove(i);
											i = 0;
										}
									}
								} else {
									ToastUtils2.showToast(mContext,
											orderLogic.errormessage);
								}
							}
						}
						renderAuthButtons(easwlist);
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						renderAuthButtons(easwlist);
					}
				}, true);
	}

	/**
	 * 关注点击
	 */
	public void setAttentionClick() {
		// Sends a follow or unfollow request depending on the known state: state 1 sends optype 1,
		// state 2 sends optype 2. Before checkZan has answered, the state is 0, OpType stays "0"
		// and nothing is sent.
		iv_attention.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Repeated taps inside the fast-click window are dropped so only one request goes
				// out.
				if (ToastUtils2.isFastClick()) {
					return;
				}
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "关注");
				if (myAttentionState == 1) {
					OpType = "1";
				} else if (myAttentionState == 2) {
					OpType = "2";
				}
				if (!StringUtils.isNullOrEmpty(OpType)&&!OpType.equals("0")) {
					postAtention();
				}
			}
		});

	}

	/**
	 * 查询是否已关注该订单
	 */
	private void checkZan() {
		// Queries the follow state with optype 0: atstate 1 sets state 1 and the hollow icon,
		// atstate 2 sets state 2 and the filled icon, any other value leaves both as they were.
		// Resetting OpType first means a later tap starts from the query value until the state is
		// known.
		OpType = "0";
		Analytics.EventTracker.trackPage(LogUtils.appName+"-"+LogUtils.appVersion+"-关注");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("OperOrderType", "0");
		params.put("optype", OpType);
		mHttpApi.post(paramFactory("v4.0", true, "IsAttention", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = (String) t;
						if (!StringUtils.isNullOrEmpty(str)) {
							RequestResult bean = JsonParser.parse(str, RequestResult.class);
							if (bean != null) {
								// A reply without atstate is ignored entirely, including its error
								// message.
								if (!StringUtils.isNullOrEmpty(bean.atstate)) {
									if (bean.issuccess.equals("1")) {
										if (bean.atstate.equals("1")) {
											myAttentionState = 1;
											iv_attention.setBackgroundResource(R.drawable.my_attention_no);
										} else if (bean.atstate.equals("2")) {
											myAttentionState = 2;
											iv_attention.setBackgroundResource(R.drawable.my_attention_yes);
										}
									} else {
										ToastUtils2.showToast(mContext,
												bean.errormessage);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
					}
				}, true);
	}

	/**
	 * 关注/取消关注
	 */
	private void postAtention() {
		// The sent optype is captured so the reply is read against this request even if OpType
		// changes before it returns.
		final String sentType = OpType;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("OperOrderType", "0");
		params.put("optype", OpType);
		LogUtils.debug("cj", "postAtention--OpType--" + OpType);
		mHttpApi.post(paramFactory("v4.0", true, "IsAttention", params, true),
				new AjaxCallBack() {
					private RequestResult bean;

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = (String) t;
						if (!StringUtils.isNullOrEmpty(str)) {
							bean = JsonParser.parse(str, RequestResult.class);
							if (bean != null) {
								if (!StringUtils.isNullOrEmpty(bean.issuccess)) {
									if (bean.issuccess.equals("1")) {
										// On success the state flips to the opposite: sending 2
										// leaves state 1 and the hollow icon, sending 1 leaves
										// state 2 and the filled icon.
										if (sentType.equals("2")) {
											iv_attention
													.setBackgroundResource(R.drawable.my_attention_no);
											ToastUtils2.showToast(mContext, "已取消关注");
											myAttentionState = 1;
										} else if (sentType.equals("1")) {
											iv_attention
													.setBackgroundResource(R.drawable.my_attention_yes);
											ToastUtils2.showToast(mContext, "关注成功");
											myAttentionState = 2;
										}
									} else {
										ToastUtils2.showToast(mContext,
												bean.errormessage);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
					}
				}, true);

	}

	/**
	 * Result codes decide how the next reload treats permissions. 233 copies the isFrom extra into
	 * fromCode and skips permission filtering; 133 empties the button row and sets isFirst so the
	 * server flags are applied again; any other result skips filtering. Only the result code is
	 * examined, not the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 233) {
			// A 233 result is expected to carry a data Intent.
			fromCode = data.getIntExtra("isFrom", 0);
			isFirst = false;
		} else if (resultCode == 133) {
			power_layout.removeAllViews();
			isFirst = true;
		} else {
			isFirst = false;
		}
	}

	/**
	 * On every resume after the first successful load, the detail is reloaded one second later
	 * with page 1 and a forced follow reload. Before that first success this is skipped, so a
	 * failed start retries only through the retry listener.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Marks no sign action as pending, so the reload that follows shows no sign toast.
		DOSIGNACTION = 3;
		if (!ifFirstLoad) {
			fromCode = 1;
			PageIndex = 1;
			// The wait happens on a worker thread; only the message reaches the main thread, where
			// uiHandler case 1 calls loadCustomerDetail.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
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
	 * Rebuilds the permission row from the given list: the first three entries become inline
	 * buttons tagged with their code, and any further entries go into a More button's menu. E.g.
	 * five permissions give three buttons plus More listing entries 3 and 4.
	 */
	@SuppressLint("InflateParams")
	private void renderAuthButtons(List<RoleSubAuthDBInfo> List) {
		power_layout.removeAllViews();
		// 最多直接显示三个权限按钮，其余放入“更多”
		for (position2 = 0; position2 < (List.size() > 3 ? 3 : List.size()); position2++) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			ImageView iv_item_client = (ImageView) v
					.findViewById(R.id.iv_item_client);
			TextView tv_item_name = (TextView) v
					.findViewById(R.id.tv_item_name);
			v.setBackgroundResource(R.drawable.header_btn_bg);
			setActionIcon(List.get(position2).getCONSTCODE(), iv_item_client);
			tv_item_name.setText(List.get(position2).getAuthName());
			// The tag carries the permission code that click dispatches on.
			v.setTag(List.get(position2).getCONSTCODE());
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until a detail has loaded, since several actions read
					// customerdetail.
					if (customerdetail != null)
						click((String) v.getTag(), v);
				}
			});
			power_layout.addView(v);
		}

		if (List.size() > 3) {
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			final ImageView iv_item_client = (ImageView) v
					.findViewById(R.id.iv_item_client);
			TextView tv_item_name = (TextView) v
					.findViewById(R.id.tv_item_name);
			v.setBackgroundResource(R.drawable.header_btn_bg);
			iv_item_client.setImageResource(R.drawable.cd_more);
			tv_item_name.setText("更多");
			v.setTag("more");
			// subnames is rebuilt here, so its positions line up with easwlist indices 3 and up at
			// draw time.
			subnames = new ArrayList<String>();
			final ArrayList<Integer> logo = new ArrayList<Integer>();
			for (position2 = 3; position2 < List.size(); position2++) {
				subnames.add(List.get(position2).getAuthName());
				logo.add(getActionIconRes(List.get(position2).getCONSTCODE()));
			}
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popwindow = new TopPopWindow(CustomerDetailsActivity.this,
							subnames, logo);
					// The x offset is the screen width minus a truncated half: for 1080 px, 1080 /
					// 100 = 10, times 50 is 500, leaving 580. The y offset is the title height
					// plus the status bar height.
					int ini = mApp.screenWidth - (mApp.screenWidth / 100 * 50);
					popwindow.showAtLocation2(rl_detail, 40, 0,
							ini,
							layout_title.getHeight()+ToastUtils2.getStatusBarHeight(mContext));
				}
			});

			power_layout.addView(v);
		}

	}

	/**
	 * Wires the title-bar and floating tab buttons to onClick and enables both pull gestures on
	 * the list.
	 */
	private void initListeners() {
		follow.setOnClickListener(this);
		order.setOnClickListener(this);
		back.setOnClickListener(this);
		back.setOnClickListener(this);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		// On each scroll the floating tab row is shown or hidden, and its buttons are restyled
		// from tabtype so they match the in-list tab row.
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 1) {
					select_layout.setVisibility(View.VISIBLE);
				} else {
					select_layout.setVisibility(View.GONE);
				}
				// btn选中状态变换
				if (tabtype == 1) {
					follow.setBackgroundResource(R.drawable.zcmxleftpress);
					order.setBackgroundResource(R.drawable.zcmxrightunpress);
					follow.setTextColor(getResources().getColor(
							R.color.white_01));
					order.setTextColor(getResources().getColor(R.color.blue123));
					order.setClickable(true);
					follow.setClickable(false);
				} else if (tabtype == 2) {
					order.setBackgroundResource(R.drawable.zcmxrightpress);
					follow.setBackgroundResource(R.drawable.zcmxleftunpress);
					order.setTextColor(getResources().getColor(R.color.white_01));
					follow.setTextColor(getResources().getColor(R.color.blue123));
					order.setClickable(false);
					follow.setClickable(true);
				}
			}
		});
	}

	/**
	 * Reads the Customer-page permissions and removes the first entry named 写待办, stopping after
	 * one match.
	 */
	private void initData() {
		Analytics.EventTracker.trackPage(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情页");
		authdbManager = new AuthDBManager(mContext);
		easwlist = authdbManager.getAuthsByType(AuthDBManager.PageAuth.Customer.value());
		for (int i = 0; i < easwlist.size(); i++) {
			if (easwlist.get(i).getAuthName().equals("写待办")) {
				easwlist.remove(i);
				break;
			}
		}
		customerManager = new CustomerManager(mContext);
	}

	/**
	 * Handles the back button and the floating tab row. Changing tabtype changes the adapter's row
	 * count and row types, and the pull gestures are enabled only on the follow tab; both tab
	 * branches expect followAdapter to exist already.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_follow:
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "跟进详情");
			tabtype = 1;
			follow.setBackgroundResource(R.drawable.zcmxleftpress);
			order.setBackgroundResource(R.drawable.zcmxrightunpress);
			follow.setTextColor(getResources().getColor(R.color.white_01));
			order.setTextColor(getResources().getColor(R.color.blue123));
			order.setClickable(true);
			follow.setClickable(false);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);

			followAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_order:
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "订单详情");
			tabtype = 2;
			order.setBackgroundResource(R.drawable.zcmxrightpress);
			follow.setBackgroundResource(R.drawable.zcmxleftunpress);
			order.setTextColor(getResources().getColor(R.color.white_01));
			follow.setTextColor(getResources().getColor(R.color.blue123));
			order.setClickable(false);
			follow.setClickable(true);
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			followAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the voucher list for the header. On success it replaces constuctItems, builds a new
	 * ConstructItemAdapter and posts a redraw; on failure or an unsuccessful reply the earlier
	 * list stays.
	 */
	private void loadConstructSign() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("orderid",orderid);
		mHttpApi.get(
				paramFactory("v4.3", false, "ConstructSign",
						param, true),new AjaxCallBack(){

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);
								String str = (String) t;
								LogUtils.debug("tag","得到的结果"+str);
								if (!StringUtils.isNullOrEmpty(str)) {
									ConstructSign bean = JsonParser.parse(str, ConstructSign.class);
									if (bean != null) {
										if (bean.IsSuccess.equals("1")) {
											constuctItems = bean.list;
											receivingAdapter = new ConstructItemAdapter(constuctItems);
											// The redraw goes through the adapter's handler as
											// REFRESH_CONSTRUCT_MSG; it reads followAdapter, which
											// the detail load created before calling this method.
											followAdapter.refreshHandler.sendEmptyMessage(REFRESH_CONSTRUCT_MSG);
										}
									}
								}							
							}

							@Override
							public void onFailure(Throwable t, int strMsg, String errrMsg) {
								super.onFailure(t, strMsg, errrMsg);
							}

							@Override
							public void onStart() {
								super.onStart();
							}
					
				}, true);
	}

	/** 客户详情接口 */
	private void loadCustomerDetail() {
		// Every reload of the screen passes through here: startup, resume, sign actions, retries
		// and the design request. Each success fans out to the follow page, attention check, order
		// logic and vouchers.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		params.put("OperOrderType", "0");
		mHttpApi.post(paramFactory("v3.7", true, "CustomerDetail", params, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = (String) t;
						LogUtils.debug("tag", "得到的结果"+str);
						// Any dialog still held in the shared field is dismissed and a toast
						// picked by DOSIGNACTION: 0 签到成功, 1 签出成功, 2 删除成功, any other value none.
						// Then DOSIGNACTION becomes 3 and the field is cleared, so the toast
						// appears once.
						if (dialog != null) {
							dialog.dismiss();
							if (DOSIGNACTION == 0) {
								ToastUtils2.showToast(mContext, "签到成功");
							} else if(DOSIGNACTION == 1){
								ToastUtils2.showToast(mContext, "签出成功");
							} else if(DOSIGNACTION == 2){
								ToastUtils2.showToast(mContext, "删除成功");
							}
							DOSIGNACTION = 3;
							dialog = null;
						}
						// Parsing runs even for a null or empty body; a null result goes to the
						// retry branch below.
						customerdetail = JsonParser.parse(str, CustomerDetail.class);
						if (customerdetail != null) {
							if (customerdetail.issuccess == 1) {
								// The adapter is created and attached only once; later loads reuse
								// it and refresh it through notifyDataSetChanged.
								if (ifFirstLoad) {
									followAdapter = new FollowListAdapter(
											mContext, followlist);
									listView.setAdapter(followAdapter);
									ifFirstLoad = false;
								}
								if (isFirst) {
									// 是否整单申请开工
									for (int i = 0; i < easwlist.size(); i++) {
										if (easwlist.get(i).getCONSTCODE()
												.equals("applyconstruct")) {
											if (customerdetail.isshowaskkg == 0) {
												easwlist.remove(i);
												i = -1;
												continue;
											}
										}
										if (easwlist.get(i).getCONSTCODE()
												.equals("applydesign")) {
											if (customerdetail.isshowaskdes == 0) {
												easwlist.remove(i);
												i = -1;
												continue;
											}
										}
										// assignorder is kept only if the assign-order state is
										// nonzero, is not the case of state 2 with exactly one pay
										// option, and iscantaskorder is not 0. E.g. state 2 with
										// one option removes it; state 1 keeps it unless
										// iscantaskorder is 0.
										if (easwlist.get(i).getCONSTCODE()
												.equals("assignorder")) {
											if (authdbManager
													.getAssignOrderState() != 0
													&& (authdbManager
															.getAssignOrderState() != 2 || authdbManager
															.getPayOptions(
																	AuthDBManager.PageAuth.assignorder
																			.value())
															.size() != 1)) {
												if (customerdetail.iscantaskorder == 0) {
													easwlist.remove(i);
													i = -1;
												}
											} else {
												easwlist.remove(i);
												i = -1;
											}
										}
									}
									// Later loads skip this filter until result code 133 sets
									// isFirst again.
									isFirst = false;
								}
								for (int i = 0; i < easwlist.size(); i++) {
										// The sign-in button label follows issign on every load (loadOrderLogic redraws the
										// buttons from easwlist): 0 shows "签到", 1 shows "结束签到".
										if (easwlist.get(i).getCONSTCODE()
												.equals("signin")) {
											// 0:签到；1：签出；
									        //是否签到状态0：未签到；1：已经签到；
											if (customerdetail.issign == 0) {
												easwlist.get(i).setAuthName(
														"签到");
											} else if (customerdetail.issign == 1) {
												easwlist.get(i)
														.setAuthName("结束签到");
											}
										}
								}
								// These four requests run side by side; the buttons appear only
								// when the order-logic reply arrives, and the attention check
								// starts 500 ms later.
								loadFollowDetail();
								uiHandler.postDelayed(dotask, 500);
								loadOrderLogic();
								// 获取单据列表
								loadConstructSign();
							} else {
								// A reply with issuccess other than 1 shows the server message if
								// any and calls loadFailure with a listener that reruns this load.
								if (!StringUtils.isNullOrEmpty(customerdetail.errormessage)) {
									ToastUtils2.showToast(mContext,
											customerdetail.errormessage);
								}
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

					@Override
					public void onStart() {
						super.onStart();
						// loadStart is called only before the first success; later reloads run
						// without it.
						if (ifFirstLoad) {
							loadStart();
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						// Before the first success a failure goes to loadFailure with a retry
						// listener; afterwards only a toast appears and the current content stays.
						if (ifFirstLoad) {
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
				}, true);
	}

	/** 跟进列表请求是否已结束 */
	private boolean downloadDone = false;

	/** 跟进详情接口 */
	private void loadFollowDetail() {
		// Requests follow page PageIndex of size PageSize. The guard is cleared before sending and
		// set again in both callbacks, so onRefresh and onLoadMore skip while a request is
		// pending.
		downloadDone = false;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderid);
		LogUtils.info("detail", orderid);
		params.put("Page", PageIndex + "");
		params.put("PageSize", PageSize + "");
		mHttpApi.post(paramFactory("v3.7", true, "FollowDetail", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String str = (String) t;
						// loadSuccess is called for every reply, parsed or not, and every follow
						// reply, on any page, posts another liveness check 15 s later.
						loadSuccess();
						scheduleLiveness();
						// An unparsable body leaves followdetail null and changes nothing except
						// the guard and the spinners below.
						followdetail = JsonParser.parse(str, FollowDetail.class);
						if (followdetail != null) {
							if (followdetail.issuccess == 1) {
								followCount = followdetail.count;
								// Items are appended only while fewer than count have been loaded,
								// and a page-one response always replaces the list.
								// fromCode == 1 forces a reload even when the list is full, and it
								// is reset here so that only one response is forced.
								if (followlist.size() < followCount || fromCode == 1 || PageIndex == 1) {
									fromCode = 0;
									// 下拉刷新
									if (PageIndex == 1) {
										followlist.clear();
									}
									followlist.addAll(followdetail.followlist);

									followAdapter.notifyDataSetChanged();
									// Worked case with PageSize 10 and count 25: page 1 gives 10
									// items and PageIndex 2, load-more brings the list to 20 then
									// 25, and at 25 onLoadMore stops and shows 已加载完.
									PageIndex++;
								}
							} else {
								ToastUtils2.showToast(mContext,
										followdetail.errormessage);
							}
						}
						// Set for any response, parsed or not, so refresh and load-more are never
						// left blocked.
						downloadDone = true;
						stopListRefresh();
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						// Before the first success the retry listener reruns the whole detail
						// load; afterwards the list shows its load-more failure state and a toast.
						if (ifFirstLoad) {
							loadFailure(new OnClickListener() {

								@Override
								public void onClick(View v) {
									loadCustomerDetail();
								}
							});
						} else {
							listView.setLoadMoreFailed();
							ToastUtils2.showToast(mContext,
									"网络连接异常！");
						}
						// Cleared on failure too, so a later pull can retry.
						downloadDone=true;
					}
				}, true);
	}

	/**
	 * Removing the pending callback keeps the liveness prompt from being built after the screen
	 * has gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHandler.removeCallbacks(liveness);
		liveness.interrupt();
	}

	/**
	 * Each call adds another delayed post of the same runnable; isShow keeps the prompt to one
	 * showing.
	 */
	private void scheduleLiveness() {
		uiHandler.postDelayed(liveness, 15000);
	}

	/**
	 * Declared as a Thread but only posted to uiHandler, so run() executes on the main thread,
	 * where it may build a Dialog. When IsSignin is 1 and the prompt has not yet shown, it offers
	 * to send a message through SendMessage with SendType 0 for this order and follow id. Any
	 * exception, such as customerdetail being null, is caught and printed.
	 */
	Thread liveness = new Thread() {
		public void run() {
			try {
				if (isShow && customerdetail.IsSignin == 1) {
					final Dialog dialog = new Dialog(mContext,
							R.style.DialogFull);
					dialog.setContentView(R.layout.dialog_owerner_liveness);
					dialog.setCanceledOnTouchOutside(false);
					TextView tv_content = (TextView) dialog
							.findViewById(R.id.tv_dialog_content);
					TextView tv_title = (TextView) dialog
							.findViewById(R.id.tv_dialog_title);
					tv_title.setText(customerdetail.UnSignTex);
					Button bt_ok = (Button) dialog
							.findViewById(R.id.bt_dialog_confirm);
					Button bt_cacel = (Button) dialog
							.findViewById(R.id.bt_dialog_cancel);
					bt_cacel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "活跃度-取消");
							dialog.dismiss();
						}
					});
					bt_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "活跃度-确定");
							final Dialog dialog2 = ToastUtils2.showLoadingDialog(mContext);
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("SendType", "0");
							params.put("Orderid", orderid);
							params.put("OperSoufunid", mApp.getUserInfo2().soufunid);
							params.put("FollowID", customerdetail.FollowID + "");
							CityDao cd = CityDao.getCityDao(mContext);
							// fromcity is the pinyin code CityDao returns for the signed-in user's
							// city name; it is looked up twice, the first result only being
							// logged.
							String fromcity = mApp.getUserInfo2().cityname;
							String fromcityml = cd.queryPinyinCodeByName(fromcity);
							LogUtils.debug("tag", "定位的拼音缩写"+fromcityml);
							params.put("fromcity", cd.queryPinyinCodeByName(mApp.getUserInfo2().cityname));
							mHttpApi.post(paramFactory("v3.9", true,
									"SendMessage", params, true),
									new AjaxCallBack() {
										@Override
										public void onSuccess(Object t) {
											super.onSuccess(t);
											String response = (String) t;
											dialog2.dismiss();
											RequestResult bean = JsonParser
													.parse(response,
															RequestResult.class);
											if (bean != null) {
												if (("1")
														.equals(bean.issuccess)) {
													// The prompt closes only on a successful send; on an
													// error reply or a failure it stays open so the user
													// can try again.
													dialog.dismiss();
													ToastUtils2.showToast(mContext,
															"短信邀请成功");
												} else {
													ToastUtils2.showToast(mContext,
															bean.errormessage);
												}
											} else {
												ToastUtils2.showToast(mContext,
														"网络连接异常！");
											}
										}

										@Override
										public void onFailure(Throwable t,
												int strMsg, String errrMsg) {
											super.onFailure(t, strMsg, errrMsg);
											dialog2.dismiss();
											ToastUtils2.showToast(mContext,
													"短信邀请失败，请重试");
										}
									}, true);
						}
					});
					String content = customerdetail.UnSighInSendMessageTex;
					tv_content.setText(content);
					dialog.show();
					isShow = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Supplies every row of the list. Position 0 is the header, 1 the tab row; on the follow tab
	 * each later position shows follow item position - 2, on the order tab position 2 is the
	 * payment summary. The holder fields keep the holder last bound for each type, and click
	 * handlers created in getView read those fields when tapped.
	 */
	public class FollowListAdapter extends BaseAdapter {
		/**
		 * Four row types, matching getViewTypeCount; views are recycled only within a type, so
		 * each holder cast in getView sees its own layout.
		 */
		final int TYPE_HEAD =0;
		final   int TYPE_ORDER = 1;
		final int TYPE_FOLLOW = 2;
		final int TYPE_SELECT = 3;
		private Context context;
		List<FollowList> items = new ArrayList<FollowList>();
		FollowItemHolder fItemHolder = null;
		HeadHolder headHolder = null;
		OrderHolder orderHolder = null;
		SelectHolder selectHolder = null;
		private LayoutInflater mInflater;

		/**
		 * Bound to the looper of the thread that creates the adapter; only REFRESH_CONSTRUCT_MSG
		 * triggers a redraw, which re-binds the header with the new vouchers.
		 */
		private Handler refreshHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case REFRESH_CONSTRUCT_MSG:
					CustomerDetailsActivity.this.followAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		public FollowListAdapter(Context context, List<FollowList> items) {
			this.context = context;
			this.items = items;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// E.g. 12 follow items give 14 rows on the follow tab; the order tab always has
			// exactly header, tab row and summary.
			if (tabtype == 1) {
				return items.size() + 2;
			} else {
				return 3;
			}
		}

		@Override
		public Object getItem(int position) {
			// Header and tab rows have no data object.
			if (position == 0 || position == 1) {
				return null;
			}
			return items.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 2 is a follow row on tab 1 and the summary on tab 2; positions past 2 exist
			// only on tab 1 and are always follow rows.
			if (position == 0) {
				return TYPE_HEAD;
			} else if (position == 1) {
				return TYPE_SELECT;
			} else if (position == 2 && tabtype != 2) {
				return  TYPE_FOLLOW;
			} else if (position == 2  ) {
				return TYPE_ORDER;
			} 
			return TYPE_FOLLOW;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A new view is inflated for its type and its holder stored in the tag; a recycled
			// view gets its holder back from the tag.
			if (convertView == null) {
				mInflater = LayoutInflater.from(context);
				switch (type) {
				case TYPE_HEAD:
					convertView = mInflater
							.inflate(R.layout.customerdetails_head, parent,
									false);
					headHolder = new HeadHolder();
					headHolder.ownerNameText = (TextView) convertView
							.findViewById(R.id.tv_name);
					headHolder.sourceText = (TextView) convertView
							.findViewById(R.id.tv_from);
					headHolder.siteText = (TextView) convertView
							.findViewById(R.id.tv_site);
					headHolder.nodeText = (TextView) convertView
							.findViewById(R.id.tv_node);
					headHolder.gjTypeText = (TextView) convertView
							.findViewById(R.id.tv_gjtype);
					headHolder.gjTeamText = (TextView) convertView
							.findViewById(R.id.tv_gj);
					headHolder.gjNameText = (TextView) convertView
							.findViewById(R.id.tv_gjname);
					headHolder.desTypeText = (TextView) convertView
							.findViewById(R.id.tv_sjtype);
					headHolder.desTeamText = (TextView) convertView
							.findViewById(R.id.tv_sj);
					headHolder.desNameText = (TextView) convertView
							.findViewById(R.id.tv_sjname);
					headHolder.gzTypeText = (TextView) convertView
							.findViewById(R.id.tv_gztype);
					headHolder.gzTeamText = (TextView) convertView
							.findViewById(R.id.tv_gz);
					headHolder.gzNameText = (TextView) convertView
							.findViewById(R.id.tv_gzname);
					headHolder.jlTypeText = (TextView) convertView
							.findViewById(R.id.tv_jltype);
					headHolder.jlTeamText = (TextView) convertView
							.findViewById(R.id.tv_jl);
					headHolder.jlNameText = (TextView) convertView
							.findViewById(R.id.tv_jlname);
					headHolder.zcTypeText = (TextView) convertView
							.findViewById(R.id.tv_zctype);
					headHolder.zcTeamText = (TextView) convertView
							.findViewById(R.id.tv_zc);
					headHolder.zcNameText = (TextView) convertView
							.findViewById(R.id.tv_zcname);
					headHolder.gjLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_gj);
					headHolder.desLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_sj);
					headHolder.gzLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_gz);
					headHolder.jlLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_jl);
					headHolder.zcLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_zc);
					headHolder.teamArrow = (ImageView) convertView
							.findViewById(R.id.iv_arrow);
					headHolder.teamLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_team);
					headHolder.teamsLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_teams);
					headHolder.reportLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_receivingreport);
					headHolder.reportArrow = (ImageView) convertView
							.findViewById(R.id.iv_rr_arrow);
					headHolder.reportListLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_receivingreport);
					headHolder.reportListView = (ListViewInScrollView) convertView
							.findViewById(R.id.lv_receivingreport);
					headHolder.httimeText = (TextView) convertView
							.findViewById(R.id.tv_httime);
					headHolder.satisfactionText = (TextView) convertView
							.findViewById(R.id.tv_satisfaction);
					headHolder.flowerText = (TextView) convertView
							.findViewById(R.id.tv_flower_number);
					headHolder.eggText = (TextView) convertView
							.findViewById(R.id.tv_egg_number);
					headHolder.downloadIcon = (ImageView) convertView
							.findViewById(R.id.iv_if_downapp);

					convertView.setTag(headHolder);
					break;
				case TYPE_ORDER:
					convertView = mInflater
							.inflate(R.layout.customerdetails_order, parent,
									false);
					orderHolder = new OrderHolder();
					orderHolder.totalText = (TextView) convertView
							.findViewById(R.id.tv_total);
					orderHolder.paidText = (TextView) convertView
							.findViewById(R.id.tv_pay);
					orderHolder.unpaidText = (TextView) convertView
							.findViewById(R.id.tv_nopay);
					orderHolder.payTimeText = (TextView) convertView
							.findViewById(R.id.tv_time);
					orderHolder.payStateText = (TextView) convertView
							.findViewById(R.id.tv_state);
					orderHolder.curPayText = (TextView) convertView
							.findViewById(R.id.tv_bag);
					orderHolder.payTypeText = (TextView) convertView
							.findViewById(R.id.tv_paystate);
					orderHolder.proportionText = (TextView) convertView
							.findViewById(R.id.tv_paidproportion);
					convertView.setTag(orderHolder);
					break;
				case TYPE_FOLLOW:
					fItemHolder = new FollowItemHolder();
					convertView = mInflater.inflate(
							R.layout.customerdetails_item, parent, false);
					fItemHolder.nameText = (TextView) convertView
							.findViewById(R.id.tv_name);
					fItemHolder.identityText = (TextView) convertView
							.findViewById(R.id.tv_sf);
					fItemHolder.stateText = (TextView) convertView
							.findViewById(R.id.tv_state);
					fItemHolder.timeText = (TextView) convertView
							.findViewById(R.id.tv_time);
					fItemHolder.zanCountText = (TextView) convertView
							.findViewById(R.id.tv_zancount);
					fItemHolder.contentText = (TextView) convertView
							.findViewById(R.id.tv_content);
					fItemHolder.msgCountText = (TextView) convertView
							.findViewById(R.id.tv_msgcount);
					fItemHolder.itemLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_item);
					fItemHolder.zanLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_zan);
					fItemHolder.zanIcon = (ImageView) convertView
							.findViewById(R.id.iv_zan);
					fItemHolder.msgIcon = (ImageView) convertView
							.findViewById(R.id.iv_msg);
					fItemHolder.dotIcon = (ImageView) convertView
							.findViewById(R.id.iv_dot);
					fItemHolder.picsGrid = (MyGridView) convertView
							.findViewById(R.id.gv);
					fItemHolder.siteText = (TextView) convertView
							.findViewById(R.id.tv_site);
					fItemHolder.divider = convertView.findViewById(R.id.view);
					fItemHolder.siteIcon = (ImageView) convertView
							.findViewById(R.id.iv_site);
					fItemHolder.labelIcon = (ImageView) convertView
							.findViewById(R.id.iv_evaluate_label);

					fItemHolder.categoryLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl_category_status);
					fItemHolder.categoryText = (TextView) convertView
							.findViewById(R.id.tv_category);
					fItemHolder.statusText = (TextView) convertView
							.findViewById(R.id.tv_status);
					fItemHolder.picsGrid.setFocusable(false);
					fItemHolder.picsGrid.setPressed(false);
					fItemHolder.picsGrid.setEnabled(false);
					fItemHolder.picsGrid.setClickable(false);
					convertView.setTag(fItemHolder);
					break;
				case TYPE_SELECT:
					selectHolder = new SelectHolder();
					convertView = mInflater.inflate(
							R.layout.customerdetails_select, parent, false);
					selectHolder.followTabButton = (Button) convertView
							.findViewById(R.id.btn_follow);
					selectHolder.orderTabButton = (Button) convertView
							.findViewById(R.id.btn_order);
					convertView.setTag(selectHolder);
					break;
				}
			} else {
				switch (type) {

				case TYPE_HEAD:
					headHolder = (HeadHolder) convertView.getTag();
					break;
				case TYPE_ORDER:
					orderHolder = (OrderHolder) convertView.getTag();
					break;
				case TYPE_FOLLOW:
					fItemHolder = (FollowItemHolder) convertView.getTag();
					break;
				case TYPE_SELECT:
					selectHolder = (SelectHolder) convertView.getTag();
					break;
				}
			}

			switch (type) {
			case TYPE_HEAD:
				// Header texts are filled only once a detail exists; the team and voucher toggles
				// below are wired on every bind regardless.
				if (customerdetail != null) {
					headHolder.ownerNameText.setText(customerdetail.ownername);
					// The source line reads 来源： plus the source, or is blank when none is given.
					headHolder.sourceText
							.setText(!StringUtils
									.isNullOrEmpty(customerdetail.usersource) ? "来源："
									+ customerdetail.usersource : "");
					// Estate, room and area, or 楼盘暂无 when the estate name is empty; an area of 0.0
					// shows 面积暂无. E.g. area 89.5 ends in "| 89.5㎡", and estate "A", room "2-301",
					// area 0 gives "A2-301 | 面积暂无".
					headHolder.siteText
							.setText(!StringUtils
									.isNullOrEmpty(customerdetail.estatename) ? customerdetail.estatename
									+ customerdetail.roomno
									+ " | "
									+ (customerdetail.area == 0.0 ? "面积暂无"
											: customerdetail.area + "㎡") : "楼盘暂无"
									+ " | "
									+ (customerdetail.area == 0.0 ? "面积暂无"
											: customerdetail.area + "㎡"));
					headHolder.nodeText
							.setText(customerdetail.shigongstatename);
					headHolder.gjTeamText
							.setText(customerdetail.gjteamname);
					headHolder.desTeamText
							.setText(customerdetail.desteamname);
					headHolder.gzTeamText
							.setText(customerdetail.gzteamname);
					headHolder.jlTeamText
							.setText(customerdetail.jlteamname);
					headHolder.zcTeamText
							.setText(customerdetail.zcteamname);
					headHolder.gjTypeText.setText(customerdetail.gjfunctionname);
					headHolder.desTypeText.setText(customerdetail.desfunctionname);
					headHolder.gzTypeText.setText(customerdetail.gzfunctionname);
					headHolder.jlTypeText.setText(customerdetail.jlfunctionname);
					headHolder.zcTypeText.setText(customerdetail.zcfunctionname);
					headHolder.satisfactionText.setText(customerdetail.SatisfiedPercent);
					headHolder.flowerText.setText(customerdetail.FlowersCount + "");
					headHolder.eggText.setText(customerdetail.EggCount + "");

					// Each role row is shown only when that role's real name is non-empty, so the
					// fallback to the solvivo name inside is never reached.
					if (!StringUtils.isNullOrEmpty(customerdetail.gjrealname)) {
						headHolder.gjLayout.setVisibility(View.VISIBLE);
						headHolder.gjNameText
								.setText(!StringUtils
										.isNullOrEmpty(customerdetail.gjrealname) ? customerdetail.gjrealname
										: customerdetail.gjsoufunname);
						headHolder.gjNameText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										openOwnerPage(
												customerdetail.gjsoufunname,
												customerdetail.gjfunctionname,
												customerdetail.gjsoufunid);
									}
								});
					} else {
						headHolder.gjLayout.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(customerdetail.desrealname)) {
						headHolder.desLayout.setVisibility(View.VISIBLE);
						headHolder.desNameText
								.setText(!StringUtils
										.isNullOrEmpty(customerdetail.desrealname) ? customerdetail.desrealname
										: customerdetail.dessoufunname);
						headHolder.desNameText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										openOwnerPage(
												customerdetail.dessoufunname,
												customerdetail.desfunctionname,
												customerdetail.dessoufunid);
									}
								});
					} else {
						headHolder.desLayout.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(customerdetail.gzrealname)) {
						headHolder.gzLayout.setVisibility(View.VISIBLE);
						headHolder.gzNameText
								.setText(!StringUtils
										.isNullOrEmpty(customerdetail.gzrealname) ? customerdetail.gzrealname
										: customerdetail.gzsoufunname);
						headHolder.gzNameText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										openOwnerPage(
												customerdetail.gzsoufunname,
												customerdetail.gzfunctionname,
												customerdetail.gzsoufunid);
									}
								});
					} else {
						headHolder.gzLayout.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(customerdetail.jlrealname)) {
						headHolder.jlLayout.setVisibility(View.VISIBLE);
						headHolder.jlNameText
								.setText(!StringUtils
										.isNullOrEmpty(customerdetail.jlrealname) ? customerdetail.jlrealname
										: customerdetail.jlsoufunname);
						headHolder.jlNameText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										openOwnerPage(
												customerdetail.jlsoufunname,
												customerdetail.jlfunctionname,
												customerdetail.jlsoufunid);
									}
								});
					} else {
						headHolder.jlLayout.setVisibility(View.GONE);
					}
					// The zc row shows its real name directly, the only role row without the name
					// fallback expression.
					if (!StringUtils.isNullOrEmpty(customerdetail.zcrealname)) {
						headHolder.zcLayout.setVisibility(View.VISIBLE);
						headHolder.zcNameText
								.setText(customerdetail.zcrealname);
						headHolder.zcNameText
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										openOwnerPage(
												customerdetail.zcsoufunname,
												customerdetail.zcfunctionname,
												customerdetail.zcsoufunid);
									}
								});
					} else {
						headHolder.zcLayout.setVisibility(View.GONE);
					}
					if (!StringUtils.isNullOrEmpty(customerdetail.projecttime)) {
						headHolder.httimeText
								.setText(customerdetail.projecttime);
					} else {
						headHolder.httimeText.setText("暂无");
					}

					// Isload 1 shows the installed icon; any other value shows the invite icon,
					// whose tap opens showDownloadInvite.
					if (1 == customerdetail.Isload) {

						headHolder.downloadIcon
								.setBackgroundResource(R.drawable.allready_down_app);

					} else {
						headHolder.downloadIcon
								.setBackgroundResource(R.drawable.un_install_app);
						headHolder.downloadIcon
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "邀请下载");
										showDownloadInvite();
									}
								});
					}
				}
				// The team section toggles between collapsed (state 2) and expanded (state 1);
				// since state starts at 2, the first tap expands it.
				headHolder.teamLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//"表示头部权限组，1：展开；2：收起"
						if (state == 1) {
							headHolder.teamsLayout.setVisibility(View.GONE);
							headHolder.teamArrow
									.setBackgroundResource(R.drawable.down_image);
							state = 2;
						} else if(state == 2) {
							headHolder.teamsLayout.setVisibility(View.VISIBLE);
							headHolder.teamArrow
									.setBackgroundResource(R.drawable.up_image);
							state = 1;
						}
					}
				});
				// The voucher section is hidden while no vouchers exist; otherwise the current
				// adapter is attached on each bind and the list's visibility follows
				// receivingExpanded, so a rebind keeps the user's choice.
				if(constuctItems.size() == 0){
					headHolder.reportLayout
					.setVisibility(View.GONE);
					headHolder.reportListLayout
					.setVisibility(View.GONE);
				}else{
					headHolder.reportLayout
							.setVisibility(View.VISIBLE);
					
					headHolder.reportListView
					.setAdapter(receivingAdapter);
					if(receivingExpanded){
						headHolder.reportListLayout
						.setVisibility(View.VISIBLE);
					}else{
						headHolder.reportListLayout
						.setVisibility(View.GONE);
					}
				}
				// Tapping the voucher row flips receivingExpanded and swaps the arrow icon.
				headHolder.reportLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if(receivingExpanded){
									headHolder.reportListLayout.setVisibility(View.GONE);
									headHolder.reportArrow
											.setBackgroundResource(R.drawable.down_image);
									receivingExpanded = false;
								}else{
									headHolder.reportListLayout.setVisibility(View.VISIBLE);
									headHolder.reportArrow
									.setBackgroundResource(R.drawable.up_image);
									receivingExpanded = true;
								}
							}
						});
				break;

			case TYPE_ORDER:
				if (customerdetail != null) {
					// Amounts are turned into strings and passed through StringUtils.formatAmount.
					orderHolder.totalText.setText(StringUtils
							.formatAmount(customerdetail.orderamount + ""));
					orderHolder.paidText.setText(StringUtils
							.formatAmount(customerdetail.paidamount + ""));
					orderHolder.unpaidText.setText(StringUtils
							.formatAmount(customerdetail.unpayamont + ""));
					orderHolder.curPayText.setText(StringUtils
							.formatAmount(customerdetail.curpayamount + ""));
					// The paid share is wrapped in parentheses, or left blank when absent.
					orderHolder.proportionText
							.setText(!StringUtils
									.isNullOrEmpty(customerdetail.paidproportion) ? "("
									+ customerdetail.paidproportion + ")" : "");
					// The pay time is hidden when empty or when it begins with 1900; otherwise it
					// is shown as received.
					if (!StringUtils.isNullOrEmpty(customerdetail.curpaytime)) {
						if(customerdetail.curpaytime.startsWith("1900")){
							orderHolder.payTimeText.setVisibility(View.GONE);
						}else{
							orderHolder.payTimeText.setVisibility(View.VISIBLE);
							orderHolder.payTimeText
									.setText(customerdetail.curpaytime);
						}
					}else{
						orderHolder.payTimeText.setVisibility(View.GONE);
					}
					orderHolder.payStateText
							.setText(customerdetail.curpaystatename);
					orderHolder.payTypeText
							.setText(customerdetail.curpaychargetypename);
				}
				break;
			case TYPE_FOLLOW:
				// Follow rows start at position 2, so the item index is position - 2; e.g.
				// position 5 shows followlist entry 3.
				final FollowList detail = items
						.get(position - 2);
				if (detail != null) {
					// The first follow row hides its divider with INVISIBLE, keeping its space.
					if (position == 2) {
						fItemHolder.divider.setVisibility(View.INVISIBLE);
					} else {
						fItemHolder.divider.setVisibility(View.VISIBLE);
					}
					// Both tab labels show the server count, e.g. 跟进详情(25); selectHolder is
					// whatever holder the tab row last bound.
					if (followdetail != null) {
						selectHolder.followTabButton.setText("跟进详情("
								+ followdetail.count + ")");
						follow.setText("跟进详情("
								+ followdetail.count + ")");
					}
					fItemHolder.identityText.setText(detail.operidentityname);
					// The real name is preferred; the plain name fills in when it is empty.
					fItemHolder.nameText
							.setText(!StringUtils.isNullOrEmpty(detail.operrealname) ? detail.operrealname
									: detail.opername);
					fItemHolder.stateText.setText(detail.followstatename);
					// isred 1 gives the state label the state_true background, anything else
					// state_false.
					if(1 == detail.isred){
						fItemHolder.stateText.setBackgroundResource(R.drawable.state_true);
						fItemHolder.dotIcon.setBackgroundResource(R.drawable.state_dian_true);
					}else{
						fItemHolder.dotIcon.setBackgroundResource(R.drawable.state_dian_true);
						fItemHolder.stateText.setBackgroundResource(R.drawable.state_false);
					}
					// createtime is cut by two characters at the start and three at the end, so it
					// must hold at least five characters.
					fItemHolder.timeText.setText(detail.createtime.substring(2,detail.createtime.length()-3));
					// Every '|' in the content becomes a line break.
					fItemHolder.contentText.setText(detail.content.replace("|", "\n"));
					fItemHolder.zanCountText.setText(detail.goodnum + "");
					fItemHolder.msgCountText.setText(detail.commentnum + "");
					// FreshFlowers：1表示鲜花，0表示没值，其余为鸡蛋
					if (detail.FreshFlowers == 0) {
						fItemHolder.labelIcon.setVisibility(View.GONE);
					} else {
						fItemHolder.labelIcon.setVisibility(View.VISIBLE);
						if (1 == detail.FreshFlowers) {
							fItemHolder.labelIcon
									.setBackgroundResource(R.drawable.others_flower);
						} else {
							fItemHolder.labelIcon
									.setBackgroundResource(R.drawable.badegg);
						}
					}
					// With no position text the pin icon is hidden and the text set to the empty
					// value.
					if (!StringUtils.isNullOrEmpty(detail.postion)) {
						fItemHolder.siteIcon.setVisibility(View.VISIBLE);
						fItemHolder.siteText.setText(detail.postion);
					} else {
						fItemHolder.siteIcon.setVisibility(View.GONE);
						fItemHolder.siteText.setText(detail.postion);
					}

					if (detail.ishasgood == 0) {
						fItemHolder.zanIcon
								.setBackgroundResource(R.drawable.zan_unpressed);
					} else if (detail.ishasgood == 1) {
						fItemHolder.zanIcon
								.setBackgroundResource(R.drawable.zan_pressed);
					}
					// pics is a comma-separated URL list; a fresh PicsAdapter is attached on each
					// bind, showing at most four thumbnails.
					if (!StringUtils.isNullOrEmpty(detail.pics)) {
						fItemHolder.picsGrid.setVisibility(View.VISIBLE);
						picsAdapter = new PicsAdapter(
								CustomerDetailsActivity.this,
								detail.pics.split(","));
						fItemHolder.picsGrid.setAdapter(picsAdapter);
					} else {
						fItemHolder.picsGrid.setVisibility(View.GONE);
					}
					fItemHolder.zanLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "点赞/取消赞");
							// Sends 1 to like an unliked item and 0 to unlike a liked one, with
							// the item's followlist index so the reply can update that entry.
							putGood(detail.followid,
									detail.ishasgood == 0 ? 1 : 0,
									position - 2);
						}
					});
					fItemHolder.itemLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (ToastUtils2.isFastClick()) {
								return;
							}
							// Confirmation records open DetailsActivity with their type and status
							// names, others open DiaryActivity with the estate name; both pass the
							// whole follow item and use request code 133.
							if (detail.followstateid == DIARY_STATE_A
									|| detail.followstateid == DIARY_STATE_B) {
								Intent it = new Intent();
								it.setClass(CustomerDetailsActivity.this,
										DetailsActivity.class);
								it.putExtra("orderid", orderid);
								it.putExtra("FollowList", detail);
								it.putExtra("type",
										detail.cr_confirmtypename);
								it.putExtra("statusname",
										detail.cr_statusname);
								startActivityForResult(it, 133);
							} else {
								Intent it = new Intent();
								it.setClass(CustomerDetailsActivity.this,
										DiaryActivity.class);
								it.putExtra("orderid", orderid);
								it.putExtra("FollowList", detail);
								it.putExtra("estatename",
										customerdetail.estatename);
								startActivityForResult(it, 133);
							}
						}
					});
					// Confirmation rows show category and status and hide comment and like
					// controls with INVISIBLE, keeping the row's layout; other rows hide the
					// category strip.
					if (detail.followstateid == DIARY_STATE_A
							|| detail.followstateid == DIARY_STATE_B) {
						fItemHolder.categoryLayout
								.setVisibility(View.VISIBLE);
						fItemHolder.categoryText
								.setText(detail.cr_confirmtypename);
						fItemHolder.statusText.setText(detail.cr_statusname);
						fItemHolder.msgCountText.setVisibility(View.INVISIBLE);
						fItemHolder.msgIcon.setVisibility(View.INVISIBLE);
						fItemHolder.zanLayout.setVisibility(View.INVISIBLE);
					} else {
						fItemHolder.categoryLayout.setVisibility(View.GONE);
						fItemHolder.msgCountText.setVisibility(View.VISIBLE);
						fItemHolder.msgIcon.setVisibility(View.VISIBLE);
						fItemHolder.zanLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case TYPE_SELECT:
				// The in-list tab buttons are styled from tabtype on each bind, the selected one
				// pressed and not clickable.
				if (tabtype == 1) {
					selectHolder.followTabButton
							.setBackgroundResource(R.drawable.zcmxleftpress);
					selectHolder.orderTabButton
							.setBackgroundResource(R.drawable.zcmxrightunpress);
					selectHolder.followTabButton.setTextColor(getResources()
							.getColor(R.color.white_01));
					selectHolder.orderTabButton
							.setTextColor(getResources().getColor(R.color.blue123));
					selectHolder.orderTabButton.setClickable(true);
					selectHolder.followTabButton.setClickable(false);
				} else if (tabtype == 2) {
					selectHolder.orderTabButton
							.setBackgroundResource(R.drawable.zcmxrightpress);
					selectHolder.followTabButton
							.setBackgroundResource(R.drawable.zcmxleftunpress);
					selectHolder.orderTabButton.setTextColor(getResources()
							.getColor(R.color.white_01));
					selectHolder.followTabButton
							.setTextColor(getResources().getColor(R.color.blue123));
					selectHolder.orderTabButton.setClickable(false);
					selectHolder.followTabButton.setClickable(true);
				}
				selectHolder.followTabButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "跟进详情");
								tabtype = 1;
								selectHolder.followTabButton
										.setBackgroundResource(R.drawable.zcmxleftpress);
								selectHolder.orderTabButton
										.setBackgroundResource(R.drawable.zcmxrightunpress);
								selectHolder.followTabButton
										.setTextColor(getResources().getColor(
												R.color.white_01));
								selectHolder.orderTabButton
										.setTextColor(getResources().getColor(
												R.color.blue123));
								selectHolder.orderTabButton.setClickable(true);
								selectHolder.followTabButton
										.setClickable(false);
								listView.setPullRefreshEnable(true);
								listView.setPullLoadEnable(true);
								// notifyDataSetChanged re-runs getCount and getItemViewType with
								// the new tabtype, switching the rows below the tab row.
								notifyDataSetChanged();
							}
						});
				selectHolder.orderTabButton
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "订单详情");
								tabtype = 2;
								selectHolder.orderTabButton
										.setBackgroundResource(R.drawable.zcmxrightpress);
								selectHolder.followTabButton
										.setBackgroundResource(R.drawable.zcmxleftunpress);
								selectHolder.orderTabButton
										.setTextColor(getResources().getColor(
												R.color.white_01));
								selectHolder.followTabButton
										.setTextColor(getResources().getColor(
												R.color.blue123));
								selectHolder.orderTabButton
										.setClickable(false);
								selectHolder.followTabButton
										.setClickable(true);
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
		 * View references of one follow row, looked up once per inflated view and reused through
		 * the view's tag.
		 */
		public class FollowItemHolder {
			View divider;
			TextView stateText, identityText, nameText, timeText, zanCountText,
					msgCountText, contentText;
			LinearLayout itemLayout;
			LinearLayout zanLayout;
			ImageView zanIcon, msgIcon, dotIcon, siteIcon;
			TextView siteText;
			MyGridView picsGrid;
			ImageView labelIcon;
			RelativeLayout categoryLayout;
			TextView categoryText, statusText;
		}

		/**
		 * View references of the header row: owner and site texts, the five role rows, the team
		 * and voucher toggles and the download icon.
		 */
		public class HeadHolder {
			private RelativeLayout teamLayout;
			private LinearLayout teamsLayout;
			private RelativeLayout reportLayout;
			private ImageView reportArrow;
			private LinearLayout reportListLayout;
			private ListViewInScrollView reportListView;
			private TextView httimeText, satisfactionText, flowerText, eggText;
			private ImageView downloadIcon;
			private TextView ownerNameText, sourceText, siteText, nodeText,
					gjTypeText, desTypeText, gzTypeText, jlTypeText,
					zcTypeText;
			private TextView gjTeamText, desTeamText, gzTeamText, jlTeamText,
					zcTeamText;
			private TextView gjNameText, desNameText, gzNameText, jlNameText,
					zcNameText;
			private LinearLayout gjLayout, desLayout, gzLayout, jlLayout,
					zcLayout;
			private ImageView teamArrow;
		}

		public class OrderHolder {
			private TextView totalText, paidText, unpaidText, payTimeText,
					payStateText, curPayText, payTypeText, proportionText;
		}

		public class SelectHolder {
			private Button followTabButton, orderTabButton;

		}
	}

	/**
	 * Thumbnail grid of one follow item. It shows at most four URLs; when there are more than
	 * four, the fourth cell carries a button with the total count. E.g. seven URLs give four
	 * thumbnails, the fourth labelled 7.
	 */
	public class PicsAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		String[] pics = null;

		public PicsAdapter(Context context, String[] pics) {
			this.context = context;
			this.pics = pics;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is the smaller of the URL count and 4.
			if (pics.length <= 4) {
				return pics.length;
			}
			return 4;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			PicsHolder holder;
			if (convertView == null) {
				holder = new PicsHolder();
				convertView = this.inflater.inflate(R.layout.img_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView
						.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (PicsHolder) convertView.getTag();
			}
			String url = pics[position];
			// An empty URL loads nothing, so a recycled cell keeps whatever image it held.
			if (!StringUtils.isNullOrEmpty(url)) {
				ImageLoader2.getInstance().displayImage(CustomerDetailsActivity.this.mContext,url, holder.imageView);
			}
			// 第四张图片上显示图片总数
			if(position<3){
				holder.moreButton.setVisibility(View.GONE);
			}else if(pics.length>4){
				holder.moreButton.setVisibility(View.VISIBLE);
				holder.moreButton.setText(pics.length+"");
			}else{
				holder.moreButton.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class PicsHolder {
			ImageView imageView;
			Button moreButton;
		}
	}

	/** 签到 */
	private void beginSign() {
		// Sends sign-in with the stored address and coordinates, PosX being latitude and PosY
		// longitude. On success it reloads the detail after one second and relabels the sign-in
		// button to 结束签到 at once. A server error dismisses the dialog and shows its message; a
		// failure toasts only if a dialog was held.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Orderid", orderid);
		params.put("Position", address);
		params.put("PosX", lat + "");
		params.put("PosY", lng + "");
		mHttpApi.post(
				paramFactory("v3.7", true, "MySignSiteBegin", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						String response = (String) o;
						if (response != null) {
							RequestResult rr = JsonParser.parse(response,
									RequestResult.class);
							if (rr != null) {
								if (("1").equals(rr.issuccess)) {
									// The success toast comes from the reload: the loading dialog
									// stays open until loadCustomerDetail's success dismisses it.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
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
									// easwlist index i maps to child i of power_layout for i up to
									// 2 and to subnames entry i - 3 beyond, matching
									// renderAuthButtons; a More entry shows its new label the next
									// time the menu opens, since the menu is built per tap.
									for (int i = 0; i < easwlist.size(); i++) {
										if (easwlist.get(i).getCONSTCODE()
												.equals("signin")) {
											if (i > 2) {
												subnames.set(i - 3, "结束签到");
											} else {
												TextView itemNameText = (TextView) power_layout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name);
												itemNameText.setText("结束签到");
											}
										}
									}
								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									ToastUtils2.showToast(mContext,
											rr.errormessage);
								}

							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						if (dialog != null) {
							dialog.dismiss();
							ToastUtils2.showToast(mContext,
									"网络连接异常！");
						}
					}
				}, true);
	}

	/** 签出 */
	private void beginSignOut() {
		// Ends the current sign-in identified by customerdetail.signid, sending the new location.
		// Success reloads the detail and relabels the button back to 签到; a failure dismisses any
		// dialog and always toasts.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signId", customerdetail.signid + "");
		params.put("Position", address);
		params.put("PosX", lat + "");
		params.put("PosY", lng + "");
		mHttpApi.post(paramFactory("v3.7", true, "MySignSiteEnd", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						String response = (String) o;
						if (response != null) {
							RequestResult rr = JsonParser.parse(response,
									RequestResult.class);
							if (rr != null) {
								if (("1").equals(rr.issuccess)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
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
									// Same index mapping as in beginSign.
									for (int i = 0; i < easwlist.size(); i++) {
										if (easwlist.get(i).getCONSTCODE()
												.equals("signin")) {
											if (i > 2) {
												subnames.set(i - 3, "签到");
											} else {
												TextView itemNameText = (TextView) power_layout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name);
												itemNameText.setText("签到");
											}
										}
									}

								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									ToastUtils2.showToast(mContext,
											rr.errormessage);
								}

							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
				}, true);
	}

	/** 删除签到信息 */
	private void deleteSign() {
		// Deletes the current sign-in record by signid without a location. The loading dialog is
		// created in onStart, and success relabels the button to 签到 and reloads the detail, whose
		// success shows 删除成功 through DOSIGNACTION 2.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signId", customerdetail.signid + "");
		mHttpApi.post(paramFactory("v3.7", true, "MySignSiteDelete", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						String response = (String) o;
						if (response != null) {
							RequestResult rr = JsonParser.parse(response,
									RequestResult.class);
							if (rr != null) {
								if (("1").equals(rr.issuccess)) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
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
									for (int i = 0; i < easwlist.size(); i++) {
										if (easwlist.get(i).getCONSTCODE()
												.equals("signin")) {
											if (i > 2) {
												subnames.set(i - 3, "签到");
											} else {
												TextView itemNameText = (TextView) power_layout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name);
												itemNameText.setText("签到");
											}
										}
									}

								} else {
									if (dialog != null) {
										dialog.dismiss();
									}
									ToastUtils2.showToast(mContext,
											rr.errormessage);
								}

							}
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog = ToastUtils2.showLoadingDialog(mContext, "正在删除...");
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
				}, true);
	}

	/** 跟进点赞接口 */
	private void putGood(final int followid, final int ishasgood,
			final int position1) {
		// Likes or unlikes one follow item. On success the reply's goodtype, not the requested
		// value, sets the local flag and moves goodnum by one, e.g. 4 becomes 5 for goodtype 1. A
		// negative position1 skips the local update and reloads the follow list one second later
		// through message 2.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OperSolvivoName", mApp.getUserInfo2().soufunname);
		params.put("FollowID", followid + "");
		params.put("GoodType", ishasgood + "");
		params.put("DataType", "0");
		mHttpApi.post(paramFactory("v3.7", true, "PutGood", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						String response = (String) o;
						if (position1 > -1) {
							if (dialog != null) {
								dialog.dismiss();
							}
							RequestResult rr = JsonParser.parse(response,
									RequestResult.class);
							if (rr != null) {
								if (("1").equals(rr.issuccess)) {
									if (rr.goodtype == 0) {
										followlist.get(position1).ishasgood = 0;
										followlist.get(position1).goodnum = followlist
												.get(position1).goodnum - 1;
									} else if (rr.goodtype == 1) {
										followlist.get(position1).ishasgood = 1;
										followlist.get(position1).goodnum = followlist
												.get(position1).goodnum + 1;
									}
									followAdapter.notifyDataSetChanged();
								} else {
									ToastUtils2.showToast(mContext,
											"点赞失败");
								}
							}
						} else {
							uiHandler.sendEmptyMessageDelayed(2, 1000);

						}
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog = ToastUtils2.showLoadingDialog(mContext, "正在加载...");
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "点赞失败");
					}
				}, true);
	}

	/** 申请设计 */
	private void submitAsk(String content) {
		// Requests design for the order with AskType 2 and the optional remark. On success the
		// local detail is marked as already requested so a repeat tap shows the waiting message,
		// the confirm dialog closes and the detail reloads; issuccess values other than 1 or 0
		// show nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("OrderID", orderid);
		params.put("AskType", "2");	
		params.put("AskRemark", content);	
		mHttpApi.get(paramFactory("v4.3", false, "NewAskForGj", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object o) {
						super.onSuccess(o);
						String response = (String) o;
						if (dialog != null) {
							dialog.dismiss();
						}
						RequestResult rr = JsonParser.parse(response,
								RequestResult.class);
						if (rr != null) {
							if (("1").equals(rr.issuccess)) {
								ToastUtils2.showToast(mContext, "保存成功");
								customerdetail.isclickaskdes = 0;
								customerdetail.askdelerrormsg = "该订单已经申请设计，请等待派单";
								dialogConfirm.dismiss();
								loadCustomerDetail();
							} else if (("0").equals(rr.issuccess)) {
								ToastUtils2.showToast(mContext,
										"保存失败，请再次尝试");
							}
						} else {
							ToastUtils2.showToast(mContext,
									"保存失败，请再次尝试");
						}
					}

					@Override
					public void onStart() {
						super.onStart();
						dialog = ToastUtils2.showLoadingDialog(mContext, "正在提交...");
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						if (dialog != null) {
							dialog.dismiss();
						}
						ToastUtils2.showToast(mContext, "网络连接异常！");
					}
				}, true);
	}

	/**
	 * Ends both pull animations after a follow reply.
	 */
	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// Only the follow tab refreshes. The spinner stops at once, the page resets to 1 so the
		// accepted reply replaces the list, and the request is skipped while another follow
		// request is pending.
		if (tabtype == 1) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				listView.stopRefresh();
				PageIndex = 1;
				if(downloadDone)
				loadFollowDetail();
			} else {
				listView.stopRefresh();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}
	}

	/** 加载更多 */
	@Override
	public void onLoadMore() {
		// Another page is requested only while fewer items than count are loaded and no request is
		// pending; otherwise loading stops and 已加载完 is shown unless the count is 0. Without
		// network the list shows its failure state.
		if (tabtype == 1) {
			if (ToastUtils2.isNetworkAvailable(mContext)) {
				if (followlist.size() < followCount) {
					if(downloadDone)
					loadFollowDetail();
				} else {
					listView.stopLoadMore();
					if (followCount != 0) {
						ToastUtils2.showToast(mContext, "已加载完", Toast.LENGTH_SHORT);
					}
				}
			} else {
				listView.setLoadMoreFailed();
				ToastUtils2.showToast(mContext, "网络连接异常！");
			}
		}

	}

	/**
	 * Handler created with the activity: message 1 reloads the detail, message 2 reloads the
	 * follow list. dotask and liveness are also posted to it, and onDestroy removes the liveness
	 * post.
	 */
	Handler uiHandler = new Handler() {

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
			}
		}

	};

	/**
	 * Sets the icon for a permission code; both payment codes share cd_shoukuan, and an unknown
	 * code leaves the image unchanged.
	 */
	public void setActionIcon(String actionType, ImageView item) {
		if (CUSTOMER_FIND_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_improve);
		} else if (FOLLOW_ADD_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_follow);
		} else if (RECEIVE_MONEY_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_dingjin);
		} else if (TEAMWORK_PRICE_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_shoukuan);
		} else if (BUSINESS_PRICE_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_shoukuan);
		} else if (MATERIAL_APPLY_TYPE.equals(actionType)) { // 领料
			item.setImageResource(R.drawable.cd_lingliao);
		} else if (SIGN_IN_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_qiandao);
		} else if (POLLING_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_xunjian);
		} else if (CHECK_ACCEPT_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_yanshou);
		} else if (ASSIGN_WORK_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_paihuo);
		} else if (ASSIGN_ORDER_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_assignorder);
		} else if (APPLY_CONSTRUCT_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_applyconstruct);
		} else if (APPLY_DESIGN_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.cd_applydesign);
		} else if (USER_PORTRAIT_TYPE.equals(actionType)) {
			item.setImageResource(R.drawable.user_huaxiang);
		}

	}

	/**
	 * Same mapping as setActionIcon but returns the resource id for the More menu; 0 for an
	 * unknown code.
	 */
	public int getActionIconRes(String actionType) {
		if (CUSTOMER_FIND_TYPE.equals(actionType))
			return R.drawable.cd_improve;
		else if (FOLLOW_ADD_TYPE.equals(actionType))
			return R.drawable.cd_follow;
		else if (RECEIVE_MONEY_TYPE.equals(actionType))
			return R.drawable.cd_dingjin;
		else if (TEAMWORK_PRICE_TYPE.equals(actionType))
			return R.drawable.cd_shoukuan;
		else if (BUSINESS_PRICE_TYPE.equals(actionType))
			return R.drawable.cd_shoukuan;
		else if (MATERIAL_APPLY_TYPE.equals(actionType)) // 领料
			return R.drawable.cd_lingliao;
		else if (SIGN_IN_TYPE.equals(actionType))
			return R.drawable.cd_qiandao;
		else if (POLLING_TYPE.equals(actionType))
			return R.drawable.cd_xunjian;
		else if (CHECK_ACCEPT_TYPE.equals(actionType))
			return R.drawable.cd_yanshou;
		else if (ASSIGN_WORK_TYPE.equals(actionType))
			return R.drawable.cd_paihuo;
		else if(ASSIGN_ORDER_TYPE.equals(actionType))
			return R.drawable.cd_assignorder;
		else if(APPLY_CONSTRUCT_TYPE.equals(actionType)){
			return R.drawable.cd_applyconstruct;
		}else if(APPLY_DESIGN_TYPE.equals(actionType)){
			return R.drawable.cd_applydesign;
		}else if (USER_PORTRAIT_TYPE.equals(actionType)) {
			return R.drawable.user_huaxiang;
		}

		return 0;
	}

	/**
	 * Dispatches a permission tap by its code; v is not read, so onItemClick passes null.
	 */
	public void click(String tag, View v) {
		if (CUSTOMER_FIND_TYPE.equals(tag)) { // 完善客户信息
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "完善客情");
			Intent cf = new Intent();
			cf.setClass(CustomerDetailsActivity.this,
					ClientDetailActivity.class);
			cf.putExtra("orderId", orderid);
			cf.putExtra("ownersoufunid", customerdetail.ownersoufunid + "");
			cf.putExtra("onlyview", authdbManager.isOnlyView(AuthDBManager.PageAuth.Complete.value()) ? 1 : 0); // the form opens read-only unless told
			startActivity(cf);
		} else if (FOLLOW_ADD_TYPE.equals(tag)) { // 添加跟进
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "添加跟进");
			Intent fa = new Intent();
			fa.setClass(CustomerDetailsActivity.this, AddFollowUpActivity.class);
			fa.putExtra("orderId", orderid);
			startActivity(fa);
		} else if (RECEIVE_MONEY_TYPE.equals(tag)) { // 定金支付
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "定金支付");
			Intent rm = new Intent();
			rm.setClass(CustomerDetailsActivity.this,
					OrderPaymentActivity.class);
			rm.putExtra("orderId", orderid);
			startActivity(rm);
		} else if (TEAMWORK_PRICE_TYPE.equals(tag)) { // 收款合作
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "收款（合作）");
			Intent twp = new Intent();
			twp.setClass(CustomerDetailsActivity.this,
					StartPaymentActivity.class);
			twp.putExtra("orderId", orderid);
			twp.putExtra("customerDetail", customerdetail);
			startActivity(twp);
		} else if (BUSINESS_PRICE_TYPE.equals(tag)) { // 项目收款
			com.solvivo.jc.utils.Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "项目收款（电商）");
			Intent bp = new Intent();
			bp.setClass(CustomerDetailsActivity.this,
					ProjectPaymentActivity.class);
			bp.putExtra("orderId", orderid);
			bp.putExtra("iscreatepay", customerdetail.iscreateoreditpay);
			startActivity(bp);
		} else if (MATERIAL_APPLY_TYPE.equals(tag)) {// 领料
			// With orderLogic loaded: iscanmaterial "0" shows the server's toast and opens
			// nothing, "1" opens MaterialWaybill, "2" opens MaterialOrderActivity; an empty value
			// or missing orderLogic does nothing.
			if(orderLogic!=null){
				if (!StringUtils.isNullOrEmpty(orderLogic.iscanmaterial)) {
					if(("0").equals(orderLogic.iscanmaterial)){
						ToastUtils2.showToast(mContext, orderLogic.iscanmaterialtoast,600);
					}
					com.solvivo.jc.utils.Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "材料申请");
					Intent at = new Intent();
					if (("1").equals(orderLogic.iscanmaterial)) {
						at.setClass(CustomerDetailsActivity.this,
								MaterialWaybill.class);
						at.putExtra("orderId", orderid);
						startActivity(at);
					}
					if (("2").equals(orderLogic.iscanmaterial)) {
						at.setClass(CustomerDetailsActivity.this,
								MaterialOrderActivity.class);
						at.putExtra("orderId", orderid);
						startActivity(at);
					}
				}
			}
		} else if (SIGN_IN_TYPE.equals(tag)) {
			// issign 1 opens the sign-out/delete sheet. issign 0 starts locating with DOSIGNACTION
			// 0 and a loading dialog, and onLocationReceived then calls beginSign; with location
			// off the settings prompt appears instead.
			if (1 == customerdetail.issign) {
				signPopWindow = new SignPopWindow(CustomerDetailsActivity.this,null);
				if (!signPopWindow.isShowing()) {
					signPopWindow.showAtLocation(
							(View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0,
							0);
				}
			} else if (customerdetail.issign == 0){
				if (ToastUtils2.isLocationEnabled(mContext)) {
					DOSIGNACTION =0;
					mApp.getCommonUtils().stopLocating();
					mApp.getCommonUtils().startLocating(CustomerDetailsActivity.this);
					dialog = ToastUtils2.showLoadingDialog(mContext,
							"正在签到...");
				} else {
					showLocationDialog();
				}
			}
		} else if (POLLING_TYPE.equals(tag)) { // 巡检
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "工地巡检");
			Intent p = new Intent();
			p.setClass(CustomerDetailsActivity.this, SiteCheckActivity.class);
			p.putExtra("orderId", orderid);
			startActivity(p);
		} else if (CHECK_ACCEPT_TYPE.equals(tag)) { // 验收
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "工地验收");
			Intent ca = new Intent();
			// A construct flag of "0" opens NodeAcceptanceActivity, any other non-empty value
			// NodeAcceptanceNewActivity; nothing opens until orderLogic has arrived with that
			// flag.
			if(orderLogic!=null){
				if (!StringUtils.isNullOrEmpty(orderLogic.construct)) {
					if(("0").equals(orderLogic.construct)){
						ca.setClass(CustomerDetailsActivity.this,
								NodeAcceptanceActivity.class);
					}else{
						ca.setClass(CustomerDetailsActivity.this,
								NodeAcceptanceNewActivity.class);
					}
					ca.putExtra("orderId", orderid);
					startActivityForResult(ca,833);
					
				}
			}
		} else if (ASSIGN_WORK_TYPE.equals(tag)) { // 派活
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "派活");
			Intent aw = new Intent();
			aw.setClass(CustomerDetailsActivity.this,
					AssigningTaskActivity.class);
			aw.putExtra("orderId", orderid);
			startActivity(aw);
		}else if(ASSIGN_ORDER_TYPE.equals(tag)){
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "分派订单");
			Intent ao=new Intent();
			ao.setClass(this, DispatchOrderActivity.class);
			ao.putExtra("orderId", orderid);
			ao.putExtra("customerDetail", customerdetail);
			startActivity(ao);
		}else if(APPLY_CONSTRUCT_TYPE.equals(tag)){
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "申请开工");
			// isclickaskkg 1 opens the start-work request; 0 shows the server's reason.
			if(customerdetail.isclickaskkg == 1){
				Intent ac=new Intent();
				ac.setClass(this, ApplyStartWorkActivity.class);
				ac.putExtra("orderId", orderid);
				startActivity(ac);
			}else if(customerdetail.isclickaskkg == 0){
				ToastUtils2.showToast(mContext, customerdetail.askkgerrormsg);
			}
		}else if(APPLY_DESIGN_TYPE.equals(tag)){
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "申请设计");
			// isclickaskdes 1 opens an input dialog whose left button submits its text through
			// submitAsk; 0 shows askdelerrormsg, which submitAsk overwrites after a successful
			// request.
			if(customerdetail.isclickaskdes == 1){
				dialogConfirm = new ConfirmDialog(mContext, "申请设计", "意向设计师（非必填）：", 4,"确定", "取消" ,new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void leftClick(String content) {
						submitAsk(content);
					}

					@Override
					public void rightClick() {
						// 关闭对话框
						dialogConfirm.dismiss();
					}
				});
				dialogConfirm.setCanceledOnTouchOutside(false);
				dialogConfirm.show();
			}else if(customerdetail.isclickaskdes == 0){
				ToastUtils2.showToast(mContext, customerdetail.askdelerrormsg);
			}
		}else if(USER_PORTRAIT_TYPE.equals(tag)){
			Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "我的画像");
			Intent cf = new Intent();
			cf.setClass(CustomerDetailsActivity.this,
					ClientDetailActivity.class);
			cf.putExtra("orderId", orderid);
			cf.putExtra("ownersoufunid", customerdetail.ownersoufunid + "");

			startActivity(cf);
		}
	}

	/**
	 * More-menu positions follow the three inline buttons, so menu entry p is easwlist index p +
	 * 3; e.g. the first entry is index 3.
	 */
	@Override
	public void onItemClick(View view, int position) {
		click(easwlist.get(position + 3).getCONSTCODE(), null);
	}

	/**
	 * Offers to open the system location settings when location is off.
	 */
	public void showLocationDialog() {
		dialogConfirm = new ConfirmDialog(mContext, "提示",
				"检测不到您的位置，请现在设置中打开定位服务", -1, "设置", "取消",
				new ConfirmDialog.ConfirmDialogListener() {

					@Override
					public void leftClick(String content) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						dialogConfirm.dismiss();
					}

					@Override
					public void rightClick() {
						// 关闭对话框
						dialogConfirm.dismiss();
					}
				});
		dialogConfirm.show();
	}

	/**
	 * Stores the location, then signs in when issign is 0 or out when it is 1; the choice comes
	 * from the detail held when the location arrives.
	 */
	@Override
	public void onLocationReceived(LocationInfo info) {
		LogUtils.debug("打印", info.toString());
		lat = info.getLatitude();
		lng = info.getLongitude();
		address = info.getLocationDesc();
		if(customerdetail.issign==0){
			beginSign();
		}else if(customerdetail.issign==1){
			beginSignOut();
		}
		
	}

	/**
	 * Shows the sheet in its failure mode with a sign-in or sign-out message picked by issign,
	 * after dismissing the loading dialog.
	 */
	@Override
	public void onLocationFailed() {
		LogUtils.debug("打印",  "定位失败");
		if(customerdetail.issign==0){
			signPopWindow = new SignPopWindow(CustomerDetailsActivity.this,"签到失败，请重新签到");
		}else if(customerdetail.issign==1){
			signPopWindow = new SignPopWindow(CustomerDetailsActivity.this,"签出失败，请重新签出");
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!signPopWindow.isShowing()) {
			signPopWindow.showAtLocation(
					(View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0,
					0);
		}
	}

	/**
	 * Full-screen dimmed sheet shown from the bottom. With a null or empty message it offers
	 * sign-out and delete; with a message it shows only that failure text. A touch reaching the
	 * root view dismisses it.
	 */
	public class SignPopWindow extends PopupWindow {
		public SignPopWindow(Activity context,String noSignContent) {
			super(context);
			View view = LayoutInflater.from(CustomerDetailsActivity.this.mContext).inflate(
					R.layout.popwindow_sign, null);
			Button btn_sign = (Button) view.findViewById(R.id.btn_sign);
			Button btn_unsign = (Button) view.findViewById(R.id.btn_unsign);
			TextView tv_sign = (TextView) view.findViewById(R.id.tv_sign);
			LinearLayout ll_sign = (LinearLayout) view.findViewById(R.id.ll_sign);
			LinearLayout ll_sign_false = (LinearLayout) view.findViewById(R.id.ll_sign_false);
			if(StringUtils.isNullOrEmpty(noSignContent)){
				ll_sign_false.setVisibility(View.GONE);
				ll_sign.setVisibility(View.VISIBLE);
			}else{
				ll_sign.setVisibility(View.GONE);
				ll_sign_false.setVisibility(View.VISIBLE);
				tv_sign.setText(noSignContent);
			}
			
			btn_sign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sign-out records DOSIGNACTION 1 and starts locating; the location arrives in
					// onLocationReceived, which calls beginSignOut because issign is still 1.
					DOSIGNACTION =1;
					if(ToastUtils2.isLocationEnabled(CustomerDetailsActivity.this.mContext)){
						dialog = ToastUtils2.showLoadingDialog(CustomerDetailsActivity.this.mContext,"正在签出...");
						mApp.getCommonUtils().stopLocating();
						mApp.getCommonUtils().startLocating(CustomerDetailsActivity.this);
					} else {
						showLocationDialog();
					}
					dismiss();
				}
			});
			btn_unsign.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Delete records DOSIGNACTION 2 before the request so the reload's toast reads
					// 删除成功.
					DOSIGNACTION =2;
					deleteSign();
					dismiss();
				}
			});
			
			ColorDrawable cd = new ColorDrawable(0xb0000000);
			setContentView(view);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setAnimationStyle(R.style.AnimBottom);
			setBackgroundDrawable(cd);
			setFocusable(true);
			view.setOnTouchListener(new OnTouchListener() {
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
	 * Opens OthersActivity with the chosen user's id and name.
	 */
	private void openOwnerPage(String powerName, String powerType, int userid) {
		Intent toOwnerHomePage = new Intent(mContext, OthersActivity.class);
		toOwnerHomePage.putExtra("solvivoId", userid + "");
		toOwnerHomePage.putExtra("solvivoName", powerName);
		startActivity(toOwnerHomePage);
	}
	/** 显示是否邀请下载Dialog */
	private void showDownloadInvite() {
		// Shows the download-invite prompt with texts from the detail; confirming sends
		// SendMessage with SendType 1. When issuccess is 1 the prompt closes only if errormessage
		// is empty; a non-empty message is shown and the prompt stays open.
		final Dialog dialog = new Dialog(mContext, R.style.DialogFull);
		dialog.setContentView(R.layout.dialog_owerner_liveness);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) dialog
				.findViewById(R.id.tv_dialog_content);
		TextView tv_title = (TextView) dialog
				.findViewById(R.id.tv_dialog_title);
		tv_title.setText(customerdetail.UnloadMes);
		Button bt_ok = (Button) dialog.findViewById(R.id.bt_dialog_confirm);
		Button bt_cacel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		bt_cacel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "下载-取消");
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-客户详情", "点击", "下载-确定");
				final Dialog dialog2 = ToastUtils2.showLoadingDialog(mContext);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("SendType", "1");// 1：下载邀请短信
				params.put("Orderid", orderid);
				params.put("OperSoufunid", mApp.getUserInfo2().soufunid);
				params.put("FollowID", customerdetail.FollowID + "");
				CityDao cd = new CityDao(mContext);
				String fromcity = mApp.getUserInfo2().cityname;
				String fromcityml = cd.queryPinyinCodeByName(fromcity);
				LogUtils.debug("tag", "定位的拼音缩写"+fromcityml);
				params.put("fromcity", cd.queryPinyinCodeByName(mApp.getUserInfo2().cityname));
				mHttpApi.post(paramFactory("v3.9", true, "SendMessage", params,
						true), new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String response = (String) t;
						if (!StringUtils.isNullOrEmpty(response)) {
							dialog2.dismiss();
							RequestResult bean = JsonParser.parse(response,
									RequestResult.class);
							if (bean != null) {
								if (!StringUtils.isNullOrEmpty(bean.issuccess)) {
									if (("1").equals(bean.issuccess)) {
										if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
											dialog2.dismiss();
											ToastUtils2.showToast(mContext,
													bean.errormessage);
										} else {
											dialog2.dismiss();
											dialog.dismiss();
											ToastUtils2.showToast(mContext,
													"短信邀请成功");
										}
									} else {
										dialog2.dismiss();
										ToastUtils2.showToast(mContext,
												bean.errormessage);
									}
								}
							}
						} else {
							dialog2.dismiss();
							ToastUtils2.showToast(mContext,
									"网络异常，请稍后重试");
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errrMsg) {
						super.onFailure(t, strMsg, errrMsg);
						dialog2.dismiss();
						ToastUtils2.showToast(mContext, "短信邀请失败，请重试");
					}
				}, true);
			}
		});
		String content = customerdetail.UnLoadSendMessageTex;
		tv_content.setText(content);
		dialog.show();
	}
	/**
	 * Voucher rows in the header. Each row opens CheckTempletActivity with the item, the order id
	 * and type 2, and its status text comes from statusName.
	 */
	public class ConstructItemAdapter extends BaseAdapter{
		private List<ConstuctItem> items=new ArrayList<ConstuctItem>();
		
		public ConstructItemAdapter(List<ConstuctItem> items){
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
			ConstructItemHolder holder;
			if(convertView == null){
				holder = new ConstructItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.customerdetails_head_receivingreport_item, null);
				holder.itemLayout  = (RelativeLayout)convertView.findViewById(R.id.ll_item);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
				holder.createTimeText = (TextView)convertView.findViewById(R.id.tv_createtime);
				holder.itemStatusText = (TextView)convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			}else{
				holder = (ConstructItemHolder)convertView.getTag();
			}
			// The listener is set on each bind so a recycled row opens the item now at its
			// position.
			holder.itemLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(CustomerDetailsActivity.this, CheckTempletActivity.class);
					ConstuctItem constuctItem = items.get(position);
					it.putExtra("ConstuctItem", constuctItem);
					it.putExtra("orderId", orderid);
					it.putExtra("type", 2);
					startActivity(it);
					
				}
			});
			holder.nameText.setText(items.get(position).VoucherName);
			holder.createTimeText.setText(items.get(position).CreateTime);
			String current_Status = statusName(items.get(position).IsConfirm);
			holder.itemStatusText.setText(current_Status);
			return convertView;
		}
		/**
		 * Maps IsConfirm: 0 待确认, 1 已确认, -1 不合格, 2 合格, anything else 未知.
		 */
		private String statusName(int status){
			String result;
			switch (status){
			case 0:
				result = "待确认";
				break;
			case 1:
				result = "已确认";
				break;
			case -1:
				result = "不合格";
				break;
			case 2:
				result = "合格";
				break;
			
			default:
				result = "未知";				
			}			
			return result;			
		}
		private class ConstructItemHolder{
			RelativeLayout itemLayout;
			TextView nameText;
			TextView createTimeText;
			TextView itemStatusText;
		}
	}
}
