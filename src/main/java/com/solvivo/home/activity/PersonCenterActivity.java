/*
 * Shows the signed-in user's personal centre: name, phone, role, balance, comment count, points,
 * level badges, tag cloud and an order-taking switch. onCreate binds views and listeners,
 * registers a connectivity receiver and builds the small unit spans. onResume fills the header
 * from the app's UserInfo and replays the last cached XML response through applyResponse. Each
 * time the window regains focus, the balance task and the comment/points request run again; that
 * request's reply replaces the cache entry keyed by soufunid. userInfo.knowcurrent picks which of
 * two display branches runs in onResume, onClick and applyResponse.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Xml;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.R;
import com.solvivo.jc.activity.AboutActivity;
import com.solvivo.jc.activity.CaptureActivity;
import com.solvivo.jc.activity.PropertyQAActivity;
import com.solvivo.jc.entity.AllResultInfo;
import com.solvivo.jc.entity.BusinessState;
import com.solvivo.jc.entity.Content;
import com.solvivo.jc.entity.Introduction;
import com.solvivo.jc.entity.IsShejiCharge;
import com.solvivo.jc.entity.Label;
import com.solvivo.jc.entity.MyIntegrationInfo;
import com.solvivo.jc.entity.MyMoneyResult;
import com.solvivo.jc.entity.PersonnalDetailInfo;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.jc.entity.UserCanEnter;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;
import com.solvivo.jc.widget.CircleImageView;
import com.solvivo.jc.widget.WaveView;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;

/**
 * 个人中心
 *
 */
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The view fields through rankText are assigned by findViewById in initViews, so onCreate must
	 * call initViews before bindListeners or anything else that touches them.
	 */
	private RelativeLayout backLayout;//返回按钮
	private CircleImageView headPortrait;//头像
	private RelativeLayout settingLayout;//设置
	private TextView nameText;//姓名
	private TextView identityText;//身份
	private TextView phoneText;//手机号
	private TextView moneyText;//我的钱
	private LinearLayout myMoneyLayout;//我的钱的整体布局
	private TextView evaluationText;//我的评价
	private LinearLayout evaluationLayout;//我的评价的整体布局
	private TextView integralText;//积分
	private LinearLayout integralLayout;//积分
	private RelativeLayout questionLayout;//问与答
	private RelativeLayout rankingLayout;//排名
	private View rankingLine;
	private RelativeLayout feedbackLayout;//意见反馈
	private View feedbackLine;
	private RelativeLayout invitationLayout;//邀请下载
	private RelativeLayout aboutLayout;//关于
	private WaveView waveView;//标签
	private RelativeLayout scanLayout;//扫一扫
	private RelativeLayout rankLayout;
	private TextView rankText;
	private ImageView badgeImage1;
	private ImageView badgeImage2;
	private ImageView badgeImage3;
	/**
	 * Set in onCreate from the ImageLoader singleton; applyResponse uses it to put certificate and
	 * vip images into the three badge views.
	 */
	private ImageLoader imageLoader;//图片加载
	/**
	 * Per-context cache obtained in onCreate; the only key used here is userInfo.soufunid, holding
	 * the raw XML from the last successful comment/points request.
	 */
	private CacheManager cacheManager;

	/**
	 * These fields are not assigned in initViews; they carry ViewInject ids for the order-taking
	 * switch block that only usertype "1" users see.
	 */
	@ViewInject(id = R.id.rl_pause_order)
	private RelativeLayout pauseOrderLayout;//暂停接单
	@ViewInject(id = R.id.tv_person_desc)
	private TextView personDescText;
	@ViewInject(id = R.id.tv_time_desc)
	private TextView timeDescText;
	@ViewInject(id = R.id.switch_button)
	private CheckBox switchButton;
	@ViewInject(id = R.id.tv_pause_remind)
	private TextView pauseRemindText;
	@ViewInject(id = R.id.tv_line_remind)
	private View lineRemindView;

	/**
	 * Set by the switch listener from the checkbox's new state, "0" when checked and "1" when
	 * unchecked, then sent as AskType and read back by switchOrderState's success toast.
	 */
	private String askType;
	/**
	 * Copied from BusinessState.solvivoContent on a successful state load; the same text is also
	 * shown in pauseRemindText.
	 */
	private String solvivoContent;
	private UserInfo userInfo;

	/**
	 * Unit strings wrapped in a 12dp AbsoluteSizeSpan; they are appended after money,
	 * comment-count and points figures so the unit renders smaller than the number.
	 */
	private SpannableString yuanSpan;
	private SpannableString tiaoSpan;
	private SpannableString fenSpan;
	/**
	 * Written only by connectionReceiver and read by the my-money click. It stays false until the
	 * receiver has handled at least one connectivity broadcast.
	 */
	private boolean isNetworkAvailable;
	/**
	 * Points value from the mypercentsum node; it is passed to MyIntegralActivity as "MyPercent"
	 * and stays null until a response containing that node has been parsed.
	 */
	private String myPercent;//积分
	private String switchState = "";
	private final String yuanUnit = "元";
	private final String tiaoUnit = "条";
	private final String fenUnit = "分";
	/**
	 * Reused for every parse. applyResponse clears it before refilling so that labels from an
	 * older response do not pile up in the wave view.
	 */
	private ArrayList<String> labelNames = new ArrayList<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center_layout);
		// initViews must run before bindListeners, because bindListeners calls setOnClickListener
		// on the views it assigns.
		initViews();
		bindListeners();
		imageLoader = ImageLoader.getInstance();
		cacheManager = CacheManager.get(mContext);

		// Listens for connectivity changes; the matching unregisterReceiver is in onDestroy, so
		// both calls stay tied to the activity's lifetime.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, mFilter);
		// userInfo is read once here and kept. onResume and applyResponse use this reference,
		// while onClick and getRequestType read mApp.getUserInfo() again.
		userInfo = mApp.getUserInfo();

		// A single span object is attached to all three unit strings. dip2px turns 12 into pixels
		// for the current density, and each span covers the whole unit string from 0 to its
		// length.
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ToastUtils.dip2px(mContext, 12F));
		yuanSpan = new SpannableString(yuanUnit);
		yuanSpan.setSpan(absoluteSizeSpan, 0, yuanUnit.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		tiaoSpan = new SpannableString(tiaoUnit);
		tiaoSpan.setSpan(absoluteSizeSpan, 0, tiaoUnit.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		fenSpan = new SpannableString(fenUnit);
		fenSpan.setSpan(absoluteSizeSpan, 0, fenUnit.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// knowcurrent 0 shows the ebs logo. Any other value shows the is4s logo, puts a no-points
		// placeholder in gray and hides the ranking and feedback rows with their divider lines.
		if (userInfo.knowcurrent == 0) {
			ImageLoader.getInstance().displayImage(userInfo.ebs_logo, headPortrait);
		} else {
			ImageLoader.getInstance().displayImage(userInfo.is4s_logo, headPortrait);
			integralText.setText("暂无");
			integralText.setTextColor(getResources().getColor(R.color.gray));
			rankingLayout.setVisibility(View.GONE);
			rankingLine.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			feedbackLine.setVisibility(View.GONE);
		}
		// usertype "0" hides the whole pause-order block, while usertype "1" loads the switch
		// state at the end of onResume. Other values leave the block visible without loading a
		// state.
		if (userInfo.usertype.equals("0")){//隐藏暂停接单整个模块
			pauseOrderLayout.setVisibility(View.GONE);
			pauseRemindText.setVisibility(View.GONE);
			lineRemindView.setVisibility(View.GONE);
		}
		if (!StringUtils.isNullOrEmpty(userInfo.realname)) {
			// Names of up to 6 characters are shown whole. Longer names keep their first 5
			// characters plus "...", so a 7-character name shows 5 characters and the ellipsis. An
			// empty or null realname falls back to soufunname.
			if (userInfo.realname.length()<=6){
				nameText.setText(userInfo.realname);
			} else{
				String name = userInfo.realname.substring(0, 5);
				nameText.setText(name + "...");
			}
		} else {
			nameText.setText(userInfo.soufunname);
		}

		// With no mobile number, the phone view is cleared and removed from the layout instead of
		// showing an empty line.
		if (!StringUtils.isNullOrEmpty(userInfo.soufunmobile)) {
			phoneText.setText(userInfo.soufunmobile);
			phoneText.setVisibility(View.VISIBLE);
		} else {
			phoneText.setText("");
			phoneText.setVisibility(View.GONE);
		}
		if (userInfo.knowcurrent == 0) {
			identityText.setText(userInfo.rolename);
		} else {
			identityText.setText(userInfo.is4srolename);
		}
		// Replays the last successful response so that counts and badges appear before the network
		// answers. The same applyResponse path runs again when loadCommentCount succeeds.
		String str = cacheManager.getAsString(userInfo.soufunid);//从缓存读取数据
		if (!StringUtils.isNullOrEmpty(str)) {
			LogUtils.debug("str","缓存的数据"+str);
			applyResponse(str);
		}
		// The isStarted check avoids restarting an animation that is already running. onPause
		// stops it, and onWindowFocusChanged starts it again.
		if (!waveView.isStarted()) {
			waveView.start();
		}
		if (userInfo.usertype.equals("1")){
			loadBusinessState();//获取接单状态
		}


	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after dialogs and child activities as well as on first show, so the
		// balance task and the comment/points request run on each of those returns, not once per
		// creation.
		if (hasFocus) {
			new UserAccountTask().execute();
			loadCommentCount();
			waveView.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the wave animation while paused pairs with the start calls in onResume and
		// onWindowFocusChanged.
		waveView.stop();
	}

	private void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		headPortrait = (CircleImageView) findViewById(R.id.ci__headportrait);
		settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
		nameText = (TextView) findViewById(R.id.tv_name);
		identityText = (TextView) findViewById(R.id.tv_identity);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		myMoneyLayout = (LinearLayout) findViewById(R.id.ll_mymoney);
		evaluationLayout = (LinearLayout) findViewById(R.id.ll_myevaluation);
		integralLayout = (LinearLayout) findViewById(R.id.ll_myintegral);
		questionLayout = (RelativeLayout) findViewById(R.id.rl_ques_ans);
		rankingLayout = (RelativeLayout) findViewById(R.id.rl_ranking);
		rankingLine = findViewById(R.id.line_ranking);
		feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
		feedbackLine = findViewById(R.id.line_feedback);
		invitationLayout = (RelativeLayout) findViewById(R.id.rl_invitation);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		scanLayout = (RelativeLayout) findViewById(R.id.rl_saoAndsao);

		moneyText = (TextView) findViewById(R.id.tv_mymoney);
		evaluationText = (TextView) findViewById(R.id.tv_myevaluation);
		integralText = (TextView) findViewById(R.id.tv_myintegral);
		badgeImage1 = (ImageView) findViewById(R.id.iv_Gzhibao);
		badgeImage2 = (ImageView) findViewById(R.id.iv_Gshenfen);
		badgeImage3 = (ImageView) findViewById(R.id.iv_Ghuiyuan);
		waveView = (WaveView) findViewById(R.id.waveview);
		rankLayout = (RelativeLayout) findViewById(R.id.ll_rank);
		rankText = (TextView) findViewById(R.id.tv_rank);
	}

	private void bindListeners() {
		backLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		myMoneyLayout.setOnClickListener(this);
		evaluationLayout.setOnClickListener(this);
		integralLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		rankingLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		invitationLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		headPortrait.setOnClickListener(this);
		scanLayout.setOnClickListener(this);
		// The checkbox has already flipped by the time its click listener runs, so isChecked here
		// is the state the user asked for. A rejected request toggles it back in switchOrderState.
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks that ToastUtils.isFastClick reports as too fast return before any request
				// is sent.
				if(ToastUtils.isFastClick()){
					return;
				}
				if (((CheckBox)v).isChecked()) {
					askType = "0";
				} else {
					askType = "1";
				}
				switchOrderState();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first, then the switch on view id either starts a
		// screen or runs a task.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.ll_mymoney:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "我的钱");
			// The balance check goes through MyMoneyTask, which waits for the server before
			// opening a screen. Without a known network it stops at the toast.
			if (!isNetworkAvailable) {
				ToastUtils.showToast(mContext, "网络异常，请检查！");
				break;
			}

			MyMoneyTask myMoneyTask = new MyMoneyTask();
			myMoneyTask.execute();

			break;
		case R.id.ll_myevaluation:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "客户评价");
			Intent cusintent = new Intent(getApplicationContext(),
					OwnerRecmmentsActivity.class);
			cusintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(cusintent);

			break;

		case R.id.ll_myintegral:

			// Only knowcurrent 0 users have points. Others get a toast, and the method returns
			// before the analytics event, which is tracked only after the points screen starts.
			if (userInfo.knowcurrent != 0) {
				ToastUtils.showToast(mContext, "您当前暂无积分哦!");
				return;
			}

			Intent integralIntent = new Intent(this, MyIntegralActivity.class);
			integralIntent.putExtra("MyPercent", myPercent);
			startActivity(integralIntent);

			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "积分");

			break;

		case R.id.rl_ques_ans:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "问答");
			Intent qaintent = new Intent(getApplicationContext(),
					PropertyQAActivity.class);
			qaintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(qaintent);
			break;
		case R.id.rl_ranking:

			break;
		case R.id.rl_saoAndsao:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "扫一扫");
			Intent syintent = new Intent(this, CaptureActivity.class);
			syintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(syintent);

			break;
		case R.id.rl_feedback:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "问题反馈");
			Intent feedIntent = new Intent(mContext, FeedBackActivity.class);
			feedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(feedIntent);
			break;
		case R.id.rl_invitation:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "邀请下载");
			intent = new Intent(mContext, InvitationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			break;
		case R.id.rl_about:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "关于装修帮");
			Intent aboutintent = new Intent(this, AboutActivity.class);
			aboutintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(aboutintent);
			break;
		case R.id.ci__headportrait:

			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "修改个人资料");
			// knowcurrent 0 opens AddGuanjia in edit mode (isEdit 1) with the user's phone, name
			// and id. Values 1 and 2 do nothing. Any other value opens ChangeDetailActivity.
			if (userInfo.knowcurrent == 0) {
				Intent itent1 = new Intent(this, AddGuanjia.class);
				itent1.putExtra("phoneNumber", mApp.getUserInfo().soufunmobile);
				itent1.putExtra("soufunname", mApp.getUserInfo().soufunname);
				itent1.putExtra("soufunid", mApp.getUserInfo().soufunid);
				itent1.putExtra("isEdit", 1);
				itent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(itent1);
			} else if (userInfo.knowcurrent == 2 || userInfo.knowcurrent == 1) {
			} else {
				Intent gintent = new Intent(this, ChangeDetailActivity.class);
				gintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(gintent);
			}

			break;

		case R.id.rl_setting:
			AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-个人中心",
					"点击", "设置");
			Intent sintent = new Intent(this, MsgBoxSettingActivity.class);
			sintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(sintent);
			break;
		default:
			break;
		}
	}
	/**
	 * Requests the combined comment count, points, level and label data as XML. The type parameter
	 * comes from getRequestType, and the same soufunid goes in both id fields.
	 */
	private void loadCommentCount() {
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "CommentCountandIntegration");
		params.put("soufunid", userInfo.soufunid);
		params.put("opersoufunid", userInfo.soufunid);
		params.put("parameter", "{}");
		params.put("sign", "123");
		params.put("output", "xml");
		params.put("type", getRequestType());
		httpHelper.request(params, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.debug("str","合并====="+t);
					// A non-empty reply replaces the cached copy before it is applied, so the next
					// onResume replays this newest reply. A failure or empty reply leaves the old
					// cache and the views as they were.
					cacheManager.remove(userInfo.soufunid);
					cacheManager.put(userInfo.soufunid, t);
					applyResponse(t);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		}, true);
	}
	/**
	 * Parses one XML reply several times, once per root node, with each part in its own try so
	 * that a missing or bad node only affects its own view. For knowcurrent other than 0 it fills
	 * the foreman badges and then the designer badge. The designer part runs second, so when both
	 * nodes are present its visibility settings win. The comment count is always set. For
	 * knowcurrent 0 it sets points, level and labels.
	 */
	private void applyResponse(String t) {
		if (userInfo.knowcurrent != 0) {
			try {//获取工长信息
				RankGZInfo userinfo = parseXml(t, "getgongzhanginfo",
						RankGZInfo.class);//获取工长信息
				if (userinfo != null) {
					Introduction introduce = parseXml(t, "Introduction",
							Introduction.class);
					userinfo.introduc = introduce;

					badgeImage1.setVisibility(View.VISIBLE);
					badgeImage2.setVisibility(View.VISIBLE);
					badgeImage3.setVisibility(View.VISIBLE);

					rankLayout.setVisibility(View.VISIBLE);

					// && binds tighter than ||, so this first branch covers a non-"0" paytype with
					// both certificate types "1", or paytype "0" with both "0". The later branches
					// cover the other six combinations of "0"/"1", and each orders the three
					// images differently. For example, identity "1", paytype "0" and guarantee "1"
					// gives identity, guarantee, vip. Values outside "0"/"1" match no branch,
					// which leaves the badges visible with their previous images.
					if(!userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")
							&& userinfo.identitycerttype.equals("1")
							|| userinfo.paytype.equals("0") // 个人
							&& userinfo.guaranteecerttype.equals("0")
							&& userinfo.identitycerttype.equals("0"))
					{
						imageLoader.displayImage(userinfo.identitycert, badgeImage1);
						imageLoader.displayImage(userinfo.isvip, badgeImage2);
						imageLoader
								.displayImage(userinfo.guaranteecert, badgeImage3);
					} else if (userinfo.identitycerttype.equals("1") // 企业身份认证
							&& !userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("0")) {

						imageLoader.displayImage(userinfo.identitycert, badgeImage1);
						imageLoader.displayImage(userinfo.isvip, badgeImage2);
						imageLoader
								.displayImage(userinfo.guaranteecert, badgeImage3);
					} else if (userinfo.identitycerttype.equals("1") // 个人实名认证+保证金
							&& userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")) {

						imageLoader.displayImage(userinfo.identitycert, badgeImage1);
						imageLoader
								.displayImage(userinfo.guaranteecert, badgeImage2);
						imageLoader.displayImage(userinfo.isvip, badgeImage3);

					} else if (userinfo.identitycerttype.equals("1") // 个人实名认证
							&& userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("0")) {

						imageLoader.displayImage(userinfo.identitycert, badgeImage1);
						imageLoader.displayImage(userinfo.isvip, badgeImage2);
						imageLoader
								.displayImage(userinfo.guaranteecert, badgeImage3);
					} else if (userinfo.identitycerttype.equals("0") // 企业+保证金
							&& !userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")) {

						imageLoader.displayImage(userinfo.isvip, badgeImage1);
						imageLoader
								.displayImage(userinfo.guaranteecert, badgeImage2);
						imageLoader.displayImage(userinfo.identitycert, badgeImage3);
					} else if (userinfo.identitycerttype.equals("0") // 企业
							&& !userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("0")) {

						imageLoader.displayImage(userinfo.isvip, badgeImage1);
						imageLoader.displayImage(userinfo.identitycert, badgeImage2);
						imageLoader
								.displayImage(userinfo.guaranteecert, badgeImage3);
					} else if (userinfo.identitycerttype.equals("0") // 保证金
							&& userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")) {
						imageLoader.displayImage(userinfo.guaranteecert, badgeImage1);
						imageLoader
								.displayImage(userinfo.identitycert, badgeImage2);
						imageLoader.displayImage(userinfo.isvip, badgeImage3);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.debug("str","工长信息获取失败");
			}

			try {//设计师信息
				IsShejiCharge desinger = parseXml(t,
						"designerischarge", IsShejiCharge.class);
				// An ischarge of "-1" or a missing node leaves the badges as the foreman block set
				// them. Otherwise only the first badge stays visible: "0" and "1" choose its
				// background, and other values keep its current one.
				if (desinger != null && !"-1".equals(desinger.ischarge)) {

					rankLayout.setVisibility(View.VISIBLE);
					badgeImage1.setVisibility(View.VISIBLE);
					badgeImage2.setVisibility(View.GONE);
					badgeImage3.setVisibility(View.GONE);

					if (desinger.ischarge.equals("0")) {
						badgeImage1
								.setBackgroundResource(R.drawable.huiyuanrenzheng_false);

					} else if (desinger.ischarge.equals("1")) {
						badgeImage1
								.setBackgroundResource(R.drawable.huiyuanrenzheng_true);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.debug("str","设计师信息获取失败");
			}
		}

		try {//获取我的评价
			// parseXml returns null when no field under the root was set. The count dereference
			// then throws, and the catch shows "0" with the unit instead.
			AllResultInfo allresultinfo = parseXml(t,
					"getmycommentcount", AllResultInfo.class);
			LogUtils.debug("str","我的评价====" + allresultinfo);
			evaluationText.setText(allresultinfo.count);
			evaluationText.append(tiaoSpan);
		} catch (Exception e) {
			e.printStackTrace();
			evaluationText.setText("0");
			evaluationText.append(tiaoSpan);
		}

		if (userInfo.knowcurrent == 0) {
			try {
				// As with the comment count, a missing mypercentsum node ends in the catch. It
				// shows "0" and leaves myPercent unchanged.
				MyIntegrationInfo myintegrationinfo = parseXml(t,
						"mypercentsum", MyIntegrationInfo.class);
				LogUtils.debug("str","我的积分====" + myintegrationinfo);
				integralText.setText(myintegrationinfo.mypercent);
				integralText.append(fenSpan);
				myPercent = myintegrationinfo.mypercent;
			} catch (Exception e) {
				e.printStackTrace();
				integralText.setText("0");
				integralText.append(fenSpan);
			}

			try {
				PersonnalDetailInfo personnaldetailinfo = parseXml(t,
						"personnaldetail", PersonnalDetailInfo.class);
				LogUtils.debug("str","我的等级====" + personnaldetailinfo);

				// Only issuccess "1" changes the level display. The first badge then becomes the
				// diamond and the other two are hidden.
				if (personnaldetailinfo != null
						&& "1".equals(personnaldetailinfo.issuccess)) {

					rankText.setVisibility(View.VISIBLE);
					badgeImage1.setVisibility(View.VISIBLE);
					badgeImage2.setVisibility(View.GONE);
					badgeImage3.setVisibility(View.GONE);
					badgeImage1.setBackgroundResource(R.drawable.diamond);

					rankText.setText(personnaldetailinfo.userlevel);
					rankLayout.setVisibility(View.VISIBLE);

					// V1 to V5 each choose a background for the rank block. Any other level hides
					// the block, although rankText has already received the text.
					if ("V1".equals(personnaldetailinfo.userlevel)) {
						rankLayout.setBackgroundResource(R.drawable.ebs_v1);

					} else if ("V2".equals(personnaldetailinfo.userlevel)) {
						rankLayout.setBackgroundResource(R.drawable.ebs_v2);

					} else if ("V3".equals(personnaldetailinfo.userlevel)) {
						rankLayout.setBackgroundResource(R.drawable.ebs_v3);

					} else if ("V4".equals(personnaldetailinfo.userlevel)) {
						rankLayout.setBackgroundResource(R.drawable.ebs_v4);

					} else if ("V5".equals(personnaldetailinfo.userlevel)) {
						rankLayout.setBackgroundResource(R.drawable.ebs_v5);
					} else {
						rankLayout.setVisibility(View.GONE);
					}

				}

			} catch (Exception e) {

			}

			try {
				ArrayList<Label> labellist = JsonParser2
						.parseList(t, "itemlabel", Label.class);
				LogUtils.debug("str","我的标签====" + labellist);
				// The list is cleared before the parse result is read. A reply with no labels
				// therefore gives the wave view an empty list rather than the previous labels.
				labelNames.clear();
				if (labellist != null && labellist.size() > 0) {
					for (int i = 0; i < labellist.size(); i++) {
						labelNames.add(labellist.get(i).lablename);
					}
				}
				waveView.setLabels(labelNames);
			} catch (Exception e) {

			}
		}
	}


	/**
	 * Checks on a background thread whether the user may open the money screen, with a loading
	 * dialog shown around the request.
	 */
	private class MyMoneyTask extends AsyncTask<Void, Void, String> {

		MyMoneyTask() {

		}

		/**
		 * Created as a field initializer, so the dialog exists when the task is constructed and
		 * can be shown in onPreExecute.
		 */
		Dialog loadingDialog = ToastUtils.createLoadingDialog(mContext, "正在加载");

		/**
		 * Set only in onCreate... onCancelled; doInBackground reads it once before building the
		 * request.
		 */
		private boolean cancelRequested;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String json = null;
			if (!cancelRequested) {// 未取消
				// encryptParam stamps the request with the current time to the millisecond, so
				// every execution sends a new encrypted parameter.
				Date callTime = new Date(System.currentTimeMillis());
				String param = encryptParam(callTime);

				try {
					Map<String, String> parameter = new HashMap<String, String>();
					parameter.put("messagename", "IsUserCanEnter_V1");
					parameter.put("returntype", "2");
					parameter.put("param", param);
					json = ApiClient.request(parameter);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) loadingDialog.dismiss();
			try {
				// Content "true" opens MyMoneyActivity, and any other content opens
				// VerifyPhoneActivity. A null result or a parse error only closes the dialog.
				if (result != null) {
					UserCanEnter uce = JsonParser2.parseObject(result,
							UserCanEnter.class);
					if (uce!=null) {
						if (uce.content != null && uce.content.equals("true")) {
							Intent mymoneyintent = new Intent(getApplicationContext(),MyMoneyActivity.class);
							startActivity(mymoneyintent);
						}else{
							Intent intent = new Intent(getApplicationContext(),VerifyPhoneActivity.class);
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
			cancel(true);
			cancelRequested = true;
		}
	}

	/**
	 * Builds JSON with AccreditID, PassportID and CallTime in that order and DES-encrypts it with
	 * CryptoUtils.DES_KEY passed as both key arguments. Any exception leaves the result as "".
	 * UserAccountTask sends this value.
	 */
	public String buildCallParam() {
		String result = "";
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		String callTime = format.format(date);
		String originalParam = "{\"AccreditID\":\""
				+ LogUtils.accreditId + "\",\"PassportID\":\""
				+ mApp.getUserInfo().soufunid + "\",\"CallTime\":\""
				+ callTime + "\"}";
		try {
			result = CryptoUtils
					.encryptDES(originalParam, CryptoUtils.DES_KEY,
							CryptoUtils.DES_KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * On each connectivity broadcast, sets isNetworkAvailable from the active network. No active
	 * network gives null and false.
	 */
	private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtils.info("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					isNetworkAvailable = true;
				} else {
					isNetworkAvailable = false;
				}
			}
		}
	};

	/**
	 * Pull-parses xml and fills a new clazz instance from the first start tag whose lower-cased
	 * name equals root. Only an all-lowercase root can match. Every later start tag whose
	 * lower-cased name is a public field of the instance gets that element's text. End tags are
	 * not tracked, so fields are matched anywhere after the root. Each further root tag replaces
	 * the instance. For example, root "content" with a child balancefortotal holding 12.50 sets
	 * that field, counts 1 and returns the object. With a count of 0 it returns null, and parser
	 * errors are rethrown as SolviVoNetException.
	 */
	public static <T> T parseXml(String xml, String root, Class<T> clazz)
			throws Exception {
		T t = null;
		int nodecount = 0;
		try {
			XmlPullParser parser;
			parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName().toLowerCase();
					// Fields are looked up before the root test. Tags seen before the root are
					// skipped because t is still null, and a tag with no matching field throws
					// inside the inner try and is ignored.
					if (t != null) {
						try {
							Field f = t.getClass().getField(tagName);
							if (f != null) {
								nodecount++;
								try {
									// nextText reads the element's text. If it fails, the current
									// text is stored instead, and the counter has already counted
									// the field either way.
									f.set(t, parser.nextText());
								} catch (Exception e) {
									f.set(t, parser.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					if (tagName.equals(root)) {
						t = clazz.newInstance();
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		return nodecount == 0 ? null : t;
	}

	/**
	 * 获取接单状态
	 */
	public void loadBusinessState(){

		// The BusinessState request sends no extra parameters. All its inputs go through
		// buildRequestParams with the fixed arguments shown.
		HashMap<String, String> param = new HashMap<> ();
		httpHelper.request (buildRequestParams("4.4.0", true, "BusinessState",
				param, true), new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)){
					LogUtils.debug("数据", t.toString());
					BusinessState businessState = JsonParser.fromJson(t, BusinessState.class);
					if (businessState!=null){
						// On isSuccess "1" it stores the state, shows or clears the business
						// description and shows the pause reminder only when there is text. It
						// then sets the switch: state "0" checks it, "1" unchecks it, and any
						// other value leaves it as is. A reply without isSuccess "1" shows the
						// server's error message, and a network failure changes nothing.
						if (businessState.isSuccess.equals("1")){//成功
							switchState = businessState.state;
							solvivoContent = businessState.solvivoContent;
							if (!StringUtils.isNullOrEmpty(businessState.businessContent)){
								personDescText.setText(businessState.businessContent);
								timeDescText.setVisibility(View.GONE);
							}else {
								personDescText.setText("");
								timeDescText.setVisibility(View.GONE);
							}
							if (!StringUtils.isNullOrEmpty(businessState.solvivoContent)){
								pauseRemindText.setVisibility(View.VISIBLE);
								pauseRemindText.setText(businessState.solvivoContent);
							}else {
								pauseRemindText.setVisibility(View.GONE);
							}
							if (businessState.state.equals("0")){
								switchButton.setChecked(true);
							}else if (businessState.state.equals("1")){
								switchButton.setChecked(false);
							}
						}else {
							ToastUtils.showToast(mContext, businessState.errormessage);
						}
					}
				}else {
					ToastUtils.showToast(mContext, "网络连接有误，请稍后重试");
				}
			}
		}, true);

	}

	/**
	 * 切换接单状态
	 */
	public void switchOrderState(){

		// AskType carries the state the user just chose, which the switch listener has already put
		// into askType.
		HashMap<String, String> paramter = new HashMap<>();//传参
		paramter.put("AskType", askType);

		httpHelper.request (buildRequestParams("4.4.0", true, "SwitchingState",
				paramter, true), new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils.showToastWithDuration(mContext, "网络连接有误，请稍后重试", 600);
				// The checkbox flipped before the request, so every failure path here flips it
				// back to show the state before the click. This covers a network failure, a
				// non-success reply, an unparsable reply and an empty body.
				if (switchButton.isChecked()) {
					switchButton.setChecked(false);
				} else {
					switchButton.setChecked(true);
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)){
					LogUtils.debug("数据", t.toString());
					BusinessState result = JsonParser.fromJson(t, BusinessState.class);
					if (result!=null){
						if (result.isSuccess.equals("1")){
							// The success toast depends on askType: "0" is the closed message and
							// "1" the opened message. The returned content then replaces the
							// description text.
							if (askType.equals("0")){
								ToastUtils.showToast(mContext, "您已关闭接单，在示例网给您恢复接单后仍不接单~");
							}else if (askType.equals("1")){
								ToastUtils.showToast(mContext, "您已开启接单，在示例网给您恢复接单后即可马上接单~");
							}
							if (!StringUtils.isNullOrEmpty(result.content)){
								personDescText.setText(result.content);
								timeDescText.setVisibility(View.GONE);
							}else {
								personDescText.setText("");
								timeDescText.setVisibility(View.GONE);
							}

						}else {
							ToastUtils.showToast(mContext, result.errormessage);

							if (switchButton.isChecked()) {
								switchButton.setChecked(false);
							} else {
								switchButton.setChecked(true);
							}

						}
					}else {
						ToastUtils.showToast(mContext, "网络连接有误，请稍后重试");
						if (switchButton.isChecked()) {
							switchButton.setChecked(false);
						} else {
							switchButton.setChecked(true);
						}

					}
				}else {
					ToastUtils.showToast(mContext, "网络连接有误，请稍后重试");
					if (switchButton.isChecked()) {
						switchButton.setChecked(false);
					} else {
						switchButton.setChecked(true);
					}

				}
			}
		}, true);
	}

	/**
	 * Loads the account balance on a background thread and shows it with the smaller currency
	 * unit.
	 */
	private class UserAccountTask extends AsyncTask<String, Void, String> {

		public UserAccountTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("messagename", "GetUserAccount_V1");
				map.put("returntype", "2");
				// The param comes from buildCallParam, whose JSON field order differs from
				// encryptParam's. The message name and returntype "2" follow the same pattern as
				// MyMoneyTask.
				map.put("param", buildCallParam());
				json = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.verbose("MainActivity", result);
					MyMoneyResult result1 = JsonParser2.parseObject(result,
							MyMoneyResult.class);
					// The balance is read from the XML content node through parseXml. Any
					// exception from either parse, including a null Content, shows "0.00" with the
					// unit, and a null result shows the same.
					Content content = parseXml(result,
							"content", Content.class);
					moneyText.setText(content.balancefortotal);
					moneyText.append(yuanSpan);
				} catch (Exception e) {
					e.printStackTrace();
					moneyText.setText("0.00");
					moneyText.append(yuanSpan);
				}
			} else {
				moneyText.setText("0.00");
				moneyText.append(yuanSpan);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Same payload as buildCallParam but with CallTime before PassportID. The caller supplies the
	 * timestamp, and any encryption failure returns "".
	 */
	private String encryptParam(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		String callTime = format.format(date);
		String result = "";
		try {
			String strDES = "{\"AccreditID\":\"" + LogUtils.accreditId
					+ "\",\"CallTime\":\"" + callTime + "\",\"PassportID\":\""
					+ mApp.getUserInfo().soufunid + "\"}";
			result = CryptoUtils.encryptDES(strDES,
					CryptoUtils.DES_KEY, CryptoUtils.DES_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 根据用户的角色和类型返回请求的 type 参数
	 */
	private String getRequestType() {
		// Maps the user's type to the request type code. For knowcurrent 0 it uses ebs_type: "1"
		// or "6" give "15", "7" or "2" give "16", "3" or "5" give "6", "10" gives "14", and
		// anything else gives "7". Otherwise is4s_type "1" or "2" gives "15", "4" gives "16", and
		// anything else, or an empty value, gives "7". For example, ebs_type "5" gives "6".
		String type = "7";
		if (mApp.getUserInfo().knowcurrent == 0) {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().ebs_type)) {
				if ("1".equals(mApp.getUserInfo().ebs_type)
						|| "6".equals(mApp.getUserInfo().ebs_type)) {
					return "15";
				} else if ("7".equals(mApp.getUserInfo().ebs_type)
						|| "2".equals(mApp.getUserInfo().ebs_type)) {
					return "16";
				} else if ("3".equals(mApp.getUserInfo().ebs_type)
						|| "5".equals(mApp.getUserInfo().ebs_type)) {
					return "6";
				} else if ("10".equals(mApp.getUserInfo().ebs_type)) {
					return "14";
				} else {
					return "7";
				}
			} else {
				return "7";
			}
		} else {
			if (!StringUtils.isNullOrEmpty(mApp.getUserInfo().is4s_type)) {
				if ("2".equals(mApp.getUserInfo().is4s_type)
						|| "1".equals(mApp.getUserInfo().is4s_type)) {
					return "15";
				} else if ("4".equals(mApp.getUserInfo().is4s_type)) {
					return "16";
				} else {
					return "7";
				}
			}
		}
		return type;
	}

}
