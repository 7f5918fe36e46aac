/*
 * Resets an account password in two steps: the phone number gets a verification code by SMS, and
 * then the phone, code and new password are sent together. Requesting a code disables its button;
 * when the server accepts, a background thread counts down 60 seconds on that button through
 * runOnUiThread and then restores it. onDestroy raises the shared volatile flag that ends that
 * loop. The commit button checks each field in turn before sending GetPassWord, and the screen
 * closes once the reset succeeds. login() builds a Login request from the same fields and,
 * depending on the reply, stores the user and opens SelectIdentityActivity or MainActivity.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvivo.home.R;
import com.solvivo.jc.entity.CaptchaInfo;
import com.solvivo.jc.entity.PassWordorRegisterResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CityHolder;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseActivity {
	private EditText phoneEdit, captchaEdit, passwordEdit;
	private Button getCodeButton, commitButton;

	private String phoneNumber, captchaCode, newPassword;

	private Thread countdownThread;
	/**
	 * Shown on the button and decremented on the UI thread once per tick: the first tick shows
	 * "60s" and leaves 59. The end of each countdown sets it back to 60.
	 */
	private int countdownSeconds = 60;
	/**
	 * Volatile because the UI thread writes it (in onDestroy and the code callback) while the
	 * countdown thread reads it.
	 */
	volatile boolean countdownCancelled = false;
	private Dialog processDialog;
	private String submittedPhone;
	private String captchaSession;
	/**
	 * Preferences file named after the submitted phone, with '/' replaced by '_' because a file
	 * name cannot hold a slash.
	 */
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.layout_reset_pass);
		setBaseTitle("重置密码");
		bindViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// The countdown loop sees this only after its current one-second sleep, and its closing UI
		// update is still posted.
		countdownCancelled = true;
		super.onDestroy();
	}

	private void bindListeners() {
		// The activity itself is the click listener, handled by the onClick override below.
		commitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		passwordEdit.addTextChangedListener(new TextWatcher() {
			// Holds the text as it was before each edit, captured in beforeTextChanged, so
			// onTextChanged can put it back.
			String str = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When the length reaches 17, the text from before this change is restored and the
				// cursor is put at its end, capping the password at 16 characters. A paste that
				// jumps straight past 17 is not caught by this check.
				if (s.length() == 17) {
					Toast.makeText(getApplicationContext(), "输入字符超出16位", Toast.LENGTH_LONG)
							.show();
					passwordEdit.setText(str);
					passwordEdit.setSelection(passwordEdit.length());
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				str = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void bindViews() {
		captchaEdit = (EditText) findViewById(R.id.et_resetpass_captcha);
		commitButton = (Button) findViewById(R.id.btn_resetpass_commit);
		getCodeButton = (Button) findViewById(R.id.btn_resetpass_getverify);
		phoneEdit = (EditText) findViewById(R.id.et_resetpass_number);
		passwordEdit = (EditText) findViewById(R.id.et_reset_password);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the cases for the input fields below only log an
		// analytics event.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.et_resetpass_number:
			Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.eventGroup + "-验证手机",
					"点击", "请输入手机号");
			break;
		case R.id.et_resetpass_captcha:
			Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.eventGroup + "-验证手机",
					"点击", "请输入验证码");
			break;
		case R.id.btn_resetpass_getverify:
			Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.eventGroup + "-验证手机",
					"点击", "获取验证码");
			// This path does not trim the number, whereas the commit path does.
			phoneNumber = phoneEdit.getText().toString();
			if (StringUtils.isNullOrEmpty(phoneNumber)) {
				ToastUtils2.showToast(mContext, "请输入手机号！");
				return;
			} else if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtils2.showToast(mContext, "您输入的手机号不符合规范！");
			} else {
				// 发送验证码
				sendCaptcha(phoneNumber);
			}
			break;
		case R.id.et_reset_password:
			Analytics.EventTracker.trackEvent(LogUtils.eventCategory + "-" + LogUtils.eventGroup + "-验证手机",
					"点击", "请输入密码");
			break;
		case R.id.btn_resetpass_commit:
			// All three inputs are trimmed, then checked in this order: phone empty, phone format,
			// code empty, password empty, length under 6 by StringUtils.getCharLength. Only the
			// first failure is shown; a five-character password such as "abc12" stops at the last
			// check.
			captchaCode = captchaEdit.getText().toString().trim();
			phoneNumber = phoneEdit.getText().toString().trim();
			newPassword = passwordEdit.getText().toString().trim();
			submittedPhone = phoneNumber;
			prefs = getSharedPreferences(submittedPhone.replace('/', '_'), MODE_PRIVATE);
			if (StringUtils.isNullOrEmpty(submittedPhone)) {
				ToastUtils2.showToast(mContext, "请输入手机号！");
			} else if (!StringUtils.isMobileNumber(submittedPhone)) {
				ToastUtils2.showToast(mContext, "您输入的手机号不符合规范！");
			} else if (StringUtils.isNullOrEmpty(captchaCode)) {
				ToastUtils2.showToast(mContext, "请输入验证码！");
			} else if (StringUtils.isNullOrEmpty(newPassword)) {
				ToastUtils2.showToast(mContext, "请输入密码！");
			} else if (StringUtils.getCharLength(newPassword) < 6) {
				ToastUtils2.showToast(mContext, "密码不能小于6位");
			} else {
				// 提交修改
				submitPassword();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false, with a toast, when StringUtils.isMobileNumber rejects the number.
	 */
	private boolean isValidPhone(String phoneNumber) {
		boolean flag = true;
		if (!StringUtils.isMobileNumber(phoneNumber)) {
			ToastUtils2.showToast(mContext, "手机号码输入有误");
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns false, with a toast, for a null or empty number.
	 */
	private boolean isPhoneNotEmpty(String phoneNumber) {
		boolean flag = true;
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			ToastUtils2.showToast(mContext, "请输入手机号");
			flag = false;
		}
		return flag;
	}

	private void sendCaptcha(String phoneNumber) {
		// Both checks show their own toast. The button is disabled here and re-enabled by the
		// countdown's end, a request failure, an unsuccessful response, or a parse exception.
		if (isPhoneNotEmpty(phoneNumber) && isValidPhone(phoneNumber)) {
			getCodeButton.setClickable(false);
			requestCaptcha(phoneNumber);
		}
	}

	/**
	 * Runs 60 iterations on a new thread. Each one posts the label update, sleeps one second and
	 * then checks countdownCancelled. After the loop, the button is made clickable again,
	 * relabelled, recoloured light blue, and the counter reset.
	 */
	private void startCountdown() {
		getCodeButton.setClickable(false);
		getCodeButton.setTextColor(mContext.getResources().getColor(
				R.color.gray));
		countdownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 60; i > 0; i--) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getCodeButton.setText("重新发送("
									+ String.valueOf(countdownSeconds--) + "s)");
						}
					});
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the loop carries on to the next tick.
						e.printStackTrace();
					}
					if (countdownCancelled) {
						break;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getCodeButton.setClickable(true);
						getCodeButton.setText("获取验证码");
						getCodeButton.setTextColor(mContext.getResources()
								.getColor(R.color.light_blue));
						countdownSeconds = 60;
					}
				});
			}
		});
		countdownThread.start();
	}

	private void requestCaptcha(final String mobileno) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", mobileno);
		// paramFactory builds the request for GetPassWordSendCode with the phone under "Mobile".
		mHttpApi.request(paramFactory("v4.4", true, "GetPassWordSendCode", params,
				true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				parseResponse((String) t);
			}

			public void parseResponse(String response) {
				super.onSuccess(response);
				CaptchaInfo result;
				try {
					if (response != null) {
						result = JsonParser.parse(response, CaptchaInfo.class);
						// The flag is cleared before a new countdown may start, so the countdown
						// is not stopped at its first check.
						countdownCancelled = false;
						// Only "1" starts the countdown. Any other value makes the button usable
						// at once and shows the server's errormessage.
						if (result.issuccess.equals("1")) {
							ToastUtils2.showToast(mContext, "验证码请求成功", 800);
							startCountdown();
						} else {
							getCodeButton.setClickable(true);
							ToastUtils2.showToast(mContext, result.errormessage, 800);
						}
					} else {
						getCodeButton.setClickable(true);
						ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
					}

				} catch (Exception e) {
					// A parse error re-enables the button without showing any message.
					getCodeButton.setClickable(true);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				getCodeButton.setClickable(true);
				ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
			}
		}, true);
	}

	/**
	 * Sends pwd, mobile and checkcode taken from the last commit click. Success shows a toast and
	 * closes the screen, and a failure reply shows the server's errormessage.
	 */
	private void submitPassword() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pwd", newPassword);
		map.put("mobile", phoneNumber);
		map.put("checkcode", captchaCode);
		mHttpApi.request(paramFactory("v4.4", true, "GetPassWord", map, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						parseResponse((String) t);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created and shown here; parseResponse and
						// onFailure dismiss it, so onStart must run before either.
						processDialog = ToastUtils2.createProgressDialog(mContext, "正在处理...");
						processDialog.show();
					}

					public void parseResponse(String response) {
						super.onSuccess(response);
						processDialog.dismiss();
						PassWordorRegisterResult myResult;
						if (response != null) {
							try {
								myResult = JsonParser.parse(response,
										PassWordorRegisterResult.class);
								// A null parse result shows no toast, and only the dialog is
								// closed.
								if (myResult != null
										&& myResult.issuccess.equals("1")) {
									ToastUtils2.showToast(mContext, "重置密码成功");
									ResetPasswordActivity.this.finish();
								} else if (myResult != null)
									ToastUtils2
											.showToast(mContext, myResult.errormessage);
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
							}
						} else {
							ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						processDialog.dismiss();
						ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
					}
				}, true);
	}

	/**
	 * Logs in with loginstyle "2", reading the phone and password fields again and trimming them.
	 * The dialog is created here but shown only in onStart.
	 */
	private void login() {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("messagename", "Login");
		pairs.put("loginstyle", "2");
		pairs.put("login_name", phoneEdit.getText().toString().trim());
		pairs.put("login_password", passwordEdit.getText().toString().trim());

		final Dialog mProcessDialog = ToastUtils2.createProgressDialog(mContext, "正在登录...");
		mHttpApi.request(pairs, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				parseResponse((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				mProcessDialog.show();
			}

			public void parseResponse(String response) {
				super.onSuccess(response);
				mProcessDialog.dismiss();
				if (StringUtils.isNullOrEmpty(response))
					ToastUtils2.showToast(mContext, "网络连接超时，请稍后再试！");
				else {
					try {
						UserInfo info = JsonParser2.parse(response, UserInfo.class);
						// "0" shows the server's error. A numeric ebs_type below zero sends the
						// user to SelectIdentityActivity with knowcurrent -1; anything else saves
						// the credentials, copies ebs_realname and cityname, and opens
						// MainActivity.
						if (info.issuccess.equals("0"))
							ToastUtils2.showToast(mContext, info.errormessage);
						else if (!StringUtils.isNullOrEmpty(info.ebs_type)
								&& Integer.parseInt(info.ebs_type) < 0) {
							info.knowcurrent = -1;
							info.password = passwordEdit.getText().toString()
									.trim();
							mApp.setUserInfo(info);
							Intent mIntent = new Intent(mContext,
									SelectIdentityActivity.class);
							mIntent.putExtra("soufunid", info.soufunid);
							mIntent.putExtra("soufunname", info.soufunname);
							mIntent.putExtra("phonenumber", info.soufunmobile);
							startActivity(mIntent);
							finish();
						} else {
							info.knowcurrent = 0;
							info.realname = info.ebs_realname;
							// The account manager stores the trimmed phone and password with the
							// flag true before the user info is replaced.
							mApp.getAccountManager().saveLoginInfo(
									phoneEdit.getText().toString().trim(),
									passwordEdit.getText().toString().trim(),
									true);
							info.password = passwordEdit.getText().toString()
									.trim();
							mApp.setUserInfo(info);
							CityHolder.cityName = info.cityname;
							startActivity(new Intent(mContext, MainActivity.class));
							finish();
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
		}, true);
	}
}
