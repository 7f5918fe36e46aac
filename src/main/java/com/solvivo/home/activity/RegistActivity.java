/*
 * Runs a phone-number sign-in screen that also serves as the registration entry when started with
 * the "from" extra set to "register". Asking for a code runs GetCaptchaTask, and a reply of "发送成功"
 * starts a 60-second countdown thread on the code button. Submitting runs MobileLoginTask, which
 * sends the number and code, parses the reply into UserInfo, stores it in the application, starts
 * ChatService and opens either SelectIdentityActivity or MainActivity. The countdown thread and
 * the UI thread share time, reset and timeThread, and onResume sets reset to stop a running
 * countdown. Each click first refreshes currentPhoneNumber and captchaShare from the input, and
 * the handlers it calls rely on both.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.ProtocalActivity;
import com.solvivo.jc.entity.CaptchaInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.service.ChatService;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.UtilsVar;
import com.solvivo.home.utils.analytics.Analytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册
 */
public class RegistActivity extends BaseActivity {
	private TextView tv_ll_regist_commit, tv_regist_captcha, tv_register_xy, tv_register_tip;
	private EditText et_regist_phonenumber, et_regist_captcha;
	private LinearLayout ll_regist_commit;
	/**
	 * Holds the value read from the per-number preferences under "captcha", or "0" when none is
	 * stored.
	 */
	private String captcha;
	/**
	 * Seconds shown on the code button; decremented on the UI thread once per tick and set back to
	 * 60 when a countdown starts or ends.
	 */
	private int time = 60;
	/**
	 * Set true by onResume and false after a code is sent; the countdown thread polls it after
	 * each sleep to stop early.
	 */
	boolean reset = false;
	private String currentPhoneNumber;
	/**
	 * Volatile so the countdown thread sees the newest thread written on the UI thread; each
	 * countdown compares it with itself to learn whether a newer one replaced it.
	 */
	private volatile Thread timeThread;
	/**
	 * Preferences file named after the typed phone number, reopened on every click.
	 */
	private SharedPreferences captchaShare;
	private static final String TAG = "RegistActivity";
	public String source;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.regist_layout);
		setLeft1("返回");
		initView();
		// Only "register" selects the registration labels; any other value, including null when
		// the extra is absent, gives the login labels and hides the tip.
		source = getIntent().getStringExtra("from");
		UtilsLog.e("message","source:"+source);
		if ("register".equals(source)) {
			setTitle("装修帮注册");
			tv_ll_regist_commit.setText("下一步");
		} else {
			setTitle("手机号登录");
			tv_ll_regist_commit.setText("登录");
			tv_register_tip.setVisibility(View.INVISIBLE);
		}
		setListeners();

		// 页面统计
		Analytics.AnalyticsTracker.trackPage("装修帮帮-2.2.0-注册页");

	}

	private void initView() {
		tv_ll_regist_commit = (TextView) findViewById(R.id.tv_ll_regist_commit);
		tv_regist_captcha = (TextView) findViewById(R.id.tv_regist_captcha);
		tv_register_xy = (TextView) findViewById(R.id.tv_register_xy);
		et_regist_phonenumber = (EditText) findViewById(R.id.et_regist_phonenumber);
		et_regist_captcha = (EditText) findViewById(R.id.et_regist_captcha);
		ll_regist_commit = (LinearLayout) findViewById(R.id.ll_regist_commit);
		tv_register_tip = (TextView) findViewById(R.id.tv_register_tip);
	}

	private void setListeners() {
		et_regist_captcha.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_regist_phonenumber.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_regist_captcha.setOnClickListener(this);
		ll_regist_commit.setOnClickListener(this);
		tv_register_xy.setOnClickListener(this);
		tv_regist_captcha.setOnClickListener(this);
	}

	/**
	 * 重置验证码按钮
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Stops a countdown still running from before the pause within about a second, and
		// restores the button at once instead of waiting for that thread to finish.
		reset = true;
		tv_regist_captcha.setClickable(true);
		tv_regist_captcha.setText("获取验证码");
		tv_regist_captcha.setTextColor(mContext.getResources().getColor(R.color.light_blue));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both inputs are trimmed here, and validation happens only in the handlers, so clicks on
		// the agreement link never check them.
		String intputPhoneNumber = et_regist_phonenumber.getText().toString().trim();
		String inputCaptcha = et_regist_captcha.getText().toString().trim();
		currentPhoneNumber = intputPhoneNumber;
		// The file separator is replaced by '_' so the number can name a preferences file, e.g.
		// "138/1" opens "138_1".
		captchaShare = getSharedPreferences(currentPhoneNumber.replace(File.separatorChar, '_'), Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.tv_regist_captcha:
			Analytics.AnalyticsTracker.trackEvent("装修帮帮-2.2.0-注册", "点击", "获取验证码");
			getCaptcha(currentPhoneNumber);
			break;

		case R.id.ll_regist_commit:
			Analytics.AnalyticsTracker.trackEvent("装修帮帮-2.2.0-注册", "点击", "下一步");
			registNewAccount(currentPhoneNumber, inputCaptcha);
			break;
		case R.id.tv_register_xy:
			Analytics.AnalyticsTracker.trackEvent("装修帮帮-2.2.0-注册", "点击", "装修帮网络服务协议");
			Intent intent = new Intent(RegistActivity.this, ProtocalActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 处理注册事件
	 * 
	 * @param phoneNumber
	 *            :手机号/inputCaptcha:输入的验证码
	 * @return void
	 */
	private void registNewAccount(String phoneNumber, String inputCaptcha) {
		captcha = captchaShare.getString("captcha", "0");
		// The checks short-circuit, so only the first failing one shows a toast; with an empty
		// number only "请输入手机号" appears, not the format error.
		if (checkPhoneNumberIsNotNull(phoneNumber) && checkPhoneNumberLegal(phoneNumber) && checkCaptchaIsNotNull(inputCaptcha)) {
			new MobileLoginTask(phoneNumber, inputCaptcha).execute();
		}
	}

	private boolean checkPhoneNumberIsNotNull(String phoneNumber) {
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			Utils.toast(mContext, "请输入手机号");
			return false;
		}
		return true;
	}

	private boolean checkCaptchaIsNotNull(String inputCaptcha) {
		if (StringUtils.isNullOrEmpty(inputCaptcha)) {
			Utils.toast(mContext, "请输入验证码");
			return false;
		}
		return true;
	}

	private boolean checkPhoneNumberLegal(String phoneNumber) {
		if (!StringUtils.validatePhoneNumber(phoneNumber)) {
			Utils.toast(mContext, "手机号码输入有误");
			return false;
		}
		return true;
	}

	/**
	 * Rejects a mismatch and also the literal "0", which is the default when nothing is stored, so
	 * an input of "0" never passes.
	 */
	private boolean checkCaptchaIsCorrect(String inputCaptcha) {
		if (!captcha.equals(inputCaptcha) || inputCaptcha.equals("0")) {
			Utils.toast(mContext, "验证码输入错误");
			return false;
		}
		return true;
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 *            手机号
	 * @return void
	 */
	private void getCaptcha(String phoneNumber) {
		if (checkPhoneNumberIsNotNull(phoneNumber) && checkPhoneNumberLegal(phoneNumber)) {
			// Disabled before the request so repeated taps cannot start a second one;
			// GetCaptchaTask re-enables it on failure, and the countdown re-enables it when it
			// ends.
			tv_regist_captcha.setClickable(false);
			new GetCaptchaTask().execute(phoneNumber);
		}
	}

	private void setCaptchaButtonStatus() {
		tv_regist_captcha.setClickable(false);
		tv_regist_captcha.setTextColor(mContext.getResources().getColor(R.color.gray));
		time = 60;
		timeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Captured so the later checks can tell whether timeThread still points at this
				// countdown.
				final Thread self = Thread.currentThread();
				// Counts a fixed 60 ticks; the displayed number comes from the shared field time,
				// which is decremented on the UI thread and set to 60 when a countdown starts or
				// ends; a countdown replaced by a newer one stops at its next check.
				for (int i = 60; i > 0; i--) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Post-decrement shows the value before lowering it: the first tick
							// shows 60s, the next 59s, and the sixtieth tick shows 1s.
							tv_regist_captcha.setText("重新发送(" + String.valueOf(time--) + "s)");
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked after each sleep, so a reset set by onResume or a newer countdown
					// stops this one within about one second; the button is then restored below
					// unless a newer countdown has taken over.
					if (reset || timeThread != self) {
						break;
					}
				}
				// Runs whether the loop ran out or stopped early, restoring the button and time.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A newer countdown owns the button now, so this one must not reset its
						// text or time.
						if (timeThread != self) {
							return;
						}
						tv_regist_captcha.setClickable(true);
						tv_regist_captcha.setText("获取验证码");
						tv_regist_captcha.setTextColor(mContext.getResources().getColor(R.color.light_blue));
						time = 60;
					}
				});
			}
		});
		timeThread.start();
	}

	/**
	 * 获取验证码的后台服务
	 * 
	 */
	private class GetCaptchaTask extends AsyncTask<String, Void, CaptchaInfo> {
		@Override
		protected CaptchaInfo doInBackground(String... params) {
			Map<String, String> maps = new HashMap<String, String>();
			maps.put("messagename", "SendZhuCeYZM");
			maps.put("phoneNum", params[0]);

			CaptchaInfo info = null;
			try {
				// Any exception leaves info null, which onPostExecute reports as a network
				// timeout.
				info = AgentApi.getBeanByPullXml(maps, CaptchaInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(CaptchaInfo info) {
			super.onPostExecute(info);
			if (info != null) {
				// Only the exact text "发送成功" starts the countdown; any other message is shown and
				// the button is made clickable again.
				if (!StringUtils.isNullOrEmpty(info.msg) && "发送成功".equals(info.msg)) {
					Utils.toast(mContext, info.msg);
					// Cleared before starting so that a reset left by an earlier onResume does not
					// stop the new countdown after its first tick.
					reset = false;
					setCaptchaButtonStatus();
				} else {
					tv_regist_captcha.setClickable(true);
					Utils.toast(mContext, info.msg);
				}
			} else {
				tv_regist_captcha.setClickable(true);
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * 注册/登陆任务
	 */
	private class MobileLoginTask extends AsyncTask<Void, Void, Object> {
		private String mobileNumber;
		private String yzm;
		private Dialog mProcessDialog;
		private Exception mException;

		private MobileLoginTask(String mobileNumber, String yzm) {
			this.mobileNumber = mobileNumber;
			this.yzm = yzm;
		}

		@Override
		protected Object doInBackground(Void... params) {
			Object object = "";
			try {
				Map<String, String> maps = new HashMap<String, String>();
				maps.put("messagename", "Login");
				maps.put("mobile", mobileNumber);
				maps.put("checkcode", yzm);
				object = AgentApi.getString(maps);
			} catch (Exception e) {
				// A failure yields an empty string rather than null, so onPostExecute still passes
				// the reply to the parser.
				object = "";
			}
			return object;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = Utils.showProcessDialog(mContext, "正在登录...");
			// Dismissing the progress dialog, for example with the back key, cancels the login
			// task.
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					MobileLoginTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
		}

		/*
		 * 根据返回的is4s_type和ebs_type跳转对应的界面 (两者都为"-1" --> 身份选择界面，
		 * 否则 --> 主页)
		 */
		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			if (isCancelled()) {
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			} else {
				mProcessDialog.dismiss();
				if (object != null && mException == null) {
					try {
						UserInfo mresult = XmlParserManager.getBean(object.toString(), UserInfo.class);
						if (mresult != null) {
							UtilsLog.e("cj",mresult.toString());
							// A non-empty soufunid other than "0" means the login succeeded;
							// otherwise the server's errormessage is shown, or "验证码错误" when it is
							// empty.
							if (!StringUtils.isNullOrEmpty(mresult.soufunid)&&!"0".equals(mresult.soufunid)) {
								// When both type fields are "-1" the user goes to identity
								// selection with the id, name and typed number; any other
								// combination goes to the home screen.
								if ("-1".equals(mresult.is4s_type)
										&& "-1".equals(mresult.ebs_type)) {
									// 跳转到身份选择界面
									UtilsLog.e("message","登陆bean===="+
											mresult.toString());
									Intent mIntent = new Intent(mContext, SelectIdentityActivity.class);
									mIntent.putExtra("soufunid", mresult.soufunid);
									mIntent.putExtra("soufunname", mresult.soufunname);
									mIntent.putExtra("phonenumber", currentPhoneNumber);
									// The display name is copied into username before the info is
									// stored and the login is saved with it.
									mresult.username = mresult.soufunname;
									mApp.setUserInfo(mresult);
									startService(new Intent(mContext, ChatService.class));
									UtilsVar.CITY = mresult.cityname;
									mApp.getSettingManager().saveLoginInfo(mresult.username, null,true);
									// This branch does not call finish, so going back from
									// identity selection returns to this screen.
									startActivity(mIntent);
								} else {
									// 跳转到主页
									startActivity(new Intent(mContext,MainActivity.class));
									mresult.username = mresult.soufunname;
									UtilsLog.e("message","登陆bean===="+mresult.toString());
									mresult.username = mresult.soufunname;
									mApp.setUserInfo(mresult);
									
									UtilsLog.e("cj",mresult.logo);
									startService(new Intent(mContext,ChatService.class));
									UtilsVar.CITY = mresult.cityname;
									// Saves the username with a null second argument and true, the
									// same call as the identity-selection branch.
									mApp.getSettingManager().saveLoginInfo(mresult.username, null,true);
									// 登陆成功之后关闭该界面
									finish();
								}

							} else {
								if (!StringUtils.isNullOrEmpty(mresult.errormessage)) {
									Utils.toast(mContext, mresult.errormessage);
								} else {
									Utils.toast(mContext, "验证码错误");
								}
							}
						} else {
							Utils.toast(mContext, "网络有问题，请重新登录");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.toast(mContext, "网络有问题，请重新登录");
					}
				} else {
					Utils.toast(mContext, "网络连接超时，请稍后再试！");
				}
			}
		}
	}
}
