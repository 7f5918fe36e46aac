/*
 * Lets a logged-in user bind a phone number: inputs are validated, an SMS code is requested, then
 * the number and code are submitted. Each of two AsyncTasks builds a parameter map, sends it with
 * ImageUploader.request on a background thread, parses the reply into PhoneMessage and shows a
 * toast chosen by issuccess. A successful code request starts a 60-second countdown on the
 * get-code button. A successful bind stores the number on the user info and closes the screen.
 * onClick fills phoneNumber and verifyCode before starting each task, whose background method
 * reads them.
 */
package com.solvivo.jc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.PhoneMessage;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.net.JsonParser2;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.SmsCountDownTimer;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.NoSuchPaddingException;

/**
 * 
 * 登录验证手机
 *
 */
public class VerifyPhoneActivity extends BaseActivity {
	private TextView headerText;
	private Button getCodeButton;
	private Button confirmButton;
	private SmsCountDownTimer countDownTimer;
	private EditText codeInput;
	private EditText phoneInput;
	private String phoneNumber;
	private String verifyCode;
	/**
	 * Holds the last output of either build method and keeps its earlier value, or null, when
	 * encryption throws.
	 */
	private String encryptedRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.verifyphone);
		setLeft1("返回");
		setTitle("验证手机");
		findViews();
		// 60,000 ms total in 1,000 ms ticks; the timer receives the button through its public
		// field.
		countDownTimer = new SmsCountDownTimer(60000, 1000);
		countDownTimer.button = getCodeButton;
		setListeners();
		LogUtils.d("MainActivity", mApp.getUserInfo2().soufunmobile);
		headerText.setText("您的帐号" + mApp.getUserInfo2().soufunname + "尚未进行手机验证，验证后可享受更多权限。");
		Analytics.EventTracker.trackPage(LogUtils.appName
				+ "-" + LogUtils.pageSection
				+ "-验证手机");
		
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown when the screen is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	private void setListeners() {

		// Both buttons go to onClick below, which first passes the view to BaseActivity.
		confirmButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}

	private void findViews() {
		headerText = (TextView) findViewById(R.id.tv_header);
		codeInput = (EditText) findViewById(R.id.et_captcha);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		phoneInput = (EditText) findViewById(R.id.et_phonenum);
		getCodeButton = (Button) findViewById(R.id.btn_getverify);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_confirm:
			// Checks run in order (empty phone, phone format, empty code); the first failure shows
			// a toast and returns without starting a request.
			verifyCode = codeInput.getText().toString();
			phoneNumber = phoneInput.getText().toString();

			if (StringUtils.isEmpty(phoneNumber)) {
				ToastUtils2.showToast(mContext, "请输入手机号！");
				return;
			}
			if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtils2.showToast(mContext, "您输入的手机号不符合规范！");
				return;
			}
			if (StringUtils.isEmpty(verifyCode)) {
				ToastUtils2.showToast(mContext, "请输入验证码！");
				return;
			}
			BindPhoneTask bindTask = new BindPhoneTask();
			// The empty array only satisfies execute; sendRequest reads the phoneNumber and
			// verifyCode fields instead.
			bindTask.execute(new String[0]);
			break;

		case R.id.et_captcha:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.pageSection + "-验证手机", "点击",
					"输入验证码");
			break;
		case R.id.et_phonenum:
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.pageSection + "-验证手机", "点击",
					"输入手机号");
			break;
		case R.id.btn_getverify:// 获取验证码
			Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.pageSection + "-验证手机", "点击",
					"获取验证码");
			phoneNumber = phoneInput.getText().toString();
			if (StringUtils.isEmpty(phoneNumber)) {
				ToastUtils2.showToast(mContext, "请输入手机号！");
				return;
			}
			if (!StringUtils.isMobileNumber(phoneNumber)) {
				ToastUtils2.showToast(mContext, "您输入的手机号不符合规范！");
				return;
			}
			GetCodeTask myMoneyTask = new GetCodeTask();
			myMoneyTask.execute(new String[0]);
		// The get-code case has no break and falls through here, where nothing else happens.
		default:
			break;
		}
	}

	/**
	 * Builds the JSON by string concatenation with AccreditID, PassportID, a millisecond CallTime
	 * and MobilePhone, then encrypts it with CryptoUtils.KEY passed as both key arguments. Any
	 * exception is printed and the previous encryptedRequest is returned.
	 */
	public String buildGetCodeRequest() {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		String callTime = simpleDateFormat.format(date);
		String request = "{" + "\"" + "AccreditID" + "\"" + ":" + "\""
				+ LogUtils.accreditId + "\"" + "," + "\"" + "PassportID" + "\"" + ":"
				+ "\"" + mApp.getUserInfo2().soufunid + "\"" + "," + "\""
				+ "CallTime" + "\"" + ":" + "\"" + callTime + "\"" + "," + "\""
				+ "MobilePhone" + "\"" + ":" + "\"" + phoneNumber + "\"" + "}";

		try {
			encryptedRequest = CryptoUtils.encrypt(request,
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
		return encryptedRequest;
	}

	/**
	 * Same as buildGetCodeRequest with the entered Code field added.
	 */
	public String buildVerifyRequest() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		Date date = new Date(System.currentTimeMillis());
		String callTime = simpleDateFormat.format(date);
		String request = "{" + "\"" + "AccreditID" + "\"" + ":" + "\""
				+ LogUtils.accreditId + "\"" + "," + "\"" + "PassportID" + "\"" + ":"
				+ "\"" + mApp.getUserInfo2().soufunid + "\"" + "," + "\""
				+ "CallTime" + "\"" + ":" + "\"" + callTime + "\"" + "," + "\""
				+ "MobilePhone" + "\"" + ":" + "\"" + phoneNumber + "\"" + ","
				+ "\"" + "Code" + "\"" + ":" + "\"" + verifyCode + "\"" + "}";
		try {
			encryptedRequest = CryptoUtils.encrypt(request,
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
		return encryptedRequest;
	}

	/**
	 * Started with a String array, so the casts in doInBackground and onPostExecute match what
	 * execute receives; handleResult runs on the UI thread.
	 */
	private class GetCodeTask<T1, T2, T3> extends
			AsyncTask<T1, T2, T3> {
		private boolean cancelled;

		@SuppressWarnings("unchecked")
		@Override
		protected T3 doInBackground(
				T1... params) {
			return (T3) sendRequest((String[]) params);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(T3 result) {
			handleResult((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 发送网络请求
		 */
		protected String sendRequest(String... params) {
			// Stays null when the task was cancelled or the request threw; handleResult shows that
			// as a network error.
			String result = null;
			if (!cancelled) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "sendYzmbindmobileforuser");
					map.put("sfname", mApp.getUserInfo2().soufunname);
					map.put("mobile", phoneNumber);
					result = ImageUploader.request(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * 逻辑处理结果
		 */
		@SuppressWarnings("unchecked")
		protected void handleResult(String result) {
			super.onPostExecute((T3) result);
			if (result != null) {
				try {
					LogUtils.d("MainActivity", result);
					PhoneMessage myMoneyResult = JsonParser2.parse(result,
							PhoneMessage.class);
					LogUtils.d("MainActivity", myMoneyResult.toString());
					// Only "1" starts the countdown; any other value shows the server's errormsg,
					// and a parse failure or missing issuccess falls into the catch toast.
					if (myMoneyResult.issuccess.equals("1")) {
						countDownTimer.start();
						ToastUtils2.showToast(mContext, "验证码已发送，请耐心等待。");
					} else if(myMoneyResult.issuccess.equals("0")) {
						ToastUtils2.showToast(mContext,
								myMoneyResult.errormsg);
					} else{
						ToastUtils2.showToast(mContext,
								myMoneyResult.errormsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils2.showToast(mContext, "获取验证码失败，请稍后再试！");
				}

			} else {
				ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			// sendRequest checks this flag only once, before it builds the request.
			cancelled = true;
		}

	}
	/**
	 * Same shape as GetCodeTask but submits the number with the entered code as checkcode.
	 */
	private class BindPhoneTask<T1, T2, T3> extends
	AsyncTask<T1, T2, T3> {
private boolean cancelled;

@SuppressWarnings("unchecked")
@Override
protected T3 doInBackground(
		T1... params) {
	return (T3) sendRequest((String[]) params);
}

@SuppressWarnings("unchecked")
@Override
protected void onPostExecute(T3 result) {
	handleResult((String) result);
}

@Override
protected void onPreExecute() {
	super.onPreExecute();
}

/**
 * 发送网络请求
 */
protected String sendRequest(String... params) {
	String result = null;
	if (!cancelled) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("messagename", "bindmobileforuser");
			map.put("sfname", mApp.getUserInfo2().soufunname);
			map.put("mobile", phoneNumber);
			map.put("checkcode", verifyCode);
			result = ImageUploader.request(map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	return result;
}

/**
 * 逻辑处理结果
 */
@SuppressWarnings("unchecked")
protected void handleResult(String result) {
	super.onPostExecute((T3) result);
	if (result != null) {
		try {
			LogUtils.d("MainActivity", result);
			PhoneMessage myMoneyResult = JsonParser2.parse(result,
					PhoneMessage.class);
			LogUtils.d("MainActivity", myMoneyResult.toString());
			if (myMoneyResult.issuccess.equals("1")) {
				ToastUtils2.showToast(mContext, "验证成功");
				// Updates only the in-memory user info, so later reads of soufunmobile in this
				// process see the bound number.
				mApp.getUserInfo2().soufunmobile = phoneNumber;
				LogUtils.d("MainActivity", mApp.getUserInfo2().soufunmobile);
				finish();
			} else if(myMoneyResult.issuccess.equals("2")) {
				ToastUtils2.showToast(mContext,
						myMoneyResult.errormsg);
			} else{
				ToastUtils2.showToast(mContext,
						myMoneyResult.errormsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils2.showToast(mContext, "验证失败，请稍后再试！");
		}

	} else {
		// A null result comes from cancellation or a failed request.
		ToastUtils2.showToast(mContext, "网络连接有异常，请稍后再试！");
	}
}

@Override
protected void onCancelled() {
	super.onCancelled();
	cancel(true);
	cancelled = true;
}

}
}
