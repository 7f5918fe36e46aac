/*
 * Builds the home screen for the signed-in user. It picks one of several header layouts by
 * user.type (or hides them all) and fills a grid from the app's power entries. onCreate binds
 * every view and loads the avatar on a worker thread, which passes it to a main-thread handler. It
 * then starts the chat service and background tasks that fetch refresh counts, entry rights, new
 * bids, new reservations and order status. Their results toggle header dots or mark grid entries
 * through signDone and deleteDone. onResume repeats the checks and starts a 15-minute poll on
 * mHandler, which onPause stops.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.Case;
import com.solvivo.jc.entity.NewClient;
import com.solvivo.jc.entity.ParentPowers;
import com.solvivo.jc.entity.QueryResult;
import com.solvivo.jc.entity.UserCanEnter;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.ChatDbManager;
import com.solvivo.home.manager.PowersDBManager;
import com.solvivo.home.manager.SelectTimeDbManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.pelmetro.homecloud.utils.DES;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.ImageUtils;
import com.pelmetro.homecloud.manager.image.ApiClient;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class IndexActivity extends BaseActivity implements MainActivity.OnClickRightBtnListener,
		AdapterView.OnItemClickListener {

	/**
	 * Header views for the designer layout (ll_screen); the foreman and client layouts keep their
	 * own copies further down, and onCreate makes at most one of the three layouts visible.
	 */
	private ImageView imgDesignerFace;
	private TextView tvDesignerName;
	private TextView tvDesignerComm;
	private RelativeLayout to_mycenter;
	private TextView Stv_toVIP;
	private TextView tv_Sshuxin;
	private TextView gtv_certification;
	private TextView gtv_toVIP;
	private ImageView show_case_image;

	/**
	 * Grid adapter for gv_gongzhang; it reads from powers, so powers has to be filled before the
	 * adapter is attached or notified.
	 */
	public GrdeAdapter menuAdpter;

	/**
	 * Grid data: after addAll it holds the same entry objects as mApp.getPowers(). So edits that
	 * Refresh and deleteDone make to those entries show up on the next redraw without refilling
	 * this list, as long as the app list still returns those entries.
	 */
	private List<ParentPowers> powers = new ArrayList<ParentPowers>();

	public GridView gv_gongzhang;

	private ImageView qianke_recommend;

	/**
	 * Used and remaining refresh counts; GetDataTask fills both with the number colored, and a tap
	 * on either opens MainActivity with from 102.
	 */
	private TextView ready_refresh;

	private TextView already_refresh;
	/**
	 * Unread-message badges for the designer and foreman headers; refresh() picks one by user.type
	 * and writes the count or 99+.
	 */
	private TextView notity_message_icon;
	private TextView notity_message_icon_foreman;
	private ImageView mesage_box_image;
	private ImageView mesage_box_image_foreman;
	private ImageView notity_myorder;
	/**
	 * Order dots shown when GetIfMyOrderTask reports waiting items: notity_sjsmyorder in the
	 * designer header, notity_gzmyorder for type "5"; each is hidden again when its order tile is
	 * tapped.
	 */
	private ImageView notity_sjsmyorder;
	private ImageView notity_gzmyorder;

	private ImageView iv_IWBid;// 我要应标

	private ImageView iv_mybiding;// 我的应标

	private RelativeLayout rl_orderform;

	private ImageView notity_newBid;// 新标

	private ImageView iv_IWDot;// 我要标点

	private ImageView iv_CustomOrder;// 客户预约

	private ImageView iv_CustomOrder_foreman;// 客户预约

	private ImageView iv_SiteOrder_foreman; //工地管理

	private ImageView notity_newSiteOrder_foreman;

	private ImageView notity_newOrder;// 新预约

	private ImageView notity_newOrder_foreman;// 新预约

	private ImageView iv_desmyorder;

	private ImageView iv_gz_supervisor;

	private ImageView iv_gzmyorder;// 我的订单(工长端)

	private ImageView iv_orderform;// 施工订单

	private ImageView iv_sjs_supervisor;

	private ImageView iv_ShowRank;// 展示刷新

	private ImageView iv_KGao;// 左广告

	private ImageView iv_SGao;// 中广告

	private ImageView iv_GGao;// 右广告

	private ImageView iv_clientevaluation;

	private ImageView iv_gz_clientevaluation;

	private ImageView iv_houseanswer;

	private ImageView iv_gz_houseanswer;

	private RelativeLayout rl_sjs_supervisor;

	private RelativeLayout rl_myorder2;

	/**
	 * Static, so once any instance has measured ll_screen the height is not recorded again while
	 * the process lives.
	 */
	public static boolean hasMeasured2;

	private RelativeLayout rl_nopower;

	/**
	 * Stores the last server time; GetIfMyOrderTask sends it as updatetime, and opening an order
	 * entry writes updateTime into it.
	 */
	private SelectTimeDbManager mdbManager;

	/**
	 * Overwritten with the content field of the IsUserCanEnter_V1 reply by DownLoadJsonTask;
	 * public and static, so the value outlives this activity.
	 */
	public static String state = "fasle";

	public static String message;

	/**
	 * Replaced by servertime from each successful GetIfMyOrderTask reply and saved to mdbManager
	 * when an order entry is opened; the initial value is saved only if an entry is tapped before
	 * any reply has arrived.
	 */
	public static String updateTime = "2014-01-01";// 抢客户的Tiem

	private ImageView imgDesignerFace_client;

	private TextView tvDesignerName_client;

	private RelativeLayout to_mycenter_client;

	private LinearLayout ll_screen_client;

	private ImageView imgDesignerFace_foreman;// 工长邦头像

	private TextView tvDesignerName_foreman;// 工长

	private RelativeLayout to_mycenter_foreman;

	private LinearLayout ll_screen_foreman;

	/**
	 * Taken from mApp in onCreate; its type string picks layouts, badges and which tasks run, and
	 * GetIfMyOrderTask can change it from "7" to "6" on this object.
	 */
	private UserInfo user;

	/**
	 * Created in onCreate after setData; refresh() reads unread counts from it, so it has to exist
	 * before onResume.
	 */
	private ChatDbManager chatDbManager;

	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and can touch views; it receives the avatar bitmap posted by setData's worker
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap b = (Bitmap) msg.obj;
			// A null bitmap, from a failed or empty download, leaves the avatar view unchanged.
			if (b != null) {
				// Chooses the avatar view by the same user.type test that onCreate used to pick
				// the visible header.
				if ("5".equals(user.type)) {
					imgDesignerFace_foreman.setImageBitmap(b);
				} else if ("6".equals(user.type) || "7".equals(user.type)) {
					imgDesignerFace_client.setImageBitmap(b);
				} else {
					imgDesignerFace.setImageBitmap(b);
					UtilsLog.e("cj", "222222222222");
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Created in each onResume and set to null in onPause; runnable checks it before doing work or
	 * posting itself again.
	 */
	Handler mHandler; // 重复定时任务的handler

	private LinearLayout ll_screen;

	/**
	 * Formats the current time as the fallback updatetime in GetIfMyOrderTask when mdbManager has
	 * no stored time.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Shared listener for the header tiles bound in initview. It switches on the view id, logs an
	 * analytics event in most cases, and opens MainActivity with a numeric from extra, another
	 * activity directly, or a web page for the ad images.
	 */
	View.OnClickListener onclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.to_mycenter:
				Intent centerIntent = new Intent(getApplicationContext(), MyCenterActivity.class);
				startActivity(centerIntent);
				break;

			// Ad images open WebWindowActivity; the base address comes from the solvivo.server
			// system property, with a built-in default when the property is unset, and /ask/ is
			// appended.
			case R.id.iv_SGao:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "广告图");
				Intent sAdIntent = new Intent();
				sAdIntent.setClass(IndexActivity.this, WebWindowActivity.class);
				sAdIntent.putExtra("url", System.getProperty("solvivo.server", "http://m.homeapp.example") + "/ask/");
				startActivity(sAdIntent);
				break;

			case R.id.Stv_toVIP:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "成为会员");
				Intent sVipIntent = new Intent(getApplicationContext(), JionVipActivity.class);
				startActivity(sVipIntent);
				break;

			// Unlike already_refresh, this opens ManageCaseIndexActivity directly and passes
			// isFromIn as the string "true" rather than a boolean.
			case R.id.tv_Sshuxin:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "已刷新");
				Intent shuxinIntent = new Intent(getApplicationContext(), ManageCaseIndexActivity.class);
				shuxinIntent.putExtra("isFromIn", "true");
				startActivity(shuxinIntent);
				break;

			case R.id.already_refresh:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "已刷新");
				Intent alreadyIntent = new Intent(getApplicationContext(), MainActivity.class);
				alreadyIntent.putExtra("from", 102);
				startActivity(alreadyIntent);
				break;

			case R.id.ready_refresh:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "剩余刷新");
				Intent readyIntent = new Intent(getApplicationContext(), MainActivity.class);
				readyIntent.putExtra("from", 102);
				startActivity(readyIntent);
				break;

			case R.id.qianke_recommend:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "潜客推荐");
				Intent recommendIntent = new Intent(getApplicationContext(), MainActivity.class);
				recommendIntent.putExtra("from", 104);
				startActivity(recommendIntent);
				break;

			case R.id.mesage_box_image:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "消息盒子");
				Intent messageIntent = new Intent(getApplicationContext(), MainActivity.class);
				messageIntent.putExtra("from", 100);
				startActivity(messageIntent);
				break;

			// The new-bid dot is hidden before leaving; GetIfNewBidTask decides again on the next
			// onResume whether it returns.
			case R.id.iv_IWBid:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我要应标");
				notity_newBid.setVisibility(View.GONE);
				Intent bidIntent = new Intent(getApplicationContext(), MainActivity.class);
				bidIntent.putExtra("from", 105);
				startActivity(bidIntent);
				break;

			case R.id.iv_IWDot:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我要标点");
				Intent dotIntent = new Intent(getApplicationContext(), MainActivity.class);
				dotIntent.putExtra("from", 107);
				startActivity(dotIntent);
				break;

			// Hides the new-reservation dot locally; GetIfNewOrderTask can show it again on resume
			// or during the 15-minute poll.
			case R.id.iv_CustomOrder:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "客户预约");
				notity_newOrder.setVisibility(View.GONE);
				Intent customOrderIntent = new Intent(getApplicationContext(), MainActivity.class);
				customOrderIntent.putExtra("from", 108);
				startActivity(customOrderIntent);
				break;

			case R.id.show_case_image:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "管理案例");
				Intent caseIntent = new Intent(getApplicationContext(), MainActivity.class);
				caseIntent.putExtra("from", 102);
				startActivity(caseIntent);
				break;

			case R.id.iv_myorder:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我的应标");
				Intent myBidIntent = new Intent(getApplicationContext(), MainActivity.class);
				myBidIntent.putExtra("from", 106);
				startActivity(myBidIntent);
				break;

			case R.id.iv_sjs_supervisor:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "项目监理");
				Intent sjsSupervisorIntent = new Intent(getApplicationContext(), MainActivity.class);
				sjsSupervisorIntent.putExtra("from", 127);
				startActivity(sjsSupervisorIntent);
				break;

			// Saves updateTime first, so the next GetIfMyOrderTask sends the last server time as
			// updatetime, then hides the designer order dot.
			case R.id.qianke_myorder2:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我的订单");
				mdbManager.updateTime(updateTime);
				notity_sjsmyorder.setVisibility(View.GONE);
				Intent sjsOrderIntent = new Intent(getApplicationContext(), MainActivity.class);
				sjsOrderIntent.putExtra("from", 126);
				startActivity(sjsOrderIntent);
				break;

			case R.id.iv_clientevaluation:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "客户评价");
				Intent evaluationIntent = new Intent(getApplicationContext(), MainActivity.class);
				evaluationIntent.putExtra("from", 130);
				startActivity(evaluationIntent);
				break;

			case R.id.iv_houseanswer:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "问答");
				Intent answerIntent = new Intent(getApplicationContext(), MainActivity.class);
				answerIntent.putExtra("from", 131);
				startActivity(answerIntent);
				break;

			case R.id.iv_GGao:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "广告图");
				Intent gAdIntent = new Intent();
				gAdIntent.setClass(IndexActivity.this, WebWindowActivity.class);
				gAdIntent.putExtra("url", System.getProperty("solvivo.server", "http://m.homeapp.example") + "/ask/");
				startActivity(gAdIntent);
				break;

			case R.id.Gtv_certification:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "质保金认证");
				Intent certificationIntent = new Intent(getApplicationContext(), AuthenticationZbjActivity.class);
				startActivity(certificationIntent);
				break;

			case R.id.Gtv_toVIP:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "成为会员");
				Intent gVipIntent = new Intent(getApplicationContext(), JionVipActivity.class);
				startActivity(gVipIntent);
				break;

			// Foreman counterpart of the reservation tile; it hides notity_newOrder_foreman and
			// uses the same from value, 108.
			case R.id.iv_CustomOrder_foreman:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "客户预约");
				notity_newOrder_foreman.setVisibility(View.GONE);
				Intent foremanOrderIntent = new Intent(getApplicationContext(), MainActivity.class);
				foremanOrderIntent.putExtra("from", 108);
				startActivity(foremanOrderIntent);
				break;

			case R.id.mesage_box_image_foreman:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "消息盒子");
				Intent foremanMessageIntent = new Intent(getApplicationContext(), MainActivity.class);
				foremanMessageIntent.putExtra("from", 100);
				startActivity(foremanMessageIntent);
				break;

			case R.id.iv_SiteOrder_foreman:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "工地管理");
				Intent siteIntent = new Intent(getApplicationContext(), MainActivity.class);
				siteIntent.putExtra("from", 109);
				startActivity(siteIntent);
				break;

			case R.id.iv_orderform:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "施工订单");
				Intent orderformIntent = new Intent(getApplicationContext(), MainActivity.class);
				orderformIntent.putExtra("from", 110);
				startActivity(orderformIntent);
				break;

			// Foreman counterpart of the designer order tile: it saves updateTime the same way and
			// hides notity_gzmyorder.
			case R.id.iv_gzmyorder:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我的订单");
				mdbManager.updateTime(updateTime);
				notity_gzmyorder.setVisibility(View.GONE);
				Intent gzOrderIntent = new Intent(getApplicationContext(), MainActivity.class);
				gzOrderIntent.putExtra("from", 126);
				startActivity(gzOrderIntent);
				break;

			case R.id.iv_ShowRank:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "展示刷新");
				Intent rankIntent = new Intent(getApplicationContext(), MainActivity.class);
				rankIntent.putExtra("from", 112);
				startActivity(rankIntent);
				break;

			case R.id.iv_gz_supervisor:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "项目监理");
				Intent gzSupervisorIntent = new Intent(getApplicationContext(), MainActivity.class);
				gzSupervisorIntent.putExtra("from", 127);
				startActivity(gzSupervisorIntent);
				break;

			case R.id.iv_gz_clientevaluation:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "客户评价");
				Intent gzEvaluationIntent = new Intent(getApplicationContext(), MainActivity.class);
				gzEvaluationIntent.putExtra("from", 130);
				startActivity(gzEvaluationIntent);
				break;

			case R.id.iv_gz_houseanswer:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "问答");
				Intent gzAnswerIntent = new Intent(getApplicationContext(), MainActivity.class);
				gzAnswerIntent.putExtra("from", 131);
				startActivity(gzAnswerIntent);
				break;

			case R.id.iv_KGao:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "广告图");
				Intent kAdIntent = new Intent();
				kAdIntent.setClass(IndexActivity.this, WebWindowActivity.class);
				kAdIntent.putExtra("url", System.getProperty("solvivo.server", "http://m.homeapp.example") + "/ask/");
				startActivity(kAdIntent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Order matters here: the layout is set before initview looks up views, views exist before
	 * setData writes names into them, and powers is filled before the adapter is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both database helpers are called before the layout is set; the results of IsFirstLogin
		// and getParentList are not kept.
		ToolsDatabaseManager dbManager = new ToolsDatabaseManager(this, null);
		dbManager.IsFirstLogin();
		mdbManager = new SelectTimeDbManager(this);
		PowersDBManager db = new PowersDBManager(this);
		db.getParentList();
		setView(R.layout.index_activity);
		setTitle("装修帮");
		closeTitle();
		// Registers this instance with ChatService through a static field; onResume sets it again.
		ChatService.CurrentChatIndexActivity = IndexActivity.this;
		user = mApp.getUserInfo();
		this.baseLayout.setLeft1("");
		AgentApp.getInstance();
		initview();
		UtilsLog.e("message", "username" + mApp.getUserInfo().soufunname);
		// Copies entry references from the app list, so later field changes on those entries reach
		// the adapter.
		powers.addAll(mApp.getPowers());
		menuAdpter = new GrdeAdapter();
		gv_gongzhang.setAdapter(menuAdpter);

		// An empty power list shows the rl_nopower block instead of the grid.
		if (mApp.getPowers().size() == 0) {
			rl_nopower.setVisibility(View.VISIBLE);
			gv_gongzhang.setVisibility(View.GONE);
		} else {
			rl_nopower.setVisibility(View.GONE);
			gv_gongzhang.setVisibility(View.VISIBLE);
		}

		// Only one header becomes visible: foreman for "5", client for "6" or "7", designer for
		// "1" or "2"; any other type hides all three.
		if ("5".equals(user.type)) {
			// 工长帮
			ll_screen_foreman.setVisibility(View.VISIBLE);
			ll_screen.setVisibility(View.GONE);
			ll_screen_client.setVisibility(View.GONE);
		} else if ("6".equals(user.type) || "7".equals(user.type)) {
			// 客户帮
			ll_screen_client.setVisibility(View.VISIBLE);
			ll_screen.setVisibility(View.GONE);
			ll_screen_foreman.setVisibility(View.GONE);

			// Repeats the empty-list check above with the same outcome for client accounts.
			if (mApp.getPowers().size() == 0) {
				rl_nopower.setVisibility(View.VISIBLE);
				gv_gongzhang.setVisibility(View.GONE);
			} else {
				rl_nopower.setVisibility(View.GONE);
				gv_gongzhang.setVisibility(View.VISIBLE);
			}

		} else {

			if ("1".equals(user.type) || "2".equals(user.type)) {
				// 设计师 设计院
				ll_screen.setVisibility(View.VISIBLE);
				ll_screen_foreman.setVisibility(View.GONE);
				ll_screen_client.setVisibility(View.GONE);

				if ("1".equals(user.type)) {
					rl_sjs_supervisor.setVisibility(View.VISIBLE);
					rl_myorder2.setVisibility(View.VISIBLE);
				} else {
					rl_sjs_supervisor.setVisibility(View.VISIBLE);
					rl_myorder2.setVisibility(View.VISIBLE);
				}
			} else {
				// 其他
				ll_screen.setVisibility(View.GONE);
				ll_screen_foreman.setVisibility(View.GONE);
				ll_screen_client.setVisibility(View.GONE);
			}

		}
		setData();

		// The field is created here, after setData has started the avatar thread; refresh() in
		// onResume depends on it.
		if (chatDbManager == null) {
			chatDbManager = new ChatDbManager(mContext);
		}

		// Calling startService on a service that is already running only delivers another start
		// command; it does not create a second instance.
		Intent chat_intent = new Intent(this, ChatService.class);
		startService(chat_intent);

		// Refresh counts are fetched for types other than "5", "6" and "7"; onResume starts the
		// same task again for those types.
		if (!("5".equals(user.type)) && !("6".equals(user.type)) && !("7".equals(user.type))) {
			new GetDataTask().execute();
		}

		// getMeasuredHeight returns 0 before the first measure pass, so the height is read in a
		// pre-draw callback and published to AddPointIndexActivity.screenHeight.
		if (!("5".equals(user.type)) && !("6".equals(user.type)) && !("7".equals(user.type))) {
			ViewTreeObserver vto2 = ll_screen.getViewTreeObserver();
			vto2.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {

					if (!hasMeasured2) {
						int height = ll_screen.getMeasuredHeight();

						AddPointIndexActivity.screenHeight = height;
						hasMeasured2 = true;
					}
					// Returning true lets the frame draw; the listener stays registered but does
					// nothing once the static flag is set.
					return true;
				}
			});
		}
	}

	/**
	 * Looks up and binds the views of all three headers whatever user.type is, since onCreate only
	 * changes visibility afterwards.
	 */
	private void initview() {

		iv_desmyorder = (ImageView) findViewById(R.id.qianke_myorder2);
		notity_sjsmyorder = (ImageView) findViewById(R.id.notity_sjsmyorder);
		show_case_image = (ImageView) findViewById(R.id.show_case_image);
		mesage_box_image = (ImageView) findViewById(R.id.mesage_box_image);
		qianke_recommend = (ImageView) findViewById(R.id.qianke_recommend);
		iv_IWBid = (ImageView) findViewById(R.id.iv_IWBid);// 我要应标
		iv_mybiding = (ImageView) findViewById(R.id.iv_myorder);// 我的应标
		notity_newBid = (ImageView) findViewById(R.id.notity_newBid);// 新标
		iv_IWDot = (ImageView) findViewById(R.id.iv_IWDot);// 我要标点
		iv_CustomOrder = (ImageView) findViewById(R.id.iv_CustomOrder);// 客户预约
		notity_newOrder = (ImageView) findViewById(R.id.notity_newOrder);// 新预约
		already_refresh = (TextView) findViewById(R.id.already_refresh);
		ready_refresh = (TextView) findViewById(R.id.ready_refresh);
		imgDesignerFace = (ImageView) findViewById(R.id.imgDesignerFace);
		tvDesignerName = (TextView) findViewById(R.id.tvDesignerName);
		tvDesignerComm = (TextView) findViewById(R.id.tvDesignerComm);
		notity_message_icon = (TextView) findViewById(R.id.notity_message_icon);
		to_mycenter = (RelativeLayout) findViewById(R.id.to_mycenter);
		ll_screen = (LinearLayout) findViewById(R.id.ll_screen);
		Stv_toVIP = (TextView) findViewById(R.id.Stv_toVIP);
		tv_Sshuxin = (TextView) findViewById(R.id.tv_Sshuxin);
		notity_myorder = (ImageView) findViewById(R.id.notity_myorder);

		iv_sjs_supervisor = (ImageView) findViewById(R.id.iv_sjs_supervisor);
		iv_clientevaluation = (ImageView) findViewById(R.id.iv_clientevaluation);
		iv_houseanswer = (ImageView) findViewById(R.id.iv_houseanswer);

		show_case_image.setOnClickListener(onclicklistener);// 管理案例
		mesage_box_image.setOnClickListener(onclicklistener);// 消息盒子
		to_mycenter.setOnClickListener(onclicklistener);
		already_refresh.setOnClickListener(onclicklistener);
		ready_refresh.setOnClickListener(onclicklistener);
		qianke_recommend.setOnClickListener(onclicklistener);
		iv_IWBid.setOnClickListener(onclicklistener);// 我要应标
		iv_mybiding.setOnClickListener(onclicklistener);// 我的应标
		iv_IWDot.setOnClickListener(onclicklistener);
		iv_CustomOrder.setOnClickListener(onclicklistener);// 客户预约
		Stv_toVIP.setOnClickListener(onclicklistener);
		iv_sjs_supervisor.setOnClickListener(onclicklistener);// 项目监理
		iv_desmyorder.setOnClickListener(onclicklistener);
		iv_clientevaluation.setOnClickListener(onclicklistener);
		iv_houseanswer.setOnClickListener(onclicklistener);

		rl_sjs_supervisor = (RelativeLayout) findViewById(R.id.rl_sjs_supervisor);
		rl_myorder2 = (RelativeLayout) findViewById(R.id.rl_myorder2);

		ll_screen_foreman = (LinearLayout) findViewById(R.id.ll_screen_foreman);
		to_mycenter_foreman = (RelativeLayout) findViewById(R.id.to_mycenter_foreman);
		imgDesignerFace_foreman = (ImageView) findViewById(R.id.imgDesignerFace_foreman);
		tvDesignerName_foreman = (TextView) findViewById(R.id.tvDesignerName_foreman);
		notity_newOrder_foreman = (ImageView) findViewById(R.id.notity_newOrder_foreman);
		notity_message_icon_foreman = (TextView) findViewById(R.id.notity_message_icon_foreman);

		iv_CustomOrder_foreman = (ImageView) findViewById(R.id.iv_CustomOrder_foreman);
		mesage_box_image_foreman = (ImageView) findViewById(R.id.mesage_box_image_foreman);

		iv_SiteOrder_foreman = (ImageView) findViewById(R.id.iv_SiteOrder_foreman);
		notity_newSiteOrder_foreman = (ImageView) findViewById(R.id.notity_newSiteOrder_foreman);
		rl_orderform = (RelativeLayout) findViewById(R.id.rl_orderform);
		iv_gzmyorder = (ImageView) findViewById(R.id.iv_gzmyorder);
		notity_gzmyorder = (ImageView) findViewById(R.id.notity_gzmyorder);
		iv_orderform = (ImageView) findViewById(R.id.iv_orderform);
		iv_ShowRank = (ImageView) findViewById(R.id.iv_ShowRank);
		gtv_certification = (TextView) findViewById(R.id.Gtv_certification);
		gtv_toVIP = (TextView) findViewById(R.id.Gtv_toVIP);

		iv_gz_supervisor = (ImageView) findViewById(R.id.iv_gz_supervisor);
		iv_gz_clientevaluation = (ImageView) findViewById(R.id.iv_gz_clientevaluation);
		iv_gz_houseanswer = (ImageView) findViewById(R.id.iv_gz_houseanswer);

		iv_gz_clientevaluation.setOnClickListener(onclicklistener);
		iv_gz_houseanswer.setOnClickListener(onclicklistener);
		iv_SiteOrder_foreman.setOnClickListener(onclicklistener);
		iv_CustomOrder_foreman.setOnClickListener(onclicklistener);
		mesage_box_image_foreman.setOnClickListener(onclicklistener);
		iv_orderform.setOnClickListener(onclicklistener);
		iv_ShowRank.setOnClickListener(onclicklistener);
		gtv_certification.setOnClickListener(onclicklistener);
		gtv_toVIP.setOnClickListener(onclicklistener);
		iv_gzmyorder.setOnClickListener(onclicklistener);
		iv_gz_supervisor.setOnClickListener(onclicklistener);
		tv_Sshuxin.setOnClickListener(onclicklistener);

		to_mycenter_client = (RelativeLayout) findViewById(R.id.to_mycenter_client);
		ll_screen_client = (LinearLayout) findViewById(R.id.ll_screen_client);
		imgDesignerFace_client = (ImageView) findViewById(R.id.imgDesignerFace_client);
		tvDesignerName_client = (TextView) findViewById(R.id.tvDesignerName_client);
		rl_nopower = (RelativeLayout) findViewById(R.id.rl_nopower);

		gv_gongzhang = (GridView) findViewById(R.id.gv_gongzhang);

		iv_KGao = (ImageView) findViewById(R.id.iv_KGao);
		iv_SGao = (ImageView) findViewById(R.id.iv_SGao);
		iv_GGao = (ImageView) findViewById(R.id.iv_GGao);

		iv_KGao.setOnClickListener(onclicklistener);
		iv_SGao.setOnClickListener(onclicklistener);
		iv_GGao.setOnClickListener(onclicklistener);
		gv_gongzhang.setOnItemClickListener(this);

		// Hides the included manager block on this screen.
		LinearLayout l = (LinearLayout) findViewById(R.id.include_manager);
		l.setVisibility(View.GONE);

		// Starts the entry-rights check once per creation; the reply is stored in the static state
		// and message fields.
		DownLoadJsonTask down = new DownLoadJsonTask();
		down.execute();

		// Replaces the shared listener set on to_mycenter earlier in this method, so tapping it
		// opens PersonCenterActivityNew rather than MyCenterActivity.
		to_mycenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonCenterActivityNew.class);
				startActivity(intent);

			}
		});

		to_mycenter_foreman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext, PersonCenterActivityNew.class);
				startActivity(intent);

			}
		});

		to_mycenter_client.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonCenterActivityNew.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * 刷新消息数
	 */

	public void refresh() {
		// Reads the total unread count from the chat database and shows it in the header badge for
		// the user's layout. For type "6" it stores the count on grid entry 100 through signDone
		// instead. For example, 150 shows 99+ in a header, while type "6" stores 150 and the grid
		// adapter displays 99+.
		long count = chatDbManager.getALLNewCountContact();
		if (count != 0) {
			if ("5".equals(user.type)) {
				notity_message_icon_foreman.setVisibility(View.VISIBLE);
			} else if (!"6".equals(user.type)) {
				notity_message_icon.setVisibility(View.VISIBLE);
			}
			if (count > 99) {
				if ("5".equals(user.type)) {
					notity_message_icon_foreman.setText("99+");
				} else if ("6".equals(user.type)) {
					// signDone with false writes the count into entry 100's messageCount and
					// refills the grid.
					signDone(100, false, Integer.parseInt(String.valueOf(count)));
				} else {
					notity_message_icon.setText("99+");
				}
			} else {
				if ("5".equals(user.type)) {
					notity_message_icon_foreman.setText(String.valueOf(count));
				} else if ("6".equals(user.type)) {
					signDone(100, false, Integer.parseInt(String.valueOf(count)));
				} else {
					notity_message_icon.setText(String.valueOf(count));
				}
			}
		} else {
			if ("5".equals(user.type)) {
				notity_message_icon_foreman.setVisibility(View.GONE);
			} else if ("6".equals(user.type)) {
				// A zero count still goes through signDone for type "6", so entry 100's count
				// resets to 0 and getView hides its badge.
				signDone(100, false, Integer.parseInt(String.valueOf(count)));
			} else {
				notity_message_icon.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 设置资料
	 */
	private void setData() {
		// An empty or null logo skips the download; otherwise the bitmap is fetched on a new
		// thread because network access is not allowed on the main thread.
		String url = user.logo;
		if (!StringUtils.isNullOrEmpty(url)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap b = ApiClient.getNetBitmap(url);

						// The bitmap, possibly null, rides in msg.obj to handler; exceptions from
						// the download are printed and no message is sent.
						Message msg = handler.obtainMessage();
						msg.obj = b;
						handler.sendMessage(msg);
						UtilsLog.e("cj", "11111111111");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		// The greeting goes into the header that onCreate made visible; only the designer header
		// also shows the company name.
		if ("5".equals(user.type)) {
			tvDesignerName_foreman.setText(user.realname + "," + "您好");
		} else if ("6".equals(user.type) || "7".equals(user.type)) {
			tvDesignerName_client.setText(user.realname + "," + "您好");
		} else {
			tvDesignerName.setText(user.realname + "," + "您好");
			tvDesignerComm.setText(user.companyname);

		}

	}

	/**
	 * Runs each time the screen returns. It re-registers with ChatService, refreshes the message
	 * badge and re-queries bids, reservations and orders according to user.type. It then starts
	 * the 15-minute poll.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ChatService.CurrentChatIndexActivity = IndexActivity.this;
		GPSInfoProvider gpsInfo = new GPSInfoProvider(mContext);

		// Types "5", "6" and "7" skip the refresh-count and new-bid queries.
		if (!("5".equals(user.type)) && !("6".equals(user.type)) && !("7".equals(user.type))) {
			new GetDataTask().execute();
			new GetIfNewBidTask().execute();
		}

		refresh();

		// The reservation check runs for every type except "6" and "7"; the order check below runs
		// for all types.
		if (!("6".equals(user.type)) && !("7".equals(user.type))) {
			new GetIfNewOrderTask().execute();
		}

		new GetIfMyOrderTask().execute();
		// A new Handler on each resume pairs with onPause clearing it; 900000 ms is 15 minutes, so
		// runnable first fires 15 minutes after resume.
		mHandler = new Handler();
		mHandler.postDelayed(runnable, 900000);// 每隔15min执行

	}

	/**
	 * 触发方法的数字签名
	 */
	private String getparam(Date date) {
		// Builds the param for DownLoadJsonTask. A JSON string holds LogUtils.accreditId, the call
		// time in yyyy-MM-dd HH:mm:ss.SSS and the user's soufunid. It is passed to DES.encodeDES
		// with DES.password as both key arguments.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String CallTime = sDateFormat.format(date);
		UtilsLog.e("message", CallTime);
		String s = "";
		try {
			String strDES = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"CallTime\":\"" + CallTime + "\",\"PassportID\":\""
					+ mApp.getUserInfo().soufunid + "\"}";
			s = DES.encodeDES(strDES, DES.password, DES.password);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// If encoding throws, the exception is printed and the empty string is returned, so the
		// request goes out with an empty param.
		return s;

	}

	@Override
	protected void onPause() {
		// Removing the pending callback and nulling mHandler ends the poll; runnable also checks
		// mHandler, so it will not post itself again.
		super.onPause();
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		mHandler = null;
	}

	@Override
	public void handlerRightBtn() {

		// Implements MainActivity.OnClickRightBtnListener: logs the tap and opens the personal
		// center.
		Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "个人中心");
		// 个人中心
		Intent intent = new Intent(IndexActivity.this, PersonCenterActivityNew.class);

		startActivity(intent);
	}

	/**
	 * The second right button has no action on this screen.
	 */
	@Override
	public void handlerRightBtn2() {

	}

	/**
	 * 消红点
	 */
	public void Refresh(int windowID) {
		// Sets isRedDone to 1 on every app entry with this windowID, which getView shows as a
		// visible dot, then redraws the grid; powers shares those entry objects, so it is not
		// refilled.
		for (int i = 0; i < mApp.getPowers().size(); i++) {
			if (mApp.getPowers().get(i).windowID == windowID) {
				mApp.getPowers().get(i).isRedDone = 1;
			}
		}
		menuAdpter.notifyDataSetChanged();
		menuAdpter.notifyDataSetInvalidated();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Finds the tapped entry's windowID by grid position in mApp.getPowers(); this matches the
		// cell only while powers mirrors that list in the same order.
		int wID = 0;
		List<ParentPowers> list = mApp.getPowers();
		if (list != null) {
			wID = list.get(position).windowID;
		}
		// A windowID with no case, or wID left at 0 because the list was null, matches nothing and
		// the tap does nothing.
		switch (wID) {
		case 100:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "消息盒子");
			// Resets entry 100's messageCount before opening messages, so the grid badge hides.
			deleteDone(100, false);
			Intent messageClientIntent = new Intent(getApplicationContext(), MainActivity.class);
			messageClientIntent.putExtra("from", 100);
			startActivity(messageClientIntent);
			break;

		case 102:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "管理案例");

			Intent glIntent = new Intent(getApplicationContext(), MainActivity.class);
			glIntent.putExtra("from", 102);
			startActivity(glIntent);

			break;

		case 104:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "潜在客户");
			Intent qzkhIntent = new Intent(getApplicationContext(), MainActivity.class);
			qzkhIntent.putExtra("from", 104);
			startActivity(qzkhIntent);

			break;

		case 105:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我要应标");
			Intent wyybIntent = new Intent(getApplicationContext(), MainActivity.class);
			wyybIntent.putExtra("from", 105);
			startActivity(wyybIntent);

			break;

		case 106:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我的应标");
			Intent woyybIntent = new Intent(getApplicationContext(), MainActivity.class);
			woyybIntent.putExtra("from", 106);
			startActivity(woyybIntent);

			break;

		case 107:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我要标点");
			Intent wybdIntent = new Intent(getApplicationContext(), MainActivity.class);
			wybdIntent.putExtra("from", 107);
			startActivity(wybdIntent);

			break;

		case 108:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "客户预约");
			Intent khyyIntent = new Intent(getApplicationContext(), MainActivity.class);
			khyyIntent.putExtra("from", 108);
			startActivity(khyyIntent);

			break;

		case 109:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "工地管理");
			Intent gdIntent = new Intent(getApplicationContext(), MainActivity.class);
			gdIntent.putExtra("from", 109);
			startActivity(gdIntent);

			break;

		case 112:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "展示刷新");
			Intent sxIntent = new Intent(getApplicationContext(), MainActivity.class);
			sxIntent.putExtra("from", 112);
			startActivity(sxIntent);

			break;

		case 122:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "抢客户");
			// deleteDone with false resets messageCount on entry 122; isRedDone, which getView
			// uses for the dot, is left as it is.
			deleteDone(122, false); // 消除红点
			mdbManager.updateTime(updateTime); // 把time存到数据库
			Intent clientIntent = new Intent(getApplicationContext(), MainActivity.class);
			clientIntent.putExtra("from", 122);
			startActivity(clientIntent);

			break;

		case 123:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "意向客户");
			Intent clientManagerIntent = new Intent(getApplicationContext(), MainActivity.class);
			clientManagerIntent.putExtra("from", 123);
			startActivity(clientManagerIntent);

			break;

		case 124:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "签约客户");
			Intent siteorderIntent = new Intent(getApplicationContext(), MainActivity.class);
			siteorderIntent.putExtra("from", 124);
			startActivity(siteorderIntent);

			break;
		case 125:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "联系人");
			Intent contactClientIntent = new Intent(getApplicationContext(), MainActivity.class);
			contactClientIntent.putExtra("from", 125);
			startActivity(contactClientIntent);

			break;

		case 126:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "我的订单");
			Intent myorderIntent = new Intent(getApplicationContext(), MainActivity.class);
			myorderIntent.putExtra("from", 126);
			startActivity(myorderIntent);
			break;

		case 127:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "项目监理");
			Intent jlIntent = new Intent(getApplicationContext(), MainActivity.class);
			jlIntent.putExtra("from", 127);
			startActivity(jlIntent);

			break;

		case 128:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "潜在客户");
			Intent pIntent = new Intent(getApplicationContext(), MainActivity.class);
			pIntent.putExtra("from", 128);
			startActivity(pIntent);

			break;

		case 129:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "签到");
			Intent uIntent = new Intent(getApplicationContext(), MainActivity.class);
			uIntent.putExtra("from", 129);
			startActivity(uIntent);

			break;

		case 130:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "客户评价");
			Intent pingjiaclient = new Intent(getApplicationContext(), MainActivity.class);
			pingjiaclient.putExtra("from", 130);
			startActivity(pingjiaclient);

			break;

		case 131:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-首页", "点击", "装修问答");
			Intent houseanswer = new Intent(getApplicationContext(), MainActivity.class);
			houseanswer.putExtra("from", 131);
			startActivity(houseanswer);

			break;

		}
	}

	/**
	 * For each entry matching windowID, true sets isRedDone to 1 and false stores count as
	 * messageCount. Then powers is refilled and the adapter reattached. Example: signDone(100,
	 * false, 7) gives entry 100 a messageCount of 7, and its cell shows a badge reading 7.
	 */
	public void signDone(int windowID, boolean type, int count) {
		List<ParentPowers> powerList = mApp.getPowers();
		if (powerList != null && powerList.size() > 0) {
			for (int i = 0; i < powerList.size(); i++) {
				if (powerList.get(i).windowID == windowID) {
					if (type) {
						powerList.get(i).isRedDone = 1;
					} else {
						powerList.get(i).messageCount = count;
					}
				}

			}
		}
		// The refill keeps powers in the app list's order, which onItemClick relies on when it
		// maps positions to windowIDs.
		powers.clear();
		powers.addAll(powerList);
		// Setting the same adapter again makes the GridView drop and rebuild all its item views.
		gv_gongzhang.setAdapter(menuAdpter);

	}

	/**
	 * Inverse of signDone for matching entries: true resets isRedDone to 0, false resets
	 * messageCount to 0. It only notifies the adapter, relying on powers sharing the entry
	 * objects.
	 */
	public void deleteDone(int windowID, boolean type) {
		List<ParentPowers> powerList = mApp.getPowers();
		if (powerList != null && powerList.size() > 0) {
			for (int i = 0; i < powerList.size(); i++) {
				if (powerList.get(i).windowID == windowID) {
					if (type) {
						mApp.getPowers().get(i).isRedDone = 0;
					} else {
						mApp.getPowers().get(i).messageCount = 0;
					}
				}
			}
		}
		menuAdpter.notifyDataSetChanged();
	}

	/**
	 * Sends IsUserCanEnter_V1 with returntype 2 and the signed param. On success it copies the
	 * parsed UserCanEnter content and message into the static state and message fields.
	 */
	class DownLoadJsonTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			UtilsLog.e("message", state);
			UtilsLog.e("message", "t1:" + new Date(System.currentTimeMillis()).toLocaleString());

			// The signed param is built on the worker thread using the current time.
			String param = getparam(new Date(System.currentTimeMillis()));
			String string = null;
			try {

				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "IsUserCanEnter_V1");
				map.put("returntype", "2");
				map.put("param", param);
				string = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			UtilsLog.e("message", "wodeqian:" + result);
			// A null reply, a parse exception or a null bean leaves state and message as they
			// were.
			if (result != null) {
				UserCanEnter uce;
				try {
					uce = XmlParserManager.getBean(result, UserCanEnter.class);
					if (uce != null) {
						state = uce.content;
						message = uce.message;
					}
				} catch (Exception e) {
				}

			}
		}

	}

	/**
	 * Adapter over powers. Each cell shows menuLogo and description, a red dot when isRedDone is
	 * above 0, and a count badge when messageCount is above 0.
	 */
	private class GrdeAdapter extends BaseAdapter {

		LayoutInflater mInflater = LayoutInflater.from(IndexActivity.this);

		public GrdeAdapter() {

		}

		@Override
		public int getCount() {
			return powers.size();
		}

		@Override
		public Object getItem(int position) {
			return powers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches a cell's subviews in the convertView tag, so recycled cells skip findViewById.
		 */
		public class viewHolder {
			ImageView iv_item_client;
			ImageView notity_item_client;
			TextView tv_item_name;
			TextView notity_message_icon_client;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			viewHolder holder = null;
			if (convertView == null) {
				holder = new viewHolder();
				// Inflating with a null parent ignores the layout params of menu_item's root; the
				// GridView supplies its own.
				convertView = mInflater.inflate(R.layout.menu_item, null);
				holder.iv_item_client = (ImageView) convertView.findViewById(R.id.iv_item_client);
				holder.notity_item_client = (ImageView) convertView.findViewById(R.id.notity_item_client);
				holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
				holder.notity_message_icon_client = (TextView) convertView.findViewById(R.id.notity_message_icon_client);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}
			UtilsLog.i("str", "--------Index-getView------");
			ParentPowers detail = powers.get(position);

			if (detail != null) {

				holder.iv_item_client.setImageResource(detail.menuLogo);
				holder.notity_item_client.setImageResource(R.drawable.reddot_small);
				holder.tv_item_name.setText(detail.description);

				// Both badges are set visible or gone on every bind, because a recycled cell still
				// carries the previous entry's state.
				if (detail.isRedDone > 0) {
					holder.notity_item_client.setVisibility(View.VISIBLE);
				} else {
					holder.notity_item_client.setVisibility(View.GONE);

				}

				// Counts above 99 are capped in the text: 150 shows 99+, 42 shows 42.
				if (detail.messageCount > 99) {
					holder.notity_message_icon_client.setText("99+");
				} else {
					holder.notity_message_icon_client.setText(detail.messageCount + "");
				}

				if (detail.messageCount > 0) {
					holder.notity_message_icon_client.setVisibility(View.VISIBLE);
				} else {
					holder.notity_message_icon_client.setVisibility(View.GONE);
				}
			}

			return convertView;

		}

	}

	/**
	 * Runs CaseSearch for the user's solvivoId with every other filter empty. On the UI thread it
	 * writes the used and remaining refresh counts from the QueryResult into the designer header.
	 */
	private final class GetDataTask extends AsyncTask<String, Void, Object> {

		Map<String, String> params;
		/**
		 * Set in onCancelled; doInBackground checks it once, before sending the request.
		 */
		private boolean isCancel;
		private Exception mException;

		@Override
		protected Object doInBackground(String... values) {
			QueryResult result = null;

			if (!isCancel) {
				try {
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("messagename", "CaseSearch");
					params.put("caseId", "");
					params.put("solvivoId", user.soufunid);
					params.put("estateName", "");
					params.put("beginTime", "");
					params.put("endTime", "");
					params.put("sort", "");

					// Parses the case elements of the XML reply into a QueryResult of Case; any
					// exception yields null, which onPostExecute only logs.
					result = AgentApi.getQueryResultByPullXml(params, "case", Case.class);

				} catch (Exception e) {
					e.printStackTrace();
					result = null;
					mException = e;
				}
			} else {

				result = null;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {

			if (result != null) {
				QueryResult<Case> qr = (QueryResult) result;

				// Colored spans start right after fixed prefixes of 5 and 6 characters. For a
				// refreshused of "12", the span covers indices 5 to 7, just the digits.
				String refresh = "已刷新: " + qr.refreshused + "次";
				String lastRefresh = "剩余刷新: " + qr.refreshunused + "次";

				// A null or empty count leaves the matching views untouched.
				if (!StringUtils.isNullOrEmpty(qr.refreshused)) {
					SpannableStringBuilder style = new SpannableStringBuilder(refresh);
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bluehead)), 5, 5 + qr.refreshused.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					already_refresh.setText(style);
					// tv_Sshuxin gets the bare used count followed by 次.
					tv_Sshuxin.setText(qr.refreshused + "次");
				}
				if (!StringUtils.isNullOrEmpty(qr.refreshunused)) {
					SpannableStringBuilder style1 = new SpannableStringBuilder(lastRefresh);
					style1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bluehead)), 6, 6 + qr.refreshunused.length(),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					ready_refresh.setText(style1);
				}
			} else {
				UtilsLog.i("111", "结果为空");

			}

		}

		/**
		 * Records cancellation in isCancel for doInBackground's check; the same pattern repeats in
		 * the other tasks below.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 抢我的订单信息
	 */
	private final class GetIfMyOrderTask extends AsyncTask<String, Void, Object> {

		private boolean isCancel;
		private Exception mException;

		@Override
		protected Object doInBackground(String... values) {
			// Builds a zxbAppDefault request. usertype is "2" for type "5", "0" for "6" or "7" and
			// "1" for "1" or "2"; for any other type it is left out.
			Object o = null;
			if (!isCancel) {
				try {
					Date date = new Date(System.currentTimeMillis());
					String CallTime = format.format(date);

					HashMap<String, String> params = new HashMap<String, String>();

					params.put("messagename", "zxbAppDefault");
					if (user.type.equals("5")) {
						params.put("usertype", "2");
					} else if (user.type.equals("6") || user.type.equals("7")) {
						params.put("usertype", "0");
					} else if (user.type.equals("1") || user.type.equals("2")) {
						params.put("usertype", "1");
					}
					params.put("gjsoufunid", user.soufunid);
					// updatetime is the stored server time, or the current local time when none
					// has been stored.
					if (mdbManager.getTime() == null) {
						params.put("updatetime", CallTime);
					} else {
						params.put("updatetime", mdbManager.getTime());
					}

					UtilsLog.i("MainActivity", params.toString());
					// Any exception leaves o null, so onPostExecute takes the failure branch.
					o = AgentApi.getBeanByPullXml(params, NewClient.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return o;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			NewClient mResult = (NewClient) result;

			if (result != null) {

				// Keeps the server's time so the next order tap can save it through mdbManager.
				updateTime = mResult.servertime;
				UtilsLog.i("MainActivity", result.toString());

				// A type "7" user whose reply has isgjpass "1" is switched to type "6" on this
				// object. From then on, the badges below and later polls treat them as type "6".
				if (user.type.equals("7") && (!StringUtils.isNullOrEmpty(mResult.isgjpass))) {
					if (mResult.isgjpass.equals("1")) {
						user.type = "6";
					}

				}

				// A waitqiangcount above 0 shows the order dot for the user's header, or marks
				// grid entry 122 through signDone for type "6". A count of 0 clears the same
				// place.
				if (!StringUtils.isNullOrEmpty(mResult.waitqiangcount)) {
					if (Integer.parseInt(mResult.waitqiangcount) > 0) {
						if ("5".equals(user.type)) {
							notity_gzmyorder.setVisibility(View.VISIBLE);
						} else if ("6".equals(user.type)) {
							signDone(122, true, 1);
						} else {
							notity_sjsmyorder.setVisibility(View.VISIBLE);
						}
					} else {
						if ("5".equals(user.type)) {
							notity_gzmyorder.setVisibility(View.GONE);
						} else if ("6".equals(user.type)) {
							deleteDone(122, true);
						} else {
							notity_sjsmyorder.setVisibility(View.GONE);
						}
					}
				}

				// An issignred above 0 marks grid entry 129 for type "6" only. A value of 0 or
				// less clears entry 129's dot for every type.
				if (!StringUtils.isNullOrEmpty(mResult.issignred)) {
					int issignered = Integer.parseInt(mResult.issignred);
					if (issignered > 0) {
						if ("6".equals(user.type)) {
							signDone(129, true, 1);
						}
					} else {
						deleteDone(129, true);
					}
				}

			} else {
				// On failure the header order dot is hidden; for type "6" the grid entries keep
				// their state.
				UtilsLog.i("cj", "网络请求失败");
				if ("5".equals(user.type)) {
					notity_gzmyorder.setVisibility(View.GONE);
				} else if (!"6".equals(user.type)) {
					notity_sjsmyorder.setVisibility(View.GONE);
				}

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 判断是否有新的标签
	 */
	private final class GetIfNewBidTask extends AsyncTask<String, Void, Object> {

		private boolean isCancel;
		private Exception mException;

		@Override
		protected Object doInBackground(String... values) {
			Object o = null;
			if (!isCancel) {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					// Asks getMyMarkedEntrance about the user's city, sending the LastTime_Bid
					// value from MainActivity's shared preferences, or an empty string when it is
					// unset.
					params.put("messagename", "getMyMarkedEntrance");
					params.put("solvivoId", user.soufunid);
					params.put("cityname", user.cityname); // 城市名！
					params.put("currenttime", MainActivity.mSharedPreferences.getString("LastTime_Bid", ""));
					o = AgentApi.getBeanByPullXml(params, com.solvivo.jc.entity.Result.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return o;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			com.solvivo.jc.entity.Result mResult = (com.solvivo.jc.entity.Result) result;

			// A count above 0 shows the new-bid dot, while 0 or a failed request hides it; an
			// empty count leaves it as it was.
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(mResult.count)) {
					if (Integer.parseInt(mResult.count) > 0) {
						UtilsLog.i("cj", "有新标");
						notity_newBid.setVisibility(View.VISIBLE);
					} else {
						UtilsLog.i("cj", "没有新标");
						notity_newBid.setVisibility(View.GONE);
					}
				}

			} else {
				UtilsLog.i("cj", "网络请求失败");
				notity_newBid.setVisibility(View.GONE);

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 判断是否有新的预约
	 */
	private final class GetIfNewOrderTask extends AsyncTask<String, Void, Object> {

		private boolean isCancel;
		private Exception mException;

		@Override
		protected Object doInBackground(String... values) {
			Object o = null;
			if (!isCancel) {
				try {

					HashMap<String, String> params = new HashMap<String, String>();
					// ReservationCount query for the user, sending lastGetDataTime from
					// MainActivity's shared preferences, or an empty string when it is unset.
					params.put("messagename", "ReservationCount");
					params.put("soufunid", user.soufunid);
					params.put("currenttime", MainActivity.mSharedPreferences.getString("lastGetDataTime", ""));
					o = AgentApi.getBeanByPullXml(params, com.solvivo.jc.entity.Result.class);
				} catch (Exception e) {
					e.printStackTrace();
					mException = e;
				}
			}
			return o;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			com.solvivo.jc.entity.Result mResult = (com.solvivo.jc.entity.Result) result;

			// Same rule as the bid check, applied to the foreman dot for type "5" and the designer
			// dot for all other types.
			if (result != null) {
				if (!StringUtils.isNullOrEmpty(mResult.count)) {
					if (Integer.parseInt(mResult.count) > 0) {
						UtilsLog.i("cj", "有新客户预约");
						if ("5".equals(user.type)) {
							notity_newOrder_foreman.setVisibility(View.VISIBLE);
						} else {
							notity_newOrder.setVisibility(View.VISIBLE);
						}
					} else {
						UtilsLog.i("cj", "没有新客户预约");
						if ("5".equals(user.type)) {
							notity_newOrder_foreman.setVisibility(View.GONE);
						} else {
							notity_newOrder.setVisibility(View.GONE);
						}

					}
				}

			} else {
				UtilsLog.i("cj", "网络请求失败");
				if ("5".equals(user.type)) {
					notity_newOrder_foreman.setVisibility(View.GONE);
				} else {
					notity_newOrder.setVisibility(View.GONE);

				}

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 重复执行的方法 run和handler.postDelayed中的代码可根据实际要求而变化。
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器

			if (mHandler != null) {

				// Runs only while mHandler is non-null. Type "5" runs the reservation and order
				// checks, types "1" and "2" also check new bids, and other types run only the
				// order check.
				if ("5".equals(user.type)) {
					// 工长帮
					new GetIfNewOrderTask().execute();// 判断是否有新的预约
					new GetIfMyOrderTask().execute();
				} else if ("2".equals(user.type) || "1".equals(user.type)) {
					new GetIfNewBidTask().execute();// 判断是否有新的标签
					new GetIfNewOrderTask().execute();// 判断是否有新的预约
					new GetIfMyOrderTask().execute();
				} else { // 其他
					new GetIfMyOrderTask().execute();
				}

				// Re-posts itself every 900000 ms, which is 15 minutes; onPause removes the
				// pending post and nulls mHandler, which ends the cycle.
				mHandler.postDelayed(this, 900000);
			}
		}
	};

}
