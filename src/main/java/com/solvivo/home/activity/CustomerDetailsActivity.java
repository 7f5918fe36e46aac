/*
 * Shows one order's customer detail screen: a head with owner, site and team data, a tab row, and
 * then either a paged follow-up list or a single order payment row, all drawn by one list adapter.
 * onCreate or onNewIntent reads orderId, loads this page's permitted actions from AuthDBManager
 * and requests CustomerDetail. That request's success creates the adapter once, filters and
 * relabels the actions, and then requests the follow page, the attention state, OrderLogic and
 * ConstructSign. The first three actions become bar buttons and the rest go to a popup; either
 * path ends in click, which opens another screen or starts a sign flow. A sign runs location, then
 * the sign request, then a delayed detail reload through handler message 1, which also closes the
 * progress dialog and shows the result toast.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.activity.AssigningTaskActivity;
import com.solvivo.jc.activity.AddFollowUpActivity;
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
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.entity.ConstructSign;
import com.solvivo.jc.entity.ConstuctItem;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.entity.FollowDetail;
import com.solvivo.jc.entity.FollowList;
import com.solvivo.jc.activity.OrderPaymentActivity;
import com.solvivo.jc.activity.NodeAcceptanceNewActivity;
import com.pelmetro.homecloud.activity.hc.SiteCheckActivity;
import com.solvivo.home.entity.LocationInfo;
import com.solvivo.jc.entity.OrderLogicInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.ActionManager;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.LocationHelper;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.home.widget.ConfirmDialog;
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
 * 客户详情
 */
