/*
 * Shows the signed-in user's profile center (avatar, name, phone and certification icons) and
 * turns taps on its rows into analytics events and screen launches. onCreate binds the views and
 * their click listeners, and registers a connectivity receiver that keeps isNETWORK current for
 * the wallet and update rows. It also opens the local FinalDb that stores the last reminder-fetch
 * time. Each onResume picks the avatar and a background task from user.knowcurrent, fetches
 * reminders with GetIfMyOrderTask, and reschedules runnable on a fresh mHandler so the fetch
 * repeats every 15 minutes until onDestroy removes it. The wallet row runs DownLoadJsonTask, which
 * sends a DES-encoded parameter from getparam and opens either the wallet or phone verification.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.Introduction;
import com.solvivo.jc.entity.IsShejiCharge;
import com.solvivo.jc.entity.NewClient;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.home.entity.ServiceTimeInfo;
import com.solvivo.jc.entity.StewardExperienceInfo;
import com.solvivo.jc.entity.UserCanEnter;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.pelmetro.homecloud.utils.DES;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.activity.AboutActivity;
import com.solvivo.jc.activity.CaptureActivity;
import com.solvivo.jc.activity.PropertyQAActivity;
import com.solvivo.home.utils.analytics.Analytics;
import com.pelmetro.homecloud.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 个人中心
 */
