/*
 * Runs a phone-number sign-up screen. An agreement dialog pinned to the bottom must be accepted
 * first; then a lookup on the typed number decides whether to register a new account or to bind an
 * existing one by logging in. Tapping the code button starts QueryPidAndBidTask, whose reply sets
 * isPassportId, isBId and hasDesign and then either requests a registration code or asks the user
 * through showRegisterDialog. Choosing to bind switches registerOrLogin to "1", and the submit
 * button reads that flag to run RegisterTask or LoginAsynTask. A Timer counts the resend delay
 * down by posting to timeHandler, and onDestroy stops it.
 */
package com.pelmetro.homecloud.activity.hc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.SolvivoConstants;
import com.pelmetro.homecloud.activity.BaseWebActivity;
import com.pelmetro.homecloud.activity.LoginNewActivity;
import com.pelmetro.homecloud.activity.RoleRigisterActivity;
import com.pelmetro.homecloud.entity.GetPidAndBidRoot;
import com.pelmetro.homecloud.entity.LoginResultEntity;
import com.pelmetro.homecloud.entity.QueryResult;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.entity.VerificationCode;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.RsaUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.UtilsLog;
import com.pelmetro.homecloud.view.MyWebView;
import com.pelmetro.homecloud.view.SolvivoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * 注册
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText cellPhoneNumber;
	private EditText verificationCode;
	private EditText userNameNew;
	private EditText passWordNew;
	private TextView getVerificationCode;
	private CookieManager cookieManager;
	private RelativeLayout rl_choose;
	private ImageView iv_eyeImg;
	private TextView help;
	private TextView tv_must1;
	private TextView tv_must2;
	private TextView tv_must3;
	private TextView tv_must4;
	private RelativeLayout rlBack;
	private Button registered;
	private String matchUser = "^[0-9a-zA-Z\\u4e00-\\u9fa5]{4,20}$";// 字母、数字和中文组成
	private String matchPwd = "[0-9a-zA-Z]{6,16}$";
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before a new code may be requested. The timer thread decrements it and
	 * timeHandler reads it on the main thread; GetRegisterVerificationCodeTask resets it to 60 on
	 * each successful send.
	 */
	private int time = 60;
	private TextView tvFangProtocol;

	private TextView tv_disagree, tv_agree;
	private MyWebView protocol_webview;
	private Dialog mProcessDialog;
	/**
	 * Holds the reply of the last successful registration, so the confirm button of
	 * showRegisterDialog with value 3 can pass its username on to the login screen.
	 */
	private LoginResultEntity mResult;
	/**
	 * Set by the phone lookup when a "JJ" identity has customerType "1", and reset to false before
	 * each lookup; LoginAsynTask forwards it to the role screen.
	 */
	private boolean hasDesign = false;
	/**
	 * Lookup results: -1 means no successful lookup yet, 0 means the number has no such id and 1
	 * means it has one. isPassportId covers the passport id, isBId the customer id.
	 */
	private int isPassportId = -1;
	private int isBId = -1;
	/**
	 * Read by the submit button to choose RegisterTask or LoginAsynTask, and passed to
	 * GetRegisterVerificationCodeTask to pick its operatetype.
	 */
	private String registerOrLogin = "0";// 0 register;1 login
	/**
	 * Agreement dialog layout, inflated in initView before wapDialog attaches it to the dialog.
	 */
	private View view = null;
	/**
	 * Created during activity construction, so its messages run on the main thread, where the
	 * views may be touched. Message 1 is a countdown tick and message 2 is a failed code request.
	 */
	private Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Trace: time starts at 60 and is decremented before each tick, so the first tick
				// shows 59 and the sixtieth shows 0. The sixty-first tick sees -1, stops the timer
				// and restores the button, about a minute after the send.
				if (time >= 0) {
					getVerificationCode.setText(time + "秒后重新获取");
					getVerificationCode.setClickable(false);
				} else {
					timer.cancel();
					getVerificationCode.setText("获取验证码");
					getVerificationCode.setClickable(true);
				}
				break;
			case 2:
				Utils.toast(mContext, "获取验证码失败");
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registeractivity_layout);
		initView();
		registerListener();

	}

	private void initView() {
		cellPhoneNumber = (EditText) findViewById(R.id.cellPhoneNumber);
		verificationCode = (EditText) findViewById(R.id.verificationCode);
		userNameNew = (EditText) findViewById(R.id.user_name_new);
		passWordNew = (EditText) findViewById(R.id.pass_word_new);
		getVerificationCode = (TextView) findViewById(R.id.getVerificationCode);
		rlBack = (RelativeLayout) findViewById(R.id.rl_back_img);
		rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
		// Keeps this block visible in register mode; it is hidden only when the user switches to
		// login binding in showRegisterDialog.
		rl_choose.setVisibility(View.VISIBLE);
		iv_eyeImg = (ImageView) findViewById(R.id.iv_eyeImg);
		help = (TextView) findViewById(R.id.help);
		registered = (Button) findViewById(R.id.registered);
		tv_must1 = (TextView) findViewById(R.id.tv_must1);
		tv_must2 = (TextView) findViewById(R.id.tv_must2);
		tv_must3 = (TextView) findViewById(R.id.tv_must3);
		tv_must4 = (TextView) findViewById(R.id.tv_must4);
		view = LayoutInflater.from(mContext).inflate(
				R.layout.register_dialog_layout, null);
		tv_disagree = (TextView) view.findViewById(R.id.tv_disagree);
		tv_agree = (TextView) view.findViewById(R.id.tv_agree);
		tvFangProtocol = (TextView) view.findViewById(R.id.tv_fang_protocol);
		// The link text needs LinkMovementMethod, or its ClickableSpans would not receive taps;
		// the transparent highlight hides the tap flash.
		tvFangProtocol.setText(getClickableSpan());
		tvFangProtocol.setMovementMethod(LinkMovementMethod.getInstance());
		tvFangProtocol.setHighlightColor(Color.TRANSPARENT);
		protocol_webview = (MyWebView) view.findViewById(R.id.webview);
		initWebView();
		// Shows the agreement dialog as soon as the screen is built, so the user sees it before
		// entering anything.
		wapDialog();
	}

	private void initWebView() {
		WebSettings webSettings = protocol_webview.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置JS属性
		webSettings.setDomStorageEnabled(true); // 设置DomStorage属性
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(false);
		// LOAD_NO_CACHE makes every opening fetch the agreement page anew. The wide viewport
		// together with overview mode scales the page to fit the dialog width.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 适应屏幕大小

		protocol_webview.loadUrl(SolvivoConstants.URL_PROTOCOL);
	}

	private void wapDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.register_dialog);
		final AlertDialog myDialog = builder.create();
		Window window = myDialog.getWindow();

		myDialog.setView(view);
		// The dialog cannot be cancelled by Back or an outside tap, so it closes only through
		// agree, which dismisses it, or disagree, which finishes the activity.
		myDialog.setCancelable(false);
		myDialog.show();
		// The gravity and width are set after show(), once the dialog's window has been created.
		// The width is the display width, so the dialog spans the full screen along the bottom.
		window.setGravity(Gravity.BOTTOM);
		WindowManager m = window.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth();
		window.setAttributes(p);

		tv_agree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		tv_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registerListener() {
		getVerificationCode.setOnClickListener(this);
		registered.setOnClickListener(this);
		rlBack.setOnClickListener(this);
		help.setOnClickListener(this);
		iv_eyeImg.setOnClickListener(this);
		cellPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only changes the button colour as a hint, for lengths 11 to 13. The click is not
				// blocked here; Utils.isGetVerifiCode makes the real check.
				if (s.toString().length() == 11 || s.toString().length() == 12
						|| s.toString().length() == 13) {
					getVerificationCode.setTextColor(getResources().getColor(
							R.color.textidentity));
				} else {
					getVerificationCode.setTextColor(getResources().getColor(
							R.color.tvshowmsg));
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getVerificationCode:
			// 先查询该手机号的注册情况，再去请求验证码
			hasDesign = false;
			if (Utils.isGetVerifiCode(mContext,
					cellPhoneNumber.getText().toString())) {
				// The lookup does not request a code itself; its onPostExecute decides which code
				// request, if any, follows.
				new QueryPidAndBidTask().execute();
			}
			break;
		case R.id.iv_eyeImg:
			PasswordShowOnClick();
			break;
		case R.id.registered:
			// Both the phone and the code are required. The toast names the first missing one, the
			// phone taking priority.
			if (StringUtils.isNullOrEmpty(cellPhoneNumber.getText().toString())
					|| StringUtils.isNullOrEmpty(verificationCode.getText().toString())) {
				if (StringUtils.isNullOrEmpty(cellPhoneNumber.getText().toString())) {
					Utils.toast(this, getString(R.string.srsjh));
				} else if (StringUtils.isNullOrEmpty(verificationCode.getText().toString())) {
					Utils.toast(this, getString(R.string.sryzm));
				}
				return;
			}
			if("0".equals(registerOrLogin)){
				// An empty password is allowed and the registration still runs. A non-empty one
				// must be 6 to 16 letters or digits, so "abc12" (5 characters) stops here with a
				// toast.
				if (StringUtils.isNullOrEmpty(passWordNew.getText().toString().trim())||(RexPwd(passWordNew.getText().toString().trim()))) {
					new RegisterTask().execute();
				}else{
					Utils.toast(mContext, "密码输入不正确");
				}
			}
			else if("1".equals(registerOrLogin)){
				// In login mode the password fields are ignored; only the phone and the code are
				// sent.
				new LoginAsynTask().execute();
			}
			break;
		case R.id.rl_back_img:
			backDialog();
			break;
		case R.id.help:
			new AlertDialog.Builder(mContext).setTitle("提示")
					.setMessage("用户名为选填项，如未填，系统将按照f+手机号的规则自动生成。密码为选填项，如未填，可在我的-设置-重置密码中设置。或者在账号密码登录时重置密码。")
					.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	private boolean isPassWordShow = false;

	/**
	 * Toggles the password between plain and masked text, along with the eye icon, using
	 * isPassWordShow as the current state.
	 */
	public void PasswordShowOnClick() {
		if (!isPassWordShow) {
			// 显示成文本
			passWordNew.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			iv_eyeImg.setImageResource(R.drawable.openimg);
		} else {
			// 显示成密码
			passWordNew.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			iv_eyeImg.setImageResource(R.drawable.closeimg);
		}
		isPassWordShow = !isPassWordShow;
		passWordNew.postInvalidate();
		// 切换后将EditText光标置于末尾
		CharSequence charSequence = passWordNew.getText();
		// Puts the cursor back at the end after the switch, so further typing continues after the
		// existing characters.
		if (charSequence instanceof Spannable) {
			Spannable spanText = (Spannable) charSequence;
			Selection.setSelection(spanText, charSequence.length());
		}
	}

	@SuppressWarnings("unused")
	private void registeredClickEnable(boolean able) {
		registered.setEnabled(able);
		registered.setClickable(able);
	}

	private void verificationCodeClickEnable(boolean code) {
		getVerificationCode.setEnabled(code);
		getVerificationCode.setClickable(code);
	}

	/**
	 * The button labelled cancel only dismisses the dialog; every action runs from the confirm
	 * button. Value 1 finishes the screen, value 2 switches to login binding and requests a login
	 * code, and value 3 opens the login screen with the registered username and then finishes.
	 */
	private void showRegisterDialog(String message, final int value) {
		new SolvivoDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						dialog.dismiss();
						if (value == 1) {
							finish();
						} else if (value == 2) {
							// 切换为登录绑定，获取验证码
							rl_choose.setVisibility(View.GONE);
							// From now on the submit button runs LoginAsynTask, and this code
							// request is sent with operatetype 1.
							registerOrLogin = "1";
							if (Utils.isGetVerifiCode(mContext,
									cellPhoneNumber.getText().toString())) {
								new GetRegisterVerificationCodeTask()
										.execute(registerOrLogin);
							}
						}else if(value ==3){
							startActivity(new Intent(RegisterActivity.this,
									LoginNewActivity.class).putExtra("username",
									mResult.username));
							finish();
							
						}
					}
				}).show();

	}

	/**
	 * 
	 * 类描述：调用API 登录绑定
	 * 
	 */
	private class LoginAsynTask extends AsyncTask<Void, Void, LoginResultEntity> {
		String num;
		String code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses a progress dialog that is already showing, so repeated submits do not stack
			// dialogs.
			if (mProcessDialog == null || !mProcessDialog.isShowing()) {
				mProcessDialog = Utils.showProcessDialog(
						RegisterActivity.this, "正在提交,请稍后...");
				mProcessDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// If the progress dialog is dismissed while the request runs, the
								// task is cancelled. AsyncTask then calls onCancelled instead of
								// onPostExecute, so no result is handled.
								LoginAsynTask.this.cancel(true);
							}
						});
			}
			// Inputs are read here on the main thread, because doInBackground must not touch
			// views.
			num = cellPhoneNumber.getText().toString().trim();
			code = verificationCode.getText().toString().trim();
		}

		@Override
		protected LoginResultEntity doInBackground(Void... params) {
			LoginResultEntity result = null;
			try {
				Map<String, String> paramas = new HashMap<String, String>();
				paramas.put("messagename", "appvalidmobilebind");
				paramas.put("mobilephone", num);
				paramas.put("vcode", code);
				paramas.put("isMobileValid", "1");
				// 手机唯一标识码
				paramas.put("imei", Apn.imei);
				paramas.put("ostype", "android");
				paramas.put("terminalplatform", getResources().getString(
						R.string.app_name)
						+ Apn.version);
				paramas.put("jkversion", "1");
				paramas.put("operatetype", "1");
				result = HttpApi.getBeanByPullXml("appvalidmobilebind.api",
						paramas, LoginResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResultEntity result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()
					&& !RegisterActivity.this.isFinishing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				List<Userinfo> userInfoList = new ArrayList<Userinfo>();
				// A return_result of "100" counts as success. The reply's passport fields and the
				// typed phone are copied into a Userinfo and passed to the role screen along with
				// hasDesign; this screen stays open.
				if ("100".equals(result.return_result)) {
					if (userInfoList != null) {
						Intent intent = new Intent(RegisterActivity.this,
								RoleRigisterActivity.class);
						Userinfo tempUserInfo = new Userinfo();
						tempUserInfo.PassportID = result.userid;
						tempUserInfo.PassportUserName = result.username;
						tempUserInfo.PassportPhone = result.mobilephone;
						tempUserInfo.SfutCookie = result.sfut_cookie;
						tempUserInfo.PassportAvartar = result.avatar;
						tempUserInfo.PassportNickname = result.nickname;
						// 临时信息
						tempUserInfo.phone = num;

						intent.putExtra("tempInfo", tempUserInfo);
						intent.putExtra("hasDesign", hasDesign);
						startActivity(intent);
					}
				} else {
					Utils.toast(RegisterActivity.this, result.error_reason);
				}
			} else {
				Utils.toast(RegisterActivity.this, "网络请求失败");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/*
	 * 注册接口
	 */
	class RegisterTask extends AsyncTask<Void, Void, LoginResultEntity> {
		Dialog mProcessDialog;
		private String num, code, newname, newpassword;

		@Override
		protected void onPreExecute() {
			// This task keeps its own progress dialog in a local field, so it does not reuse the
			// activity's mProcessDialog.
			mProcessDialog = Utils.showProcessDialog(mContext, "正在提交,请稍后...");
			mProcessDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							RegisterTask.this.cancel(true);
						}
					});
			num = cellPhoneNumber.getText().toString().trim();
			code = verificationCode.getText().toString().trim();
			newname = userNameNew.getText().toString().trim();
			newpassword = passWordNew.getText().toString().trim();
			
			super.onPreExecute();
		}

		@Override
		protected LoginResultEntity doInBackground(Void... p) {
			LoginResultEntity result = null;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("messagename", "appvalidmobilebind");
				params.put("mobilephone", num);
				params.put("vcode", code);
				// 手机唯一标识码
				params.put("imei", Apn.imei);
				// ostype ios android
				params.put("ostype", "android");
				// terminalplatform 手机类型名称
				params.put("terminalplatform", 
						getResources().getString(R.string.app_name)
							+ Apn.version);
				// 绑定类型操作选择1：登录 2 注册
				params.put("operatetype", "2");
				// 用户名选填
				params.put("username", newname);
				// 密码RSA加密
				params.put("pwd", RsaUtils.encrypt(newpassword));
				result = HttpApi.getBeanByPullXml("appvalidmobilebind.api",
						params, LoginResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResultEntity result) {
			if (mProcessDialog != null && mProcessDialog.isShowing()
					&& RegisterActivity.this != null
					&& !RegisterActivity.this.isFinishing()) {
				mProcessDialog.dismiss();
			}

			// 注册成功 显示
			if (result != null) {
				if ("100".equals(result.return_result)) {
					// Stored before the dialog is shown, because the dialog's confirm handler
					// (value 3) reads mResult.username.
					mResult = result;
					showRegisterDialog("房天下账号注册成功，是否登陆并激活家居云账号",3);
				} else {
					Utils.toast(mContext, result.error_reason);
				}
			} else {
				Utils.toast(mContext, "网络连接超时，请稍后再试!");
			}
		}
	}

	/**
	 * 
	 * 类描述：获取验证码
	 * 
	 */
	class GetRegisterVerificationCodeTask extends
			AsyncTask<String, Void, QueryResult<VerificationCode>> {
		private String number;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			number = cellPhoneNumber.getText().toString().trim();
		}

		@Override
		protected QueryResult<VerificationCode> doInBackground(String... params) {
			QueryResult<VerificationCode> result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "appsendmobilecode");
			map.put("mobilephone", number);

			if ("0".equals(params[0])) {
				// 2 为注册
				map.put("operatetype", "2");
			} else if ("1".equals(params[0])) {
				// 1 为登陆
				map.put("operatetype", "1");
			}
			try {
				result = HttpApi.getQueryResultByPullXml("appsendmobilecode.api",
						map, "common",VerificationCode.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult<VerificationCode> result) {
			super.onPostExecute(result);
			// A reply counts only if its list is non-empty; the first entry decides. A null or
			// empty reply goes through timeHandler message 2 and shows a generic failure toast.
			if (result != null && result.getList() != null&&result.getList().size()!=0) {
				if ("100".equals(result.getList().get(0).return_result)) {
					// 计时开始
					time = 60;
					timer = new Timer();
					timerTask = new TimerTask() {
						@Override
						public void run() {
							time--;
							timeHandler.sendEmptyMessage(1);
						}

					};
					// Ticks start at once and then repeat every second on the Timer's thread; the
					// handler carries each tick back to the main thread.
					timer.schedule(timerTask, 0, 1000);
					Utils.toast(mContext, "验证码发送成功");
				} else {
					// If return_result is empty, a generic message is shown; otherwise the
					// server's error_reason is shown.
					Utils.toast(mContext,
							StringUtils.isNullOrEmpty(result.getList().get(0)
									.return_result) ? "获取验证码失败"
									: result.getList().get(0).error_reason);
				}
			} else {
				timeHandler.sendEmptyMessage(2);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only at the start of a touch: a press outside the focused EditText closes the
		// soft keyboard, and the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * on-window bounds. The bounds test uses strict comparisons, so a touch exactly on an edge
	 * counts as outside.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	// 获取InputMethodManager，隐藏软键盘
	private void hideSoftInput(IBinder token) {
		// A null token means there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}



	/**
	 * 验证密码，大小写数字组成，6-16位
	 * 
	 * @param psw
	 * @return
	 */
	private boolean RexPwd(String psw) {
		// Anchored at both ends, so the whole password must be 6 to 16 ASCII letters or digits; an
		// 8-character password containing "_" fails.
		String rex = "^[0-9a-zA-Z]{6,16}$";
		return Pattern.matches(rex, psw);
	}

	/**
	 * The span offsets are character positions in the fixed text, which is 34 characters long. 5
	 * to 14, 15 to 26 and 27 to 34 cover the three bracketed titles, including their brackets.
	 * Changing the text means recomputing every offset.
	 */
	private SpannableString getClickableSpan() {
		SpannableString spanableInfo = new SpannableString("注册即同意《注册及服务协议》、《房天下技术服务协议》和《隐私权政策》");

		spanableInfo.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("url",
						System.getProperty("solvivo.server", "http://esf.js.soufunimg.com") + "/esf/agentcloud/agreement/net_service1.html");
				intent.putExtra("title", "注册及服务协议");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 不显示下划线

			}
		}, 5, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("url",
						System.getProperty("solvivo.server", "http://esf.js.soufunimg.com") + "/esf/agentcloud/agreement/Product_service_open_platform1.html");
				intent.putExtra("title", "房天下技术服务协议");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 不显示下划线
			}
		}, 15, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(mContext, BaseWebActivity.class);
				intent.putExtra("url", SolvivoConstants.URL_YINSIQUAN);
				intent.putExtra("title", "隐私权政策");
				startActivity(intent);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false); // 不显示下划线
			}
		}, 27, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The three grey spans colour the gaps between links: the lead-in at 0 to 5 and the single
		// separators at 14 and 26. The blue spans cover exactly the clickable ranges.
		spanableInfo.setSpan(new ForegroundColorSpan(Color
				.parseColor("#596062")), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ForegroundColorSpan(Color
				.parseColor("#596062")), 14, 15,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ForegroundColorSpan(Color
				.parseColor("#596062")), 26, 27,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ForegroundColorSpan(Color
				.parseColor("#0072EA")), 5, 14,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ForegroundColorSpan(Color
				.parseColor("#0072EA")), 15, 26,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanableInfo.setSpan(new ForegroundColorSpan(Color
				.parseColor("#0072EA")), 27, 34,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanableInfo;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The abandon dialog is shown, and the event is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default Back handling, so the screen closes only if the
			// user confirms in backDialog.
			backDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backDialog() {
		new AlertDialog.Builder(mContext).setTitle("注册流程未完成，确定放弃？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so no further ticks are posted, and drops any tick already queued
		// that would update views after destruction.
		if (timer != null) {
			timer.cancel();
		}
		timeHandler.removeMessages(1);
		super.onDestroy();
	}
	

	/**
	 * 查询该手机号是否已有房天下账号及家居云账号
	 */
	class QueryPidAndBidTask extends AsyncTask<Void, Void, GetPidAndBidRoot> {
		private String number;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The number is read when the task starts, so edits made during the request do not
			// change what is queried.
			number = cellPhoneNumber.getText().toString().trim();
		}
		@Override
		protected GetPidAndBidRoot doInBackground(Void... params) {
			GetPidAndBidRoot result = null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "/aos/user/getPassportandCustomerIds");
			map.put("phone", number);

			try {
				// Queries a separate host by GET. Exceptions are printed and yield null, and a
				// null reply leaves every flag and the screen unchanged.
				result = HttpApi.HttpGet(
						UtilsLog.HTTP_HOST_XF, "/aos/user/getPassportandCustomerIds", false,
						map, GetPidAndBidRoot.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(GetPidAndBidRoot result) {
			super.onPostExecute(result);
			 // Classifies the phone number from the lookup reply. The flags are fields that start
			 // at -1 and are set again on every successful reply.
			 if (result != null && "1".equals(result.code)) {
				 if (result.data!=null) {
					 if (!StringUtils.isNullOrEmpty(result.data.passportId)) {
						isPassportId = 1;
					} else {
						isPassportId = 0;
					}
					 // isBId starts at 0 for each reply and is set from identity entries whose
					 // groupFlag is "JJ". A list with no "JJ" entry leaves it at 0.
					 if (result.data.customerTypeInfoVos!=null&&result.data.customerTypeInfoVos.size()>0) {
						 isBId = 0;
						 for (int i = 0; i < result.data.customerTypeInfoVos.size(); i++) {
							for (int j = 0; j < result.data.customerTypeInfoVos.get(i).identityTypeVos.size(); j++) {
								// If several entries carry "JJ", the last one wins. For example, a
								// first "JJ" entry with a customerId sets isBId to 1, and a later
								// "JJ" entry without one sets it back to 0.
								if ("JJ".equals(result.data.customerTypeInfoVos.get(i).identityTypeVos.get(j).groupFlag)) {
									if (!StringUtils.isNullOrEmpty(result.data.customerTypeInfoVos.get(i).customerId)) {
										isBId = 1;
									} else {
										isBId = 0;
									}
									if (!StringUtils.isNullOrEmpty(result.data.customerTypeInfoVos.get(i).customerType)&&result.data.customerTypeInfoVos.get(i).customerType.equals("1")) {
										hasDesign = true;
									}
								}
							}
						}
					 }else{
						 isBId = 0;
					 }
					
				}else{
					
					isPassportId = 0;
					isBId = 0;
					
				}
				 
				 // Only three combinations act: no passport and no customer id starts a
				 // registration code request; a passport without a customer id asks with value 1;
				 // both ask with value 2. Any other combination starts nothing.
				 if (isPassportId!=-1&&isBId!=-1) {
					 if (isPassportId==0&&isBId==0) {
						// 未注册，按注册流程获取验证码
						 registerOrLogin = "0";
						 new GetRegisterVerificationCodeTask().execute(registerOrLogin);
					} else if (isPassportId==1&&isBId==0) {
						
						showRegisterDialog("该手机号已注册房天下账号，是否登陆并激活家居云账号", 1);

					} else if (isPassportId==1&&isBId==1) {
						showRegisterDialog("该手机号已注册家居云账号，是否用该手机号注册新的家居云账号？", 2);
					}
				}
			}
		
		}
		
	}
}
