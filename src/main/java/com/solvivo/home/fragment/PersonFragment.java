/*
 * Builds the signed-in user's profile page, showing name, phone, role, avatar, account balance,
 * comment count, points, rank badges, labels and an order-taking switch, and sends taps on each
 * row to another screen. On view creation it takes the user from the app singleton, counts the
 * roles, copies the current role's name and city into the shared fields, binds the views and
 * registers a connectivity receiver whose flag gates the balance row. On every onResume it starts
 * the balance task and several HTTP posts, and their callbacks write straight into the views. The
 * merged XML reply of loadIntegrationSummary is cached under the user's id, and the next resume
 * replays it through applyServerData before the fresh reply arrives. The value knowcurrent picks
 * role branches throughout: 0 and 5 have their own paths, and any other value takes the is4s path.
 */
package com.solvivo.home.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.activity.AboutActivity;
import com.solvivo.home.activity.AddGuanjia;
import com.solvivo.jc.activity.CaptureActivity;
import com.solvivo.home.activity.ChangeDetailActivity;
import com.solvivo.home.activity.ChangeRoleActivity;
import com.solvivo.home.activity.FeedBackActivity;
import com.solvivo.home.activity.InvitationActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.MsgBoxSettingActivity;
import com.solvivo.home.activity.MyIntegralActivity;
import com.solvivo.home.activity.MyMoneyActivity;
import com.solvivo.home.activity.OwnerRecmmentsActivity;
import com.solvivo.jc.activity.PropertyQAActivity;
import com.solvivo.home.activity.VerifyPhoneActivity;
import com.solvivo.jc.entity.BusinessState;
import com.solvivo.jc.entity.Content;
import com.solvivo.jc.entity.Introduction;
import com.solvivo.jc.entity.IsShejiCharge;
import com.solvivo.jc.entity.Label;
import com.solvivo.jc.entity.MyIntegrationInfo;
import com.solvivo.jc.entity.MyMoneyResult;
import com.solvivo.jc.entity.PersonnalDetailInfo;
import com.solvivo.jc.entity.RankGZInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserCanEnter;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.jc.net.SolviVoNetException;
import com.solvivo.telvivel.service.ConnectionChangeReceiver;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.RequestBuilder;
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

import net.tsz.afinal.http.AjaxCallBack;

import org.xmlpull.v1.XmlPullParser;

/**
 * 个人中心
 */
