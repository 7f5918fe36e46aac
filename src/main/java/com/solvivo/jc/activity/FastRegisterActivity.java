/*
 * Runs a quick-registration screen. On creation it shows a loading dialog and starts locating, and
 * the location callbacks fill the city field or fall back to the "请选择" hint. The captcha button
 * checks the phone number and sends RegisterSendCode; a "1" reply starts a background thread that
 * posts one message per second to a handler, which relabels the button until the value 0 restores
 * it. The commit button checks phone, code, password, identity and city, then sends RegisterZxb,
 * and the reply decides between an EBSLogin login and a profile-completion screen for the chosen
 * identity. The flags isSendingCode and isSubmitting are set in each request's onStart and cleared
 * in its callbacks, and each stops a second request while its own is in flight.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.CityDao;
import com.solvivo.jc.entity.CaptchaInfo;
import com.solvivo.jc.entity.LocationInfo;
import com.solvivo.jc.entity.PassWordorRegisterResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.LocationHelper;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.PasswordUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 快速注册
 */
public class FastRegisterActivity extends BaseActivity implements LocationHelper.LocationListener{

	private EditText phoneEditText;
	private EditText captchaEditText;
	private EditText passwordEditText;
	private TextView cityText;
	private TextView commitText;
	private TextView captchaButton;
	private TextView registerTipText;
	private Dialog registerDialog;
	private Dialog locationDialog;
	private String selectedCity;
	private SpannableString hintText;
	private TextView identityText;
	private LinearLayout identityLayout;
	/**
	 * Stays 0 until the identity dialog sets 1 (工长) or 2 (设计师); validateRegisterForm rejects any
	 * other value, and submitRegister picks the next screen from it.
	 */
	private int identityType;
	private boolean isSendingCode;
	private String cityName;
	private boolean isSubmitting;
	/**
	 * Start value of the countdown loop: with 60 the runnable sends 60, 59, … 0, which is 61
	 * messages about one second apart, so the button stays disabled for roughly a minute.
	 */
	private short countdownSeconds = 60;
	/**
	 * Kept so onDestroy can interrupt the running countdown; each successful code request replaces
	 * it with a new thread.
	 */
	private Thread countdownThread;
	
