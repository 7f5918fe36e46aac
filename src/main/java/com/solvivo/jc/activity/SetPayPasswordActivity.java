/*
 * Runs the screen where a user either sets a first pay password, confirmed by an SMS code, or
 * changes an existing one. On creation PasswordStatusTask asks the server whether a password
 * exists, reshapes the form to match, and sets passwordNotSet, which the submit click reads to
 * pick a branch. Setting runs ConfirmCodeTask and then SetPasswordTask; changing runs
 * VerifyPasswordTask and then ChangePasswordTask, and the first task's loading dialog stays open
 * until the second task dismisses it. The code button starts a CountdownThread that posts
 * countdownRunnable once a second through handler, and the thread and its counter are guarded by
 * the activity's monitor.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.GetUserPayPasswordIsSet_V1;
import com.solvivo.jc.entity.UserPayPasswordChange_V1;
import com.solvivo.jc.entity.UserPayPasswordSet_V1;
import com.solvivo.jc.entity.UserPayPasswordVerify_V1;
import com.solvivo.jc.entity.VerifyCodeConfirm_V1;
import com.solvivo.jc.entity.VerifyCodeSend_V1;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：管理支付密码界面
 */
public class SetPayPasswordActivity extends BaseActivity {

	// 密码修改/设置
	private EditText payPasswordEdit;
	// 新密码
	private EditText newPasswordEdit;
	// 确认密码
	private EditText confirmPasswordEdit;
	// 验证码
	private EditText verifyCodeEdit;
	// 顶部文字显示
	private TextView headText;
	// 当前支付密码提示
	private TextView payPasswordLabel;
	// 确认新支付密码提示
	private TextView confirmPasswordLabel;
	// 手机号显示
	private TextView phoneText;
	// 获取验证码按钮
	private Button verifyCodeButton;
	// 忘记密码按钮
	private Button forgetPasswordButton;
	// 确定按钮
	private Button submitButton;
	// 找回支付密码
	private Button findPasswordButton;
	// 验证码框体
	private LinearLayout verifyCodeLayout;
	// 第二输入框体
	private LinearLayout newPasswordLayout;
	// 最上面框体
	private LinearLayout topLayout;
	// 滚动视图
	private ScrollView scrollView;

	/**
	 * Filled from the inputs at submit time so the background tasks can read them later.
	 * currentPassword is used in both modes, confirmPassword and verifyCode only when setting, and
	 * newPassword and confirmNewPassword only when changing.
	 */
	private String currentPassword, confirmPassword, newPassword, confirmNewPassword, verifyCode;
	/**
	 * Created only when the code button is clicked, so it is null before that and onDestroy checks
	 * for null.
	 */
	private Handler handler;
	/**
	 * The single live countdown. It is read and replaced only under the activity's lock, and a
	 * thread that finds it no longer points to itself exits.
	 */
	private CountdownThread countdownThread;
	private boolean submitted;// 是否已点击确定,用于结束倒计时
	private GestureDetector gestureDetector;
	private String flag;// 跳转来源
	/**
	 * Shared by the chained tasks: created in the first task's onPreExecute and dismissed by
	 * whichever task ends the chain.
	 */
	private Dialog progressDialog;