public class CustomerDetailsActivity extends BaseActivity implements
		LocationHelper.LocationCallback, TopPopWindow.PopItemListener ,XListView.LoadListener {
	/**
	 * Codes matched against an action's getCONSTCODE value; they choose the icon in setActionIcon
	 * and getActionIconRes and the branch taken in click.
	 */
	private final static String CUSTOMER_FIND = "customerfind", FOLLOW_ADD = "followadd",
            RECEIVE_MONEY = "receivemoney", TEAMWORK_PRICE = "teamworkprice", BUSINESS_PRICE = "businessprice",
            MATERIAL_APPLY = "materialapply", SIGN_IN = "signin", POLLING = "polling", CHECK_ACCEPT = "checkaccept", ASSIGN_WORK = "assignwork",
            ASSIGN_ORDER="assignorder";// 权限编码
	/**
	 * Follow state ids whose rows show a category and status instead of likes and comments in the
	 * adapter.
	 */
	private final static int CODE_FOLLOW_STATE_A = 100010,
			CODE_FOLLOW_STATE_B = 110010;// 跟进显示规则
	/**
	 * Message sent to the follow adapter's updateHandler, which calls notifyDataSetChanged;
	 * loadConstructSign sends it after replacing the receiving adapter.
	 */
	private final static int REQUEST_REFRESH = 1008;// 刷新列表消息
	/**
	 * 申请开工
	 **/
	private final static String APPLY_CONSTRUCT = "applyconstruct";
	/**
	 * 申请设计
	 **/
	private final static String APPLY_DESIGN = "applydesign";
	/**
	 * Latest parsed CustomerDetail; null until the first response parses, and read by the head and
	 * order rows, by click and by the sign flows.
	 */
	private CustomerDetail customerDetail;
	/**
	 * Latest follow page response; the adapter reads its count for the follow tab button labels.
	 */
	private FollowDetail followDetail;
	@ViewInject(id = R.id.tv_back)
	private TextView backButton;// 返回
	@ViewInject(id = R.id.lv)
	private XListView listView;// 客户详情
	@ViewInject(id = R.id.rl_title)
	private RelativeLayout titleLayout;// 标题布局
	@ViewInject(id = R.id.rl_detail)
	private RelativeLayout detailLayout;// 整体布局
	@ViewInject(id = R.id.ll_power)
	private LinearLayout powerLayout;// 标题权限
	@ViewInject(id = R.id.ll_select)
	private LinearLayout selectLayout;// 选择布局
	@ViewInject(id = R.id.btn_follow)
	private Button followButton;// 跟进详情
	@ViewInject(id = R.id.btn_order)
	private Button orderButton;// 订单详情
	@ViewInject(id = R.id.iv_myAttention)
	private ImageView attentionView;// 关注

	/**
	 * Created on the first successful detail load and reused after that; onClick and several
	 * callbacks notify it.
	 */
	private FollowListAdapter followAdapter;
	/**
	 * Replaced each time a follow row with pictures is bound.
	 */
	private ImageGridAdapter imageAdapter;
	/**
	 * Built from constructItems in loadConstructSign and set on the head row's receiving list.
	 */
	private ReceivingReportAdapter receivingAdapter;

	private String optType = "0";// 0、检查、1、取消、2、关注
	/**
	 * Set by queryAttention from atstate and by postAttention on success; while it is 0, optType
	 * is still "0", so an attention tap returns early.
	 */
	private int attentionState;// 1、取消关注、2、关注
	private ArrayList<FollowList> followList = new ArrayList<FollowList>();
	/**
	 * Total follow rows reported by the server, compared with followList.size() to decide whether
	 * more pages remain.
	 */
	private int followCount;
	/**
	 * Order id from the intent extra; sent with this order's requests and passed to the screens
	 * that click opens.
	 */
	private String orderId;
	/**
	 * Next follow page to request; reset to 1 by onRefresh and onResume, and advanced by
	 * loadFollowDetail only after rows are added.
	 */
	private int pageIndex = 1;// 页码
	private int pageSize = 10;// 页数
	/**
	 * Team section toggle: a click in state 2 shows the team list and sets 1, and a click in state
	 * 1 hides it and sets 2.
	 */
	private int teamExpandState = 2;
	private int tabType = 1;// 1:跟进详情,2:订单详情

	/**
	 * Actions for this page from AuthDBManager, filtered by initData, loadCustomerDetail and
	 * loadOrderLogic; the bar buttons, moreNames and onItemClick all index into it, so its order
	 * matters.
	 */
	private List<RoleSubAuthDBInfo> authList = new ArrayList<RoleSubAuthDBInfo>();
	/**
	 * Loop counter shared by both loops of showPowerButtons.
	 */
	private int index = 0;
	private AuthDBManager authDBManager;
	/**
	 * True until the first successful detail load; while true, failures show the full failure view
	 * and onResume skips its reload.
	 */
	private boolean firstLoad = true;
	/**
	 * fromFlag 1 makes the next follow response add rows even when the list looks complete.
	 * signType records the pending sign action (0 sign in, 1 sign out, 2 delete, 3 none) so the
	 * next detail load can pick its toast.
	 */
	private int fromFlag = 0, signType = 0;
	/**
	 * Progress dialog of the current sign, like or design request; after a sign, the detail reload
	 * closes it and sets it to null.
	 */
	private Dialog progressDialog;
	/**
	 * Labels of the actions past the third, in authList order from index 3; the sign callbacks
	 * edit them so the popup shows the new label.
	 */
	private ArrayList<String> moreNames = new ArrayList<String>();
	private TopPopWindow topPopWindow;
	ActionManager actionManager;
	private SignPopWindow signPopWindow;
	private ConfirmDialog messageDialog;
	private ImageLoader imageLoader;

	/**
	 * Last fix from onLocationSuccess, sent with the sign in and sign out requests.
	 */
	private double latitude;
	private double longitude;
	private String locationDesc;
	/**
	 * When true, the next successful detail load filters and relabels authList; it starts true so
	 * the first load filters.
	 */
	private boolean needRefreshAuth = true;
    /**
     * Set when the activity was started with the customerdetail action; exitToMain then opens
     * MainActivity before finishing.
     */
    private boolean fromCustomerIntent = false;
    /**
     * Lets the liveness dialog appear once per activity instance, even though every follow
     * response schedules a check.
     */
    private boolean showLiveness = true;
    /**
     * Starts false, so onRefresh and onLoadMore send no request until the first follow response
     * arrives.
     */
    private boolean loadingDone = false;
    /**
     * Whether the head row's receiving report list is open; kept here so a redraw of the head
     * keeps that state.
     */
    private boolean receivingExpanded = false;
	/**
	 * Receiving report items from ConstructSign; an empty list hides the head row's receiving
	 * section.
	 */
	private List<ConstuctItem> constructItems = new ArrayList<ConstuctItem>();
	/**
	 * OrderLogic response; until it arrives, the material and acceptance actions in click do
	 * nothing.
	 */
	private OrderLogicInfo orderLogic;

	/**
	 * Reuses this instance for a new intent: the action flag and orderId are read again and the
	 * same setup chain as onCreate runs, while the layout and base views stay in place.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// super.onNewIntent does not replace the stored intent, so the new one is stored first.
		setIntent(intent);
		// Only the customerdetail action sets the flag; a later intent without that action leaves
		// an earlier true value as it was.
		if("com.solvivo.intent.customerdetail".equals(getIntent().getAction())){
            fromCustomerIntent = true;
        }
		orderId = getIntent().getStringExtra("orderId");
		initViews();
		initData();
		loadCustomerDetail();
		bindAttentionClick();
        LogUtils.debug("tag","详情的onNewINtent方法");
	}

	/**
	 * Inflates the layout through the base class, then reads the intent and runs the setup chain;
	 * initData fills authList, which the detail response then filters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.customerdetails);
        initBaseViews();
        setTitleLayout(titleLayout);
        if("com.solvivo.intent.customerdetail".equals(getIntent().getAction())){
            fromCustomerIntent = true;
        }
        orderId = getIntent().getStringExtra("orderId");
        LogUtils.debug("tag", "orderid" + orderId);
        initViews();
        initData();
        loadCustomerDetail();
        bindAttentionClick();
	}
    /**
     * Requests OrderLogic for this order. When issuccess is "1", it drops businessprice actions if
     * iscanaddpay is "0". On any response or failure, it rebuilds the action bar from authList, so
     * the bar is redrawn after every detail load.
     */
    private void loadOrderLogic(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("orderid", orderId);
        httpClient.get(buildRequestUrl("4.3.0", false, "OrderLogic", params, true), new AjaxCallBack() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    // A null body skips parsing but still rebuilds the bar below.
                    if (t != null) {
                        orderLogic = JsonParser.parse((String) t,OrderLogicInfo.class);
                        if (orderLogic != null) {
                            // Any other issuccess value shows the server's error message; the bar
                            // is still rebuilt.
                            if ("1".equals(orderLogic.issuccess)) {
                                for (int i = 0; i < authList.size(); i++) {
                                    if (authList.get(i).getCONSTCODE().equals("businessprice") && "0".equals(orderLogic.iscanaddpay)) {
                                        authList.remove(i);
                                        i = 0;
                                    }
                                }
                            }else {
                                ToastUtils.showToast(mContext, orderLogic.errormessage);
                            }
                        }
                    }
                    showPowerButtons(authList);
                }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                showPowerButtons(authList);
            }
        }, true);
    }

	/**
	 * Back first runs exitToMain, which finishes and may open MainActivity, and then falls through
	 * to the default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitToMain();
		}

		return super.onKeyDown(keyCode, event);

	}

    /**
     * Opens MainActivity only for the customerdetail entry, with CLEAR_TOP and SINGLE_TOP so an
     * existing main screen is brought forward instead of stacked; the flag is cleared first so
     * this acts once.
     */
    private void exitToMain(){
        if(fromCustomerIntent){
            fromCustomerIntent = false;
            Intent openintent = new Intent(CustomerDetailsActivity.this, MainActivity.class);
            openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(openintent);
        }
        finish();
    }
	/**
	 * 关注
	 */
	public void bindAttentionClick() {
		// A tap maps the known state to the request type: state 1 sends optype 1 and state 2 sends
		// optype 2. With no known state, optType is still "0" and the tap returns early.
		attentionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick filters rapid repeat taps, so one burst of taps sends one request.
				if (!ToastUtils.isFastClick()) {
					AnalyticsTracker
							.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情",
									"点击", "关注");
					if (attentionState == 1) {
						optType = "1";
					} else if (attentionState == 2) {
						optType = "2";
					}
					if (StringUtils.isNullOrEmpty(optType)||optType.equals("0")) {
						return;
					}
						postAttention();// 保存状态

				}
			}
		});
	}

	/**
	 * Sends optype 0 to IsAttention, which reports the current state in atstate. "1" sets state 1
	 * with the my_attention_no icon, "2" sets state 2 with my_attention_yes, and other values
	 * change nothing.
	 */
	private void queryAttention() {// 检查是否被关注
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-关注");
		// optType doubles as the request value, so it is set to "0" before the parameters are
		// built.
		optType = "0";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		params.put("optype", optType);
		httpClient.get(buildRequestUrl("n3.8.0", true, "IsAttention", params, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!StringUtils.isNullOrEmpty((String) t)) {
							RequestResult bean = JsonParser.parse((String) t,
									RequestResult.class);
							// A response with an empty atstate is ignored, even when it carries an
							// error message.
							if (bean != null && !StringUtils.isNullOrEmpty(bean.atstate)) {
								if (bean.issuccess.equals("1")) {
									if (bean.atstate.equals("1")) {
										attentionState = 1;
										attentionView
												.setBackgroundResource(R.drawable.my_attention_no);
									} else if (bean.atstate.equals("2")) {
										attentionState = 2;
										attentionView
												.setBackgroundResource(R.drawable.my_attention_yes);
									}
								} else {
									ToastUtils.showToast(mContext, bean.errormessage);
								}
							}
						}
					}
				}, true);
	}

	/**
	 * Sends the type chosen by the tap. sentType is captured so the reply is read against what was
	 * sent, even if optType changes meanwhile. On success, type 2 switches to state 1 with
	 * my_attention_no, and type 1 switches to state 2 with my_attention_yes. A failure changes
	 * nothing.
	 */
	private void postAttention() {
		final String sentType = optType;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderId);
		params.put("optype", optType);
		LogUtils.debug("cj", "postAtention--OpType--" + optType);
		httpClient.get(buildRequestUrl("n3.8.0", true, "IsAttention", params, true),
				new AjaxCallBack() {
					private RequestResult result;

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (!StringUtils.isNullOrEmpty((String) t)) {
							result = JsonParser.parse((String) t,
									RequestResult.class);
							if (result != null
									&& !StringUtils.isNullOrEmpty(result.issuccess)) {
								if (result.issuccess.equals("1")) {
									if (sentType.equals("2")) {// 取消关注
										attentionView
												.setBackgroundResource(R.drawable.my_attention_no);
										ToastUtils.showToast(mContext, "已取消关注");
										attentionState = 1;
									} else if (sentType.equals("1")) {// 关注
										attentionView
												.setBackgroundResource(R.drawable.my_attention_yes);
										ToastUtils.showToast(mContext, "关注成功");
										attentionState = 2;
									}
								} else {
									ToastUtils.showToast(mContext, result.errormessage);
								}
							}
						}
					}

				}, true);
	}

	/**
	 * Result codes from the screens started here: 233 stores the returned isFrom value in
	 * fromFlag, 133 clears the action bar and asks the next detail load to filter authList again,
	 * and any other code turns that filtering off. The reload itself comes from onResume, which
	 * runs after this.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 233) {
			fromFlag = data.getIntExtra("isFrom", 0);
			needRefreshAuth = false;
		} else if (resultCode == 133) {
			powerLayout.removeAllViews();
            needRefreshAuth = true;
		}else {
			needRefreshAuth = false;
		}
	}

	/**
	 * Each return to the screen after the first load does three things: it forces the next follow
	 * response to refill from page 1, and one second later it posts message 1 to reload the
	 * detail, which chains the follow, attention, order logic and receiving requests.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 3 means no sign is pending, so the reload picks no sign toast.
		signType = 3;
		if (!firstLoad) {
			fromFlag = 1;
			pageIndex = 1;
			// The sleep happens on a background thread; the reload runs on the handler's thread
			// when message 1 arrives.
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
		}

	}

	/**
	 * Rebuilds the bar: up to three buttons from the head of powerList, each tagged with its
	 * action code, plus a more button when extra actions exist. The buttons act only once
	 * customerDetail is loaded, since click reads it.
	 */
	private void showPowerButtons(List<RoleSubAuthDBInfo> powerList) {
		powerLayout.removeAllViews();
		// The bound is min(size, 3): with 5 actions, indexes 0 to 2 become buttons and 3 and 4 go
		// to the popup.
		for (index = 0; index < (powerList.size() > 3 ? 3 : powerList.size()); index++) {
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			ImageView iv_item_client = (ImageView) view
					.findViewById(R.id.iv_item_client);
			TextView tv_item_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			setActionIcon(powerList.get(index).getCONSTCODE(), iv_item_client);
			tv_item_name.setText(powerList.get(index).getAuthName());
			// The tag carries the code, so the listener can dispatch without holding the list
			// entry.
			view.setTag(powerList.get(index).getCONSTCODE());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (customerDetail != null) {
						click((String) view.getTag(), v);
					}
				}
			});
			powerLayout.addView(view);
		}

		if (powerList.size() > 3) {
			// 添加更多
			final View view = LayoutInflater.from(mContext).inflate(
					R.layout.customerauth_item, null);
			ImageView iv_item_client = (ImageView) view
					.findViewById(R.id.iv_item_client);
			TextView tv_item_name = (TextView) view
					.findViewById(R.id.tv_item_name);
			view.setBackgroundResource(R.drawable.header_btn_bg);
			iv_item_client.setImageResource(R.drawable.cd_more);
			tv_item_name.setText("更多");
			view.setTag("more");
			// moreNames is rebuilt so that its index i-3 matches authList index i, which the sign
			// callbacks and onItemClick rely on.
			moreNames = new ArrayList<String>();
			final ArrayList<Integer> logo = new ArrayList<Integer>();
			for (index = 3; index < powerList.size(); index++) {
				moreNames.add(powerList.get(index).getAuthName());
				// getActionIconRes gives 0 for a code it does not know.
				logo.add(getActionIconRes(powerList.get(index).getCONSTCODE()));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new popup is built on each tap from the current moreNames field, so label
					// changes made by the sign callbacks show up.
					topPopWindow = new TopPopWindow(CustomerDetailsActivity.this, moreNames,logo);
					// Integer division rounds down: with a screen width of 1080, 1080/100 is 10,
					// times 50 is 500, so x is 580. The y offset places the popup under the title
					// bar and the status bar.
					int x = mApp.screenWidth - (mApp.screenWidth / 100)*50;
					topPopWindow.showAt(detailLayout, 40, 0, x, titleLayout
									.getHeight() + ToastUtils.getStatusBarHeight(mContext));
				}
			});
			powerLayout.addView(view);
		}
	}


	/**
	 * Only sets listeners and list flags, so onNewIntent can run it again.
	 */
	private void initViews() {
		imageLoader = ImageLoader.getInstance();
		followButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// This activity is the list's load listener: pull down calls onRefresh and pull up calls
		// onLoadMore.
		listView.setLoadListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
        baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToMain();
            }
        });
		// Image loading pauses while the list is dragged but not during a fling, and the wrapped
		// listener still gets every scroll event.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,true, false,new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				/**
				 * 滑动跟进和订单一体显示
				 */
				if(firstVisibleItem>1){
					selectLayout.setVisibility(View.VISIBLE);
				}else{
					selectLayout.setVisibility(View.GONE);
				}
				// Its style is reapplied from tabType on every scroll, so it matches tab switches
				// made from the in-list tab row.
				if(tabType==1){

					followButton.setBackgroundResource(R.drawable.zcmxleftpress);
					orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
					followButton.setTextColor(getResources().getColor(R.color.white_01));
					orderButton.setTextColor(getResources().getColor(R.color.blue123));
					orderButton.setClickable(true);
					followButton.setClickable(false);
				}else if(tabType==2){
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
	 * Records the page view, loads the customer page actions from the local database and removes
	 * the first one named 写待办, then creates ActionManager.
	 */
	private void initData() {
		AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情页");
		authDBManager = new AuthDBManager(mContext);
		authList = authDBManager.getPageAuths(AuthDBManager.PageAuth.Customer.value());
		for (int i = 0; i < authList.size(); i++) {
			// 去掉写待办功能
			if (authList.get(i).getAuthName().equals("写待办")) {
				authList.remove(i);
				break;
			}
		}
		actionManager = new ActionManager(mContext);
	}

	/**
	 * Handles the back text and the floating tab buttons; the in-list tab row has its own
	 * listeners in the adapter with the same effect.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_back:// 返回
			finish();
			break;
		// The follow tab allows pull to refresh and load more; the order tab turns both off
		// because it shows fixed rows.
		case R.id.btn_follow:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
					+ "-客户详情", "点击", "跟进详情");
			tabType = 1;
			followButton
					.setBackgroundResource(R.drawable.zcmxleftpress);
			orderButton
					.setBackgroundResource(R.drawable.zcmxrightunpress);
			followButton.setTextColor(getResources().getColor(R.color.white_01));
			orderButton.setTextColor(getResources().getColor(R.color.blue123));
			orderButton.setClickable(true);
			followButton.setClickable(false);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			// Notifying makes the adapter recount rows for the new tabType: the list size plus
			// two, or three.
			followAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_order:// 订单详情
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
					+ "-客户详情", "点击", "订单详情");
			tabType = 2;

			orderButton
					.setBackgroundResource(R.drawable.zcmxrightpress);
			followButton
					.setBackgroundResource(R.drawable.zcmxleftunpress);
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
	 * Main thread handler: message 1 reloads the customer detail and is sent after sign actions
	 * and on resume; message 2 reloads the follow page and is sent by putGood when no row position
	 * is given.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// 获取客户详情
				loadCustomerDetail();
				break;
			case 2:// 获取跟进详情列表
				loadFollowDetail();
				break;
            default:
                break;
			}
		}
	};

    /**
     * Requests ConstructSign. When IsSuccess is "1", it swaps in the new items and a new receiving
     * adapter and redraws the list through updateHandler. It is called only from the detail
     * success path, after followAdapter exists.
     */
    private void loadConstructSign(){
        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("orderid", orderId);
        httpClient.get(buildRequestUrl("4.3.0", false, "ConstructSign", parameter, true), new AjaxCallBack() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                LogUtils.debug("tag", "得到的结果" + t);
                if (!StringUtils.isNullOrEmpty((String) t)) {
                    ConstructSign bean = JsonParser.parse((String) t, ConstructSign.class);

                    if (bean != null && bean.IsSuccess.equals("1")) {
                        constructItems = bean.list;
                        receivingAdapter = new ReceivingReportAdapter(constructItems);
                        followAdapter.updateHandler.sendEmptyMessage(REQUEST_REFRESH);
                    }
                }
            }
        }, true);
    }
	/**
	 * 获取最新客户详情
	 */

	private void loadCustomerDetail() {
		// A success here drives the rest of the screen, so this is the single entry point for
		// reloads: the retry buttons, message 1, onResume and submitAskDesign all call it.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		httpClient.get(buildRequestUrl("3.7.0", true, "CustomerDetail", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
                        // On the first load, a network failure shows the full failure view, whose
                        // retry calls this method again; later failures only show a toast and keep
                        // the data on screen.
                        if(firstLoad){
                            ToastUtils.showToast(mContext,"网络连接异常，请检查网络设置再尝试！");
                            loadFailure(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadCustomerDetail();
                                }
                            });
                        }else{
                            ToastUtils.showToast(mContext, "网络连接异常！");
                        }


					}

					@Override
					public void onStart() {
						super.onStart();
                        // The loading view is shown only for the first load; later reloads happen
                        // behind the data already shown.
                        if(firstLoad){
                            loadStart();
                        }
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						LogUtils.debug("tag", "得到的结果" + t);

						// A non-null progressDialog means a request is waiting on this reload. It
						// is closed, and signType picks the toast: 0 sign in, 1 sign out, 2
						// delete. signType then becomes 3 and the dialog reference is dropped, so
						// the next reload shows nothing.
						if (progressDialog != null) {
							progressDialog.dismiss();
							if (signType == 0) {
								ToastUtils.showToast(mContext, "签到成功");
							} else if (signType == 1) {
								ToastUtils.showToast(mContext, "签出成功");
							} else if (signType == 2) {
								ToastUtils.showToast(mContext, "删除成功");
							}
							signType = 3;
							progressDialog = null;
						}
						customerDetail = JsonParser.parse((String) t,
								CustomerDetail.class);
						// A null parse result, or an issuccess other than 1, shows the failure
						// view with a retry.
						if (customerDetail != null) {
							if (customerDetail.issuccess == 1) {
								// The adapter is bound to followList once; later loads reuse it
								// while loadFollowDetail fills followList in place.
								if (firstLoad) {
									followAdapter = new FollowListAdapter(mContext,
											followList);
									listView.setAdapter(followAdapter);
									firstLoad = false;
								}
								// The action list is filtered against this order only when
								// needRefreshAuth is set (the first load, result 133, a sign). It is
								// then cleared, so repeated reloads do not filter the list again.
								if (needRefreshAuth) {
									// After a removal, i is set to -1 so the loop restarts at 0
									// and rechecks the entries that shifted down.
									for (int i = 0; i < authList.size(); i++) {
										if (authList.get(i).getCONSTCODE()
												.equals(APPLY_CONSTRUCT)
												&& customerDetail.isshowaskkg == 0) {
										authList.remove(i);
											i = -1;
											continue;
										}
										if (authList.get(i).getCONSTCODE()
												.equals(APPLY_DESIGN)
												&& customerDetail.isshowaskdes == 0) {
											authList.remove(i);
											i = -1;
											continue;
										}
                                        if (authList.get(i).getCONSTCODE()
                                                .equals(ASSIGN_ORDER)) {
                                            // assignorder is removed when getRoleType is 0, when
                                            // it is 2 and the assignorder role auth list has
                                            // exactly one entry, or otherwise when iscantaskorder
                                            // is 0.
                                            if (authDBManager.getRoleType() == 0|| (authDBManager.getRoleType()==2&&authDBManager.getRoleAuths(AuthDBManager.PageAuth.assignorder.value()).size()==1)) {
                                                authList.remove(i);
                                                i = -1;
                                                continue;
                                            }else if(customerDetail.iscantaskorder == 0){
                                                authList.remove(i);
                                                i = -1;
                                                continue;
                                            }
                                        }
										// Sign entries are relabeled, not removed: issign 0 gives
										// 签到 and 1 gives 结束签到; other values keep the current
										// label.
										if (authList.get(i).getCONSTCODE()
												.equals(SIGN_IN)) {
											if (customerDetail.issign == 0) {
												authList.get(i).setAuthName(
														"签到");
											} else if (customerDetail.issign == 1) {
												authList.get(i).setAuthName(
														"结束签到");
											}
										}
									}
								needRefreshAuth = false;
                                }

								// Next the follow page loads, the attention query runs 500 ms
								// later, and OrderLogic and ConstructSign load; the OrderLogic
								// reply rebuilds the action bar from the filtered list.
								loadFollowDetail();
								handler.postDelayed(refreshRunnable, 500);
                                loadOrderLogic();
                                loadConstructSign();
							} else {
								if(!StringUtils.isNullOrEmpty(customerDetail.errormessage)){
									ToastUtils.showToast(mContext, customerDetail.errormessage);
								}
                                loadFailure(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadCustomerDetail();
                                    }
                                });
							}
						}else{
                            loadFailure(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadCustomerDetail();
                                }
                            });
                        }
					}

				}, true);

	}


	/**
	 * Posted by the detail success path, so queryAttention runs 500 ms later on the main thread.
	 */
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			queryAttention();
		}
	};

	/**
	 * 获取最新跟进详情列表
	 */
	private void loadFollowDetail() {
        // Clearing loadingDone first stops onRefresh and onLoadMore from sending a second request
        // until this one answers.
        loadingDone = false;
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("orderid", orderId);
		LogUtils.info("detail", orderId);
		// pageIndex is read now, at send time; a refresh that resets it while this request is
		// pending affects the next request, not this one.
		parameter.put("Page", "" + pageIndex);
		parameter.put("PageSize", "" + pageSize);
		httpClient.get(buildRequestUrl("3.7.0", true, "FollowDetail", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
                        // On the first load, a failure shows the failure view, whose retry
                        // restarts from the detail request; later failures mark load more as
                        // failed.
                        if (firstLoad) {
                            loadFailure(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadCustomerDetail();
                                }
                            });
                        } else {
                            listView.loadMoreFailed();
                            ToastUtils.showToast(mContext, "网络连接异常！");
                        }

                        loadingDone = true;

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Any success reply clears the loading view and schedules the liveness
						// check 15 seconds later.
						loadSuccess();
						delayLivenessCheck();
						followDetail = JsonParser.parse((String) t,
								FollowDetail.class);
						if (followDetail != null) {
							if (followDetail.issuccess == 1) {
								followCount = followDetail.count;
								// New rows are appended only while fewer than the total are
								// loaded, when fromFlag forces a refresh, or for page 1. pageIndex advances
								// only after rows are added, so a page that adds nothing does not
								// skip ahead.
								if (followList.size() < followCount
										|| fromFlag == 1 || pageIndex == 1) {
									fromFlag = 0;
									if (pageIndex == 1) {
										// Page 1 replaces the list, so a refresh drops rows loaded
										// from earlier pages; later pages append.
										followList.clear();
									}
									followList.addAll(followDetail.followlist);
                                    followAdapter.notifyDataSetChanged();
									// Example with a count of 25 and pages of 10: page 1 clears
									// the list and adds 10, page 2 brings it to 20, and page 3
									// brings it to 25 with pageIndex at 4. After that, onLoadMore
									// finds 25 is not below 25 and stops.
									pageIndex += 1;
								}
							} else {
								// A refused page keeps the current rows and shows the server
								// message.
								ToastUtils.showToast(mContext, followDetail.errormessage);
							}
                            // loadingDone gates onRefresh and onLoadMore, so requests for follow
                            // pages do not overlap. It is set below for any response.
						}
						loadingDone = true;
						// The refresh and load more spinners stop for every success reply,
						// including a refused page.
						stopListLoading();
					}

				}, true);
	}

    /**
     * Removing the pending callback keeps the liveness dialog from being built for a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The posted callback is removed; interrupting only sets the flag on the unstarted Thread
        // object.
        handler.removeCallbacks(livenessThread);
        livenessThread.interrupt();
    }

    /**
     * 延时检查活跃度
     */
    private void delayLivenessCheck(){
        // Posts the Thread as a plain Runnable, so its run method executes on the main thread 15
        // seconds later and can build a dialog. Each follow response posts it again, and
        // showLiveness limits it to one showing.
        handler.postDelayed(livenessThread,15000);
    }

    /**
     * 检查活跃度并弹出提示
     */
    Thread livenessThread = new Thread(){
        @Override
        public void run() {

            // The dialog appears only while showLiveness is still set and IsSignin is 1; the catch
            // block keeps any exception, for example from a detail that is still null, inside this
            // callback.
            try {
                if(showLiveness && customerDetail.IsSignin == 1){
                    // The title and body come from the detail's UnSignTex and
                    // UnSighInSendMessageTex, and touching outside does not close the dialog.
                    final Dialog livenessDialog = new Dialog(mContext,R.style.DialogFull);
                    livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
                    livenessDialog.setCanceledOnTouchOutside(false);
                    TextView tv_content = (TextView) livenessDialog
                            .findViewById(R.id.tv_dialog_content);
                    TextView tv_title = (TextView)livenessDialog.findViewById(R.id.tv_dialog_title);
                    tv_title.setText(customerDetail.UnSignTex);
                    Button bt_ok = (Button)livenessDialog.findViewById(R.id.bt_dialog_confirm);
                    Button bt_cacel = (Button)livenessDialog.findViewById(R.id.bt_dialog_cancel);
                    bt_cacel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                                    + "-客户详情", "点击", "活跃度-取消");
                            livenessDialog.dismiss();
                        }
                    });
                    // Confirm sends SendMessage with SendType 0 for this order, the current user
                    // and the detail's FollowID, plus the user's city code from CityDao; the
                    // dialog stays open until the server reports success.
                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                                    + "-客户详情", "点击", "活跃度-确定");
                            //请求接口
                            final Dialog sendMessageDialog =  ToastUtils.showLoadingDialog(mContext, null);
                            HashMap<String,String> parameter = new HashMap<String, String>();
                            parameter.put("SendType","0");
                            parameter.put("Orderid",orderId);
                            parameter.put("OperSoufunid",mApp.getUserInfo().soufunid);
                            parameter.put("FollowID",customerDetail.FollowID+"");
                            CityDao cityDao = CityDao.getCityDao(mContext);
                            String pinyin = cityDao.queryPinyinCodeByName(mApp.getUserInfo().cityname);
                            LogUtils.debug("tag", "定位的拼音缩写" + pinyin);
                            parameter.put("fromcity", cityDao
                                    .queryPinyinCodeByName(mApp.getUserInfo().cityname));
                            httpClient.get(buildRequestUrl("3.9.0", true, "SendMessage",
                                    parameter, true), new AjaxCallBack() {

                                @Override
                                public void onFailure(Throwable t, int errorNo,
                                                      String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    sendMessageDialog.dismiss();
                                    ToastUtils.showToast(mContext, "短信邀请失败，请重试");

                                }



                                @Override
                                public void onSuccess(Object t) {
                                    super.onSuccess(t);
                                    sendMessageDialog.dismiss();
                                        RequestResult result = JsonParser
                                                .parse((String) t,
                                                        RequestResult.class);
                                        // A null parse result is shown as a network error toast.
                                        if (result != null) {
                                            if ("1".equals(result.issuccess)) {
                                                livenessDialog.dismiss();
                                                ToastUtils.showToast(mContext, "短信邀请成功");

                                            }else{
                                                ToastUtils.showToast(mContext,result.errormessage);
                                            }
                                        }else{
                                            ToastUtils.showToast(mContext, "网络连接异常！");
                                        }

                                }
                            }, true);
                        }
                    });
                    String content = customerDetail.UnSighInSendMessageTex;
                    tv_content.setText(content);
                    livenessDialog.show();
                    showLiveness = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

	/**
	 * Sends MySignSiteBegin with the order, the place text and the fix from onLocationSuccess;
	 * latitude goes in PosX and longitude in PosY.
	 */
	private void signInSite() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		parameter.put("Position", locationDesc);
		parameter.put("PosX", "" + latitude);
		parameter.put("PosY", "" + longitude);
		httpClient.get(buildRequestUrl("3.7.0", true, "MySignSiteBegin", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// The failure toast appears only while a progress dialog is open, which
						// click sets up before starting location.
						if (progressDialog != null) {
							progressDialog.dismiss();
							ToastUtils.showToast(mContext, "网络连接异常！");
						}

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse((String) t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									// After a successful sign, the detail reloads one second later
									// through handler message 1, and needRefreshAuth makes that reload
									// label the action from the new issign. The button label is
									// changed right away so it matches before that reload.
									needRefreshAuth = true;
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												Message msg = handler
														.obtainMessage();
												msg.what = 1;
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

										}
									}).start();
									for (int i = 0; i < authList.size(); i++) {
										if (authList.get(i).getCONSTCODE()
												.equals(SIGN_IN)) {
											// Indexes 0 to 2 are bar buttons at the same child
											// position, and higher indexes are moreNames entries:
											// with signin at authList index 4, moreNames[1]
											// changes.
											if (i > 2) {
												moreNames
														.set(i - 3, "结束签到");
											} else
												((TextView) powerLayout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name))
														.setText("结束签到");

										}
									}
								} else {
									// On a refused sign the dialog is closed here, because no
									// reload follows to close it.
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									ToastUtils.showToast(mContext, rr.errormessage);
								}
							}
						}
					}

				}, true);
	}

	/**
	 * Ends the current sign, identified by the detail's signid, with the new fix; success mirrors
	 * signInSite, relabeling the action back to 签到 and reloading the detail after one second.
	 */
	private void signOutSite() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("signId", "" + customerDetail.signid);
		parameter.put("Position", locationDesc);
		parameter.put("PosX", "" + latitude);
		parameter.put("PosY", "" + longitude);
		httpClient.get(buildRequestUrl("3.7.0", true, "MySignSiteEnd", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "网络连接异常！");

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse((String) t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									needRefreshAuth = true;
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												Message msg = handler
														.obtainMessage();
												msg.what = 1;
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

										}
									}).start();
									for (int i = 0; i < authList.size(); i++) {
										if (authList.get(i).getCONSTCODE()
												.equals(SIGN_IN)) {
											if (i > 2) {
												moreNames.set(i - 3, "签到");
											} else
												((TextView) powerLayout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name))
														.setText("签到");

										}
									}
								} else {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									ToastUtils.showToast(mContext, rr.errormessage);
								}
							}
						}
					}
				}, true);
	}

	/**
	 * Deletes the current sign by signid, without location. It opens its own progress dialog, and
	 * on success the detail reload closes it with the delete toast, since signType is 2.
	 */
	private void deleteSign() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("signId", "" + customerDetail.signid);
		httpClient.get(buildRequestUrl("3.7.0", true, "MySignSiteDelete", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "网络连接异常！");

					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ToastUtils.showProgressDialog(mContext, "正在删除...");

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (t != null) {
							RequestResult rr = JsonParser.parse((String) t,
									RequestResult.class);
							if (rr != null) {
								if ("1".equals(rr.issuccess)) {
									needRefreshAuth = true;
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												Thread.sleep(1000);
												Message msg = handler
														.obtainMessage();
												msg.what = 1;
												handler.sendMessage(msg);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}

										}
									}).start();
									for (int i = 0; i < authList.size(); i++) {
										if (authList.get(i).getCONSTCODE()
												.equals(SIGN_IN)) {
											if (i > 2) {
												moreNames.set(i - 3, "签到");
											} else
												((TextView) powerLayout
														.getChildAt(i)
														.findViewById(
																R.id.tv_item_name))
														.setText("签到");

										}
									}
								} else {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
									ToastUtils.showToast(mContext, rr.errormessage);
								}
							}
						}
					}
				}, true);
	}

	/**
	 * 点赞
	 * 
	 * @param followid
	 * @param ishasgood
	 * @param position
	 */
	private void putGood(int followid, final int ishasgood,
			final int position) {
		// GoodType is the wanted state, 1 to like and 0 to unlike, chosen by the row from its
		// current ishasgood; the list changes only after the server confirms.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OperSolvivoName", mApp.getUserInfo().soufunname);
		parameter.put("FollowID", "" + followid);
		parameter.put("GoodType", "" + ishasgood);
		parameter.put("DataType", "0");
		httpClient.get(buildRequestUrl("3.7.0", true, "PutGood", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "点赞失败");

					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ToastUtils.showProgressDialog(mContext, "正在加载...");

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
                        // Rows pass their position minus 2, which is 0 or more; a negative
                        // position reloads the follow page one second later through message 2
                        // instead.
                        if (position > -1) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            RequestResult rr = JsonParser.parse((String) t, RequestResult.class);
                            if (rr != null) {
                                if ("1".equals(rr.issuccess)) {
                                    // goodtype in the reply sets the new state and moves goodnum
                                    // by one: a row with 3 likes becomes 4 on goodtype 1, or 2 on
                                    // goodtype 0.
                                    if (rr.goodtype == 0) {
                                        followList.get(position).ishasgood = 0;
                                        followList.get(position).goodnum -= 1;
                                    } else if (rr.goodtype == 1) {
                                        followList.get(position).ishasgood = 1;
                                        followList.get(position).goodnum += 1;
                                    }
                                    followAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.showToast(mContext, "点赞失败");
                                }
                            }
                        } else {
                            handler.sendEmptyMessageDelayed(2, 1000);
                        }

					}

				}, true);

	}

	/**
	 * 设计申请提交
	 */
	private void submitAskDesign(String msg) {
		// Sends the design request with AskType 2, using the text typed in the dialog as the
		// remark.
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderID", orderId);
		parameter.put("AskType", "2");
		parameter.put("AskRemark", msg);
		httpClient.get(buildRequestUrl("4.3.0", false, "NewAskForGj", parameter, true),
				new AjaxCallBack() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(mContext, "网络连接异常！");

					}

					@Override
					public void onStart() {
						super.onStart();
						progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交...");

					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						RequestResult rr = JsonParser.parse((String) t,
								RequestResult.class);
						if (rr != null) {
							if ("1".equals(rr.issuccess)) {
								ToastUtils.showToast(mContext, "保存成功");
								// The local detail is marked as already requested, so a tap before
								// the reload returns shows the message instead of the dialog; the
								// reload then brings the server's flags.
								customerDetail.isclickaskdes = 0;
								customerDetail.askdelerrormsg = "该订单已经申请设计，请等待派单";
								messageDialog.dismiss();
								loadCustomerDetail();

							} else if ("0".equals(rr.issuccess)) {

								ToastUtils.showToast(mContext, "保存失败，请再次尝试");
							}
						} else {
							ToastUtils.showToast(mContext, "保存失败，请再次尝试");
						}
					}

				}, true);
	}

	/**
	 * Pull down on the follow tab resets to page 1 and reloads, unless a follow request is
	 * pending. The spinner stops at once, and the order tab ignores the gesture.
	 */
	@Override
	public void onRefresh() {
		if (tabType == 1) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
				listView.stopRefresh();
                pageIndex = 1;
				if(loadingDone){
                    loadFollowDetail();
                }
			} else {
				listView.stopRefresh();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}

	}

	/**
	 * Asks for the next page only while fewer rows are loaded than followCount and no request is
	 * pending. Otherwise it stops the footer and, unless the total is 0, shows the all-loaded
	 * toast.
	 */
	@Override
	public void onLoadMore() {
		if (tabType == 1) {
			if (ToastUtils.isNetworkAvailable(mContext)) {
                if(followList.size()<followCount){
                    if(loadingDone){
                        loadFollowDetail();
                    }
                }else{
                    listView.stopLoadMore();
                    if(followCount!=0)
                        ToastUtils.showTimedToast(mContext, "已加载完", Toast.LENGTH_SHORT);
                }
			} else {
				listView.loadMoreFailed();
				ToastUtils.showToast(mContext, "网络连接异常！");
			}
		}
	}

	/**
	 * 已加载数据，关闭下拉刷新或加载
	 */
	private void stopListLoading() {
		// Both are stopped because one response may answer either a refresh or a load more.
		listView.stopRefresh();
		listView.stopLoadMore();
	}


	/**
	 * Sets the bar icon for an action code; teamworkprice and businessprice share cd_shoukuan, and
	 * an unknown code leaves the image as inflated.
	 */
	public void setActionIcon( String tag, ImageView v) {
		
		if (CUSTOMER_FIND.equals(tag)) {
			v.setImageResource(R.drawable.cd_improve);
		} else if (FOLLOW_ADD.equals(tag)) {
			v.setImageResource(R.drawable.cd_follow);
		} else if (RECEIVE_MONEY.equals(tag)) {
			v.setImageResource(R.drawable.cd_dingjin);
		} else if (TEAMWORK_PRICE.equals(tag)) {
			v.setImageResource(R.drawable.cd_shoukuan);
		} else if (BUSINESS_PRICE.equals(tag)) {
			v.setImageResource(R.drawable.cd_shoukuan);
		} else if (MATERIAL_APPLY.equals(tag)) {
			v.setImageResource(R.drawable.cd_lingliao);
		} else if (SIGN_IN.equals(tag)) {
			v.setImageResource(R.drawable.cd_qiandao);
		} else if (POLLING.equals(tag)) {
			v.setImageResource(R.drawable.cd_xunjian);
		} else if (CHECK_ACCEPT.equals(tag)) {
			v.setImageResource(R.drawable.cd_yanshou);
		} else if (ASSIGN_WORK.equals(tag)) {
			v.setImageResource(R.drawable.cd_paihuo);
		} else if (ASSIGN_ORDER.equals(tag)) {
            v.setImageResource(R.drawable.cd_assignorder);
        } else if (APPLY_CONSTRUCT.equals(tag)) {
			v.setImageResource(R.drawable.cd_applyconstruct);
		} else if (APPLY_DESIGN.equals(tag)) {
			v.setImageResource(R.drawable.cd_applydesign);
		}
	}

    /**
     * Same mapping as setActionIcon, returned as a resource id for the more popup; an unknown code
     * returns 0, because every branch overwrites the starting value.
     */
    public int getActionIconRes(String tag ) {

        int iconRes = R.drawable.cd_shoukuan;
        if (CUSTOMER_FIND.equals(tag)) {
            iconRes = R.drawable.cd_improve;
        } else if (FOLLOW_ADD.equals(tag)) {
            iconRes = R.drawable.cd_follow;
        } else if (RECEIVE_MONEY.equals(tag)) {
            iconRes = R.drawable.cd_dingjin;
        } else if (TEAMWORK_PRICE.equals(tag) || BUSINESS_PRICE.equals(tag)) {
            iconRes = R.drawable.cd_shoukuan;
        } else if (MATERIAL_APPLY.equals(tag)) {
            iconRes = R.drawable.cd_lingliao;
        } else if (SIGN_IN.equals(tag)) {
            iconRes = R.drawable.cd_qiandao;
        } else if (POLLING.equals(tag)) {
            iconRes = R.drawable.cd_xunjian;
        } else if (CHECK_ACCEPT.equals(tag)) {
            iconRes = R.drawable.cd_yanshou;
        } else if (ASSIGN_WORK.equals(tag)) {
            iconRes = R.drawable.cd_paihuo;
        } else if (ASSIGN_ORDER.equals(tag)) {
            iconRes = R.drawable.cd_assignorder;
        } else if (APPLY_CONSTRUCT.equals(tag)) {
            iconRes = R.drawable.cd_applyconstruct;
        } else if (APPLY_DESIGN.equals(tag)) {
            iconRes = R.drawable.cd_applydesign;
        } else {
            iconRes = 0;
        }
        return iconRes;
    }
	/**
	 * Dispatches an action code from the bar or the popup. Most branches log the event and open a
	 * screen with orderId, while the sign code starts the location flow. customerDetail is read
	 * without a null check, so callers need it loaded.
	 */
	public void click( String tag ,View v ) {

        if (CUSTOMER_FIND.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "完善客情");
            Intent intent = new Intent();
            intent.setClass(CustomerDetailsActivity.this,
                    ClientDetailActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("ownersoufunid", customerDetail.ownersoufunid);
            startActivity(intent);
        } else if (FOLLOW_ADD.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "添加跟进");
            Intent fa = new Intent();
            fa.setClass(CustomerDetailsActivity.this,
                    AddFollowUpActivity.class);
            fa.putExtra("orderId", orderId);
            startActivity(fa);
        } else if (RECEIVE_MONEY.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "定金支付");
            Intent rm = new Intent();
            rm.setClass(CustomerDetailsActivity.this,
                    OrderPaymentActivity.class);
            rm.putExtra("orderId", orderId);
            startActivity(rm);
        } else if (TEAMWORK_PRICE.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "收款（合作）");
            Intent twp = new Intent();
            twp.setClass(CustomerDetailsActivity.this,
                    StartPaymentActivity.class);
            twp.putExtra("orderId", orderId);
            // The whole detail object is passed as an extra, as for assignorder below.
            twp.putExtra("customerDetail", customerDetail);
            startActivity(twp);
        } else if (BUSINESS_PRICE.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "项目收款（电商）");
            Intent bp = new Intent();
            bp.setClass(CustomerDetailsActivity.this,
                    ProjectPaymentActivity.class);
            bp.putExtra("orderId", orderId);
            bp.putExtra("iscreatepay", customerDetail.iscreateoreditpay);
            startActivity(bp);
        } else if (MATERIAL_APPLY.equals(tag)) {
            // Material apply does nothing until OrderLogic has answered. iscanmaterial 0 only
            // shows its toast text, 1 opens MaterialWaybill and 2 opens MaterialOrderActivity.
            if(orderLogic!=null && !StringUtils.isNullOrEmpty(orderLogic.iscanmaterial)){
                if("0".equals(orderLogic.iscanmaterial)){
                    ToastUtils.showTimedToast(mContext, orderLogic.iscanmaterialtoast,
                            600);
                }
                AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                        + "-客户详情", "点击", "材料申请");
                Intent at = new Intent();
                if("1".equals(orderLogic.iscanmaterial)){
                    at.setClass(CustomerDetailsActivity.this,
                            MaterialWaybill.class);
                    at.putExtra("orderId", orderId);
                    startActivity(at);
                }
                if("2".equals(orderLogic.iscanmaterial)){
                    at.setClass(CustomerDetailsActivity.this,
                            MaterialOrderActivity.class);
                    at.putExtra("orderId", orderId);
                    startActivity(at);
                }
            }
        } else if (SIGN_IN.equals(tag)) {
            // issign 1 opens the popup to sign out or delete. issign 0 starts a new location
            // request whose callback signs in, or asks the user to turn location on.
            if (1 == customerDetail.issign) {
                signPopWindow = new SignPopWindow(
                        CustomerDetailsActivity.this, null);
                if (!signPopWindow.isShowing()) {
                    signPopWindow.showAtLocation(
                            (View) findViewById(R.id.rl_detail), Gravity.BOTTOM, 0,
                            0);
                }
            } else if (customerDetail.issign == 0) {
                if (ToastUtils.isLocationEnabled(mContext)) {
                    signType = 0;
                    mApp.getCacheHelper().stopLocation();
                    // onLocationSuccess or onLocationFailed continues the flow once location
                    // answers.
                    mApp.getCacheHelper().startLocation(CustomerDetailsActivity.this);
                    progressDialog = ToastUtils.showProgressDialog(mContext, "正在签到...");
                } else {
                    showLocationSettings();
                }
            }
        } else if (POLLING.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "工地巡检");
            Intent p = new Intent();
            p.setClass(CustomerDetailsActivity.this,
                    SiteCheckActivity.class);
            p.putExtra("orderId", orderId);
            startActivity(p);
        } else if (CHECK_ACCEPT.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "工地验收");
            Intent ca = new Intent();
            // Acceptance also needs OrderLogic: construct 0 opens NodeAcceptanceActivity and any
            // other value opens NodeAcceptanceNewActivity, both started for a result with request
            // code 833.
            if(orderLogic != null && !StringUtils.isNullOrEmpty(orderLogic.construct)){
                if("0".equals(orderLogic.construct)){
                    ca.setClass(CustomerDetailsActivity.this,
                            NodeAcceptanceActivity.class);
                }else {
                    ca.setClass(CustomerDetailsActivity.this,
                            NodeAcceptanceNewActivity.class);
                }
                ca.putExtra("orderId", orderId);
                startActivityForResult(ca, 833);
            }
        } else if (ASSIGN_WORK.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "派活");
            Intent aw = new Intent();
            aw.setClass(CustomerDetailsActivity.this,
                    AssigningTaskActivity.class);
            aw.putExtra("orderId", orderId);
            startActivity(aw);
        } else if (ASSIGN_ORDER.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "分派订单");
            Intent ao = new Intent();
            ao.setClass(CustomerDetailsActivity.this, DispatchOrderActivity.class);
            ao.putExtra("orderId", orderId);
            ao.putExtra("customerDetail", customerDetail);
            startActivity(ao);
        } else if (APPLY_CONSTRUCT.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "申请开工");
            // isclickaskkg 1 opens the start work form; 0 shows askkgerrormsg instead.
            if (customerDetail.isclickaskkg == 1) {
                Intent ac = new Intent();
                ac.setClass(CustomerDetailsActivity.this,
                        ApplyStartWorkActivity.class);
                ac.putExtra("orderId", orderId);
                startActivity(ac);
            } else if (customerDetail.isclickaskkg == 0) {
                ToastUtils.showToast(mContext, customerDetail.askkgerrormsg);
            }

        } else if (APPLY_DESIGN.equals(tag)) {
            AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                    + "-客户详情", "点击", "申请设计");
            // isclickaskdes 1 opens an input dialog whose left button submits the typed text; 0
            // shows askdelerrormsg, which submitAskDesign also sets after a success.
            if (customerDetail.isclickaskdes == 1) {
                messageDialog = new ConfirmDialog(mContext, "申请设计",
                        "意向设计师（非必填）：", 4, "确定", "取消",
                        new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void rightClick() {
                                messageDialog.dismiss();
                            }

                            @Override
                            public void leftClick(String content) {
                                submitAskDesign(content);
                            }
                        });
                messageDialog.setCanceledOnTouchOutside(false);
                messageDialog.show();
            } else if (customerDetail.isclickaskdes == 0) {
                ToastUtils.showToast(mContext, customerDetail.askdelerrormsg);
            }

        }

    }

	@Override
	public void onItemClick(View view, int position) {
	// Popup rows list authList from index 3, so popup position 0 is authList index 3; no view is
	// passed along.
	click(authList.get(position+3).getCONSTCODE(),null);
	}

	/**
	 * 提示手机未打开定位
	 */
	public void showLocationSettings() {
		// The left button opens the system location settings, and the right button only closes the
		// dialog.
		messageDialog = new ConfirmDialog(mContext, "提示",
				"检测不到您的位置，请现在设置中打开定位服务", -1, "设置",
				"取消", new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void rightClick() {
						messageDialog.dismiss();
					}

					@Override
					public void leftClick(String content) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
						messageDialog.dismiss();
					}
				});
		messageDialog.show();
	}

	/**
	 * Picture grid for one follow row, with at most four cells. When there are more than four
	 * URLs, the fourth cell shows a button with the total count, so seven URLs give four cells and
	 * a button reading 7.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		String[] values = null;
		private Context context;

		public ImageGridAdapter(Context context, String[] values) {
			this.context = context;
			this.values = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return values.length <= 4 ? values.length : 4;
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
			// Cells are recycled through the holder kept in the view tag.
			if (convertView == null) {
				holder = new ImageHolder();
				convertView = inflater.inflate(R.layout.img_item,null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.gv_img);
				holder.moreButton = (Button) convertView
						.findViewById(R.id.btn_more);
				convertView.setTag(holder);
			} else {
				holder = (ImageHolder) convertView.getTag();
			}

			String url = values[position];
			// An empty URL skips loading, so a recycled cell keeps its previous image.
			if (!StringUtils.isNullOrEmpty(url)) {
				imageLoader.displayImage(StringUtils.getImageUrl(url, 100, 100, true),
						holder.image);
			}
			if (position < 3) {
				holder.moreButton.setVisibility(View.GONE);
			} else {
				if (values.length > 4) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.moreButton.setText(values.length + "");
				} else {
					holder.moreButton.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public class ImageHolder {
			ImageView image;
			Button moreButton;

		}
	}

	/**
	 * 打开他人主页
	 * 
	 * @param name
	 * @param typeName
	 * @param ownersoufunid
	 */
	private void openOthersActivity(String name, String typeName, int ownersoufunid) {
		// The numeric id is passed as a string extra together with the name.
		Intent intent = new Intent(mContext, OthersActivity.class);
		intent.putExtra("solvivoId", ""+ownersoufunid);
		intent.putExtra("solvivoName", name);
		startActivity(intent);
	}

	/**
	 * One adapter draws the whole list: row 0 is the head and row 1 the tab row. The rest depend
	 * on tabType: follow rows from followList on tab 1, or one order row on tab 2. followList is
	 * the activity's list, so loadFollowDetail fills it directly.
	 */
	public class FollowListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		List<FollowList> followList = new ArrayList<FollowList>();
		ItemHolder itemHolder = null;
		HeadHolder headHolder = null;
		OrderHolder orderHolder = null;
		SelectHolder selectHolder =null;

		/**
		 * View types returned by getItemViewType; getViewTypeCount returns 4 to match.
		 */
		final int TYPE_HEAD = 0, TYPE_ORDER = 1, TYPE_ITEM = 2,TYPE_SELECT=3;

		/**
		 * Lets code outside the adapter ask for a redraw on the main thread by sending
		 * REQUEST_REFRESH.
		 */
		private Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REQUEST_REFRESH:
					followAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		private Context context;
		public FollowListAdapter(Context context,
				List<FollowList> values) {
			this.context = context;
			// The list is kept by reference, so later additions to the activity's list show up on
			// the next notify.
			this.followList = values;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Tab 1 has the head, the tab row and one row per follow entry, so 10 entries give 12
			// rows; tab 2 always has 3.
			return tabType == 1 ? followList.size() + 2 : 3;
		}

		@Override
		public Object getItem(int position) {
			return (position == 0 || position == 1) ? null
					: followList.get(position - 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Position 2 is the order row on tab 2 and the first follow row on tab 1; positions above
		 * 2 are follow rows.
		 */
		@Override
		public int getItemViewType(int position) {
			int viewType = TYPE_ORDER;
			if (position == 0) {
				viewType = TYPE_HEAD;
			} else if (position == 1) {
				viewType = TYPE_SELECT;
			} else if (position == 2) {
				viewType = tabType == 2 ? TYPE_ORDER : TYPE_ITEM;
			} else {
				viewType = TYPE_ITEM;
			}
			return viewType;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The type decides which layout and holder are built for a new view or read from the
			// tag of a recycled one; the list recycles views only within the same type.
			int type = getItemViewType(position);
			if (convertView == null) {
				inflater = LayoutInflater.from(context);
				switch (type) {
				case TYPE_HEAD:// 团队的信息
					convertView = inflater.inflate(R.layout.customerdetails_head,parent, false);
					headHolder = new HeadHolder();
					headHolder.nameView = (TextView) convertView
							.findViewById(R.id.tv_name);
					headHolder.fromView = (TextView) convertView
							.findViewById(R.id.tv_from);
					headHolder.siteView = (TextView) convertView
							.findViewById(R.id.tv_site);
					headHolder.nodeView = (TextView) convertView
							.findViewById(R.id.tv_node);
					headHolder.gjTypeView = (TextView) convertView
							.findViewById(R.id.tv_gjtype);
					headHolder.gjView = (TextView) convertView
							.findViewById(R.id.tv_gj);
                    headHolder.gjNameView = (TextView) convertView
                            .findViewById(R.id.tv_gjname);
					headHolder.sjTypeView = (TextView) convertView
							.findViewById(R.id.tv_sjtype);
					headHolder.sjView = (TextView) convertView
							.findViewById(R.id.tv_sj);
                    headHolder.sjNameView = (TextView) convertView
                            .findViewById(R.id.tv_sjname);
					headHolder.gzTypeView = (TextView) convertView
                        .findViewById(R.id.tv_gztype);
					headHolder.gzView = (TextView) convertView
							.findViewById(R.id.tv_gz);
                    headHolder.gzNameView = (TextView) convertView
                            .findViewById(R.id.tv_gzname);
					headHolder.jlTypeView = (TextView) convertView
							.findViewById(R.id.tv_jltype);
					headHolder.jlView = (TextView) convertView
							.findViewById(R.id.tv_jl);
                    headHolder.jlNameView = (TextView) convertView
                            .findViewById(R.id.tv_jlname);
					headHolder.zcTypeView = (TextView) convertView
							.findViewById(R.id.tv_zctype);
					headHolder.zcView = (TextView) convertView
							.findViewById(R.id.tv_zc);
                    headHolder.zcNameView = (TextView) convertView
                            .findViewById(R.id.tv_zcname);
                    headHolder.gjLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_gj);
                    headHolder.sjLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_sj);
                    headHolder.gzLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_gz);
                    headHolder.jlLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_jl);
                    headHolder.zcLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_zc);

                    headHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
                    headHolder.teamLayout = (RelativeLayout) convertView.findViewById(R.id.rl_team);
                    headHolder.teamsLayout = (LinearLayout) convertView.findViewById(R.id.ll_teams);
					headHolder.receivingLayout = (RelativeLayout) convertView.findViewById(R.id.rl_receivingreport);
					headHolder.receivingArrow = (ImageView) convertView.findViewById(R.id.iv_rr_arrow);
					headHolder.receivingListLayout = (LinearLayout) convertView.findViewById(R.id.ll_receivingreport);
					headHolder.receivingList = (ListViewInScrollView) convertView.findViewById(R.id.lv_receivingreport);

                    headHolder.httimeView = (TextView) convertView
                            .findViewById(R.id.tv_httime);
                    headHolder.satisfactionView = (TextView) convertView
                            .findViewById(R.id.tv_satisfaction);
                    headHolder.flowerNumberView = (TextView) convertView
                            .findViewById(R.id.tv_flower_number);
                    headHolder.eggNumberView = (TextView) convertView
                            .findViewById(R.id.tv_egg_number);
                    headHolder.downAppIcon = (ImageView) convertView
                            .findViewById(R.id.iv_if_downapp);

					convertView.setTag(headHolder);
					break;
				case TYPE_ORDER:
                    convertView = inflater.inflate(R.layout.customerdetails_order,parent, false);
                    orderHolder = new OrderHolder();
                    orderHolder.totalView = (TextView)convertView.findViewById(R.id.tv_total);
                    orderHolder.payView = (TextView)convertView.findViewById(R.id.tv_pay);
                    orderHolder.noPayView = (TextView)convertView.findViewById(R.id.tv_nopay);
                    orderHolder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
                    orderHolder.stateView = (TextView)convertView.findViewById(R.id.tv_state);
                    orderHolder.bagView = (TextView)convertView.findViewById(R.id.tv_bag);
                    orderHolder.payStateView = (TextView)convertView.findViewById(R.id.tv_paystate);
                    orderHolder.paidProportionView = (TextView)convertView.findViewById(R.id.tv_paidproportion);
                    convertView.setTag(orderHolder);
                    break;
				case TYPE_ITEM:
					itemHolder = new ItemHolder();
					convertView = inflater.inflate(R.layout.customerdetails_item,parent, false);
					itemHolder.nameView = (TextView) convertView
							.findViewById(R.id.tv_name);
					itemHolder.sfView = (TextView) convertView
							.findViewById(R.id.tv_sf);
					itemHolder.stateView = (TextView) convertView
							.findViewById(R.id.tv_state);
					itemHolder.timeView = (TextView) convertView
							.findViewById(R.id.tv_time);
					itemHolder.zanCountView = (TextView) convertView
							.findViewById(R.id.tv_zancount);
					itemHolder.contentView = (TextView) convertView
							.findViewById(R.id.tv_content);
					itemHolder.msgCountView = (TextView) convertView
							.findViewById(R.id.tv_msgcount);
					itemHolder.itemLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_item);
					itemHolder.zanLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_zan);
					itemHolder.zanIcon = (ImageView) convertView
							.findViewById(R.id.iv_zan);
					itemHolder.msgIcon = (ImageView) convertView
							.findViewById(R.id.iv_msg);
					itemHolder.dotIcon = (ImageView) convertView
							.findViewById(R.id.iv_dot);
					itemHolder.picGrid = (MyGridView) convertView
							.findViewById(R.id.gv);
					itemHolder.siteView = (TextView) convertView
							.findViewById(R.id.tv_site);
					itemHolder.divider = convertView
							.findViewById(R.id.view);
					itemHolder.siteIcon = (ImageView) convertView
							.findViewById(R.id.iv_site);
                    itemHolder.evaluateIcon =(ImageView) convertView
                            .findViewById(R.id.iv_evaluate_label);
                    itemHolder.categoryLayout = (RelativeLayout) convertView
                            .findViewById(R.id.rl_category_status);
                    itemHolder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
                    itemHolder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

					// The picture grid is made non-focusable, disabled and unclickable, so it does
					// not take the touches meant for the row.
					itemHolder.picGrid.setFocusable(false);
					itemHolder.picGrid.setPressed(false);
					itemHolder.picGrid.setEnabled(false);
					itemHolder.picGrid.setClickable(false);
					convertView.setTag(itemHolder);
					break;
				case TYPE_SELECT:
					selectHolder = new SelectHolder();
					convertView = inflater.inflate(R.layout.customerdetails_select,parent, false);
					selectHolder.followButton = (Button) convertView
							.findViewById(R.id.btn_follow);
					selectHolder.orderButton = (Button) convertView
							.findViewById(R.id.btn_order);
					convertView.setTag(selectHolder);
					break;
				default:
					break;
				}

			} else {
				switch (type) {
				case TYPE_HEAD:
					headHolder = (HeadHolder) convertView.getTag();
					break;
				case TYPE_ORDER:
                    orderHolder = (OrderHolder)convertView.getTag();
                    break;
				case TYPE_ITEM:
					itemHolder = (ItemHolder) convertView.getTag();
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
				// The head's text is filled only once customerDetail exists; its toggles are wired
				// either way.
				if (customerDetail != null) {

                    headHolder.nameView.setText(customerDetail.ownername);
                    headHolder.fromView.setText(!StringUtils
							.isNullOrEmpty(customerDetail.usersource) ? "来源："
							+ customerDetail.usersource : "");

            // With a building name, the line joins name, room and area, so A with room 1-101 and
            // area 95 gives "A1-101 | 95㎡". Without a name it starts with the no-building text,
            // and an area of 0 shows the no-area text.
            headHolder.siteView.setText(!StringUtils
            .isNullOrEmpty(customerDetail.estatename) ? customerDetail.estatename
            + customerDetail.roomno + " | "
            + (customerDetail.area == 0 ? "面积暂无"
            :customerDetail.area + "㎡")
            :"楼盘暂无 | "+(customerDetail.area == 0 ? "面积暂无"
            :customerDetail.area + "㎡")
    );
            headHolder.nodeView.setText(customerDetail.shigongstatename);
            headHolder.gjView.setText(customerDetail.gjteamname);
            headHolder.sjView.setText(customerDetail.desteamname);
            headHolder.gzView.setText(customerDetail.gzteamname);
            headHolder.jlView.setText(customerDetail.jlteamname);
            headHolder.zcView.setText(customerDetail.zcteamname);

            headHolder.gjTypeView.setText(customerDetail.gjfunctionname);
            headHolder.sjTypeView.setText(customerDetail.desfunctionname);
            headHolder.gzTypeView.setText(customerDetail.gzfunctionname);
            headHolder.jlTypeView.setText(customerDetail.jlfunctionname);
            headHolder.zcTypeView.setText(customerDetail.zcfunctionname);

                    headHolder.satisfactionView.setText(customerDetail.SatisfiedPercent);
                    headHolder.flowerNumberView.setText(customerDetail.FlowersCount+"");
                    headHolder.eggNumberView.setText(customerDetail.EggCount+"");

					// Each team member's line is shown only when that member's real name is set;
					// tapping the name opens their page with the account name, function name and
					// id.
					if (!StringUtils.isNullOrEmpty(customerDetail.gjrealname)) {
						headHolder.gjLayout.setVisibility(View.VISIBLE);
                        headHolder.gjNameView.setText(!StringUtils.isNullOrEmpty(customerDetail.gjrealname) ? customerDetail.gjrealname : customerDetail.gjsoufunname);
                        headHolder.gjNameView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
                                openOthersActivity(customerDetail.gjsoufunname, customerDetail.gjfunctionname,customerDetail.gjsoufunid);

							}
						});
					}else{
						headHolder.gjLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isNullOrEmpty(customerDetail.desrealname)) {
                        headHolder.sjLayout.setVisibility(View.VISIBLE);
                        headHolder.sjNameView.setText(!StringUtils.isNullOrEmpty(customerDetail.desrealname) ? customerDetail.desrealname : customerDetail.dessoufunname);
                        headHolder.sjNameView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openOthersActivity(customerDetail.dessoufunname, customerDetail.desfunctionname,customerDetail.dessoufunid);

                            }
                        });
                    }else{
                        headHolder.sjLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isNullOrEmpty(customerDetail.gzrealname)) {
                        headHolder.gzLayout.setVisibility(View.VISIBLE);
                        headHolder.gzNameView.setText(!StringUtils.isNullOrEmpty(customerDetail.gzrealname) ? customerDetail.gzrealname : customerDetail.gzsoufunname);
                        headHolder.gzNameView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openOthersActivity(customerDetail.gzsoufunname, customerDetail.gzfunctionname,customerDetail.gzsoufunid);

                            }
                        });
                    }else{
                        headHolder.gzLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isNullOrEmpty(customerDetail.jlrealname)) {
                        headHolder.jlLayout.setVisibility(View.VISIBLE);
                        headHolder.jlNameView.setText(!StringUtils.isNullOrEmpty(customerDetail.jlrealname) ? customerDetail.jlrealname : customerDetail.jlsoufunname);
                        headHolder.jlNameView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openOthersActivity(customerDetail.jlsoufunname, customerDetail.jlfunctionname,customerDetail.jlsoufunid);

                            }
                        });
                    }else{
                        headHolder.jlLayout.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isNullOrEmpty(customerDetail.zcrealname)) {
                        headHolder.zcLayout.setVisibility(View.VISIBLE);
                        headHolder.zcNameView.setText(customerDetail.zcrealname);
                        headHolder.zcNameView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
                                openOthersActivity(customerDetail.zcsoufunname, customerDetail.zcfunctionname,customerDetail.zcsoufunid);
                            }
                        });
                    }else{
                        headHolder.zcLayout.setVisibility(View.GONE);
                    }

                    // An empty projecttime shows 暂无.
                    if(!StringUtils.isNullOrEmpty(customerDetail.projecttime)){
                        headHolder.httimeView.setText(customerDetail.projecttime);
                    }else{
                        headHolder.httimeView.setText("暂无");
                    }

                    // Isload 1 shows the installed badge; any other value shows the not-installed
                    // badge, which invites a download through showDownloadDialog.
                    if(1 == customerDetail.Isload){
                        headHolder.downAppIcon.setBackgroundResource(R.drawable.allready_down_app);
                    }else{
                        headHolder.downAppIcon.setBackgroundResource(R.drawable.un_install_app);
                        headHolder.downAppIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
                                AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "邀请下载");
                                showDownloadDialog();
							}
						});
					}
				}

				// Set on each bind; it flips teamExpandState and the arrow as described at that
				// field.
				headHolder.teamLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (teamExpandState == 1) {
							headHolder.teamsLayout.setVisibility(View.GONE);
                            headHolder.arrowIcon.setBackgroundResource(R.drawable.down_image);
							teamExpandState = 2;

						} else if (teamExpandState == 2) {
							headHolder.teamsLayout.setVisibility(View.VISIBLE);
                            headHolder.arrowIcon.setBackgroundResource(R.drawable.up_image);
							teamExpandState = 1;
						}
					}
				});

				// With no receiving items, both the header and the list are hidden. Otherwise the
				// header shows and the list's visibility follows receivingExpanded, so a redraw
				// keeps it open or closed.
				if(constructItems.size()==0){
					headHolder.receivingLayout.setVisibility(View.GONE);
					headHolder.receivingListLayout.setVisibility(View.GONE);
				}else{
					headHolder.receivingLayout.setVisibility(View.VISIBLE);
					headHolder.receivingList.setAdapter(receivingAdapter);
					if(receivingExpanded){
						headHolder.receivingListLayout.setVisibility(View.VISIBLE);
					}else{
						headHolder.receivingListLayout.setVisibility(View.GONE);
					}
				}
				headHolder.receivingLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(receivingExpanded){
							headHolder.receivingListLayout.setVisibility(View.GONE);
							headHolder.receivingArrow.setBackgroundResource(R.drawable.down_image);
							receivingExpanded = false;
						}else{
							headHolder.receivingListLayout.setVisibility(View.VISIBLE);
							headHolder.receivingArrow.setBackgroundResource(R.drawable.up_image);
							receivingExpanded = true;
						}
					}
				});

				break;
            case TYPE_ORDER:
                if(customerDetail != null){
                    // Amounts are turned into text before StringUtils.formatAmount formats them.
                    orderHolder.totalView.setText(StringUtils.formatAmount(""+customerDetail.orderamount));//订单总额
                    orderHolder.payView.setText(StringUtils.formatAmount(""+customerDetail.paidamount));//已付款额
                    orderHolder.noPayView.setText(StringUtils.formatAmount(""+customerDetail.unpayamont));//未付款额
                    orderHolder.bagView.setText(StringUtils.formatAmount(""+customerDetail.curpayamount));//当期付款额
                    orderHolder.paidProportionView.setText(!StringUtils.isNullOrEmpty(customerDetail.paidproportion)?"("+customerDetail.paidproportion+")":"");

                    // curpaytime is hidden when it is empty or starts with 1900.
                    if(!StringUtils.isNullOrEmpty(customerDetail.curpaytime)){
                        if(customerDetail.curpaytime.startsWith("1900")){
                            orderHolder.timeView.setVisibility(View.GONE);
                        }else{
                            orderHolder.timeView.setVisibility(View.VISIBLE);
                           orderHolder.timeView.setText(customerDetail.curpaytime);//收款时间
                        }
                    }else{
                        orderHolder.timeView.setVisibility(View.GONE);
                    }

                    orderHolder.stateView.setText(customerDetail.curpaystatename);//收款状态
                    orderHolder.payStateView.setText(customerDetail.curpaychargetypename);//付款方式
                }
                break;
			case TYPE_ITEM:
				// Follow rows start at position 2, so row 2 is followList[0].
				final FollowList detail = followList.get(position - 2);
				if (detail != null) {
					// The first follow row hides its divider but keeps its space.
					if (position == 2) {
						itemHolder.divider.setVisibility(View.INVISIBLE);
					} else {
						itemHolder.divider.setVisibility(View.VISIBLE);
					}
					// Both tab buttons, the in-list one and the floating one, show the total
					// follow count, for example 跟进详情(25).
					if (followDetail != null) {
                        selectHolder.followButton.setText("跟进详情("+ followDetail.count + ")");
                        followButton.setText("跟进详情("+ followDetail.count + ")");
					}
					itemHolder.sfView.setText(detail.operidentityname);

					itemHolder.nameView
							.setText(!StringUtils.isNullOrEmpty(detail.operrealname) ? detail.operrealname
									: detail.opername);

					itemHolder.stateView.setText(detail.followstatename);
					// isred 1 gives the state text the state_true background; other values give
					// state_false.
					if (1 == detail.isred) {
						itemHolder.stateView
								.setBackgroundResource(R.drawable.state_true);
						itemHolder.dotIcon
								.setBackgroundResource(R.drawable.state_dian_true);
					} else {
						itemHolder.dotIcon
								.setBackgroundResource(R.drawable.state_dian_true);
						itemHolder.stateView
								.setBackgroundResource(R.drawable.state_false);
					}
					// The first two and the last three characters of createtime are cut off; for a
					// 19-character value, characters 2 through 15 remain.
					itemHolder.timeView.setText(detail.createtime.substring(2,
							detail.createtime.length() - 3));
					// Each | in the content becomes a line break.
					itemHolder.contentView.setText(detail.content.replace("|",
							"\n"));
					itemHolder.zanCountView.setText("" + detail.goodnum);
					itemHolder.msgCountView.setText("" + detail.commentnum);

                    // FreshFlowers 0 hides the badge, 1 shows a flower, and any other value shows
                    // the bad egg.
                    if(detail.FreshFlowers == 0){
                        itemHolder.evaluateIcon.setVisibility(View.GONE);
                    }else{
                        itemHolder.evaluateIcon.setVisibility(View.VISIBLE);
                        if(1 == detail.FreshFlowers){
                            itemHolder.evaluateIcon.setBackgroundResource(R.drawable.others_flower);
                        }else{
                            itemHolder.evaluateIcon.setBackgroundResource(R.drawable.badegg);
                        }
                    }

					if (!StringUtils.isNullOrEmpty(detail.postion)) {
						itemHolder.siteIcon.setVisibility(View.VISIBLE);
						itemHolder.siteView.setText(detail.postion);
					} else {
						itemHolder.siteIcon.setVisibility(View.GONE);
						itemHolder.siteView.setText(detail.postion);
					}
					if (detail.ishasgood == 0) {
						itemHolder.zanIcon
								.setBackgroundResource(R.drawable.zan_unpressed);
					} else if (detail.ishasgood == 1) {
						itemHolder.zanIcon
								.setBackgroundResource(R.drawable.zan_pressed);

					}
					// pics is a comma separated URL list; each bind builds a new grid adapter for
					// it.
					if (!StringUtils.isNullOrEmpty(detail.pics)) {
						itemHolder.picGrid.setVisibility(View.VISIBLE);
						imageAdapter = new ImageGridAdapter(
								CustomerDetailsActivity.this,
								detail.pics.split(","));
						itemHolder.picGrid.setAdapter(imageAdapter);
					} else {
						itemHolder.picGrid.setVisibility(View.GONE);
					}
					itemHolder.zanLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情", "点击", "点赞/取消赞");
									// The wanted state is the opposite of the current one: a liked
									// row sends 0 and an unliked row sends 1.
									putGood(detail.followid,
											detail.ishasgood == 0 ? 1 : 0,
											position - 2);
								}
							});
					itemHolder.itemLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!ToastUtils.isFastClick()) {

                                        // These are the same ids as CODE_FOLLOW_STATE_A and B;
                                        // both target screens are started for a result with
                                        // request code 133.
                                        if (detail.followstateid == 100010
                                                || detail.followstateid == 110010) {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    CustomerDetailsActivity.this,
                                                    DetailsActivity.class);
                                            intent.putExtra("orderid", orderId);
                                            intent.putExtra("FollowList", detail);
                                            intent.putExtra("type", detail.cr_confirmtypename);
                                            intent.putExtra("statusname", detail.cr_statusname);
                                            startActivityForResult(intent,133);
                                        }else {
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    CustomerDetailsActivity.this,
                                                    DiaryActivity.class);
                                            intent.putExtra("orderid", orderId);
                                            intent.putExtra("FollowList", detail);
                                            intent.putExtra("estatename",customerDetail.estatename);
                                            startActivityForResult(intent,133);
                                        }
									}
								}
							});

                    // Category rows show the confirm type and status and hide comments and likes;
                    // other rows show them again, which matters when views are recycled.
                    if (detail.followstateid == CODE_FOLLOW_STATE_A
                            || detail.followstateid == CODE_FOLLOW_STATE_B) {
                        itemHolder.categoryLayout.setVisibility(View.VISIBLE);
                        itemHolder.categoryView.setText(detail.cr_confirmtypename);
                        itemHolder.statusView.setText(detail.cr_statusname);

                        itemHolder.msgCountView.setVisibility(View.INVISIBLE);
                        itemHolder.msgIcon.setVisibility(View.INVISIBLE);
                        itemHolder.zanLayout.setVisibility(View.INVISIBLE);
                    } else {
                        itemHolder.categoryLayout.setVisibility(View.GONE);
                        itemHolder.msgCountView.setVisibility(View.VISIBLE);
                        itemHolder.msgIcon.setVisibility(View.VISIBLE);
                        itemHolder.zanLayout.setVisibility(View.VISIBLE);
                    }
				}
				break;
			case TYPE_SELECT:
                // The in-list tab row mirrors the floating one handled in onClick: both set
                // tabType and the pull settings, then redraw.
                if(tabType==1){
                    selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
                    selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
                    selectHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
                    selectHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
                    selectHolder.orderButton.setClickable(true);
                    selectHolder.followButton.setClickable(false);
                }else if(tabType==2){
                    selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
                    selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
                    selectHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
                    selectHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
                    selectHolder.orderButton.setClickable(false);
                    selectHolder.followButton.setClickable(true);
                }

                selectHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                                + "-客户详情", "点击", "跟进详情");
                        tabType = 1;
                        selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftpress);
                        selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightunpress);
                        selectHolder.followButton.setTextColor(getResources().getColor(R.color.white_01));
                        selectHolder.orderButton.setTextColor(getResources().getColor(R.color.blue123));
                        selectHolder.orderButton.setClickable(true);
                        selectHolder.followButton.setClickable(false);
                        listView.setPullRefreshEnable(true);
                        listView.setPullLoadEnable(true);
                        notifyDataSetChanged();
                    }
                });

                selectHolder.orderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
                                + "-客户详情", "点击", "订单详情");
                        tabType = 2;
                        selectHolder.orderButton.setBackgroundResource(R.drawable.zcmxrightpress);
                        selectHolder.followButton.setBackgroundResource(R.drawable.zcmxleftunpress);
                        selectHolder.orderButton.setTextColor(getResources().getColor(R.color.white_01));
                        selectHolder.followButton.setTextColor(getResources().getColor(R.color.blue123));
                        selectHolder.orderButton.setClickable(false);
                        selectHolder.followButton.setClickable(true);
                        listView.setPullRefreshEnable(false);
                        listView.setPullLoadEnable(false);
                        notifyDataSetChanged();
                    }
                });


                break;
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Views of the head row, looked up once per inflated head view and kept in its tag.
		 */
		public class HeadHolder {
            private RelativeLayout teamLayout;
            private LinearLayout teamsLayout;
			private RelativeLayout receivingLayout;
			private ImageView receivingArrow;
			private LinearLayout receivingListLayout;
			private ListViewInScrollView receivingList;
            private TextView httimeView;
            private TextView satisfactionView;
            private TextView flowerNumberView;
            private TextView eggNumberView;
            private ImageView downAppIcon;
			private TextView nameView;
			private TextView fromView;
			private TextView siteView;
			private TextView nodeView;
			private TextView gjTypeView;
			private TextView sjTypeView;
			private TextView gzTypeView;
			private TextView jlTypeView;
			private TextView zcTypeView;
			private TextView gjView;
			private TextView sjView;
			private TextView gzView;
			private TextView jlView;
			private TextView zcView;
            private TextView gjNameView;
            private TextView sjNameView;
            private TextView gzNameView;
            private TextView jlNameView;
            private TextView zcNameView;
            private LinearLayout gjLayout;
            private LinearLayout sjLayout;
            private LinearLayout gzLayout;
            private LinearLayout jlLayout;
            private LinearLayout zcLayout;
            private ImageView arrowIcon;

		}
        public class SelectHolder{
            private Button followButton;
            private Button orderButton;

        }
        public class OrderHolder{
            private TextView totalView;
            private TextView payView;
            private TextView noPayView;
            private TextView timeView;
            private TextView stateView;
            private TextView bagView;
            private TextView payStateView;
            private TextView paidProportionView;
        }
		public class ItemHolder {
			View divider;
			TextView stateView;
			TextView sfView;
			TextView nameView;
			TextView timeView;
			TextView zanCountView;
			TextView msgCountView;
			TextView contentView;
			LinearLayout itemLayout;
			LinearLayout zanLayout;
			ImageView zanIcon;
			ImageView msgIcon;
			ImageView dotIcon;
			ImageView siteIcon;
			TextView siteView;
			MyGridView picGrid;
            ImageView evaluateIcon;
            RelativeLayout categoryLayout;
            TextView categoryView;
            TextView statusView;

		}

	}
    /**
     * 邀请下载App
     */
    private void showDownloadDialog(){
            // Reuses the liveness dialog layout with the download texts UnloadMes and
            // UnLoadSendMessageTex; confirm sends SendMessage with SendType 1 instead of 0.
            final Dialog livenessDialog = new Dialog(mContext,R.style.DialogFull);
            livenessDialog.setContentView(R.layout.dialog_owerner_liveness);
            livenessDialog.setCanceledOnTouchOutside(false);
            TextView tv_content = (TextView) livenessDialog
                    .findViewById(R.id.tv_dialog_content);
            TextView tv_title = (TextView)livenessDialog.findViewById(R.id.tv_dialog_title);
            tv_title.setText(customerDetail.UnloadMes);
            Button bt_ok = (Button)livenessDialog.findViewById(R.id.bt_dialog_confirm);
            Button bt_cacel = (Button)livenessDialog.findViewById(R.id.bt_dialog_cancel);
            bt_cacel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情"
                            ,"点击","下载-取消");

                    livenessDialog.dismiss();
                }
            });
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-客户详情"
                            ,"点击","下载-确定");
                    //请求接口
                    final Dialog sendMessageDialog =  ToastUtils.showLoadingDialog(mContext, null);
                    HashMap<String,String> parameter = new HashMap<String, String>();
                    parameter.put("SendType","1");
                    parameter.put("Orderid",orderId);
                    parameter.put("OperSoufunid",mApp.getUserInfo().soufunid);
                    parameter.put("FollowID",customerDetail.FollowID+"");
                    CityDao cityDao = new CityDao(mContext);
                    String pinyin = cityDao.queryPinyinCodeByName(mApp.getUserInfo().cityname);
                    LogUtils.debug("tag", "定位的拼音缩写" + pinyin);
                    parameter.put("fromcity", cityDao
                            .queryPinyinCodeByName(mApp.getUserInfo().cityname));
                    httpClient.get(buildRequestUrl("3.9.0", true, "SendMessage",
                            parameter, true), new AjaxCallBack() {

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            sendMessageDialog.dismiss();
                            ToastUtils.showToast(mContext, "短信邀请失败，请重试");

                        }

                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);

                            // An empty reply is shown as a network problem.
                            if (!StringUtils.isNullOrEmpty((String) t)) {
                                sendMessageDialog.dismiss();

                                RequestResult result = JsonParser
                                        .parse((String) t,
                                                RequestResult.class);
                                if (result != null && !StringUtils.isNullOrEmpty(result.issuccess)) {
                                    if ("1".equals(result.issuccess)) {
                                        // Even with issuccess 1, a non-empty errormessage is shown
                                        // and the dialog stays open; only a reply without a
                                        // message closes it with the success toast.
                                        if (!StringUtils.isNullOrEmpty(result.errormessage)) {
                                            sendMessageDialog.dismiss();
                                            ToastUtils.showToast(mContext, result.errormessage);
                                        } else {
                                            sendMessageDialog.dismiss();
                                            livenessDialog.dismiss();
                                            ToastUtils.showToast(mContext, "短信邀请成功");
                                        }
                                    } else {

                                        sendMessageDialog.dismiss();
                                        ToastUtils.showToast(mContext, result.errormessage);
                                    }
                                }

                            } else {
                                sendMessageDialog.dismiss();
                                ToastUtils.showToast(mContext, "网络异常，请稍后重试");
                            }
                        }
                    }, true);
                }
            });
            String content = customerDetail.UnLoadSendMessageTex;
            tv_content.setText(content);
            livenessDialog.show();
    }

	/**
	 * Lists the receiving report items in the head row. Each row shows the voucher name, the
	 * creation time and a status text, and a tap opens CheckTempletActivity with the item, orderId
	 * and type 2.
	 */
	public class ReceivingReportAdapter extends BaseAdapter{
		private  List<ConstuctItem> constructItems = new ArrayList<ConstuctItem>();

		public ReceivingReportAdapter(List<ConstuctItem> list){
			// The list is kept by reference; loadConstructSign builds a new adapter when the items
			// change.
			constructItems = list;
		}

		@Override
		public int getCount() {
			return constructItems.size();
		}

		@Override
		public Object getItem(int position) {
			return constructItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReceivingHolder holder = null;
			if(convertView == null){
				holder = new ReceivingHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.customerdetails_head_receivingreport_item, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_item);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_createtime);
				holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			}else{
				holder = (ReceivingHolder) convertView.getTag();
			}
			// The listener is set again on every bind, so a recycled row opens the item at its
			// current position.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(CustomerDetailsActivity.this, CheckTempletActivity.class);
					ConstuctItem item = constructItems.get(position);

					it.putExtra("ConstuctItem",item);
					it.putExtra("orderId",orderId);
					it.putExtra("type",2);
					startActivity(it);
				}
			});

			holder.nameView.setText(constructItems.get(position).VoucherName);
			holder.timeView.setText(constructItems.get(position).CreateTime);
			String current_Status = getStatusText(constructItems.get(position).IsConfirm);
			holder.statusView.setText(current_Status);
			return convertView;
		}
		/**
		 * IsConfirm -1 maps to not passed, 0 to pending, 1 to confirmed, 2 to passed, and any
		 * other value to unknown.
		 */
		private String getStatusText(int code){
			String statusText;
			switch (code){
				case -1:
					statusText = "不合格";
					break;
				case 0:
					statusText = "待确认";
					break;
				case 1:
					statusText = "已确认";
					break;
				case 2:
					statusText = "合格";
					break;
				default:
					statusText = "未知";
					break;
			}
			return statusText;
		}
		private class ReceivingHolder{
			RelativeLayout itemLayout;
			TextView nameView;
			TextView timeView;
			TextView statusView;
		}
	}
	/**
	 * Full screen popup for sign actions that slides in from the bottom. With no error text it
	 * offers sign out and delete; with text it shows only that message. Sign out sets signType 1
	 * and restarts location, delete sets signType 2 and calls deleteSign, and both close the
	 * popup.
	 */
	public class SignPopWindow extends PopupWindow {

		public SignPopWindow(Activity context, String errorText) {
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
			if (StringUtils.isNullOrEmpty(errorText)) {
				ll_sign_false.setVisibility(View.GONE);
				ll_sign.setVisibility(View.VISIBLE);
			} else {
				ll_sign.setVisibility(View.GONE);
				ll_sign_false.setVisibility(View.VISIBLE);
				tv_sign.setText(errorText);
			}
			btn_sign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					signType = 1;
					if (ToastUtils.isLocationEnabled(mContext)) {
						progressDialog = ToastUtils.showProgressDialog(mContext, "正在签出...");
						mApp.getCacheHelper().stopLocation();
						mApp.getCacheHelper().startLocation(CustomerDetailsActivity.this);
					} else {
						showLocationSettings();
					}
					dismiss();
				}
			});
			btn_unsign.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					signType = 2;
					deleteSign();
					dismiss();
				}
			});

			// 半透明背景
			ColorDrawable cd = new ColorDrawable(0xb0000000);
			this.setContentView(view);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setAnimationStyle(R.style.AnimBottom);
			this.setBackgroundDrawable(cd);
			this.setFocusable(true);

			/** 设置点击窗口外边窗口消失 */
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
	 * 定位成功回调，进行签到或签出
	 */
	@Override
	public void onLocationSuccess(LocationInfo locationInfo) {
		// The fix is stored for the request, then issign picks the call: 0 signs in and 1 signs
		// out, so one callback serves both flows.
		LogUtils.debug("打印", locationInfo.toString());
		latitude = locationInfo.getLatitude();
		longitude = locationInfo.getLongitude();
		locationDesc = locationInfo.getLocationDesc();
		if (customerDetail.issign == 0) {
			signInSite();
		} else if (customerDetail.issign == 1) {
			signOutSite();
		}
	}

	/**
	 * 定位失败回调，进行提示
	 */
	@Override
	public void onLocationFailed() {
		// Builds the popup in its error mode for the pending direction, closes the progress dialog
		// and shows the message at the bottom of the detail layout.
		LogUtils.debug("打印", "定位失败");
		if (customerDetail.issign == 0) {
			signPopWindow = new SignPopWindow(CustomerDetailsActivity.this,
					"签到失败，请重新签到");
		} else if (customerDetail.issign == 1) {
			signPopWindow = new SignPopWindow(CustomerDetailsActivity.this,
					"签出失败，请重新签出");
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!signPopWindow.isShowing()) {
			signPopWindow.showAtLocation((View) findViewById(R.id.rl_detail),
					Gravity.BOTTOM, 0, 0);
		}
	}
}