	/**
	 * Runs off the main thread and only posts message values, leaving all view changes to
	 * countdownHandler. An interrupt during the sleep ends the loop without sending 0, so the
	 * button is not reset in that case.
	 */
	private Runnable countdownRunnable =new Runnable() {
		
		@Override
		public void run() {
			for(int i=countdownSeconds;i>=0;i--){
				try {
					Thread.sleep(1000);
					countdownHandler.sendEmptyMessage(i);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity;
	 * msg.what carries the seconds left.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 0 is the last value the runnable sends, so this is where the button becomes
			// clickable again.
			if (msg.what == 0) {
				resetCaptchaButton();
			} else {
				captchaButton.setText("重新发送("+msg.what+"s)");
				captchaButton.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.fast_register);
		setBaseTitle("快速注册");
		initViews();
		setListeners();
		setupInputTypes();
		// Serves both as the placeholder shown in cityText and as the marker validateRegisterForm
		// compares against to tell that no city was chosen.
		hintText = new SpannableString("请选择");
		// 开始定位
		locationDialog=ToastUtils2.showLoadingDialog(this.mContext, "正在定位...");
		mApp.getCommonUtils().addLocationListener(this);
		mApp.getCommonUtils().startLocating();
	}

	@Override
	protected void onDestroy() {
		// Interrupting makes the runnable's sleep throw and return; clearing the handler then
		// drops countdown messages already queued, so none reach the views after destruction.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 设置输入类型
	 */
	private void setupInputTypes() {
		captchaEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		Analytics.EventTracker.trackPage(LogUtils.pagePrefix + "-" + LogUtils.pageSection+"-注册");
		LogUtils.log("tag",LogUtils.pagePrefix + "-" + LogUtils.pageSection+"-注册");
	}

	/**
	 * 监听注册按钮事件
	 */
	private void setListeners() {
		captchaButton.setOnClickListener(this);
		commitText.setOnClickListener(this);
		registerTipText.setOnClickListener(this);
		// Keeps the password at 16 characters or fewer while typing; see passwordLengthWatcher.
		passwordEditText.addTextChangedListener(passwordLengthWatcher);
		cityText.setOnClickListener(this);
		identityLayout.setOnClickListener(this);
	}

	

	/**
	 * 初始化注册按钮等控件
	 */
	private void initViews() {
		phoneEditText = (EditText) findViewById(R.id.et_regist_phonenumber);
		captchaEditText = (EditText) findViewById(R.id.et_regist_captcha);
		passwordEditText = (EditText) findViewById(R.id.et_create_password);
		commitText = (TextView) findViewById(R.id.tv_ll_regist_commit);
		captchaButton = (TextView) findViewById(R.id.tv_regist_captcha);
		registerTipText = (TextView) findViewById(R.id.tv_register_tip);
		cityText = (TextView) findViewById(R.id.tv_city);
		identityText = (TextView) findViewById(R.id.tv_choose_ebs);
		identityLayout = (LinearLayout) findViewById(R.id.ll_choose_ebs);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three fields are read on every click, even for the city or identity buttons, so each
		// branch receives current trimmed values.
		String phoneNumber = phoneEditText.getText().toString().trim();
		String verifyCode = captchaEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_city:
			Intent cintent = new Intent(this, ChangeCityActivity.class);
			cintent.putExtra("city", cityText.getText().toString().trim());
			cintent.putExtra("isregister", true);
			// Request code 101 is the only one onActivityResult handles.
			startActivityForResult(cintent, 101);
			break;
		case R.id.ll_choose_ebs:
			showIdentityDialog();
			break;
		case R.id.tv_regist_captcha:// 发送验证码
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection+"-注册", "点击", "获取验证码");
			validatePhoneAndSendCode(phoneNumber);
			break;
		case R.id.tv_ll_regist_commit:// 提交注册
			// Validation also triggers submission when every check passes; the tracking event
			// below fires whatever the outcome.
			validateRegisterForm(phoneNumber, verifyCode, password);
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" +  LogUtils.pageSection+"-注册", "点击", "下一步");
			break;
		case R.id.tv_register_tip:
			Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" + LogUtils.pageSection+"-注册", "点击", "建材帮网络服务协议");
			Intent intent = new Intent(this, ProtocalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, as when the picker returns without a result, leaves the current city
		// text unchanged.
		if (data != null && requestCode == 101) {
			selectedCity = data.getStringExtra("cityname").toString().trim();
			cityText.setText(selectedCity);
		}
	}

	/**
	 * 验证手机号并发送验证码
	 * 
	 * @param phoneNumber
	 */
	private void validatePhoneAndSendCode(String phoneNumber) {
		// The same first two phone checks as validateRegisterForm, so the code can only be
		// requested for a number that passes isMobileNumber.
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			ToastUtils2.showToast(mContext, "请输入手机号");
		} else if (!StringUtils.isMobileNumber(phoneNumber)) {
			ToastUtils2.showToast(mContext, "请输入正确的手机号");
		} else {
			sendRegisterCode(phoneNumber);
		}
	}

	/**
	 * 发送验证码请求
	 * @param numbers 
	 */
	private void sendRegisterCode(String numbers) {
		// isSendingCode is true from the request's onStart until onSuccess or onFailure, so
		// repeated taps during a request do nothing.
		if (!isSendingCode) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("Mobile",numbers);
			mHttpApi.request(paramFactory("v4.4", true,
					"RegisterSendCode", params, true), new AjaxCallBack<String>() {

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							LogUtils.log("SendZhuCeYZM","请求成功");
							// Cleared before parsing, so a later tap can request again even if the
							// reply turns out unusable.
							isSendingCode = false;
							if (null==t) {
								ToastUtils2.showToast(mContext, "网络连接超时！请稍后再试");
							} else {
								try {
									LogUtils.log("SendZhuCeYZM","开始解析");
									LogUtils.log("SendZhuCeYZM","解析数据"+t);
									CaptchaInfo result = JsonParser.parse(t, CaptchaInfo.class);
									if (result != null) {
										// Only "1" starts the countdown. An issuccess other than
										// "1" or "0" shows nothing, and a null issuccess throws
										// inside the try and shows the timeout toast.
										if (result.issuccess.equals("1")) {
											// The button stays unclickable until the handler
											// receives 0 and calls resetCaptchaButton.
											captchaButton.setClickable(false);
											countdownThread = new Thread(countdownRunnable);
											countdownThread.start();
											ToastUtils2.showToast(mContext, "发送验证码请求成功");
										} else if (result.issuccess.equals("0")) {
											ToastUtils2.showToast(mContext, result.errormessage);
										}
									}
									else{
										LogUtils.log("SendZhuCeYZM","解析为空");
										ToastUtils2.showToast(mContext, "网络连接超时！请稍后再试");
									}
								} catch (Exception e) {
									LogUtils.log("SendZhuCeYZM","解析异常");
									e.printStackTrace();
									ToastUtils2.showToast(mContext, "网络连接超时！请稍后再试");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							isSendingCode = false;
							LogUtils.log("SendZhuCeYZM","请求失败");
							ToastUtils2.showToast(mContext, "网络连接超时！请稍后再试");
						}

						@Override
						public void onStart() {
							super.onStart();
							LogUtils.log("SendZhuCeYZM","开始请求");
							isSendingCode = true;
						}
					}, true);
		}
	}

	/**
	 * 重置发送验证码按钮
	 */
	private void resetCaptchaButton() {
		captchaButton.setClickable(true);
		captchaButton.setText("获取验证码");
		captchaButton.setTextColor(getResources().getColor(R.color.light_blue));
	}

	/**
	 * 验证注册表单
	 * 
	 * @param phoneNumber
	 * @param verificationCode
	 * @param passwrod
	 */
	private void validateRegisterForm(String phoneNumber,
			String verificationCode, String passwrod) {
		// Checks run in order and the first failure shows its toast and stops. The password must
		// be 6 to 16 characters inclusive: 5 characters gives "密码只能是6到16位". Only within that range
		// are letters/digits, identity, city hint and city membership checked, and only when all
		// pass is submitRegister called.
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			ToastUtils2.showToast(mContext, "请输入手机号");
		} else if (!StringUtils.isMobileNumber(phoneNumber)) {
			ToastUtils2.showToast(mContext, "请输入正确的手机号");
		} else if (StringUtils.isNullOrEmpty(verificationCode)) {
			ToastUtils2.showToast(mContext, "请输入验证码");
		} else if (StringUtils.isNullOrEmpty(passwrod)) {
			ToastUtils2.showToast(mContext, "请输入密码");
		} else if(passwrod.length()>=6&&passwrod.length()<=16){
			if(!StringUtils.isAlphanumeric(passwrod)){
				ToastUtils2.showToast(mContext, "密码只能输入英文、数字");
			}else if(identityType!=1 && identityType!=2){
				ToastUtils2.showToast(mContext, "请选择注册身份");
			}
		else if(cityText.getText().toString().trim().equals(hintText.toString().trim())){
			ToastUtils2.showToast(mContext, "请先选择服务城市");
		}else if(CityDao.getCityDao(mContext).isHaveCity(cityText.getText().toString().trim().replace("市",""))){
				submitRegister(phoneNumber, verificationCode, passwrod);
			}else{
				ToastUtils2.showToast(mContext, "定位城市不在服务范围内，请您手动选择");
			}
		}else {
			ToastUtils2.showToast(mContext, "密码只能是6到16位");
		}
	}

	/**
	 * 提交注册请求
	 * 
	 * @param number
	 * @param verificationCode
	 * @param password
	 */
	private void submitRegister(String number,
			String verificationCode, String password) {
		if (!isSubmitting) {
			 // Stored in a field because the success callback copies it into UserInfo; the final
			 // locals below serve the same callback.
			 cityName = cityText.getText().toString().
					replace("市", "");
			 final String mobile=number;
			HashMap<String, String> paris = new HashMap<String, String>();
			paris.put("Mobile",number);
			paris.put("CheckCode",verificationCode);
			paris.put("Pwd",password);
			paris.put("City",cityName);
			paris.put("Type","0");
			final String pwd=password;
			mHttpApi.request(paramFactory("v3.7", true,
					"RegisterZxb", paris, true), new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							isSubmitting = false;
							// registerDialog was created in onStart, so it is closed here before
							// the reply is examined; the later dismiss calls repeat this on the
							// same dialog.
							registerDialog.dismiss();
							if (StringUtils.isNullOrEmpty(t)) {
								registerDialog.dismiss();
								ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
							} else {
								try {
									PassWordorRegisterResult object = JsonParser.parse(t,
											PassWordorRegisterResult.class);
									if (object != null) {
										// "1".equals tolerates a null issuccess, but
										// ishas4s.equals throws on null, which the catch turns
										// into the timeout toast.
										if ("1".equals(object.issuccess)) {
											// An ishas4s of "0" or "1" sends the user straight to
											// login with the entered credentials; any other value
											// stores a new UserInfo built from the reply and form
											// and opens the completion screen.
											if(object.ishas4s.equals("0")||object.ishas4s.equals("1")){
												//登录
												loginWithEbs();
											}
											else{
										UserInfo info = new UserInfo();
										info.soufunid=object.soufunid;
										info.soufunname=object.soufunname;
										info.soufunmobile=mobile;
										info.password=pwd;
										info.cityname=cityName;
										mApp.setUserInfo(info);
											// validateRegisterForm guarantees identityType is 1 or
											// 2, so exactly one of these two independent ifs
											// starts an activity.
											if(identityType==1){
												Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" +  LogUtils.pageSection+"-注册", "点击", "我是工长");
												Intent mIntent=new Intent(mContext,ImproveRegistrationForemanActivity.class);
												mIntent.putExtra("phonenumber", mobile);
												mIntent.putExtra("soufunname", object.soufunname);
												mIntent.putExtra("soufunid",object.soufunid);
												mIntent.putExtra("isEdit",0);
												startActivity(mIntent);
											}if(identityType==2){
												Analytics.EventTracker.trackEvent(LogUtils.pagePrefix + "-" +  LogUtils.pageSection+"-注册", "点击", "我是设计师");
												Intent mIntent=new Intent(mContext,ImproveRegistrationActivity.class);
												mIntent.putExtra("phonenumber", mobile);
												mIntent.putExtra("soufunname", object.soufunname);
												mIntent.putExtra("soufunid",object.soufunid);
												mIntent.putExtra("isEdit",0);
												startActivity(mIntent);
											} 
											}
										} else {
											registerDialog.dismiss();
											ToastUtils2.showToast(mContext, object.errormessage);
										}
									} else {
										registerDialog.dismiss();
										ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
									}
								} catch (Exception e) {
									registerDialog.dismiss();
									ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							isSubmitting = false;
							// The dialog is dismissed and a toast shown in both cases; the message
							// depends on whether the network is available.
							registerDialog.dismiss();
							if (!ToastUtils2.isNetworkAvailable(mContext)) {
								ToastUtils2.showToast(mContext, "网络请求失败，请稍后重试！");
							} else {
								ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
							}
						}

						@Override
						public void onStart() {
							super.onStart();
							isSubmitting = true;
							registerDialog = ToastUtils2.showLoadingDialog(mContext, "注册...");
						}
					}, true);
		}
	}
	/**
	 * 登录
	 */
	private void loginWithEbs() {
		// Phone and password are read again from the text fields, not passed from submitRegister,
		// so they reflect the fields at the moment the registration reply arrives.
		HashMap<String, String> login = new HashMap<String, String>();
		login.put("loginstyle", "2");
		login.put("username", phoneEditText.getText().toString().trim());
		// Sends the value from PasswordUtils.encodePassword built from phone and password, while
		// the raw password is what gets saved below.
		login.put("userpwd", PasswordUtils.encodePassword(phoneEditText.getText().toString().trim(),
				passwordEditText.getText().toString().trim()));
		// Created before the request and shown again in onStart; both callbacks dismiss it.
		final Dialog mProcessDialog=ToastUtils2.showLoadingDialog(mContext, "正在登录...");
		mHttpApi.request(paramFactory("v4.5", true, "EBSLogin", login,
				false), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				mProcessDialog.dismiss();
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils2.showToast(mContext,"网络连接超时，请稍后再试！");
				} else {
					try {
						final UserInfo info = JsonParser2.parse(t, UserInfo.class);
						// A null info or null issuccess throws here and ends in the catch's
						// "网络出现问题" toast.
						if (info.issuccess.equals("0")) {
							ToastUtils2.showToast(mContext, info.errormessage);
						} else {
							// An empty or non-negative ebs_type logs in fully and opens
							// MainActivity; a negative one such as "-1" sets knowcurrent to -1 and
							// opens SelectIdentityActivity. A non-numeric value makes parseInt
							// throw and falls to the catch.
							if (StringUtils.isNullOrEmpty(info.ebs_type) || Integer.parseInt(info.ebs_type) >= 0) {
								info.knowcurrent=0;
								info.realname=info.ebs_realname;
								// Login details go to the account manager only on this branch, not
								// when identity selection is still pending.
								mApp.getAccountManager().saveLoginInfo(phoneEditText.getText().toString().trim(),passwordEditText.getText().toString().trim(),true);
								info.password=passwordEditText.getText().toString().trim();
								mApp.setUserInfo(info);
								CityHolder.cityName=info.cityname;
								startActivity(new Intent(mContext,MainActivity.class));
							} else {
								info.knowcurrent=-1;
								info.password=passwordEditText.getText().toString().trim();
								mApp.setUserInfo(info);
								Intent mIntent=new Intent(mContext,SelectIdentityActivity.class);
								mIntent.putExtra("soufunid", info.soufunid);
								mIntent.putExtra("soufunname", info.soufunname);
								mIntent.putExtra("phonenumber", info.soufunmobile);
								startActivity(mIntent);
							}
						}
					} catch (Exception e) {
						ToastUtils2.showToast(mContext, "网络出现问题！请重新登录");
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mProcessDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络不稳定，请稍后再试！");
			}

			@Override
			public void onStart() {
				super.onStart();
				mProcessDialog.show();
			}
		}, Boolean.valueOf(true));
	}
	/**
	 * 监听密码长度
	 */
	private TextWatcher passwordLengthWatcher = new TextWatcher() {

		// Holds the text from before each edit so an overlong edit can be undone.
		String previousText = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Typing one character past 16 produces length 17: the toast shows, the previous
			// 16-character text is restored and the cursor set to min(16, 16) = 16. The restoring
			// setText fires this watcher again at length 16, which passes.
			if (s.length() == 17) {
				ToastUtils2.showToast(mContext, "输入字符超出16位");
				passwordEditText.setText(previousText);
				passwordEditText.setSelection(Math.min(16, passwordEditText.getText().length()));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	@Override
	public void onLocationReceived(LocationInfo locationInfo) {
		// The dialog from onCreate is closed whether or not a city name came back.
		locationDialog.dismiss();
		if(!StringUtils.isNullOrEmpty(locationInfo.getCity())){
			// "市" is removed for display, so "杭州市" shows as "杭州"; validateRegisterForm strips it
			// again before the lookup.
			cityText.setText(locationInfo.getCity().trim().replace("市", ""));
		}else{
			// Putting the hint back makes validateRegisterForm ask for a city to be chosen.
			cityText.setText(hintText);
		}
	}
	@Override
	public void onLocationFailed() {
		locationDialog.dismiss();
		ToastUtils2.showToast(mContext, "定位失败");
		cityText.setText(hintText);
	}
	/**
	 * 注册选择身份对话框
	 */
	public void showIdentityDialog() {
		// Choosing an option updates both the label and identityType before closing; cancel closes
		// without changing an earlier choice.
		final Dialog dlg = new Dialog(this, R.style.DialogFull);
		View mChooseDialogView = View.inflate(mContext,
				R.layout.dialo_fastregister, null);
		TextView tv_gongzhang = (TextView) mChooseDialogView
				.findViewById(R.id.tv_gongzhang);
		TextView tv_shejishi = (TextView) mChooseDialogView
				.findViewById(R.id.tv_shejishi);
		TextView tv_cancel = (TextView) mChooseDialogView
				.findViewById(R.id.tv_cancel);
		tv_gongzhang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				identityText.setText("工长");
				identityType=1;
				dlg.dismiss();
			}
		});
		tv_shejishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				identityText.setText("设计师");
				identityType=2;
				dlg.dismiss();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// The window is made full width, content-height and anchored to the bottom with no
		// padding, so the choices appear as a bottom panel.
		Window w = dlg.getWindow();
		w.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		// Applies the edited attributes to the dialog window before the content is set and the
		// dialog is shown.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(mChooseDialogView);
		dlg.show();
	}
}
