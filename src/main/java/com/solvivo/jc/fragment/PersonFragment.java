/*
 * Shows the signed-in user's profile page: a header with avatar, name, role and phone, the
 * balance, evaluation count, points, badges and a toggle for receiving orders, and routes taps to
 * other screens. onViewCreated binds views and listeners and builds small unit spans, then
 * refreshData starts requests whose callbacks fill the views. onResume redraws the header, and
 * onHiddenChanged re-runs refreshData when the fragment is shown again. Replies arrive as JSON
 * (JsonParser, JsonParser2) or XML (parseXmlObject), and the combined status XML is cached in
 * LocalStore under the user's id so a failed request can redraw from the last copy. Which rows
 * appear depends on the application package name and on userInfo.knowcurrent.
 */
package com.solvivo.jc.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.activity.AboutActivity;
import com.solvivo.jc.activity.AddGuanjia;
import com.solvivo.jc.activity.CaptureActivity;
import com.solvivo.home.activity.FeedBackActivity;
import com.solvivo.jc.activity.InvitationActivity;
import com.solvivo.jc.activity.MainActivity;
import com.solvivo.jc.activity.MsgBoxSettingActivity;
import com.solvivo.jc.activity.MyIntegralActivity;
import com.solvivo.jc.activity.MyMoneyActivity;
import com.solvivo.jc.activity.VerifyPhoneActivity;
import com.solvivo.jc.activity.WebWindowActivity;
import com.solvivo.jc.entity.BusinessState;
import com.solvivo.jc.entity.Content;
import com.solvivo.jc.entity.Introduction;
import com.solvivo.jc.entity.IsShejiCharge;
import com.solvivo.jc.entity.MyIntegrationInfo;
import com.solvivo.jc.entity.MyMoneyResult;
import com.solvivo.jc.entity.PersonnalDetailInfo;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserCanEnter;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.mine.ui.OwnerRecmmentsActivity;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.app.doufang.utils.ImageLoader2;
import com.solvivo.jc.utils.LocalStore;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CircleImageView;
import com.solvivo.jc.widget.WaveView;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.NoSuchPaddingException;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * Single click listener for all profile rows; onClick dispatches on the view id. The order toggle
 * has its own listener so it can set askType before sending the switch request.
 */