public class PersonFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set to the host activity in onCreate, and used for toasts, intents, the cache and dp
	 * conversion.
	 */
	private Context context;

	private UserInfo userInfo;//用户信息
	private CircleImageView avatarView;//头像
	private RelativeLayout changeRoleLayout;//切换身份
	private TextView nameView;//姓名

	private TextView identityView;//身份
	private TextView phoneView;//电话
	private TextView moneyView;
	private LinearLayout moneyLayout;
	private TextView evaluationView;
	private LinearLayout evaluationLayout;
	private TextView integralView;//我的积分
	private LinearLayout integralLayout;
	private RelativeLayout questionLayout;
	private RelativeLayout feedbackLayout;
	private View feedbackLine;
	private RelativeLayout invitationLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout settingLayout;
	private WaveView waveView;//水波纹
	private RelativeLayout scanLayout;
	private ImageView badgeFirst;//认证标识1
	private ImageView badgeSecond;//认证标识2
	private ImageView badgeThird;//认证标识3
	private RelativeLayout rankLayout;//等级
	private TextView rankView;//等级描述
	private RelativeLayout pauseOrderLayout;//出单状态
	private TextView personDescView;//人员出单状态描述
	private TextView timeDescView;//时间出单状态描述
	private CheckBox switchButton;//接单开关
	private TextView pauseRemindView;//出单状态提示
	private View remindLine;//出单状态提示分割线
	/**
	 * Filled by loadBusinessState from the reply's solvivoContent, the same text that is shown in
	 * pauseRemindView.
	 */
	private String solvivoTip;

	private ImageLoader imageLoader;
	private CacheManager responseCache;//缓存数据

	private ArrayList<String> roleNames;//身份名称
	private ArrayList<String> roleTypes;//身份类型
	/**
	 * The last state string from a successful BusinessState reply; "0" checks the switch and "1"
	 * unchecks it.
	 */
	private String businessState = "";//出单状态
	/**
	 * Copied from the BusinessState reply; when it is 0, a successful switch change shows a toast
	 * that depends on acceptState.
	 */
	private int solvivoState = 0;//出单状态
	private SpannableString fenSuffix;//分
	/**
	 * The points value from the last parsed summary, passed to MyIntegralActivity as "MyPercent";
	 * it stays null if the points node never parsed.
	 */
	private String myPercent;//积分
	private SpannableString tiaoSuffix;//条
	private SpannableString yuanSuffix;//元

	/**
	 * Starts false and changes only when connectionReceiver handles a connectivity broadcast; the
	 * money row refuses to open while it is false.
	 */
	private boolean networkAvailable;
	private final String yuanText = "元";
	private final String tiaoText = "条";
	private final String fenText = "分";
	/**
	 * The request value for SwitchingState: "0" when the switch is checked after a tap, "1" when
	 * it is unchecked.
	 */
	private String acceptState;
	/**
	 * Reused on each summary; it is cleared and refilled just before being handed to waveView.
	 */
	private ArrayList<String> labelNames = new ArrayList<String>();

	private AgentApp agentApp = null;
	private AfinalHttpApi httpApi = null;
	/**
	 * These three flags are only ever set to true, by countRoles, which resets roleCount but not
	 * them.
	 */
	private boolean hasEbsRole = false;
	private boolean hasIs4sRole = false;
	private boolean hasOaRole = false;
	/**
	 * Recomputed by countRoles; bindViews shows the role-change row only when it is above 1.
	 */
	private int roleCount = 0;//身份数量
	/**
	 * On each CONNECTIVITY_ACTION it reads the active network, and sets networkAvailable to true
	 * only when that network is non-null and available.
	 */
	private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				LogUtils.info("chat", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					networkAvailable = true;
				} else {
					networkAvailable = false;
				}
			}
		}
	};

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public PersonFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (getActivity() instanceof MainActivity) {
			agentApp = AgentApp.getInstance();
			httpApi = AfinalHttpApi.getInstance();
		}
	}

	/**
	 * Counts each role whose type string is non-empty and parses to zero or more; a non-numeric
	 * type makes Integer.parseInt throw. Example: ebs_type "3", is4s_type "-1" and oa_type "" give
	 * roleCount 1 with only hasEbsRole set.
	 */
	private void countRoles() {
		roleCount = 0;
		if (!StringUtils.isEmpty(userInfo.ebs_type) && Integer.parseInt(userInfo.ebs_type) >= 0) {
			hasEbsRole = true;
			roleCount++;
		}
		if (!StringUtils.isEmpty(userInfo.is4s_type) && Integer.parseInt(userInfo.is4s_type) >= 0) {
			hasIs4sRole = true;
			roleCount++;
		}
		if (!StringUtils.isEmpty(userInfo.oa_type) && Integer.parseInt(userInfo.oa_type) >= 0) {
			hasOaRole = true;
			roleCount++;
		}
	}

	/**
	 * Builds two parallel lists in the order OA, EBS, is4s, so index i of roleNames matches index
	 * i of roleTypes. OA and EBS get the fixed codes "5" and "0", while is4s uses its own type
	 * string. Example: OA plus EBS gives names [oa_rolename, rolename] and types ["5", "0"].
	 */
	private void buildRoleLists() {
		roleTypes = new ArrayList<String>();
		roleNames = new ArrayList<String>();
		if (hasOaRole) {
			roleNames.add(userInfo.oa_rolename);
			roleTypes.add("5");
		}
		if (hasEbsRole) {
			roleNames.add(userInfo.rolename);
			roleTypes.add("0");
		}
		if (hasIs4sRole) {
			roleTypes.add(userInfo.is4s_type);
			roleNames.add(userInfo.is4srolename);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_person, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		userInfo = agentApp.getUserInfo();
		countRoles();
		buildRoleLists();
		// Writes realname and cityname on the UserInfo returned by agentApp, so the later name
		// display uses the current role's values.
		applyRoleType(userInfo.knowcurrent);
		bindViews(view);
		bindClickListeners();
		imageLoader = ImageLoader.getInstance();
		responseCache = CacheManager.get(context);//缓存

		// Registered here and unregistered in onDestroy; until a broadcast arrives,
		// networkAvailable keeps its initial false.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(connectionReceiver, mFilter);

		// One 12dp size span, converted to pixels, is attached to all three unit strings, so the
		// units appended after numbers draw smaller than the numbers.
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ToastUtils.dip2px(context, 12.0F));
		yuanSuffix = new SpannableString(yuanText);
		yuanSuffix.setSpan(absoluteSizeSpan, 0, yuanText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tiaoSuffix = new SpannableString(tiaoText);
		tiaoSuffix.setSpan(absoluteSizeSpan, 0, tiaoText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		fenSuffix = new SpannableString(fenText);
		fenSuffix.setSpan(absoluteSizeSpan, 0, fenText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 0 selects the EBS name and city, 5 the OA ones, and every other value the is4s ones, the
	 * same three-way split used in onResume and getRequestType.
	 */
	private void applyRoleType(int roleType) {
		if (roleType == 0) {
			userInfo.realname = userInfo.ebs_realname;
			userInfo.cityname = userInfo.ebs_cityname;
		} else if (roleType == 5) {
			userInfo.realname = userInfo.oa_realname;
			userInfo.cityname = userInfo.oa_cityname;
		} else {
			userInfo.realname = userInfo.is4s_realname;
			userInfo.cityname = userInfo.is4s_cityname;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		new AccountBalanceTask().execute(); // 查询账户余额
		loadIntegrationSummary();
		waveView.startAnimation();
		// Role 0 and role 5 load the comment count and keep the evaluation row clickable, while
		// role 5 also shows no points; other roles show no points or comments, disable the
		// evaluation row and hide feedback.
		if (userInfo.knowcurrent == 0) {
			loadCommentCount();
			evaluationLayout.setClickable(true);
			if (!StringUtils.isEmpty(userInfo.ebs_logo)) {
				ImageLoader.getInstance().displayImage(userInfo.ebs_logo, avatarView);
			} else {
				avatarView.setImageResource(R.drawable.agent_default);
			}
		} else if (userInfo.knowcurrent == 5) {
			loadCommentCount();//评价
			evaluationLayout.setClickable(true);
			if (!StringUtils.isEmpty(userInfo.oa_logo)) {
				ImageLoader.getInstance().displayImage(userInfo.oa_logo, avatarView);
			} else {
				avatarView.setImageResource(R.drawable.agent_default);
			}
			integralView.setText("暂无");
			integralView.setTextColor(getResources().getColor(R.color.gray));
		} else {
			if (!StringUtils.isEmpty(userInfo.is4s_logo)) {
				ImageLoader.getInstance().displayImage(userInfo.is4s_logo, avatarView);
			} else {
				avatarView.setImageResource(R.drawable.agent_default);
			}
			//积分和评价显示为“暂无”
			integralView.setText("暂无");
			integralView.setTextColor(getResources().getColor(R.color.gray));
			evaluationView.setText("暂无");
			evaluationView.setTextColor(getResources().getColor(R.color.gray));
			evaluationLayout.setClickable(false);
			feedbackLayout.setVisibility(View.GONE);
			feedbackLine.setVisibility(View.GONE);
		}

		// The order-status card stays only for role 0 with usertype "1"; this block only hides it
		// and never shows it again.
		if (userInfo.knowcurrent != 0 || !userInfo.usertype.equals("1")) {
			//不显示出单状态card
			pauseOrderLayout.setVisibility(View.GONE);
			pauseRemindView.setVisibility(View.GONE);
			remindLine.setVisibility(View.GONE);
		}

		// Falls back to soufunname when the role's real name is empty.
		if (!StringUtils.isEmpty(userInfo.realname)) {
			nameView.setText(userInfo.realname);
		} else {
			nameView.setText(userInfo.soufunname);
		}

		if (!StringUtils.isEmpty(userInfo.soufunmobile)) {
			phoneView.setText(userInfo.soufunmobile);
			phoneView.setVisibility(View.VISIBLE);
		} else {
			phoneView.setText("");
			phoneView.setVisibility(View.GONE);
		}

		if (userInfo.knowcurrent == 0) {
			identityView.setText(userInfo.rolename);
		} else if (userInfo.knowcurrent == 5) {
			identityView.setText(userInfo.oa_rolename);
		} else {
			identityView.setText(userInfo.is4srolename);
		}

		// The summary reply cached by loadIntegrationSummary under soufunid; if there is one, the
		// badges, points and labels appear before the new request returns.
		String str = responseCache.getAsString(userInfo.soufunid);
		if (!StringUtils.isEmpty(str)) {
			LogUtils.debug("str", "缓存的数据" + str);
			applyServerData(str);
		}
		// startAnimation was already called above, so this call runs only if the wave is not
		// animating by now.
		if (!waveView.isAnimating()) {
			waveView.startAnimation();
		}
		// Only the same users who keep the order-status card request the business state.
		if (userInfo.usertype.equals("1") && userInfo.knowcurrent == 0) {
			loadBusinessState();
		}
	}

	/**
	 * Posts PersonCommentCount through RequestBuilder; on issuccess "1" it shows count followed by
	 * the small "条" suffix, on other codes it toasts errormessage, and on an empty body it shows
	 * the network toast. An HTTP failure only reaches the base callback, so the old text stays.
	 */
	private void loadCommentCount() {
		HashMap<String, String> param = new HashMap<String, String>();
		httpApi.post(RequestBuilder.getInstance().buildParams("4.5.5", true, "PersonCommentCount", param, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void handleResponse(String str) {
						super.onSuccess(str);
						if (!StringUtils.isEmpty(str)) {
							LogUtils.debug("数据", str.toString());
							RequestResult result = JsonParser.parseObject(str, RequestResult.class);
							if (result != null) {
								if (result.issuccess.equals("1")) {
									evaluationView.setText(result.count);
									evaluationView.append(tiaoSuffix);
								} else {
									ToastUtils.showToast(context, result.errormessage);
								}
							}
						} else {
							ToastUtils.showToast(context, "网络连接有误，请稍后重试");
						}
					}
				}, true);
	}

	/**
	 * Parses the same reply several times for different nodes, each in its own try, so a failure
	 * in one section leaves the others applied. Roles other than 0 and 5 get the foreman badges
	 * and designer charge, role 0 gets points, level and labels, and role 5 gets nothing here.
	 */
	private void applyServerData(String str) {
		if (userInfo.knowcurrent != 0 && userInfo.knowcurrent != 5) {
			try {
				RankGZInfo userinfo = parseXml(str, "getgongzhanginfo",
						RankGZInfo.class);
				if (userinfo != null) {
					Introduction introduce = parseXml(str, "introduction",
							Introduction.class);
					userinfo.introduc = introduce;
					// The three badges and the rank row are made visible before the order is
					// chosen, so a combination that matches no branch below shows them without
					// loading new images.
					badgeFirst.setVisibility(View.VISIBLE);
					badgeSecond.setVisibility(View.VISIBLE);
					badgeThird.setVisibility(View.VISIBLE);
					rankLayout.setVisibility(View.VISIBLE);
					// Chooses which image goes into each badge slot from paytype,
					// guaranteecerttype and identitycerttype. Example: paytype "2",
					// guaranteecerttype "1" and identitycerttype "0" reach the fifth branch,
					// giving isvip, guaranteecert and identitycert. Type values other than "0" and
					// "1" match no branch.
					if ((!userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1") && userinfo.identitycerttype
								.equals("1"))
							|| (userinfo.paytype.equals("0")
									&& userinfo.guaranteecerttype.equals("0") && userinfo.identitycerttype
										.equals("0"))) {
						imageLoader.displayImage(userinfo.identitycert,
								badgeFirst);
						imageLoader.displayImage(userinfo.isvip, badgeSecond);
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeThird);
					} else if (userinfo.identitycerttype.equals("1")
							&& !userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("0")) {
						imageLoader.displayImage(userinfo.identitycert,
								badgeFirst);
						imageLoader.displayImage(userinfo.isvip, badgeSecond);
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeThird);
					} else if (userinfo.identitycerttype.equals("1")
							&& userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")) {
						imageLoader.displayImage(userinfo.identitycert,
								badgeFirst);
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeSecond);
						imageLoader.displayImage(userinfo.isvip, badgeThird);
					} else if (userinfo.identitycerttype.equals("1")
							&& userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("0")) {
						imageLoader.displayImage(userinfo.identitycert,
								badgeFirst);
						imageLoader.displayImage(userinfo.isvip, badgeSecond);
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeThird);
					} else if (userinfo.identitycerttype.equals("0")
							&& !userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")) {
						imageLoader.displayImage(userinfo.isvip, badgeFirst);
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeSecond);
						imageLoader.displayImage(userinfo.identitycert,
								badgeThird);
					} else if (userinfo.identitycerttype.equals("0")
							&& !userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("0")) {
						imageLoader.displayImage(userinfo.isvip, badgeFirst);
						imageLoader.displayImage(userinfo.identitycert,
								badgeSecond);
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeThird);
					} else if (userinfo.identitycerttype.equals("0")
							&& userinfo.paytype.equals("0")
							&& userinfo.guaranteecerttype.equals("1")) {
						imageLoader.displayImage(userinfo.guaranteecert,
								badgeFirst);
						imageLoader.displayImage(userinfo.identitycert,
								badgeSecond);
						imageLoader.displayImage(userinfo.isvip, badgeThird);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.debug("str", "工长信息获取失败");
			}

			try {
				// A designer reply whose ischarge is not "-1" keeps only the first badge visible.
				// It sets the background, not the image, so an image already loaded into
				// badgeFirst by the block above stays drawn over it; values other than "0" and "1"
				// change only visibility.
				IsShejiCharge desinger = parseXml(str, "designerischarge", IsShejiCharge.class);
				if( desinger != null && !"-1".equals(desinger.ischarge)){
					rankLayout.setVisibility(View.VISIBLE);
					badgeFirst.setVisibility(View.VISIBLE);
					badgeSecond.setVisibility(View.GONE);
					badgeThird.setVisibility(View.GONE);
					if (desinger.ischarge.equals("0")) {
						badgeFirst.setBackgroundResource(R.drawable.huiyuanrenzheng_false);
					} else if (desinger.ischarge.equals("1")) {
						badgeFirst.setBackgroundResource(R.drawable.huiyuanrenzheng_true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.debug("str", "设计师信息获取失败");
			}

		}

		if (userInfo.knowcurrent == 0) {
			//积分
			try {
				// If parseXml finds no matching field it returns null, and reading mypercent then
				// throws; the catch turns that into "0分".
				MyIntegrationInfo myintegrationinfo = parseXml(str, "mypercentsum", MyIntegrationInfo.class);
				LogUtils.debug("str", "我的积分====" + myintegrationinfo);
				integralView.setText(myintegrationinfo.mypercent);
				integralView.append(fenSuffix);
				myPercent = myintegrationinfo.mypercent;
			} catch (Exception e) {
				e.printStackTrace();
				integralView.setText("0");
				integralView.append(fenSuffix);
			}
			//等级
			try {
				// Failures are silently ignored here. On success, levels V1 to V5 pick the rank
				// background; any other level sets the text but hides the rank row again.
				PersonnalDetailInfo personnaldetailinfo = parseXml(str, "personnaldetail", PersonnalDetailInfo.class);
				LogUtils.debug("str", "我的等级====" + personnaldetailinfo);
				if (personnaldetailinfo != null && "1".equals(personnaldetailinfo.issuccess)) {
					rankView.setVisibility(View.VISIBLE);
					badgeFirst.setVisibility(View.VISIBLE);
					badgeSecond.setVisibility(View.GONE);
					badgeThird.setVisibility(View.GONE);
					badgeFirst.setBackgroundResource(R.drawable.diamond);
					rankView.setText(personnaldetailinfo.userlevel);
					rankLayout.setVisibility(View.VISIBLE);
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
			//标签
			try {
				// parseList runs before clear, so if it throws, labelNames and the wave keep the
				// previous labels; an empty or null list clears the wave's labels.
				ArrayList<Label> labellist = JsonParser2.parseList(str, "itemlabel", Label.class);
				LogUtils.debug("str", "我的标签====" + labellist);
				labelNames.clear();
				if (labellist != null && labellist.size() > 0) {
					for (int i = 0; i < labellist.size(); i++) {
						labelNames.add(labellist.get(i).lablename);
					}
				}
				waveView.setLabel(labelNames);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			waveView.stopAnimation();
		} else {
			waveView.startAnimation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(connectionReceiver);
	}


	/**
	 * Reads roleCount, so countRoles must run first; INVISIBLE, not GONE, keeps the row's space in
	 * the layout when there is only one role.
	 */
	private void bindViews(View view) {
		avatarView = (CircleImageView) view.findViewById(R.id.ci__headportrait);
		changeRoleLayout = (RelativeLayout) view.findViewById(R.id.rl_changerole);
		if (roleCount > 1) {
			changeRoleLayout.setVisibility(View.VISIBLE);
		} else {
			changeRoleLayout.setVisibility(View.INVISIBLE);
		}
		nameView = (TextView) view.findViewById(R.id.tv_name);
		identityView = (TextView) view.findViewById(R.id.tv_identity);
		phoneView = (TextView) view.findViewById(R.id.tv_phone);
		moneyLayout = (LinearLayout) view.findViewById(R.id.ll_mymoney);
		evaluationLayout = (LinearLayout) view.findViewById(R.id.ll_myevaluation);
		integralLayout = (LinearLayout) view.findViewById(R.id.ll_myintegral);
		questionLayout = (RelativeLayout) view.findViewById(R.id.rl_ques_ans);
		feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		feedbackLine = view.findViewById(R.id.line_feedback);
		invitationLayout = (RelativeLayout) view.findViewById(R.id.rl_invitation);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.rl_about);
		settingLayout = (RelativeLayout) view.findViewById(R.id.rl_settingmore);
		scanLayout = (RelativeLayout) view.findViewById(R.id.rl_saoAndsao);
		moneyView = (TextView) view.findViewById(R.id.tv_mymoney);
		evaluationView = (TextView) view.findViewById(R.id.tv_myevaluation);
		integralView = (TextView) view.findViewById(R.id.tv_myintegral);

		badgeFirst = (ImageView) view.findViewById(R.id.iv_Gzhibao);
		badgeSecond = (ImageView) view.findViewById(R.id.iv_Gshenfen);
		badgeThird = (ImageView) view.findViewById(R.id.iv_Ghuiyuan);
		waveView = (WaveView) view.findViewById(R.id.waveview);
		rankLayout = (RelativeLayout) view.findViewById(R.id.ll_rank);
		rankView = (TextView) view.findViewById(R.id.tv_rank);

		pauseOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_pause_order);
		personDescView = (TextView) view.findViewById(R.id.tv_person_desc);
		timeDescView = (TextView) view.findViewById(R.id.tv_time_desc);
		switchButton = (CheckBox) view.findViewById(R.id.switch_button);
		pauseRemindView = (TextView) view.findViewById(R.id.tv_pause_remind);
		remindLine = view.findViewById(R.id.tv_line_remind);
	}

	/**
	 * The listed rows share onClick, which switches on view id; the switch has its own listener
	 * because it sends a request instead of opening a screen.
	 */
	private void bindClickListeners() {
		changeRoleLayout.setOnClickListener(this);
		moneyLayout.setOnClickListener(this);
		evaluationLayout.setOnClickListener(this);
		integralLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		invitationLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		scanLayout.setOnClickListener(this);

		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The CheckBox has already toggled its checked state before this listener runs, so
				// isChecked is the new state that the request asks for.
				if (!ToastUtils.isFastDoubleClick()) {
					if (((CheckBox) view).isChecked()) {
						acceptState = "0";
					} else {
						acceptState = "1";
					}
					switchAcceptState();
				}
			}
		});
	}

	/**
	 * Builds the request map directly, not through RequestBuilder, and asks for XML output with a
	 * type from getRequestType. A non-empty reply replaces the cache entry and is applied; an HTTP
	 * failure changes nothing, so the cached data shown by onResume remains.
	 */
	private void loadIntegrationSummary() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messagename", "CommentCountandIntegration");
		params.put("soufunid", userInfo.soufunid);
		params.put("opersoufunid", userInfo.soufunid);
		params.put("parameter", "{}");
		params.put("sign", "123");
		params.put("output", "xml");
		params.put("type", getRequestType());

		httpApi.post(params, new AjaxCallBack() {

			@Override
			public void onSuccess(Object t) {
				handleResponse((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			public void handleResponse(String str) {
				super.onSuccess(str);
				if (!StringUtils.isEmpty(str)) {
					LogUtils.debug("str", "合并=====" + str);
					responseCache.remove(userInfo.soufunid);
					responseCache.put(userInfo.soufunid, str);//缓存数据
					applyServerData(str);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		}, true);
	}

	/**
	 * Maps the current role's type string to a request type, with "7" as the default when the type
	 * is empty or unmatched. Example: role 0 with ebs_type "2" gives "16", while ebs_type "4"
	 * stays "7"; for is4s only "1", "2" and "4" are mapped.
	 */
	private String getRequestType() {
		String type = "7";
		if (agentApp.getUserInfo().knowcurrent == 0) {
			if (!StringUtils.isEmpty(agentApp.getUserInfo().ebs_type)) {
				if ("1".equals(agentApp.getUserInfo().ebs_type) || "6".equals(agentApp.getUserInfo().ebs_type)) {
					type = "15";
				} else if ("7".equals(agentApp.getUserInfo().ebs_type) || "2".equals(agentApp.getUserInfo().ebs_type)) {
					type = "16";
				} else if ("3".equals(agentApp.getUserInfo().ebs_type) || "5".equals(agentApp.getUserInfo().ebs_type)) {
					type = "6";
				} else if ("10".equals(agentApp.getUserInfo().ebs_type)) {
					type = "14";
				}
			}
		} else if (agentApp.getUserInfo().knowcurrent == 5) {
			if (!StringUtils.isEmpty(agentApp.getUserInfo().oa_type)) {
				if ("1".equals(agentApp.getUserInfo().oa_type) || "6".equals(agentApp.getUserInfo().oa_type)) {
					type = "15";
				} else if ("7".equals(agentApp.getUserInfo().oa_type) || "2".equals(agentApp.getUserInfo().oa_type)) {
					type = "16";
				} else if ("3".equals(agentApp.getUserInfo().oa_type) || "5".equals(agentApp.getUserInfo().oa_type)) {
					type = "6";
				} else if ("10".equals(agentApp.getUserInfo().oa_type)) {
					type = "14";
				}
			}
		} else {
			if (!StringUtils.isEmpty(agentApp.getUserInfo().is4s_type)) {
				if ("2".equals(agentApp.getUserInfo().is4s_type) || "1".equals(agentApp.getUserInfo().is4s_type)) {
					type = "15";
				} else if ("4".equals(agentApp.getUserInfo().is4s_type)) {
					type = "16";
				}
			}
		}
		return type;
	}

	//请求出单状态
	public void loadBusinessState() {
		HashMap<String, String> param = new HashMap<String, String>();
		httpApi.post(RequestBuilder.getInstance().buildParams("4.4.0", true, "BusinessState", param, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}

					public void handleResponse(String str) {
						super.onSuccess(str);
						if (!StringUtils.isEmpty(str)) {
							LogUtils.debug("数据", str.toString());
							BusinessState businessState = JsonParser.parseObject(str, BusinessState.class);
							if (businessState != null) {
								if (businessState.isSuccess.equals("1")) {
									PersonFragment.this.businessState = businessState.state;
									solvivoState = businessState.SolvivoState;
									solvivoTip = businessState.solvivoContent;
									if (!StringUtils.isEmpty(businessState.businessContent)) {
										personDescView.setText(businessState.businessContent);
										// timeDescView is hidden in both branches, so this reply
										// never shows it.
										timeDescView.setVisibility(View.GONE);
									} else {
										personDescView.setText("");
										timeDescView.setVisibility(View.GONE);
									}
									if (!StringUtils.isEmpty(businessState.solvivoContent)) {
										pauseRemindView.setVisibility(View.VISIBLE);
										pauseRemindView.setText(businessState.solvivoContent);
									} else {
										pauseRemindView.setVisibility(View.GONE);
									}
									// A state other than "0" or "1" leaves the switch as it was.
									if (businessState.state.equals("0")) {
										switchButton.setChecked(true);
									} else if (businessState.state.equals("1")) {
										switchButton.setChecked(false);
									}
								} else {
									ToastUtils.showToast(context, businessState.errormessage);
								}
							}
						} else {
							ToastUtils.showToast(context, "网络连接有误，请稍后重试");
						}
					}
				}, true);
	}

	/**
	 * Walks the pull-parser events and lowercases each start tag. The instance is created only
	 * after the root tag is seen, and the root check comes after the field step, so the root tag
	 * itself is never assigned; a repeat of the root tag starts a new instance and drops the
	 * earlier values. Example: with root "root", "<root><a>1</a><b>x</b></root>" and a class with
	 * public String a gives a = "1" and a count of 1.
	 */
	public static <T> T parseXml(String xml, String root_node_name,
								 Class<T> clazz) throws Exception {
		T t = null;
		int nTagCount = 0;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			Field field = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Lowercasing means fields must have lowercase names, and root_node_name
						// must be lowercase to match.
						String tag = parser.getName().toLowerCase();
						if (t != null) {
							try {
								// getField finds only public fields, including inherited ones; a
								// tag with no such field throws and is skipped by the catch below.
								field = t.getClass().getField(tag);
								if (field != null) {
									try {
										// The count rises before the set, so a matched tag counts
										// even if both setting attempts fail.
										nTagCount++;
										field.set(t, parser.nextText());
									} catch (Exception e) {
										// Used when nextText fails, for instance on an element
										// with child elements; it sets the text of the current
										// event instead.
										field.set(t, parser.getText());
									}
								}
							} catch (Exception e) {
								// tag和属性没有对应上
							}
						}

						// There is no end-tag check, so matching tags after the root element
						// closes are still assigned to the instance.
						if (tag.equals(root_node_name))
							t = clazz.newInstance();
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parser or reflection failure outside the per-tag catch is rethrown as
			// SolviVoNetException, so callers need their own try.
			throw new SolviVoNetException(e.getMessage(), e);
		}
		// A root element with no matching child, or no root at all, gives null, and callers that
		// read fields without a check then throw.
		if (nTagCount == 0) // 没找到和定义的类属性对应的节点--
			return null;

		return t;
	}

	//生成加密参数
	public String getEncryptedParam() {
		String strDES = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		String callTime = format.format(date);
		String str = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"PassportID\":\"" + agentApp.getUserInfo().soufunid + "\",\"CallTime\":\"" + callTime + "\"}";
		try {
			strDES = CryptoUtils.encrypt(str, CryptoUtils.KEY,
					CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDES;

	}

	//接单开关
	public void switchAcceptState() {
		HashMap<String, String> paramter = new HashMap<String, String>();
		paramter.put("AskType", acceptState);
		httpApi.post(
				RequestBuilder.getInstance().buildParams("4.4.0", true, "SwitchingState",
						paramter, true),
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils.showToastWithDuration(context, "网络连接有误，请稍后重试", 600);
						if (switchButton.isChecked()) {
							switchButton.setChecked(false);
						} else {
							switchButton.setChecked(true);
						}
					}

					public void handleResponse(String str) {
						super.onSuccess(str);
						if (!StringUtils.isEmpty(str)) {
							LogUtils.debug("数据", str.toString());
							BusinessState result = JsonParser.parseObject(str, BusinessState.class);
							if (result != null) {
								if (result.isSuccess.equals("1")) {
									// The confirmation toast shows only when solvivoState from the
									// last business-state reply is 0.
									if (solvivoState == 0) {
										if (acceptState.equals("0")) {
											ToastUtils.showToast(context, "您已关闭接单，在示例网给您恢复接单后仍不接单~");
										} else if (acceptState.equals("1")) {
											ToastUtils.showToast(context, "您已开启接单，在示例网给您恢复接单后即可马上接单~");
										}
									}
									if (!StringUtils.isEmpty(result.content)) {
										personDescView.setText(result.content);
										timeDescView.setVisibility(View.GONE);
									} else {
										personDescView.setText("");
										timeDescView.setVisibility(View.GONE);
									}
								} else {
									ToastUtils.showToast(context, result.errormessage);
									if (switchButton.isChecked()) {
										switchButton.setChecked(false);
									} else {
										switchButton.setChecked(true);
									}
								}
							} else {
								ToastUtils.showToast(context, "网络连接有误，请稍后重试");
								if (switchButton.isChecked()) {
									switchButton.setChecked(false);
								} else {
									switchButton.setChecked(true);
								}
							}
						} else {
							ToastUtils.showToast(context, "网络连接有误，请稍后重试");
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
	 * Same fields as getEncryptedParam in a different order, with the time taken from the caller;
	 * on failure it returns an empty string.
	 */
	private String encryptCallParam(Date date) {
		String strDES = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String callTime = format.format(date);
		try {
			String str = "{\"AccreditID\":\"" + LogUtils.accreditId + "\",\"CallTime\":\"" + callTime + "\",\"PassportID\":\"" + agentApp.getUserInfo().soufunid + "\"}";
			strDES = CryptoUtils.encrypt(str, CryptoUtils.KEY, CryptoUtils.KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strDES;
	}

	/**
	 * Forwards every result, including request code 100 from the role-change screen, to
	 * MainActivity; the cast throws if the host is another activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		((MainActivity) getActivity()).dispatchActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_changerole://切换身份
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "切换身份");
				Intent changerole = new Intent();
				changerole.setClass(context, ChangeRoleActivity.class);
				changerole.putExtra("paramStr", roleNames);
				changerole.putExtra("paramInt", roleTypes);
				changerole.putExtra("knowcurrent", userInfo.knowcurrent);
				// The role lists are sent as parallel extras with the current role; the result
				// comes back through onActivityResult.
				startActivityForResult(changerole, 100);
				break;
			case R.id.ll_mymoney://我的钱
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "我的钱");
				// If no connectivity broadcast has arrived since registration, the flag is still
				// false and the tap only shows this toast.
				if (!networkAvailable) {
					ToastUtils.showToast(context, "网络异常，请检查！");
					return;
				}

				boolean canIn = false;
				if (!canIn) {
					// Each tap starts a new task, which shows its own progress dialog and picks
					// the next screen from the server's answer.
					AsyncTask<Void, Void, String> moneyTask = new UserCanEnterTask();
					moneyTask.execute();
				}
				break;
			case R.id.ll_myevaluation://客户评价
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "客户评价");
				Intent cusintent = new Intent(context, OwnerRecmmentsActivity.class);
				cusintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(cusintent);
				break;
			case R.id.ll_myintegral://我的积分
				// Only role 0 has points; MyPercent may still be null if the summary has not
				// parsed yet.
				if (userInfo.knowcurrent != 0) {
					ToastUtils.showToast(context, "您当前暂无积分哦!");
				} else {
					Intent integralIntent = new Intent(context, MyIntegralActivity.class);
					integralIntent.putExtra("MyPercent", myPercent);
					startActivity(integralIntent);
					AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "积分");
				}
				break;
			case R.id.rl_ques_ans://问答
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "问答");
				Intent qaintent = new Intent(context, PropertyQAActivity.class);
				qaintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(qaintent);
				break;
			case R.id.rl_saoAndsao://扫一扫
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "扫一扫");
				Intent syintent = new Intent(context, CaptureActivity.class);
				syintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(syintent);
				break;
			case R.id.rl_feedback://问题反馈
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "问题反馈");
				Intent feedIntent = new Intent(context, FeedBackActivity.class);
				feedIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(feedIntent);
				break;
			case R.id.rl_invitation://邀请下载
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "邀请下载");
				Intent intent = new Intent(context, InvitationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
			case R.id.rl_about://关于装修帮
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "关于装修帮");
				Intent aboutintent = new Intent(context, AboutActivity.class);
				aboutintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(aboutintent);
				break;
			case R.id.rl_settingmore://设置更多
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "设置更多");
				Intent sintent = new Intent(context, MsgBoxSettingActivity.class);
				sintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(sintent);
				break;
			case R.id.ci__headportrait://头像
				AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-" + "个人中心", "点击", "修改个人资料");
				// Role 0 opens AddGuanjia in edit mode with the account's phone, name and id;
				// roles 1, 2 and 5 do nothing, and any other role opens ChangeDetailActivity.
				if (userInfo.knowcurrent == 0) {
					Intent itent1 = new Intent(context, AddGuanjia.class);
					itent1.putExtra("phoneNumber", agentApp.getUserInfo().soufunmobile);
					itent1.putExtra("soufunname", agentApp.getUserInfo().soufunname);
					itent1.putExtra("soufunid", agentApp.getUserInfo().soufunid);
					itent1.putExtra("isEdit", 1);
					itent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(itent1);
				} else if (userInfo.knowcurrent != 2 && userInfo.knowcurrent != 1 && userInfo.knowcurrent != 5) {
					Intent gintent = new Intent(context, ChangeDetailActivity.class);
					gintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(gintent);
				}
				break;
		}
	}

	/**
	 * 检查账户信息
	 */
	private class AccountBalanceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestAccountBalance(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onAccountBalanceResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs on the background thread; any exception is printed and gives null, which the result
		 * handler shows as "0.00元".
		 */
		protected String requestAccountBalance(String... params) {
			String result = null;

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("messagename", "GetUserAccount_V1");
				map.put("returntype", "2");
				map.put("param", getEncryptedParam());
				result = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		/**
		 * The balance comes from balancefortotal in the content node read by parseXml; a null
		 * reply, a parse failure or a missing content node (null, then the read throws) all show
		 * "0.00" with the unit suffix.
		 */
		protected void onAccountBalanceResult(String json) {
			super.onPostExecute(json);
			if (null != json) {

				try {
					LogUtils.debug("MainActivity", json);
					MyMoneyResult result = JsonParser2.parseObject(json, MyMoneyResult.class);
					Content content = parseXml(json, "content", Content.class);

					moneyView.setText(content.balancefortotal);
					moneyView.append(yuanSuffix);
				} catch (Exception e) {
					e.printStackTrace();
					moneyView.setText("0.00");
					moneyView.append(yuanSuffix);
				}
			} else {
				moneyView.setText("0.00");
				moneyView.append(yuanSuffix);
			}
		}
	}

	/**
	 * 查账户余额时判断用户能否进入我的余额界面
	 */
	private class UserCanEnterTask extends AsyncTask<Void, Void, String> {
		Dialog loadingDialog = ToastUtils.createProgressDialog(context, "正在加载");
		private boolean cancelled;

		@Override
		protected String doInBackground(Void... params) {
			return requestUserCanEnter(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onUserCanEnterResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		/**
		 * Checks cancelled before building the request, and returns null when it is set; request
		 * errors are printed and also give null.
		 */
		protected String requestUserCanEnter(Void... params) {
			String result = null;
			if (!cancelled) {
				String param = encryptCallParam(new Date(System.currentTimeMillis()));
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("messagename", "IsUserCanEnter_V1");
					map.put("returntype", "2");
					map.put("param", param);
					result = ApiClient.request(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * A reply whose content is "true" opens MyMoneyActivity and anything else opens
		 * VerifyPhoneActivity; a null reply, a null parse or an exception falls through to the
		 * network toast.
		 */
		protected void onUserCanEnterResult(String json) {
			super.onPostExecute(json);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			try {
				if (null != json) {
					UserCanEnter uce = JsonParser2.parseObject(json, UserCanEnter.class);
					if (uce != null) {
						if (uce.content != null && uce.content.equals("true")) {
							Intent mymoneyintent = new Intent(context, MyMoneyActivity.class);
							startActivity(mymoneyintent);
						} else {
							Intent intent = new Intent(context, VerifyPhoneActivity.class);
							startActivity(intent);
						}
						return;
					}
				}
			} catch (Exception e) {
			}
			ToastUtils.showToast(context, "网络连接有误，请稍后重试");
		}

		/**
		 * Sets the flag that requestUserCanEnter checks before it sends the request.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			cancelled = true;
		}
	}
}