public class PersonCenterActivityNew extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag for the log line written in getExperienceValue.
	 */
	private static final String TAG = "PersonCenterActivityNew";
	// 问答
	private RelativeLayout rl_ques_ans;
	// 客户评价
	private RelativeLayout rl_custom_assess;
	// 修改个人信息
	private RelativeLayout rl_Gdetal;
	// 访问网络带小圆形图片
	private RoundImageView iv_GcenterAgent;
	// 手机号，姓名
	private TextView tv_person_number, tv_GcenterAgentName;
	// 我的钱包，设置，扫一扫，关于装修，版本
	private RelativeLayout rl_GmyMoney, rl_GsetNotification, rl_GsaoAndsao, rl_GaboutApp, rl_Gupdata;
	// 图片认证方式
	private ImageView iv_Gzhibao, iv_Ghuiyuan, iv_Gshenfen;
	// 筛选箭头
	private ImageView saixuan_jiantou;
	// 网络是否可用
	private boolean isNETWORK;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it updates isNETWORK only for
	 * CONNECTIVITY_ACTION, and isNETWORK stays false until such a broadcast is received.
	 */
	private ConnectionChangeReceiver mReceiver = new ConnectionChangeReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				UtilsLog.e("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// No active network (null info) and an unavailable one both count as offline.
				if (info != null && info.isAvailable()) {
					isNETWORK = true;
				} else {
					isNETWORK = false;
				}
			}
		}
	};
	/**
	 * Shown or hidden by GetIfMyOrderTask from the server's isnoticered count.
	 */
	private ImageView notify_dot;
	private Context mContext;
	private UserInfo user;
	private ImageLoader loader;
	private RelativeLayout rl_shejishi_commend_app, rl_gongzhang_commend_app;
	private TextView activity_personCenter_tv_back;
	private LinearLayout ll_manager;
	/**
	 * Local database whose ServiceTimeInfo table holds at most one row, the last reminder-fetch
	 * time.
	 */
	private FinalDb db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before iniView, because findViewById only finds views of the
		// inflated layout.
		setView(R.layout.person_center);
		setTitle("个人中心");
		setLeft1("返回");

		iniView();
		mContext = this;
		// Read here so that onResume, which runs after onCreate, can dereference user and its
		// fields.
		user = mApp.getUserInfo();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		iniLisenter();
		loader = ImageLoader.getInstance();
		AgentApp.getInstance().addFinishable(this);
		// The database is created once per activity instance and is first used by GetIfMyOrderTask
		// on the first onResume.
		if (db == null)
			db = FinalDb.create(this, "solvivo_home");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// knowcurrent 0 shows ebs_logo and starts no task; 1 or 2 shows is4s_logo, starts
		// DesignerTask and hides the arrow; any other value shows is4s_logo and starts
		// GetInfoDetal.
		if (user.knowcurrent == 0) {
			ImageLoader.getInstance().displayImage(user.ebs_logo, iv_GcenterAgent);
		} else {
			ImageLoader.getInstance().displayImage(user.is4s_logo, iv_GcenterAgent);
			if (user.knowcurrent == 1 || user.knowcurrent == 2) {
				new DesignerTask().execute();
				saixuan_jiantou.setVisibility(View.INVISIBLE);
			} else {
				new GetInfoDetal().execute();

			}

		}

		if (!StringUtils.isNullOrEmpty(user.realname)) {
			// Names up to 6 characters are shown whole; longer ones keep the first 5 plus "...",
			// so "ABCDEFG" becomes "ABCDE...".
			if (user.realname.length() <= 6) {
				tv_GcenterAgentName.setText(user.realname);
			} else {
				String name = user.realname.substring(0, 5);
				tv_GcenterAgentName.setText(name + "...");
			}
		} else {
			// Falls back to soufunname when realname is null or empty.
			tv_GcenterAgentName.setText(user.soufunname);
		}

		if (!StringUtils.isNullOrEmpty(user.soufunmobile)) {
			tv_person_number.setText(user.soufunmobile);
		}
		// Fetches reminders at once on every resume; the lines below set up the repeating poll.
		new GetIfMyOrderTask().execute();
		if (mHandler != null) {
			// Removing the pending post before replacing mHandler keeps a single 15-minute chain,
			// since runnable reposts itself.
			mHandler.removeCallbacks(runnable);
		}
		mHandler = new Handler();
		// 1000 * 60 * 15 = 900000 ms, i.e. 15 minutes.
		mHandler.postDelayed(runnable, 1000 * 60 * 15);
	}

	/**
	 * Null until the first onResume; runnable and onDestroy check it before use.
	 */
	Handler mHandler;

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Sends messagename "exptop" with the user's soufunid and shows the server's errormessage when
	 * issuccess is not "1"; parse errors are only printed, and network failures show a toast.
	 */
	private void getExperienceValue() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("messagename", "exptop");
		map.put("soufunid", user.soufunid);
		UtilsLog.i(TAG, "调用接口------------------");
		AfinalHttpApi.getmHttpApi().get(map, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "网络异常，经验值获取失败");
			}

			@Override
			public void onSuccess(String t) {

				StewardExperienceInfo stedwardExpInfo = new StewardExperienceInfo();
				try {
					stedwardExpInfo = XmlParserManager.getBean(t, StewardExperienceInfo.class);
					// Putting the literal first means a null issuccess is treated as failure
					// instead of throwing.
					if (!"1".equals(stedwardExpInfo.issuccess)) {
						Utils.toast(mContext, stedwardExpInfo.errormessage);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
				super.onSuccess(t);
			}

		}, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		if (mHandler != null) {
			// Stops the 15-minute poll so no further GetIfMyOrderTask is started after
			// destruction.
			mHandler.removeCallbacks(runnable);
		}
		// Clears the static ChatService field on the way out.
		ChatService.CurrentChatListActivity = null;
	}

	/**
	 * VIEW的实例化
	 */
	private void iniView() {
		rl_ques_ans = (RelativeLayout) findViewById(R.id.rl_ques_ans);
		rl_custom_assess = (RelativeLayout) findViewById(R.id.rl_custom_assess);
		rl_Gdetal = (RelativeLayout) findViewById(R.id.rl_Gdetal);
		iv_GcenterAgent = (RoundImageView) findViewById(R.id.iv_GcenterAgent);
		iv_GcenterAgent.setRectAdius(15);
		tv_GcenterAgentName = (TextView) findViewById(R.id.tv_GcenterAgentName);
		tv_person_number = (TextView) findViewById(R.id.tv_person_number);
		rl_GmyMoney = (RelativeLayout) findViewById(R.id.rl_GmyMoney);
		rl_GsetNotification = (RelativeLayout) findViewById(R.id.rl_GsetNotification);
		rl_GsaoAndsao = (RelativeLayout) findViewById(R.id.rl_GsaoAndsao);
		rl_GaboutApp = (RelativeLayout) findViewById(R.id.rl_GaboutApp);
		rl_Gupdata = (RelativeLayout) findViewById(R.id.rl_Gupdata);
		iv_Gzhibao = (ImageView) findViewById(R.id.iv_Gzhibao);
		iv_Gshenfen = (ImageView) findViewById(R.id.iv_Gshenfen);
		iv_Ghuiyuan = (ImageView) findViewById(R.id.iv_Ghuiyuan);
		saixuan_jiantou = (ImageView) findViewById(R.id.saixuan_jiantou);
		notify_dot = (ImageView) findViewById(R.id.notify_dot);
		activity_personCenter_tv_back = (TextView) findViewById(R.id.activity_personCenter_tv_back);
		ll_manager = (LinearLayout) findViewById(R.id.ll_manager);

		rl_shejishi_commend_app = (RelativeLayout) findViewById(R.id.rl_shejishi_commend_app);
		rl_gongzhang_commend_app = (RelativeLayout) findViewById(R.id.rl_gongzhang_commend_app);
	}

	/**
	 * 点击事件监听
	 */
	private void iniLisenter() {
		// Needs iniView to have run first; these eleven views are exactly the ids handled in
		// onClick.
		rl_ques_ans.setOnClickListener(this);
		rl_custom_assess.setOnClickListener(this);
		rl_shejishi_commend_app.setOnClickListener(this);
		rl_gongzhang_commend_app.setOnClickListener(this);
		rl_GmyMoney.setOnClickListener(this);
		rl_GsetNotification.setOnClickListener(this);
		rl_GsaoAndsao.setOnClickListener(this);
		rl_GaboutApp.setOnClickListener(this);
		rl_Gdetal.setOnClickListener(this);
		rl_Gupdata.setOnClickListener(this);
		activity_personCenter_tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click before the ids handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_personCenter_tv_back:
			Intent construmanage = new Intent(getApplicationContext(), MainActivity.class);
			// MainActivity receives 101 under the "from" extra.
			construmanage.putExtra("from", 101);
			startActivity(construmanage);
			break;
		// 个人详情
		case R.id.rl_Gdetal:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "修改个人资料");
			// Stewards (knowcurrent 0) open AddGuanjia in edit mode with their mobile, name and
			// id; knowcurrent 1 or 2 does nothing; any other value opens ChangeDetailActivity.
			if (user.knowcurrent == 0) {// 管家
				Intent itent1 = new Intent(this, AddGuanjia.class);
				itent1.putExtra("phoneNumber", mApp.getUserInfo().soufunmobile);
				itent1.putExtra("soufunname", mApp.getUserInfo().soufunname);
				itent1.putExtra("soufunid", mApp.getUserInfo().soufunid);
				itent1.putExtra("isEdit", 1);
				itent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(itent1);
			} else {
				// 设计师（knowcurrent 为 1 或 2）不能修改资料
				if (user.knowcurrent != 2 && user.knowcurrent != 1) {
					Intent gintent = new Intent(this, ChangeDetailActivity.class);
					gintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(gintent);
				}
			}
			break;
		// 我的钱包
		case R.id.rl_GmyMoney:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "我的钱");
			// The wallet check needs the network, so the isNETWORK flag maintained by mReceiver
			// gates it.
			if (!isNETWORK) {
				Utils.toast(mContext, "网络异常，请检查！");
			} else {
				if (0 == 0) {
					// A new task per tap, since an AsyncTask instance can be executed only once.
					DownLoadJsonTask moneyTask = new DownLoadJsonTask();
					moneyTask.execute();
				}
			}
			break;
		// 问答
		case R.id.rl_ques_ans:

			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "问答");
			Intent qaintent = new Intent(getApplicationContext(), PropertyQAActivity.class);
			qaintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(qaintent);
			break;
		// 客户评价
		case R.id.rl_custom_assess:

			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "客户评价");
			Intent cusintent = new Intent(getApplicationContext(), CustomRcommentsActivity.class);
			cusintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(cusintent);
			break;
		// 设置
		case R.id.rl_GsetNotification:

			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "设置");
			Intent sintent = new Intent(this, MsgBoxSettingActivity.class);
			sintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(sintent);
			break;
		// 扫一扫
		case R.id.rl_GsaoAndsao:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "扫一扫");
			Intent syintent = new Intent(this, CaptureActivity.class);
			syintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(syintent);
			break;
		// 推荐应用
		case R.id.rl_gongzhang_commend_app:
		// Both recommend-app rows lead to the same screen.
		case R.id.rl_shejishi_commend_app:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "推荐应用");
			Intent commendIntent = new Intent(mContext, CommendApplicationsActivity.class);
			commendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(commendIntent);
			break;
		// 关于装修
		case R.id.rl_GaboutApp:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "关于装修帮");
			Intent aboutintent = new Intent(this, AboutActivity.class);
			aboutintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(aboutintent);
			break;
		// 升级版本
		case R.id.rl_Gupdata:
			// The update check runs only while isNETWORK is true; otherwise the user sees the same
			// toast as for the wallet.
			if (isNETWORK) {
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-个人中心", "点击", "检查升级");
				Utils.toast(this, "正在检测新版本...");
				AgentApp.getInstance().getUpdateManager().checkForUpDate(false);
			} else {
				Utils.toast(mContext, "网络异常，请检查！");
			}
		// The rl_Gupdata case reaches here without its own break, and this only breaks.
		default:
			break;
		}
	}

	/**
	 * Builds a JSON string with AccreditID, a millisecond-precision CallTime and the user's
	 * soufunid as PassportID, then DES-encodes it; if encoding throws, the empty string is
	 * returned.
	 */
	private String getparam(Date date) {

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String callTime = format.format(date);
		String encodeDES = "";
		String strDES = "";
		try {
			strDES = "{\"AccreditID\":\"" + LogUtils.accreditId + "\"," +
					"\"CallTime\":\"" + callTime + "\"," +
					"\"PassportID\":\"" + mApp.getUserInfo().soufunid + "\"}";
			// DES.password is passed both as the key and as the second argument.
			encodeDES = DES.encodeDES(strDES, DES.password, DES.password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encodeDES;
	}

	/**
	 * Fetches reminders and reposts itself every 15 minutes, so it keeps running until onResume or
	 * onDestroy removes it from mHandler.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mHandler != null) {
				new GetIfMyOrderTask().execute();
				UtilsLog.log("onResum", "揍我了吗");
			}
			mHandler.postDelayed(this, 1000 * 60 * 15);
		}
	};
	/**
	 * Second-precision format used for the reminder timestamp stored in the database, separate
	 * from getparam's millisecond format.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 读取上次获取提醒的时间
	 */
	private String getNotificationDate() {
		// A fixed default is sent when no fetch time has been stored yet.
		String date = "2014-01-01";
		// Only the first row is read; updateNotificationDate keeps the table at one row.
		List<ServiceTimeInfo> list = db.findAll(ServiceTimeInfo.class);
		if (list != null && list.size() > 0) {
			date = list.get(0).getDate();
		}
		return date;
	}

	private void updateNotificationDate(String date) {
		ServiceTimeInfo info = new ServiceTimeInfo();
		info.setDate(date);
		// Deleting before saving leaves exactly one stored time.
		db.deleteAll(ServiceTimeInfo.class);
		db.save(info);
	}

	/**
	 * Asks the server whether there are reminders since the stored time and toggles notify_dot; it
	 * runs on resume and on each 15-minute tick.
	 */
	private class GetIfMyOrderTask extends AsyncTask<String, Void, Object> {

		private Exception mException;

		private boolean isCancel;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(String... values) {
			Object result = null;
			// isCancel is set only in onCancelled.
			if (!isCancel) {
				try {
					String callTime = getNotificationDate();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("messagename", "zxbAppDefault");
					// is4s_type "4" gives usertype 2; otherwise a non-negative ebs_type gives 0;
					// otherwise is4s_type "1" or "2" gives 1; e.g. is4s_type "1" with ebs_type
					// "-1" sends 1. A non-numeric ebs_type throws here and leaves result null.
					if (user.is4s_type.equals("4")) {
						params.put("usertype", "2");
					} else if (Integer.parseInt(user.ebs_type) >= 0) {
						params.put("usertype", "0");
					} else if (user.is4s_type.equals("1") || user.is4s_type.equals("2")) {
						params.put("usertype", "1");
					}
					params.put("gjsoufunid", user.soufunid);
					// Sends the last stored fetch time so the server can report what is new since
					// then.
					params.put("updatetime", callTime);
					result = AgentApi.getBeanByPullXml(params, NewClient.class);
				} catch (Exception e) {
					e.printStackTrace();
					// The exception is kept, and a null result makes onPostExecute do nothing.
					mException = e;
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			NewClient mResult = (NewClient) result;
			if (mResult != null) {

				// The timestamp is stored only after a non-null response, so a failed fetch asks
				// again from the old time.
				Date date = new Date(System.currentTimeMillis());
				String callTime = format.format(date);
				updateNotificationDate(callTime);
				try {
					// An empty isnoticered leaves the dot as it was; a non-numeric one is caught
					// and logged.
					if (!StringUtils.isNullOrEmpty(mResult.isnoticered)) {
						if (Integer.parseInt(mResult.isnoticered) > 0) {// 有提醒
							notify_dot.setVisibility(View.VISIBLE);
						} else {
							notify_dot.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					UtilsLog.log("error", "转换异常");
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
	 * 判断用户能否进入我的钱包，不能则跳转到手机验证
	 */
	private class DownLoadJsonTask extends AsyncTask<Void, Void, String> {

		private boolean isCancel;

		/**
		 * Built when the task is constructed in onClick, on the UI thread, and shown in
		 * onPreExecute.
		 */
		Dialog dialog = Utils.showProcessDialog(mContext, "正在加载");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			if (!isCancel) {
				// Encodes the current time into the request parameter.
				String param = getparam(new Date(System.currentTimeMillis()));
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "IsUserCanEnter_V1");
					map.put("returntype", "2");
					map.put("param", param);
					// Raw response string; it stays null on failure, and then onPostExecute only
					// dismisses the dialog.
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				if (result != null) {
					UserCanEnter uce = XmlParserManager.getBean(result, UserCanEnter.class);
					if (uce != null) {
						// Only content exactly "true" opens MyMoneyActivity; any other or null
						// content opens VerifyPhoneActivity; a null bean or a parse exception
						// opens nothing.
						if (uce.content != null && uce.content.equals("true")) {
							Intent mymoneyintent = new Intent(getApplicationContext(), MyMoneyActivity.class);
							startActivity(mymoneyintent);
						} else {
							Intent intent = new Intent(getApplicationContext(), VerifyPhoneActivity.class);
							startActivity(intent);
						}
					}
				}
			} catch (Exception e) {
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
	 * 查询设计师是否收费，并显示对应的会员认证图标
	 */
	private class DesignerTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			// Sends DesignerIsCharge with the user's soufunid under solvivoId; exceptions leave
			// result null.
			Object result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "DesignerIsCharge");
				map.put("solvivoId", user.soufunid);
				result = AgentApi.getString(map);
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					IsShejiCharge desinger = XmlParserManager.getBean(result.toString(), IsShejiCharge.class);
					// "0" shows the not-certified badge, "1" the certified one; any other value
					// leaves the background unchanged, and a null ischarge throws and is printed.
					if (desinger.ischarge.equals("0")) {
						iv_Gzhibao.setBackgroundResource(R.drawable.huiyuanrenzheng_false);
					} else if (desinger.ischarge.equals("1")) {
						iv_Gzhibao.setBackgroundResource(R.drawable.huiyuanrenzheng_true);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 获取工长的认证信息并显示认证图标
	 */

	class GetInfoDetal extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "GetGongZhangInfo");
			map.put("soufunid", mApp.getUserInfo().soufunid);

			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					RankGZInfo userinfo = XmlParserManager.getBean(result, RankGZInfo.class);
					// Parses the same response a second time for its Introduction section and
					// attaches it to the rank info.
					Introduction introduce = XmlParserManager.getBean(result, "Introduction", Introduction.class);
					userinfo.introduc = introduce;
					// Java's && binds tighter than ||, so the first test matches either both types
					// "1" with a paytype other than "0", or all three "0". For example,
					// identitycerttype "1", paytype "0" and guaranteecerttype "1" skip it and
					// reach the third branch, which puts guaranteecert second and isvip third.
					if (userinfo != null) {
						// 根据 identitycerttype、paytype、guaranteecerttype 决定三个图标位的显示顺序
						if (!userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("1")
								&& userinfo.identitycerttype.equals("1") || userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("0") && userinfo.identitycerttype.equals("0")) {
							// The first, second and fourth branches use the same slot order:
							// identitycert, isvip, guaranteecert.
							loader.displayImage(userinfo.identitycert, iv_Gzhibao);
							loader.displayImage(userinfo.isvip, iv_Gshenfen);
							loader.displayImage(userinfo.guaranteecert, iv_Ghuiyuan);
						} else if (userinfo.identitycerttype.equals("1") && !userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("0")) {
							loader.displayImage(userinfo.identitycert, iv_Gzhibao);
							loader.displayImage(userinfo.isvip, iv_Gshenfen);
							loader.displayImage(userinfo.guaranteecert, iv_Ghuiyuan);
						}
						else if (userinfo.identitycerttype.equals("1") && userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("1")) {
							loader.displayImage(userinfo.identitycert, iv_Gzhibao);
							loader.displayImage(userinfo.guaranteecert, iv_Gshenfen);
							loader.displayImage(userinfo.isvip, iv_Ghuiyuan);

						}
						else if (userinfo.identitycerttype.equals("1") && userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("0")) {
							loader.displayImage(userinfo.identitycert, iv_Gzhibao);
							loader.displayImage(userinfo.isvip, iv_Gshenfen);
							loader.displayImage(userinfo.guaranteecert, iv_Ghuiyuan);
						}
						else if (userinfo.identitycerttype.equals("0") && !userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("1")) {
							// When identitycerttype is "0", identitycert moves out of the first
							// slot; values other than "0" or "1" in identitycerttype or
							// guaranteecerttype match no branch and leave all three icons
							// unchanged.
							loader.displayImage(userinfo.isvip, iv_Gzhibao);
							loader.displayImage(userinfo.guaranteecert, iv_Gshenfen);
							loader.displayImage(userinfo.identitycert, iv_Ghuiyuan);
						}
						else if (userinfo.identitycerttype.equals("0") && !userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("0")) {
							loader.displayImage(userinfo.isvip, iv_Gzhibao);
							loader.displayImage(userinfo.identitycert, iv_Gshenfen);
							loader.displayImage(userinfo.guaranteecert, iv_Ghuiyuan);
						}
						else if (userinfo.identitycerttype.equals("0") && userinfo.paytype.equals("0")
								&& userinfo.guaranteecerttype.equals("1")) {
							loader.displayImage(userinfo.guaranteecert, iv_Gzhibao);
							loader.displayImage(userinfo.identitycert, iv_Gshenfen);
							loader.displayImage(userinfo.isvip, iv_Ghuiyuan);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}

}
