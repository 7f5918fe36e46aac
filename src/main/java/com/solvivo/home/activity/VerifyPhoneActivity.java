/*
 * Lets the signed-in user verify a mobile number. One button requests an SMS code and another
 * submits the number together with that code. Each click first checks the inputs, then an
 * AsyncTask calls ApiClient.request off the UI thread and parses the reply into PhoneMessage in
 * onPostExecute. A successful code request starts a 60-second countdown tied to the code button. A
 * successful bind stores the number in the app's user info and closes the screen.
 */
package com.solvivo.home.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PhoneMessage;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.jc.utils.SmsCountDownTimer;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

public class VerifyPhoneActivity extends BaseActivity {
	private TextView headerText;
	private EditText captchaInput, phoneInput;
	private Button confirmButton, getCodeButton;
	/**
	 * Read again from the inputs on every click. The background tasks use them when they build
	 * their request maps.
	 */
	private String captchaCode, phoneNumber;
	/**
	 * Holds the most recent result of either build method. If encryption throws, the earlier
	 * value, or null, is returned instead.
	 */
	private String encryptedJson;
	private SmsCountDownTimer codeTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.verifyphone);
		setLeft1("返回");
		setTitle("验证手机");
		findViews();
		// The countdown runs for 60 seconds in 1-second ticks, and the code button is handed to
		// the timer through its public field.
		codeTimer = new SmsCountDownTimer(60 * 1000, 1000);
		codeTimer.button = getCodeButton;
		bindClickListeners();
		LogUtils.d("MainActivity", mApp.getUserInfo().soufunmobile);
		headerText.setText("您的帐号"+mApp.getUserInfo().soufunname+"尚未进行手机验证，验证后可享受更多权限。");
		Analytics.AnalyticsTracker.trackPage(LogUtils.appName + "-" + LogUtils.versionName + "-验证手机");
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so it stops ticking once the screen is gone.
		codeTimer.cancel();
		super.onDestroy();
	}

	private void bindClickListeners() {
		// Both buttons route to this activity's onClick, which first passes the click to the base
		// class.
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}

	private void findViews() {
		headerText = (TextView) findViewById(R.id.tv_header);
		captchaInput = (EditText) findViewById(R.id.et_captcha);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		phoneInput = (EditText) findViewById(R.id.et_phonenum);
		getCodeButton = (Button) findViewById(R.id.btn_getverify);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The input-field cases only record analytics events.
		case R.id.et_captcha:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-验证手机","点击","输入验证码");
			break;
		case R.id.et_phonenum:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-验证手机","点击","输入手机号");
			break;
		case R.id.btn_getverify:
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-验证手机","点击","获取验证码");
			// A code request needs only a valid phone number. The code field is not checked on
			// this path.
			phoneNumber=phoneInput.getText().toString();
			if (StringUtils.isEmpty(phoneNumber)) {
				ToastUtils.showToast(mContext, "请输入手机号！");
				return;
			}
			if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtils.showToast(mContext, "您输入的手机号不符合规范！");
				return;
			} 
			new SendCodeTask().execute();
			break;
		case R.id.btn_confirm:
			// The phone number is checked before the code, so an empty number is reported even
			// when the code is also empty.
			captchaCode = captchaInput.getText().toString();
			phoneNumber = phoneInput.getText().toString();
			if (StringUtils.isEmpty(phoneNumber)) {
				ToastUtils.showToast(mContext, "请输入手机号！");
				return;
			}
			if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtils.showToast(mContext, "您输入的手机号不符合规范！");
				return;
			} 
			if (StringUtils.isEmpty(captchaCode)) {
				ToastUtils.showToast(mContext, "请输入验证码！");
				return;
			} 
			new BindMobileTask().execute();
			break;
		default:
			break;

		}
	}
	/*
	 * 发送验证码加密数据
	 */
	public String buildSendCodeRequest() {
		// The timestamp carries milliseconds, using the pattern year-month-day
		// hours:minutes:seconds.millis.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date d = new Date(System.currentTimeMillis());
		String cd = sdf.format(d);
		// The JSON is built by string concatenation from the accredit id, the passport id from
		// user info, the timestamp and the phone number.
		String json = "{\"AccreditID\":\"" + LogUtils.accreditId
				+ "\",\"PassportID\":\"" + mApp.getUserInfo().soufunid
				+ "\",\"CallTime\":\"" + cd + "\",\"MobilePhone\":\""
				+ phoneNumber + "\"}";
		try {
			// The same KEY constant is passed for both key arguments. Each exception is printed
			// and then swallowed.
			encryptedJson = CryptoUtils.encrypt(json,
					CryptoUtils.KEY, CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedJson;
	}
	/*
	 * 绑定电话加密数据
	 */
	public String buildVerifyCodeRequest() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date d = new Date(System.currentTimeMillis());
		String cd = sdf.format(d);
		// The same payload as buildSendCodeRequest, with a Code field added for the entered code.
		String json = "{\"AccreditID\":\"" + LogUtils.accreditId
				+ "\",\"PassportID\":\"" + mApp.getUserInfo().soufunid
				+ "\",\"CallTime\":\"" + cd + "\",\"MobilePhone\":\""
				+ phoneNumber + "\",\"Code\":\"" + captchaCode
				+"\"}";
		try {
			encryptedJson = CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedJson;
	}
	private class SendCodeTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in onCancelled and checked once in doInBackground, before the request is made.
		 */
		private boolean cancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!cancelled)
				result = requestSendCode(params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleSendCodeResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			cancelled = true;
		}

		protected String requestSendCode(String... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// The request map carries the message name, the user name from user info and the
				// phone number.
				map.put("messagename", "sendYzmbindmobileforuser");
				map.put("sfname", mApp.getUserInfo().soufunname);
				map.put("mobile", phoneNumber);
				result = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleSendCodeResult(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					PhoneMessage verifyCodeResult = JsonParser2
							.parse(result,
									PhoneMessage.class);
					LogUtils.d("MainActivity", verifyCodeResult
							.toString());
					// "1" starts the countdown, and every other value shows the server's errormsg.
					// A parse failure or a null issuccess lands in the catch block and shows the
					// generic failure toast.
					if (verifyCodeResult.issuccess
							.equals("1")) {
						codeTimer.start();
						ToastUtils.showToast(mContext, "验证码已发送，请耐心等待。");
					} else if (verifyCodeResult.issuccess
							.equals("0")) {
						ToastUtils.showToast(mContext, verifyCodeResult.errormsg);
					} else {
						ToastUtils.showToast(mContext,verifyCodeResult.errormsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(mContext, "获取验证码失败，请稍后再试！");
				}

			} else {
				// A null result means requestSendCode caught an exception or ApiClient returned
				// null.
				ToastUtils.showToast(mContext,
						"网络连接有异常，请稍后再试！");
			}
		}

	}
	private class BindMobileTask extends AsyncTask<String, Void, String> {
		private boolean cancelled;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!cancelled)
				result = requestBindMobile(params);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleBindMobileResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
			cancelled = true;
		}

		protected String requestBindMobile(String... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Uses the same parameters as the code request, plus checkcode for the entered
				// code.
				map.put("messagename", "bindmobileforuser");
				map.put("sfname", mApp.getUserInfo().soufunname);
				map.put("mobile", phoneNumber);
				map.put("checkcode", captchaCode);
				result = ApiClient.request(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleBindMobileResult(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					PhoneMessage verifyCodeResult = JsonParser2
							.parse(result,
									PhoneMessage.class);
					LogUtils.d("MainActivity", verifyCodeResult
							.toString());
					// Only "1" counts as success: it saves the verified number in the shared user
					// info and closes the screen. "2" and any other value show the server's
					// errormsg.
					if (verifyCodeResult.issuccess
							.equals("1")) {
						ToastUtils.showToast(mContext,"验证成功");
						mApp.getUserInfo().soufunmobile =phoneNumber;
						LogUtils.d("MainActivity", mApp.getUserInfo().soufunmobile);
						VerifyPhoneActivity.this.finish();
					} else if (verifyCodeResult.issuccess
							.equals("2")) {
						ToastUtils.showToast(mContext,
								verifyCodeResult.errormsg);
					} else {
						ToastUtils.showToast(
								mContext,verifyCodeResult.errormsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(mContext, "验证失败，请稍后再试！");
				}
			} else {
				// Reached when requestBindMobile caught an exception or got no response body.
				ToastUtils.showToast(mContext,
						"网络连接有异常，请稍后再试！");
			}
		}

	}
}