public class PersonFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private AgentApp agentApp;
	private UserInfo userInfo;
	/**
	 * Unit suffixes drawn at 12sp, built once in onViewCreated and appended after each number that
	 * a callback writes.
	 */
	private SpannableString currencySpan, countSpan, scoreSpan;
	private final String currencyUnit = "元", countUnit = "条", scoreUnit = "分";
	private AfinalHttpApi httpApi;
	private LocalStore cacheStore;
	private CircleImageView avatarView;
	private RelativeLayout changeRoleLayout, quesAnsLayout, scanLayout, feedbackLayout, rankLayout;
	private RelativeLayout invitationLayout, aboutLayout, settingLayout, pauseOrderLayout;
	private LinearLayout myMoneyLayout, evaluationLayout, integralLayout;
	private View scanLine, feedbackLine, remindLine, driverView;
	private TextView nameView, phoneView, balanceView, evaluationCountView, integralView;
	private ImageView badgeFirst, badgeSecond, badgeThird;
	private WaveView waveView;
	/**
	 * Points value from the last successful status parse, passed to the points screen; stays null
	 * until the first parse succeeds.
	 */
	private String myPercent;
	private TextView rankView, timeDescView, personDescView, pauseRemindView;
	private LinearLayout cashLayout;
	private CheckBox switchButton;
	/**
	 * "0" when the toggle is checked and "1" when unchecked, set in the toggle's click handler
	 * just before switchReceiveOrder sends it as AskType.
	 */
	private String askType;
	/**
	 * stateValue, solvivoState and solvivoContent are copied from the last successful
	 * BusinessState reply; solvivoState decides whether a successful toggle shows the extra toast.
	 */
	private String stateValue="";
	private int solvivoState=0;
	private String solvivoContent;
	private TextView projectNameView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (getActivity() instanceof MainActivity) {
			agentApp = AgentApp.getInstance();
			httpApi = AfinalHttpApi.getInstance();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_person, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// userInfo is a snapshot taken once per view creation; refreshHeader and refreshData read
		// it, while getIntegrationType, buildCallParam and buildTimeParam read
		// agentApp.getUserInfo2() afresh on each call.
		userInfo = agentApp.getUserInfo2();
		bindViews(view);
		bindClickListeners();
		// The cache store must be set before refreshData, because the combined-status callbacks
		// read and write it.
		cacheStore = LocalStore.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		// One size span is shared by the three unit strings; each string gets it across its full
		// length so only the unit character is shrunk.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ToastUtils2.spToPx(context, 12.0F));
		currencySpan = new SpannableString(currencyUnit);
		currencySpan.setSpan(sizeSpan, 0, currencyUnit.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		countSpan = new SpannableString(countUnit);
		countSpan.setSpan(sizeSpan, 0, countUnit.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		scoreSpan = new SpannableString(scoreUnit);
		scoreSpan.setSpan(sizeSpan, 0, scoreUnit.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		// Runs last, after views, listeners, cache and spans exist, because every callback it
		// triggers writes to those views or appends those spans.
		refreshData();
	}

	/**
	 * 刷新header数据
	 */
	private void refreshHeader() {
		// With no logo URL a bundled placeholder is shown instead of loading an image.
		if (StringUtils.isEmpty(agentApp.getLogoUrl())) {
			avatarView.setImageResource(R.drawable.jcb_details_photo);
		} else {
			ImageLoader2.getInstance().displayImage(getActivity(), agentApp.getLogoUrl(), avatarView);
		}
		// The real name is preferred; when it is empty the account name is shown.
		if (!StringUtils.isEmpty(userInfo.realname)) {
			nameView.setText(userInfo.realname);
		} else {
			nameView.setText(userInfo.soufunname);
		}
		SpannableString span = null;
		// Only knowcurrent 0 (rolename) and 5 (oa_rolename) get a role line; any other value
		// leaves the name alone.
		if (userInfo.knowcurrent == 0) {
			span = new SpannableString(userInfo.rolename);
		} else if (userInfo.knowcurrent == 5) {
			span = new SpannableString(userInfo.oa_rolename);
		}
		if (span != null) {
			// The true flag makes the size 14dip; appending after a newline puts the role on a
			// second, smaller line under the name.
			span.setSpan(new AbsoluteSizeSpan(14, true), 0, span.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			nameView.append("\n");
			nameView.append(span);
		}
		if (!StringUtils.isEmpty(userInfo.soufunmobile)) {
			phoneView.setText(userInfo.soufunmobile);
			phoneView.setVisibility(View.VISIBLE);
		} else {
			phoneView.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新个人资料、评价/回访数、余额数据
	 */
	private void refreshData() {
		// The combined status request and the balance task run for every role; the other loads
		// depend on knowcurrent.
		loadCommentAndIntegration();
		new BalanceTask().execute();
		if (userInfo.knowcurrent == 0) {
			loadCommentCount();
			// setClickable after bindClickListeners matters: setOnClickListener makes the layout
			// clickable, so only this later call can turn clicks off for other roles.
			evaluationLayout.setClickable(true);
		} else if (userInfo.knowcurrent == 5) {
			loadCommentCount();
			evaluationLayout.setClickable(true);
			integralView.setText("暂无");
			integralView.setTextColor(this.getResources().getColor(R.color.gray));
		} else {
			integralView.setText("暂无");
			integralView.setTextColor(this.getResources().getColor(R.color.gray));
			evaluationCountView.setText("0个");
			evaluationCountView.setTextColor(this.getResources().getColor(R.color.gray));
			evaluationLayout.setClickable(false);
		}
		// && binds tighter than ||, so the order rows are hidden when (knowcurrent is 0 and
		// usertype is "0") or knowcurrent is 5. Example: knowcurrent 0 with usertype "1" goes to
		// the else branch and loads the business state.
		if ((userInfo.knowcurrent == 0) && userInfo.getUsertype().equals("0")||userInfo.knowcurrent==5) {
			pauseOrderLayout.setVisibility(View.GONE);
			pauseRemindView.setVisibility(View.GONE);
			remindLine.setVisibility(View.GONE);
		} else {
			loadBusinessState();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redrawn on every resume so logo or name changes made on other screens show up on return.
		refreshHeader();
		// The isAnimating check keeps the wave from being started twice; onStop and
		// onHiddenChanged stop it.
		if (waveView != null && !waveView.isAnimating()) {
			waveView.startAnimation();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (waveView != null && waveView.isAnimating()) {
			waveView.stopAnimation();
		}
	}
	/**
	 * 获取评价、回访数
	 */
	private void loadCommentCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Builds a versioned request named PersonCommentCount with no extra parameters. On a reply
		// with issuccess "1" the count text is written and the unit span appended; any other
		// issuccess shows the server's error message, and an empty body shows a network toast. A
		// transport failure changes nothing, so the previous count stays on screen.
		httpApi.sendRequestWithInterface(RequestBuilder.getInstance().build(
				"v4.4", true, "PersonCommentCount", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleCommentCount((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void handleCommentCount(String t) {
						super.onSuccess(t);
						if (!StringUtils.isEmpty(t)) {
							LogUtils.info("数据", t.toString());
							RequestResult result = JsonParser.parse(t, RequestResult.class);
							if (result != null) {
								if (result.issuccess.equals("1")) {
									evaluationCountView.setText(result.count);
									evaluationCountView.append(countSpan);
								} else {
									ToastUtils2.showToast(context, result.errormessage);
								}
							}
						} else {
							ToastUtils2.showToast(context, "网络连接有误，请稍后重试");
						}
					}

				}, true);
	}
	/**
	 * Reads several sections from one combined XML reply, each inside its own try, so a parse
	 * failure in one section does not stop the later ones. The badge block runs for is4s_type "4",
	 * the designer block for "1" or "2", and the points and level blocks only for knowcurrent 0.
	 */
	private void applyPersonalStatus(String t) {
		if(userInfo.getIs4s_type().equals("4")){
			try {
				// For is4s_type "4", the three badge images are ordered by paytype,
				// guaranteecerttype and identitycerttype. Example: paytype "0", guaranteecerttype
				// "1", identitycerttype "1" matches the third branch and shows identitycert,
				// guaranteecert, isvip. Values outside every listed combination make the badges
				// visible without loading new images.
				RankGZInfo userinfo =  parseXmlObject(t,"getgongzhanginfo",RankGZInfo.class);
				if (userinfo != null) {
					// The introduction element is parsed from the same XML and attached to the
					// badge info.
					Introduction introduce= parseXmlObject(t,"introduction",Introduction.class);
					userinfo.introduc=introduce;
					badgeFirst.setVisibility(View.VISIBLE);
					badgeSecond.setVisibility(View.VISIBLE);
					badgeThird.setVisibility(View.VISIBLE);
					rankLayout.setVisibility(View.VISIBLE);
					if ((!userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("1") && userinfo.identitycerttype.equals("1"))
							||(userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("0") && userinfo.identitycerttype.equals("0"))) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeThird);
					} else if (userinfo.identitycerttype.equals("1") && !userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("0")) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeThird);
					} else if (userinfo.identitycerttype.equals("1") && userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("1")) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeThird);
					} else if (userinfo.identitycerttype.equals("1") && userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("0")) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeThird);
					} else if (userinfo.identitycerttype.equals("0") && !userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("1")) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeThird);
					} else if (userinfo.identitycerttype.equals("0") && !userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("0")) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeThird);
					} else if (userinfo.identitycerttype.equals("0") && userinfo.paytype.equals("0") && userinfo.guaranteecerttype.equals("1")) {
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.guaranteecert, badgeFirst);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.identitycert, badgeSecond);
						ImageLoader2.getInstance().displayImage(getActivity(), userinfo.isvip, badgeThird);
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.info("str", "工长信息获取失败");
			}

		}
		if(userInfo.getIs4s_type().equals("1")||userInfo.getIs4s_type().equals("2")){
			try {
				// A missing designer section or ischarge "-1" leaves the badge row unchanged; "0"
				// and "1" pick the not-certified or certified drawable for the first badge and
				// hide the other two.
				IsShejiCharge desinger =  parseXmlObject(t,"designerischarge",IsShejiCharge.class);
				if (desinger != null && !"-1".equals(desinger.ischarge) ) {
					rankLayout.setVisibility(View.VISIBLE);
					badgeFirst.setVisibility(View.VISIBLE);
					badgeSecond.setVisibility(View.GONE);
					badgeThird.setVisibility(View.GONE);
					if(desinger.ischarge.equals("0")){
						badgeFirst.setBackgroundResource(R.drawable.huiyuanrenzheng_false);
					}else if(desinger.ischarge.equals("1")){
						badgeFirst.setBackgroundResource(R.drawable.huiyuanrenzheng_true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.info("str", "设计师信息获取失败");
			}

		}
		//个人积分
		if (userInfo.knowcurrent == 0) {
			// A null parse result throws at mypercent and lands in the catch, which shows "0" and
			// leaves myPercent at its previous value.
			try {
				MyIntegrationInfo myintegrationinfo =  parseXmlObject(t,"mypercentsum",MyIntegrationInfo.class);
				LogUtils.info("str", "我的积分===="+myintegrationinfo);
				integralView.setText(myintegrationinfo.mypercent);
				integralView.append(scoreSpan);
				myPercent=myintegrationinfo.mypercent;
			} catch (Exception e) {
				e.printStackTrace();
				integralView.setText("0");
				integralView.append(scoreSpan);
			}
			try {
				if(userInfo.getUsertype().equals("0")){
					// Only usertype "0" with issuccess "1" shows a level. userlevel V1 to V5
					// selects the row background; any other level hides the row, even though its
					// text has already been set.
					PersonnalDetailInfo personnaldetailinfo =  parseXmlObject(t,"personnaldetail",PersonnalDetailInfo.class);
					LogUtils.info("str", "我的等级===="+personnaldetailinfo);
					if(personnaldetailinfo != null && "1".equals(personnaldetailinfo.issuccess)){
						rankView.setVisibility(View.VISIBLE);
						badgeFirst.setVisibility(View.VISIBLE);
						badgeSecond.setVisibility(View.GONE);
						badgeThird.setVisibility(View.GONE);
						badgeFirst.setBackgroundResource(R.drawable.diamond);
						rankView.setText(personnaldetailinfo.userlevel);
						rankLayout.setVisibility(View.VISIBLE);
						if(("V1").equals(personnaldetailinfo.userlevel)){
							rankLayout.setBackgroundResource(R.drawable.ebs_v1);
						}else if(("V2").equals(personnaldetailinfo.userlevel)){
							rankLayout.setBackgroundResource(R.drawable.ebs_v2);
						}else if(("V3").equals(personnaldetailinfo.userlevel)){
							rankLayout.setBackgroundResource(R.drawable.ebs_v3);
						}else if(("V4").equals(personnaldetailinfo.userlevel)){
							rankLayout.setBackgroundResource(R.drawable.ebs_v4);
						}else if(("V5").equals(personnaldetailinfo.userlevel)){
							rankLayout.setBackgroundResource(R.drawable.ebs_v5);
						}else{
							rankLayout.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) { 
		super.onHiddenChanged(hidden);
		if(hidden){
			if(waveView != null){
				waveView.stopAnimation();
			}
		}else{
			if (waveView != null) {
				waveView.startAnimation();
			}
			refreshData();
		}
	}
	
	
	/**
	 * Looks up every view, then sets row visibility and the about-row title from the application
	 * package name: "com.solvivo.jc" hides the Q&A, feedback, pause-order and cash rows,
	 * "com.solvivo.home" shows them, and any other package keeps the layout defaults. refreshData
	 * later hides or shows the order rows again by role.
	 */
	private void bindViews(View view) {
		avatarView = (CircleImageView) view.findViewById(R.id.ci__headportrait);
		changeRoleLayout = (RelativeLayout) view.findViewById(R.id.rl_changerole);
		nameView = (TextView) view.findViewById(R.id.tv_name);
		phoneView = (TextView) view.findViewById(R.id.tv_phone);
		myMoneyLayout = (LinearLayout) view.findViewById(R.id.ll_mymoney);
		evaluationLayout = (LinearLayout) view.findViewById(R.id.ll_myevaluation);
		integralLayout = (LinearLayout) view.findViewById(R.id.ll_myintegral);
		quesAnsLayout = (RelativeLayout) view.findViewById(R.id.rl_ques_ans);
		scanLayout = (RelativeLayout) view.findViewById(R.id.rl_saoAndsao);
		scanLine = view.findViewById(R.id.saoyisao_up_line);
		feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		feedbackLine = view.findViewById(R.id.line_feedback);
		invitationLayout = (RelativeLayout) view.findViewById(R.id.rl_invitation);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
		settingLayout = (RelativeLayout) view.findViewById(R.id.rl_settingmore);
		pauseOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_pause_order);
		remindLine = view.findViewById(R.id.tv_line_remind);
		pauseRemindView = (TextView) view.findViewById(R.id.tv_pause_remind);
		cashLayout=(LinearLayout)view.findViewById(R.id.person_center_content_mycash_ll);
		driverView=view.findViewById(R.id.person_center_content_driver_vw);
		projectNameView = (TextView) view.findViewById(R.id.tv_project_name);
		if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
			quesAnsLayout.setVisibility(View.GONE);
			scanLine.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			feedbackLine.setVisibility(View.GONE);
			pauseOrderLayout.setVisibility(View.GONE);
			remindLine.setVisibility(View.GONE);
			pauseRemindView.setVisibility(View.GONE);
			cashLayout.setVisibility(View.GONE);
			driverView.setVisibility(View.GONE);
			projectNameView.setText("关于建材帮");
		} else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
			quesAnsLayout.setVisibility(View.VISIBLE);
			scanLine.setVisibility(View.VISIBLE);
			feedbackLayout.setVisibility(View.VISIBLE);
			feedbackLine.setVisibility(View.VISIBLE);
			pauseOrderLayout.setVisibility(View.VISIBLE);
			remindLine.setVisibility(View.VISIBLE);
			pauseRemindView.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.VISIBLE);
			driverView.setVisibility(View.VISIBLE);
			projectNameView.setText("关于装修帮");
		}
		balanceView = (TextView) view.findViewById(R.id.tv_mymoney);
		evaluationCountView = (TextView) view.findViewById(R.id.tv_myevaluation);
		integralView = (TextView) view.findViewById(R.id.tv_myintegral);
		badgeFirst=(ImageView)view.findViewById(R.id.iv_Gzhibao);
		badgeSecond=(ImageView)view.findViewById(R.id.iv_Gshenfen);
		badgeThird=(ImageView)view.findViewById(R.id.iv_Ghuiyuan);
		waveView = (WaveView) view.findViewById(R.id.waveview);
		//我的等级
		rankLayout = (RelativeLayout) view.findViewById(R.id.ll_rank);
		rankView = (TextView) view.findViewById(R.id.tv_rank);
		personDescView = (TextView)view.findViewById(R.id.tv_person_desc);
		timeDescView = (TextView)view.findViewById(R.id.tv_time_desc);
		switchButton = (CheckBox)view.findViewById(R.id.switch_button);
		// Starts the wave as soon as the view exists; onResume also starts it if it is not already
		// running.
		if (!waveView.isAnimating()) {
			waveView.startAnimation();
		}
	}

	/**
	 * All rows share this fragment's onClick. The avatar becomes clickable only in the
	 * "com.solvivo.home" package.
	 */
	private void bindClickListeners() {
		changeRoleLayout.setOnClickListener(this);
		myMoneyLayout.setOnClickListener(this);
		evaluationLayout.setOnClickListener(this);
		integralLayout.setOnClickListener(this);
		quesAnsLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		invitationLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
			avatarView.setOnClickListener(this);
		}
		scanLayout.setOnClickListener(this);
		switchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isFastClick filters rapid repeat taps. The CheckBox has already toggled when
				// onClick runs, so isChecked is the new state: checked sends AskType "0" and
				// unchecked sends "1".
				if (!ToastUtils2.isFastClick()) {
					if(((CheckBox)v).isChecked())
						askType = "0";
					else
						askType = "1";
					switchReceiveOrder();
				}	
			}
		});
	}
	@SuppressWarnings("unchecked")
	private void loadCommentAndIntegration() {
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("messagename", "CommentCountandIntegration");
        params.put("soufunid",userInfo.soufunid);
        params.put("opersoufunid", userInfo.soufunid);
        params.put("parameter", "{}");
        params.put("sign", "123");
        params.put("output", "xml");
        params.put("type", getIntegrationType());
		httpApi.sendRequestWithInterface(params, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleCombined((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			public void handleCombined(String t) {
				super.onSuccess(t);
				if (!StringUtils.isEmpty(t)) {
					LogUtils.info("str", "合并====="+t);
					// A successful non-empty reply replaces the cached copy under the user's id
					// before it is applied, so the next failure can fall back to it.
					cacheStore.remove(userInfo.soufunid);
					cacheStore.save(userInfo.soufunid, t);
					applyPersonalStatus(t);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// On failure the last cached reply is applied if one exists; with an empty cache
				// the views keep their current values.
				String t1 = cacheStore.load(userInfo.soufunid);

				if (!StringUtils.isEmpty(t1)) {
					applyPersonalStatus(t1);
				}
			}

		}, true);
	}
	/**
	 * Maps the user's type to the request's type code, defaulting to "7". knowcurrent 0 reads
	 * ebs_type and knowcurrent 5 reads oa_type, both with the same table: 1 or 6 give "15", 7 or 2
	 * give "16", 3 or 5 give "6", and 10 gives "14". Other roles use is4s_type: 1 or 2 give "15"
	 * and 4 gives "16". Example: knowcurrent 5 with oa_type "3" returns "6"; an empty or unlisted
	 * type returns "7".
	 */
	private String getIntegrationType() {
		String ebs_type = "7";
		if (agentApp.getUserInfo2().knowcurrent == 0) {
			if (!StringUtils.isEmpty(agentApp.getUserInfo2().ebs_type)) {
				if ("1".equals(agentApp.getUserInfo2().ebs_type) || "6".equals(agentApp.getUserInfo2().ebs_type)) {
					ebs_type = "15";
				} else if ("7".equals(agentApp.getUserInfo2().ebs_type) || "2".equals(agentApp.getUserInfo2().ebs_type)) {
					ebs_type = "16";
				} else if ("3".equals(agentApp.getUserInfo2().ebs_type) || "5".equals(agentApp.getUserInfo2().ebs_type)) {
					ebs_type = "6";
				} else if ("10".equals(agentApp.getUserInfo2().ebs_type)) {
					ebs_type = "14";
				}
			}
		} else if (agentApp.getUserInfo2().knowcurrent == 5) {
			if (!StringUtils.isEmpty(agentApp.getUserInfo2().oa_type)) {
				if ("1".equals(agentApp.getUserInfo2().oa_type) || "6".equals(agentApp.getUserInfo2().oa_type)) {
					ebs_type = "15";
				} else if ("7".equals(agentApp.getUserInfo2().oa_type) || "2".equals(agentApp.getUserInfo2().oa_type)) {
					ebs_type = "16";
				} else if ("3".equals(agentApp.getUserInfo2().oa_type) || "5".equals(agentApp.getUserInfo2().oa_type)) {
					ebs_type = "6";
				} else if ("10".equals(agentApp.getUserInfo2().oa_type)) {
					ebs_type = "14";
				}
			}
			
		}else {
			if (!StringUtils.isEmpty(agentApp.getUserInfo2().getIs4s_type())) {
				if ("2".equals(agentApp.getUserInfo2().getIs4s_type())||"1".equals(agentApp.getUserInfo2().getIs4s_type())) {
					ebs_type = "15";
				}else if ("4".equals(agentApp.getUserInfo2().getIs4s_type())) {
					ebs_type = "16";
				}
			}
			
		}
		return ebs_type;
	}
	/**
	 * 获取接单状态
	 */
	public void loadBusinessState() {
		// Loads the order-receiving state. A reply with isSuccess "1" stores the state fields,
		// shows the business text, and in the "com.solvivo.home" package shows the remind text
		// only when it is non-empty. state "0" checks the toggle and "1" unchecks it, matching the
		// askType mapping in the toggle handler; setChecked does not fire the click listener, so
		// no switch request is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		httpApi.sendRequestWithInterface(RequestBuilder.getInstance().build(
				"v4.4", true, "BusinessState", params, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleBusinessState((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void handleBusinessState(String t) {
						super.onSuccess(t);
						if (!StringUtils.isEmpty(t)) {
							BusinessState businessState = JsonParser.parse(t, BusinessState.class);
							if (businessState != null) {
								if (businessState.isSuccess.equals("1")) {
									stateValue=businessState.state;
									solvivoState=businessState.SolvivoState;
									solvivoContent=businessState.solvivoContent;
									if (!StringUtils.isEmpty(businessState.businessContent)) {
										personDescView.setText(businessState.businessContent);
										timeDescView.setVisibility(View.GONE);
									} else {
										personDescView.setText("");
										timeDescView.setVisibility(View.GONE);
									}
									if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
										pauseRemindView.setVisibility(View.GONE);
									} else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
										if (!StringUtils.isEmpty(businessState.solvivoContent)) {
											pauseRemindView.setVisibility(View.VISIBLE);
											pauseRemindView.setText(businessState.solvivoContent);
										} else {
											pauseRemindView.setVisibility(View.GONE);
										}
									}
									if (businessState.state.equals("0")) {
										switchButton.setChecked(true);
									} else if (businessState.state.equals("1")) {
										switchButton.setChecked(false);
									}
								} else {
									ToastUtils2.showToast(context, businessState.errormessage);
								}
							}
						} else {
							ToastUtils2.showToast(context, "网络连接有误，请稍后重试");
						}
					}
				}, true);
	}
	/**
	 * 解析Xml对象
	 * */
	public static <T> T parseXmlObject(String xml, String root, Class<T> clazz) throws Exception {
		T rowObj = null;
		int nodecount = 0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			String tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName().toLowerCase();
					if (rowObj != null) {
						try {
							Field field = rowObj.getClass().getField(tagName);
							if (field != null) {
								nodecount++;
								try {
									// nextText reads the element's text and moves to its end tag;
									// if it throws, the current event's text is tried instead.
									field.set(rowObj, parser.nextText());
								} catch (Exception ex) {
									field.set(rowObj, parser.getText());
								}
							}
						} catch (Exception ex) {
						}
					}
					if (tagName.equals(root)) {
						// A repeated root tag replaces the object, so fields come from the last
						// occurrence of root and the tags after it.
						rowObj = clazz.newInstance();
					}
					break;
				}
				eventType = parser.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		return nodecount == 0 ? null : rowObj;
	}
	/**
	 * Builds the encrypted call parameter: JSON with AccreditID, PassportID (the current user id)
	 * and a millisecond CallTime, encrypted by CryptoUtils. Any exception is swallowed and the
	 * empty string is returned.
	 */
	public String buildCallParam() {
		String param = "";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date d = new Date(System.currentTimeMillis());
		String calltime = sf.format(d);
		String strDES = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"PassportID\":\"" + agentApp.getUserInfo2().soufunid
				+ "\",\"CallTime\":\"" + calltime + "\"}";
		try {
			param = CryptoUtils.encrypt(strDES, CryptoUtils.KEY, CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
	/**
	 * 切换推送订单
	 */
	public void switchReceiveOrder() {
		HashMap<String, String> paramter = new HashMap<String, String>();
		paramter.put("AskType", askType);
		httpApi.sendRequestWithInterface(RequestBuilder.getInstance().build(
				"v4.4", true, "SwitchingState", paramter, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleSwitchResult((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils2.showToastWithDuration(context, "网络连接有误，请稍后重试", 600);
						if(switchButton.isChecked()){
							switchButton.setChecked(false);
						}
						else {
							switchButton.setChecked(true);
						}
						
					}

					public void handleSwitchResult(String t) {
						super.onSuccess(t);
						if (!StringUtils.isEmpty(t)) {
							LogUtils.info("数据", t.toString());
							BusinessState result = JsonParser.parse(t, BusinessState.class);
							if (result != null) {
								if (result.isSuccess.equals("1")) {
									// The extra toast is shown only when solvivoState from the
									// last state load is 0; its wording follows askType.
									if(solvivoState==0)
									{
										if(askType.equals("0"))
											ToastUtils2.showToast(context, "您已关闭接单，在蓝鲸给您恢复接单后仍不接单~");
										else if(askType.equals("1"))
											ToastUtils2.showToast(context, "您已开启接单，在蓝鲸给您恢复接单后即可马上接单~");
									}
									// Shows the server's content text on success, or clears it
									// when empty.
									if (!StringUtils.isEmpty(result.content)) {
										personDescView.setText(result.content);
										timeDescView.setVisibility(View.GONE);
									} else {
										personDescView.setText("");
										timeDescView.setVisibility(View.GONE);
									}
								} else {
									
									ToastUtils2.showToast(context, !StringUtils.isEmpty(result.errormessage)?result.errormessage:"获取接单状态失败");
									if(switchButton.isChecked()){
										switchButton.setChecked(false);
									}
									else {
										switchButton.setChecked(true);
									}
								}
							} else {
								ToastUtils2.showToast(context, "网络连接有误，请稍后重试");
								if(switchButton.isChecked()){
									switchButton.setChecked(false);
								}
								else {
									switchButton.setChecked(true);
								}
							}
						} else {
							ToastUtils2.showToast(context, "网络连接有误，请稍后重试");
							if(switchButton.isChecked()){
								switchButton.setChecked(false);
							}
							else {
								switchButton.setChecked(true);
							}
						}
					}

				}, true);
	}
	
	/**
	 * Fetches the account balance off the main thread with an encrypted call parameter.
	 * onPostExecute runs on the main thread and shows balancefortotal from the reply's content
	 * element; a null result, a missing content element or any parse error shows "0.00". The
	 * currency span is appended in every case.
	 */
	private class BalanceTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "GetUserAccount_V1");
				map.put("returntype", "2");
				map.put("param", buildCallParam());
				result = ImageUploader.request(map);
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
					LogUtils.debug("MainActivity", result);
					MyMoneyResult myMoneyResult = JsonParser2.parse(result, MyMoneyResult.class);
					Content content = parseXmlObject(result,"content", Content.class);
					balanceView.setText(content.balancefortotal);
					balanceView.append(currencySpan);
				} catch (Exception e) {
					e.printStackTrace();
					balanceView.setText("0.00");
					balanceView.append(currencySpan);
				}

			} else {
				balanceView.setText("0.00");
				balanceView.append(currencySpan);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Checks whether the user may open the money screen. The loading dialog is created when the
	 * task is constructed, so the fragment's context must already be set. A reply whose content is
	 * "true" opens MyMoneyActivity, any other parsed reply opens VerifyPhoneActivity, and a null
	 * or unparsable reply shows a network toast.
	 */
	private class CanEnterTask extends AsyncTask<Void, Void, String> {
		private boolean cancelled;
		Dialog loadingDialog = ToastUtils2.showLoadingDialog(context, "正在加载");

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (!cancelled) {
				Date d = new Date(System.currentTimeMillis());
				String callParam = buildTimeParam(d);
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("messagename", "IsUserCanEnter_V1");
					map.put("returntype", "2");
					map.put("param", callParam);
					result = ImageUploader.request(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any branch runs, so both navigation and the error
			// toast happen without it.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			UserCanEnter uce;
			try {
				if (result != null) {
					uce = JsonParser2.parse(result, UserCanEnter.class);
					if (uce != null) {
						Intent mymoneyintent;
						if (uce.content != null && uce.content.equals("true")) {
							mymoneyintent = new Intent(context, MyMoneyActivity.class);
						} else {
							mymoneyintent= new Intent(context, VerifyPhoneActivity.class);
						}
						startActivity(mymoneyintent);
						return;
					}
				}
			} catch (Exception e) {
			}
			ToastUtils2.showToast(context, "网络连接有误，请稍后重试");
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			cancelled = true;
		}

	}
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mymoney:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "我的钱");
			// Without a network the money check is not started and only a toast is shown.
			if (!ToastUtils2.isNetworkAvailable(context)) {
				ToastUtils2.showToast(context, "网络异常，请检查！");
				break;
			}
			boolean canEnter_flag = false;
			if (!canEnter_flag) {
				CanEnterTask moneyTask = new CanEnterTask();
				moneyTask.execute();
			}
			break;
		case R.id.ci__headportrait:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "修改个人资料");
			// Only knowcurrent 0 opens the profile editor, passing the phone, account name and id
			// with isEdit 1; other roles do nothing.
			if (userInfo.knowcurrent == 0) {
				Intent itent1 = new Intent(context, AddGuanjia.class);
				itent1.putExtra("phoneNumber", agentApp.getUserInfo2().soufunmobile);
				itent1.putExtra("soufunname", agentApp.getUserInfo2().soufunname);
				itent1.putExtra("soufunid", agentApp.getUserInfo2().soufunid);
				itent1.putExtra("isEdit", 1);
				itent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(itent1);
			}
			break;
		case R.id.ll_myevaluation:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "客户评价");
			Intent cusintent = new Intent(context, OwnerRecmmentsActivity.class);
			cusintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(cusintent);
			break;
		case R.id.ll_myintegral:
			// Roles other than knowcurrent 0 only see a toast. The points screen receives
			// myPercent, which is null if the status reply was never parsed.
			if (userInfo.knowcurrent != 0) {
				ToastUtils2.showToast(context, "您当前暂无积分哦!");
				break;
			}
			Intent integralIntent = new Intent(context, MyIntegralActivity.class);
			integralIntent.putExtra("MyPercent", myPercent);
			startActivity(integralIntent);
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "积分");
			break;
		case R.id.rl_ques_ans:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "问答");
			Intent qaintent = new Intent(context, WebWindowActivity.class);
			qaintent.putExtra("url", buildQuestionUrl());
			qaintent.putExtra("title", "问答");
			qaintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(qaintent);
			break;
		case R.id.rl_saoAndsao:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "扫一扫");
			Intent syintent = new Intent(context, CaptureActivity.class);
			syintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(syintent);
			break;
		case R.id.rl_feedback:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "问题反馈");
			Intent feedIntent = new Intent(context, FeedBackActivity.class);
			feedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(feedIntent);
			break;
		case R.id.rl_invitation:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "邀请下载");
			Intent intent = new Intent(context, InvitationActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;

		case R.id.rl_about:
			if ("com.solvivo.jc".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "关于建材帮");
			} else if ("com.solvivo.home".equals(AgentApp.getInstance().getApplicationContext().getPackageName())) {
				Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "关于装修帮");
			}
			Intent aboutintent = new Intent(context, AboutActivity.class);
			aboutintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(aboutintent);
			break;
		case R.id.rl_settingmore:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection + "-" + "个人中心", "点击", "设置更多");
			Intent sintent = new Intent(context, MsgBoxSettingActivity.class);
			sintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(sintent);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the Q&A page URL over https with no explicit port (-1) and the query string from the
	 * map in UTF-8. Entries with empty values, such as a missing city name, are left out. HashMap
	 * order means the parameter order is unspecified. Returns null if URI creation throws.
	 */
	public String buildQuestionUrl() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("c", "bask");
		map.put("a", "index");
		map.put("grouptype", "4");
		map.put("zhcity", userInfo.cityname);
		map.put("src", "client");
		map.put("userid", userInfo.usersfut_cookie);
		LogUtils.info("str", "wap" + StringUtils.mapToString(map));
		URI uri;
		String url = null;
		try {
			uri = URIUtils.createURI("https", "m.portal.example/ask", -1, "/",
					URLEncodedUtils.format(toNameValuePairs(map), "UTF-8"), null);
			url = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Converts the map to name-value pairs, keeping only entries whose value StringUtils.isEmpty
	 * does not reject.
	 */
	private List<NameValuePair> toNameValuePairs(Map<String, String> params) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!StringUtils.isEmpty(entry.getValue()))
				qparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return qparams;
	}
	/**
	 * Same encrypted JSON as buildCallParam but with the caller's date and the keys in a different
	 * order; returns the empty string if encryption throws.
	 */
	private String buildTimeParam(Date d) {
		String param = "";
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String calltime = sf.format(d);

		String strDES = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"CallTime\":\"" + calltime
				+ "\",\"PassportID\":\"" + agentApp.getUserInfo2().soufunid + "\"}";
		try {
			param = CryptoUtils.encrypt(strDES, CryptoUtils.KEY, CryptoUtils.KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}
}