	/**
	 * Starts false, so a submit made before the status request returns goes down the change
	 * branch.
	 */
	private Boolean passwordNotSet = false;
	/**
	 * Loading overlay views, switched between the loading, hidden and retry states by the helper
	 * methods at the end of the class.
	 */
	ProgressBar progressBar;
	LinearLayout clickReloadLayer;
	RelativeLayout pageLoadingContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before listeners are attached to them. The status task comes last
		// because execute() runs onPreExecute at once, and that call touches the bound loading
		// views.
		super.onCreate(savedInstanceState);
		setView(R.layout.pay_password);
		setLeft1("返回");
		bindViews();
		loadFlag();
		bindListeners();
		new PasswordStatusTask().execute();
		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页");
	}

	@Override
	protected void onDestroy() {
		// Nulling the field under the lock makes the thread's identity check end it even if the
		// interrupt arrives outside sleep().
		synchronized (this) {
			if (countdownThread != null) {
				countdownThread.interrupt();
				countdownThread = null;
			}
		}
		if (handler != null) {
			// Drops any tick that is still queued so it cannot update the button after the
			// activity is destroyed.
			handler.removeCallbacks(countdownRunnable);
		}
		super.onDestroy();
	}

	/**
	 * 读取跳转来源
	 */
	private void loadFlag() {
		// Null when the launching intent carries no "flag" extra.
		flag = getIntent().getStringExtra("flag");
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		payPasswordEdit = (EditText) findViewById(R.id.et_pay_password);
		newPasswordEdit = (EditText) findViewById(R.id.et_pay_password_new);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
		verifyCodeEdit = (EditText) findViewById(R.id.et_verify_num);
		headText = (TextView) findViewById(R.id.tv_head);
		payPasswordLabel = (TextView) findViewById(R.id.tv_pay_password);
		confirmPasswordLabel = (TextView) findViewById(R.id.tv_confirm_password);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		// The same mobile number is sent as MobilePhone in the code send and code confirm
		// requests.
		phoneText.setText(AgentApp.getInstance().getUserInfo2().soufunmobile);
		topLayout = (LinearLayout) findViewById(R.id.ll_top);
		newPasswordLayout = (LinearLayout) findViewById(R.id.ll_pay_password_new);
		verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify);
		verifyCodeButton = (Button) findViewById(R.id.btn_verify);
		forgetPasswordButton = (Button) findViewById(R.id.btn_forget_password);
		submitButton = (Button) findViewById(R.id.btn_submit);
		findPasswordButton = (Button) findViewById(R.id.btn_findpw);
		scrollView = (ScrollView) findViewById(R.id.sv_set);
		pageLoadingContainer = (RelativeLayout) findViewById(R.id.pageloadingContainer);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		clickReloadLayer = (LinearLayout) findViewById(R.id.clickReloadLayer);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// Every button shares one listener, which dispatches on the view id.
		verifyCodeButton.setOnClickListener(clickListener);
		forgetPasswordButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		findPasswordButton.setOnClickListener(clickListener);

		pageLoadingContainer.setOnClickListener(clickListener);

		// The gesture detector is created after the touch listener is set, but before any touch
		// can reach it.
		scrollView.setOnTouchListener(touchListener);
		gestureDetector = new GestureDetector(this, new FlingListener());
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 倒数60秒
			case R.id.btn_verify:
				// Clears any earlier submit so the new countdown is not reset on its first tick.
				submitted = false;
				verifyCodeButton.setEnabled(false);
				// Under the lock the old thread is interrupted and replaced, and the counter is
				// reset, so the old thread fails its identity check and stops posting.
				synchronized (SetPayPasswordActivity.this) {
					if (countdownThread != null) {
						countdownThread.interrupt();
					}
					countdownSeconds = 0;
					handler = new MessageHandler();
					countdownThread = new CountdownThread();
				}
				countdownThread.start();
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
						"获取验证码");
				// Sending runs alongside the countdown, and a failed send does not stop the
				// countdown.
				new SendCodeTask().execute();
				break;
			// 加载网络
			case R.id.pageloadingContainer:
				// reloadData's task shows the loading state itself in onPreExecute, and
				// showLoadingState sets the same visibility again.
				reloadData();
				showLoadingState();
				break;
			// 确认
			case R.id.btn_submit:
				// Set mode checks the password, then the confirmation, then that they match, then
				// the code. The first failure shows a toast, focuses its field and returns.
				if (passwordNotSet) {// 设置页面
					currentPassword = payPasswordEdit.getText().toString().trim();
					if (!validatePassword(currentPassword, "请输入支付密码", payPasswordEdit)) {
						return;
					}

					confirmPassword = confirmPasswordEdit.getText().toString().trim();
					if (!validatePassword(confirmPassword, "请再次输入支付密码", confirmPasswordEdit)) {
						return;
					}

					if (!currentPassword.equals(confirmPassword)) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, "支付密码输入不一致，请重新输入");
						confirmPasswordEdit.requestFocus();
						return;
					}

					verifyCode = verifyCodeEdit.getText().toString().trim();
					if (StringUtils.isNullOrEmpty(verifyCode)) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, "请输入验证码");
						verifyCodeEdit.requestFocus();
						return;
					}
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
							"确定");
					// On a "true" result ConfirmCodeTask goes on to SetPasswordTask.
					new ConfirmCodeTask().execute();
				} else {// 修改页面
					// Change mode requires a valid current password and a valid new password that
					// differs from it, plus a confirmation equal to the new one.
					currentPassword = payPasswordEdit.getText().toString().trim();
					if (!validatePassword(currentPassword, "请输入支付密码", payPasswordEdit)) {
						return;
					}

					newPassword = newPasswordEdit.getText().toString().trim();
					if (!validatePassword(newPassword, "请输入新支付密码", newPasswordEdit)) {
						return;
					}

					if (newPassword.equals(currentPassword)) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, "新支付密码不能与当前支付密码一致，请重新输入");
						newPasswordEdit.requestFocus();
						return;
					}

					confirmNewPassword = confirmPasswordEdit.getText().toString().trim();
					// Only emptiness is checked here, but the equality test that follows means the
					// confirmation also meets the 6-12 length rule.
					if (StringUtils.isNullOrEmpty(confirmNewPassword)) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, "请再次输入新支付密码");
						confirmPasswordEdit.requestFocus();
						return;
					}

					if (!newPassword.equals(confirmNewPassword)) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, "支付密码输入不一致，请重新输入");
						confirmPasswordEdit.requestFocus();
						return;
					}
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
							"确定");
					// On a "true" result VerifyPasswordTask goes on to ChangePasswordTask.
					new VerifyPasswordTask().execute();
				}
				// Reached only after validation passes, because every failing check returns first.
				// The next countdown tick sees this flag and resets the code button.
				submitted = true;
				break;
			// Both forget buttons open the same reminder screen, with type "findpw".
			case R.id.btn_forget_password:
			case R.id.btn_findpw:// 点击忘记密码
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
						"忘记密码");
				Intent intent = new Intent(SetPayPasswordActivity.this, MyMoneyReminderActivity.class);
				intent.putExtra("type", "findpw");// 代表是从密码管理界面点击忘记密码的
				startActivity(intent);
				break;
			// These cases only record analytics events for taps on the input fields.
			case R.id.et_pay_password:// 当前密码或输入密码
				if (passwordNotSet) {
					// 输入密码输入框
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
							"输入密码");
				} else {
					// 当前密码输入框
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
							"输入当前密码");
				}

				break;
			case R.id.et_pay_password_new:// 新密码
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
						"输入新密码");
				break;
			case R.id.et_confirm_password:// 确认密码
				if (passwordNotSet) {
					// 确认密码输入框
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
							"确认密码");
				} else {
					// 确认新密码输入框
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
							"确认新密码");
				}

				break;
			case R.id.et_verify_num:// 验证码
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-" + "管理支付密码页", "点击",
						"输入验证码");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the detector's result. When that result is false, the scroll view still handles the
	 * touch itself.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * 检查密码是否为空及长度
	 */
	private boolean validatePassword(String password, String hint, EditText editText) {
		// Trimmed input is expected. Null or empty shows the caller's hint; a length outside 6-12
		// fails, for example "12345" (5) or a 13-character value, while "123456" passes. Either
		// failure toasts and focuses the given field.
		boolean valid = true;

		// 密码为空
		if (StringUtils.isNullOrEmpty(password)) {
			ToastUtils2.showToast(SetPayPasswordActivity.this, hint);
			editText.requestFocus();
			valid = false;
		}
		// 密码不足6位或超过12位
		else if (password.length() < 6 || password.length() > 12) {
			ToastUtils2.showToast(SetPayPasswordActivity.this, "请输入6-12位密码");
			editText.requestFocus();
			valid = false;
		}

		return valid;
	}

	/**
	 * Written by the countdown thread under the lock, and read, and on submit set to 60, by
	 * countdownRunnable on the UI thread.
	 */
	private int countdownSeconds = 0;

	/**
	 * 验证码发出后开启倒数60的计时器
	 */
	private class CountdownThread extends Thread {
		/**
		 * Each pass posts a tick, sleeps one second, then increments. Ticks are posted for counter
		 * values 0 through 60, which is 61 ticks, and the loop ends once the counter reaches 61.
		 */
		@Override
		public void run() {
			while (countdownSeconds < 61) {
				try {
					synchronized (SetPayPasswordActivity.this) {
						// A thread that has been replaced, or cleared in onDestroy, stops here
						// without posting.
						if (countdownThread != this) {
							return;
						}
						handler.post(countdownRunnable);
					}
					sleep(1000);
					synchronized (SetPayPasswordActivity.this) {
						if (countdownThread != this) {
							return;
						}
						countdownSeconds++;
					}
				} catch (InterruptedException e) {
					return;
				} catch (Exception e) {
				}
			}
		}
	}

	Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			// Shows the seconds left: a counter of 0 shows "(60)" and a counter of 45 shows
			// "(15)".
			verifyCodeButton.setText("重新发送(" + (60 - countdownSeconds) + ")");
			// The final tick re-enables the button and restores its label.
			if (countdownSeconds == 60) {
				verifyCodeButton.setEnabled(true);
				verifyCodeButton.setText("获取验证码");
				handler.removeCallbacks(countdownRunnable);
			}
			// After a submit the button is restored, and setting the counter to 60 makes the
			// thread's next increment reach 61 and end the loop.
			if (submitted) {
				verifyCodeButton.setEnabled(true);
				verifyCodeButton.setText("获取验证码");
				handler.removeCallbacks(countdownRunnable);
				submitted = false;
				countdownSeconds = 60;
			}
		}
	};

	/**
	 * Only the default handling runs. The handler is created on the main thread in the click
	 * listener, so the runnables it receives run there.
	 */
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 加载密码状态，是否设置过密码
	 */
	private class PasswordStatusTask extends AsyncTask<Void, Void, GetUserPayPasswordIsSet_V1> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView();
		}

		/**
		 * Every request follows the same pattern: the fields are turned into JSON, encrypted with
		 * CryptoUtils into "param", and sent with returntype "2" and a messagename that matches
		 * the response class. Any exception leaves the result null.
		 */
		protected GetUserPayPasswordIsSet_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());

			Map<String, String> paramMap = new HashMap<String, String>();
			GetUserPayPasswordIsSet_V1 getUserPayPasswordIsSet = null;
			try {
				String json = StringUtils.toJson(jMap);
				paramMap.put("param", CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY));
				paramMap.put("returntype", "2");
				paramMap.put("messagename", "GetUserPayPasswordIsSet_V1");
				getUserPayPasswordIsSet = ImageUploader.request(paramMap, GetUserPayPasswordIsSet_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getUserPayPasswordIsSet;
		}

		protected void onPostExecute(GetUserPayPasswordIsSet_V1 result) {
			super.onPostExecute(result);
			// A null result means the request failed and brings up the retry overlay. Any content
			// other than "true", including null, is treated as no password set.
			if (result != null) {
				if ("true".equals(result.content)) {// 已经设置过密码
					setTitle("修改密码");
					passwordNotSet = false;
					headText.setVisibility(View.GONE);
					verifyCodeLayout.setVisibility(View.GONE);
					payPasswordLabel.setText("当前支付密码：");
					confirmPasswordLabel.setText("确认新支付密码：");
					confirmPasswordEdit.setHint("请再次输入新支付密码");
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
					// setMargins takes pixels, so this 80 px top margin varies in size across
					// screen densities.
					layoutParams.setMargins(0, 80, 0, 0);
					topLayout.setLayoutParams(layoutParams);
					findPasswordButton.setVisibility(View.VISIBLE);
				} else {// 首次设置密码
					setTitle("设置密码");
					passwordNotSet = true;
					// Set mode hides the new-password row and both forget buttons. The confirm
					// field then confirms the first password.
					payPasswordLabel.setText("支付密码：");
					newPasswordLayout.setVisibility(View.GONE);
					confirmPasswordEdit.setHint("请再次输入支付密码");
					forgetPasswordButton.setVisibility(View.GONE);
					findPasswordButton.setVisibility(View.GONE);
				}
				hideLoadingView();
			} else {
				showRetryView();
				ToastUtils2.showToast(SetPayPasswordActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * 验证当前支付密码
	 */
	private class VerifyPasswordTask extends AsyncTask<Void, Void, UserPayPasswordVerify_V1> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ToastUtils2.showLoadingDialog(SetPayPasswordActivity.this, "正在验证...");
		}

		protected UserPayPasswordVerify_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("Password", currentPassword);

			Map<String, String> paramMap = new HashMap<String, String>();

			UserPayPasswordVerify_V1 userPayPasswordVerify = null;
			try {
				String json = StringUtils.toJson(jMap);
				paramMap.put("param", CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY));
				paramMap.put("returntype", "2");
				paramMap.put("messagename", "UserPayPasswordVerify_V1");
				userPayPasswordVerify = ImageUploader.request(paramMap, UserPayPasswordVerify_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userPayPasswordVerify;
		}

		protected void onPostExecute(UserPayPasswordVerify_V1 result) {
			super.onPostExecute(result);
			if (result != null) {
				// On success the dialog stays open for ChangePasswordTask, which dismisses it.
				if ("true".equals(result.content)) {
					new ChangePasswordTask().execute();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils2.showToast(SetPayPasswordActivity.this, "当前的支付密码有误");
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils2.showToast(SetPayPasswordActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * 修改密码
	 */
	private class ChangePasswordTask extends AsyncTask<Void, Void, UserPayPasswordChange_V1> {
		@Override
		protected UserPayPasswordChange_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			// The old password goes to the server together with the new one, even though
			// VerifyPasswordTask has just checked it.
			jMap.put("OldPassword", currentPassword);
			jMap.put("NewPassword", newPassword);

			Map<String, String> paramMap = new HashMap<String, String>();
			UserPayPasswordChange_V1 userPayPasswordChange = null;
			try {
				String json = StringUtils.toJson(jMap);
				paramMap.put("param", CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY));
				paramMap.put("returntype", "2");
				paramMap.put("messagename", "UserPayPasswordChange_V1");
				userPayPasswordChange = ImageUploader.request(paramMap, UserPayPasswordChange_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userPayPasswordChange;
		}

		protected void onPostExecute(UserPayPasswordChange_V1 result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				// "success" returns RESULT_OK to the caller and closes the screen. Content other
				// than "success" or "error" shows nothing, and the dialog has already been
				// dismissed.
				if ("success".equals(result.content)) {
					ToastUtils2.showToast(SetPayPasswordActivity.this, "支付密码修改成功！");
					setResult(RESULT_OK);
					finish();
				} else if ("error".equals(result.content)) {
					LogUtils.log("ID", result.message + "错误信息");
					// Shows the segment after the first ASCII or full-width colon: "E01:密码错误"
					// shows "密码错误", and "a:b:c" shows only "b".
					if (result.message.contains(":")) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, result.message.split(":")[1]);
					} else if (result.message.contains("：")) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, result.message.split("：")[1]);
					} else {
						ToastUtils2.showToast(SetPayPasswordActivity.this, result.message);
					}
				}
			} else {
				ToastUtils2.showToast(SetPayPasswordActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * 设置密码
	 */
	private class SetPasswordTask extends AsyncTask<Void, Void, UserPayPasswordSet_V1> {
		@Override
		protected UserPayPasswordSet_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("Password", currentPassword);

			Map<String, String> paramMap = new HashMap<String, String>();

			UserPayPasswordSet_V1 userPayPasswordSet = null;
			try {
				String json = StringUtils.toJson(jMap);
				paramMap.put("param", CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY));
				paramMap.put("returntype", "2");
				paramMap.put("messagename", "UserPayPasswordSet_V1");
				userPayPasswordSet = ImageUploader.request(paramMap, UserPayPasswordSet_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userPayPasswordSet;
		}

		protected void onPostExecute(UserPayPasswordSet_V1 result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result != null) {
				// Same outcomes as ChangePasswordTask, except that an error message is shown
				// unaltered.
				if ("success".equals(result.content)) {
					ToastUtils2.showToast(SetPayPasswordActivity.this, "支付密码设置成功！");
					setResult(RESULT_OK);
					finish();
				} else if ("error".equals(result.content)) {
					ToastUtils2.showToast(SetPayPasswordActivity.this, result.message);
				}
			} else {
				ToastUtils2.showToast(SetPayPasswordActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * 验证码确认
	 */
	private class ConfirmCodeTask extends AsyncTask<Void, Void, VerifyCodeConfirm_V1> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ToastUtils2.showLoadingDialog(SetPayPasswordActivity.this, "正在提交...");
		}

		protected VerifyCodeConfirm_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("MobilePhone", mApp.getUserInfo2().soufunmobile);
			jMap.put("Code", verifyCode);

			Map<String, String> paramMap = new HashMap<String, String>();
			VerifyCodeConfirm_V1 verifyCodeConfirm = null;

			try {
				String json = StringUtils.toJson(jMap);
				paramMap.put("param", CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY));
				paramMap.put("returntype", "2");
				paramMap.put("messagename", "VerifyCodeConfirm_V1");
				verifyCodeConfirm = ImageUploader.request(paramMap, VerifyCodeConfirm_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return verifyCodeConfirm;
		}

		protected void onPostExecute(VerifyCodeConfirm_V1 result) {
			super.onPostExecute(result);
			if (result != null) {
				// On "true" the dialog stays open while SetPasswordTask runs, and that task
				// dismisses it.
				if ("true".equals(result.content)) {
					new SetPasswordTask().execute();
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils2.showToast(SetPayPasswordActivity.this, "验证码错误");
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils2.showToast(SetPayPasswordActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * 发送验证码请求
	 */
	private class SendCodeTask extends AsyncTask<Void, Void, VerifyCodeSend_V1> {
		/**
		 * No loading dialog here, because the countdown on the button already shows progress.
		 */
		protected VerifyCodeSend_V1 doInBackground(Void... params) {
			HashMap<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("MobilePhone", mApp.getUserInfo2().soufunmobile);

			Map<String, String> paramMap = new HashMap<String, String>();

			VerifyCodeSend_V1 verifyCodeSend = null;
			try {
				String json = StringUtils.toJson(jMap);
				paramMap.put("param", CryptoUtils.encrypt(json, CryptoUtils.KEY, CryptoUtils.KEY));
				paramMap.put("returntype", "2");
				paramMap.put("messagename", "VerifyCodeSend_V1");
				verifyCodeSend = ImageUploader.request(paramMap, VerifyCodeSend_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return verifyCodeSend;
		}

		protected void onPostExecute(VerifyCodeSend_V1 result) {
			super.onPostExecute(result);
			if (result != null) {
				if ("success".equals(result.content)) {
					ToastUtils2.showToast(SetPayPasswordActivity.this, "获取验证码成功");
				} else if ("error".equals(result.content)) {
					if (result.message.contains(":")) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, result.message.split(":")[1]);
					} else if (result.message.contains("：")) {
						ToastUtils2.showToast(SetPayPasswordActivity.this, result.message.split("：")[1]);
					} else {
						ToastUtils2.showToast(SetPayPasswordActivity.this, result.message);
					}
				}
			} else {
				ToastUtils2.showToast(SetPayPasswordActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * Hides the soft keyboard on a vertical fling.
	 */
	class FlingListener extends GestureDetector.SimpleOnGestureListener {

		// 移动的最小距离的设想值：相对于px，在不同dpi的手机上会有不同的实际值
		private int touchSlop = 10;
		// 移动的最小速度：因为在onFling触发的时候还未移动，所以这个速度应该指初速度，即触发onFling的时候的瞬时速度。
		private int minVelocity = 0;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// 只处理上下滑动
			if (e1 == null || e2 == null) {
				return false;
			}

			// Needs more than 10 px of vertical travel and any nonzero vertical velocity.
			// Horizontal movement is ignored.
			if (Math.abs(e1.getY() - e2.getY()) > touchSlop && Math.abs(velocityY) > minVelocity) {
				LogUtils.debug("result", "上下滑动！");
				// getCurrentFocus() can return null when no view has focus, and the catch block
				// handles the exception that follows.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SetPayPasswordActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning false leaves the event unconsumed, so the scroll view still scrolls.
			return false;
		}
	}

	/**
	 * 重新加载网络数据
	 */
	protected void reloadData() {
		// A fresh task is created each time, because an AsyncTask can be executed only once.
		new PasswordStatusTask().execute();
	}

	/**
	 * Loading state: the overlay and spinner are shown and the retry layer is hidden.
	 */
	protected void showLoadingView() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Hides the whole overlay once the status has loaded.
	 */
	protected void hideLoadingView() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

	/**
	 * Sets the same visibility as showLoadingView.
	 */
	private void showLoadingState() {
		try {
			clickReloadLayer.setVisibility(View.GONE);
			pageLoadingContainer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Retry state: the overlay stays visible with the retry layer and no spinner, and a tap on the
	 * overlay goes to reloadData through the click listener.
	 */
	protected void showRetryView() {
		try {
			pageLoadingContainer.setVisibility(View.VISIBLE);
			clickReloadLayer.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}

}
