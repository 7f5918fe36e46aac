/*
 * Collects a phone number, an SMS verification code and a new password, asks the server to send
 * the code, then submits all three to reset the password. A tap on the get-code button validates
 * the number and disables the button; a successful reply starts a 60-second countdown on a worker
 * thread that relabels the button through runOnUiThread and re-enables it when done. The shared
 * volatile cancelled flag lets onDestroy end that countdown early. A text watcher caps the
 * password at 16 characters. login() signs in with the entered credentials and opens identity
 * selection or the main screen, depending on the returned type fields.
 */
package com.solvivo.home.activity;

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

import com.solvivo.jc.entity.CaptchaInfo;
import com.solvivo.jc.entity.PassWordorRegisterResult;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.net.JsonParser2;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.AppSettings;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.telvivel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 忘记密码
 */
public class ResetPasswordActivity extends BaseActivity {
	
	private EditText 					captchaEdit;
	private Button			 			commitButton;
	private Button			 			getCodeButton;
	private EditText 					phoneEdit;
	private EditText 					passwordEdit;
	
	/**
	 * Reopened on every commit tap, using the typed phone number with '/' replaced by '_' as the
	 * preferences name; this happens before the number is validated.
	 */
	private SharedPreferences 			prefs;
	private Dialog						progressDialog;
	private String 						phone;
	private String 						password;
	/**
	 * mobile, password and captcha are filled by onClick and then read by submitReset, which takes
	 * no parameters, so they must be set before it runs.
	 */
	private String 						mobile;
	private String 						captcha;
	private Thread						countdownThread;
	private String spareText;	
	/**
	 * Decremented once per tick on the UI thread and set back to 60 when a countdown ends, so the
	 * next countdown again starts from 60.
	 */
	private int							countdownSeconds			= 60;
	/**
	 * Written on the UI thread and read by the countdown thread after each sleep; volatile makes a
	 * write on one thread visible to the other.
	 */
	volatile boolean cancelled = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(com.solvivo.home.R.layout.layout_reset_pass);
		this.setLeft1("返回");
		setTitle("重置密码");
		
		findViews();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		// Lets the countdown loop stop after its current one-second sleep rather than ticking for
		// up to a minute after the activity is gone.
		cancelled = true;
		super.onDestroy();
	}
	
	private void bindListeners() {
		commitButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);		
		
		
		passwordEdit.addTextChangedListener(new TextWatcher(){
            // Holds the text as it was before the latest edit, refreshed by beforeTextChanged.
            String previousText = "";
 
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            	// Only a length of exactly 17 triggers the revert, which is what one keystroke
            	// past a 16-character entry produces; the text is then put back to its state
            	// before that keystroke.
            	if (s.length() == 17)
                {
                    Toast.makeText(getApplicationContext(), "输入字符超出16位", Toast.LENGTH_LONG).show();
                    // Putting the earlier text back fires this watcher again, but that text is
                    // shorter than 17, so it does not loop. The cursor is placed at the end of the
                    // restored text.
                    passwordEdit.setText(previousText);
                    passwordEdit.setSelection(passwordEdit.length());
                }
            }
 
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	previousText = s.toString();
            }
 
            @Override
            public void afterTextChanged(Editable s) {
               
            }
        });
	}
	
	
	private void findViews() {
		captchaEdit = (EditText) findViewById(com.solvivo.home.R.id.et_resetpass_captcha);
		commitButton = (Button) findViewById(com.solvivo.home.R.id.btn_resetpass_commit);
		getCodeButton = (Button) findViewById(com.solvivo.home.R.id.btn_resetpass_getverify);
		phoneEdit = (EditText) findViewById(com.solvivo.home.R.id.et_resetpass_number);
		passwordEdit = (EditText) findViewById(com.solvivo.home.R.id.et_reset_password);
	}
	
	

	@Override
	public void onClick(View v) {
		// The base class gets every click before the id switch below.
		super.onClick(v);
		switch (v.getId()) {
		// These edit-text cases only record an analytics event and change nothing else.
		case com.solvivo.home.R.id.et_resetpass_number:// 请输入手机号
			
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+ "-验证手机", "点击", "请输入手机号");
			break;

		case com.solvivo.home.R.id.et_resetpass_captcha:// 请输入验证码
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+ "-验证手机", "点击", "请输入验证码");
			break;
		
		case com.solvivo.home.R.id.btn_resetpass_getverify:

			
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+ "-验证手机", "点击", "获取验证码");
			// Read without trimming here, while the commit path trims the same field.
			mobile = phoneEdit.getText().toString();
			if(StringUtils.isNullOrEmpty(mobile)){
				ToastUtils.showToast(context,"请输入手机号！");
			}else if(!StringUtils.isMobileNumber(mobile)){
				ToastUtils.showToast(context,"您输入的手机号不符合规范！");
			}else {
				// validateAndRequestCode repeats the empty and format checks; since both have
				// passed here, its own toasts never show on this path.
				validateAndRequestCode(mobile);
			}
			break;

		case com.solvivo.home.R.id.et_reset_password:// 请输入密码
			Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+ "-验证手机", "点击", "请输入密码");
			break;
		
		case com.solvivo.home.R.id.btn_resetpass_commit:

			// All three inputs are trimmed, and phone is the same string as mobile.
			captcha = captchaEdit.getText().toString().trim();
			mobile = phoneEdit.getText().toString().trim();
			password = passwordEdit.getText().toString().trim();
			phone = mobile;
			prefs = getSharedPreferences(phone.replace('/', '_'), MODE_PRIVATE);
			
			// The checks run in this order and only the first failing one shows a toast; for
			// example, a valid number with an empty code and an empty password shows only the code
			// prompt.
			if (StringUtils.isNullOrEmpty(phone)) {
				ToastUtils.showToast(context,"请输入手机号！");
			}else if(!StringUtils.isMobileNumber(phone)){
				ToastUtils.showToast(context,"您输入的手机号不符合规范！");
			} else if (StringUtils.isNullOrEmpty(captcha)) {
				ToastUtils.showToast(context,"请输入验证码！");
			} else if (StringUtils.isNullOrEmpty(password)) {
				ToastUtils.showToast(context,"请输入密码！");
			} else if (StringUtils.getCharLength(password)  < 6) {
				ToastUtils.showToast(context,"密码不能小于6位");
				} else {
				submitReset();
			}
			
			break;

		default:
			break;
		}
	}
	


	/**
	 * Shows a toast and returns false when the number fails isMobileNumber.
	 */
	private boolean checkPhoneFormat(String phoneNumber) {
		if (!StringUtils.isMobileNumber(phoneNumber)) {
			ToastUtils.showToast(context,"手机号码输入有误");
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Shows a toast and returns false for a null or empty number.
	 */
	private boolean checkPhoneNotEmpty(String phoneNumber) {
		if (StringUtils.isNullOrEmpty(phoneNumber)) {
			ToastUtils.showToast(context,"请输入手机号");
			return false;
		} else {
			return true;
		}
	}
	
	private void validateAndRequestCode(String phoneNumber) {
		if (this.checkPhoneNotEmpty(phoneNumber) && this.checkPhoneFormat(phoneNumber)) {
			// Disabled before the request so repeated taps cannot send another one. Every reply
			// path except success re-enables it; on success startCountdown keeps it disabled.
			getCodeButton.setClickable(false);
			
			this.requestCaptcha(phoneNumber);
		}
	}
	
	private void startCountdown() {
		getCodeButton.setClickable(false);
		getCodeButton.setTextColor(context.getResources().getColor(com.solvivo.home.R.color.gray));
		countdownThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs up to 60 one-second ticks. Each tick posts a label showing countdownSeconds
				// and then decrements it, so the label counts from 60 down to 1.
				for (int i = 60; i > 0; i--) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							getCodeButton.setText("重新发送(" + (countdownSeconds--) + "s)");
						}});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked only after each sleep, so a cancel takes effect within about one
					// second.
					if (cancelled) {
						break;
					}
				}
				// Runs whether the loop finished or stopped on cancel, restoring the button's
				// text, colour and clickability.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						getCodeButton.setClickable(true);
						getCodeButton.setText("获取验证码");
						getCodeButton.setTextColor(context.getResources().getColor(com.solvivo.home.R.color.light_blue));
						countdownSeconds = 60;
					}});
			}});
		countdownThread.start();
	}
	
	// 请求验证码
	private void requestCaptcha(final String phone) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Mobile", phone);
		
		// The URL is built by the base class's buildRequestUrl, and the reply reaches onSuccess as
		// a String.
		httpClient.get(this.buildRequestUrl("4.5.0", true, "GetPassWordSendCode", params, true), new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleSuccess((String) t);
			}
			
			public void handleSuccess(String t) {
				super.onSuccess(t);
				try {
					if (t != null) {
						CaptchaInfo result = JsonParser.parseJson(t, CaptchaInfo.class);
						// Cleared before any countdown starts, so a true value left from earlier
						// does not stop the new countdown at once.
						cancelled = false;
						
						// "1" means the code was sent; any other value shows the server's
						// errormessage. A null result or null issuccess throws, and the catch
						// below re-enables the button without a toast.
						if (result.issuccess.equals("1")) {
							ToastUtils.showTimedToast(context, "验证码请求成功", 800);
							startCountdown();
						} else {
							getCodeButton.setClickable(true);
							ToastUtils.showTimedToast(context, result.errormessage, 800);
						}
					} else {
						getCodeButton.setClickable(true);
						ToastUtils.showToast(context,"网络连接超时，请稍后再试！");
					}
				} catch (Exception e) {
					getCodeButton.setClickable(true);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
				getCodeButton.setClickable(true);
				ToastUtils.showToast( context, "网络连接超时，请稍后再试！");
			}	
		}, true);
	}

	// 提交重置密码
	private void submitReset() {
		// The password, number and code are sent as query parameters named pwd, mobile and
		// checkcode.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pwd", password);
		map.put("mobile", mobile);
		map.put("checkcode", captcha);
		
		Map<String, String> mUrl = buildRequestUrl("4.5.0", true, "GetPassWord", map, true);
		httpClient.get(mUrl, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = ToastUtils.createProgressDialog(context,"正在处理...");
				progressDialog.show();
			}

			public void handleSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				if (t != null) {
					try {
						PassWordorRegisterResult myResult = JsonParser.parseJson(t, PassWordorRegisterResult.class);
						// A null parse result shows no toast and leaves the screen open.
						if (myResult != null && myResult.issuccess.equals("1")) {
							ToastUtils.showToast(context, "重置密码成功");
							// After a successful reset the screen closes; no sign-in happens here.
							finish();
							
						}else if (myResult != null) {
							ToastUtils.showToast( context,myResult.errormessage);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast( context,"网络连接超时，请稍后再试！");
					}
				} else {
					ToastUtils.showToast( context,"网络连接超时，请稍后再试！");
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				progressDialog.dismiss();
				ToastUtils.showToast( context,"网络连接超时，请稍后再试！");
			}

		}, true);
	}
	
	private void login() {
        Map<String, String> pairs = new HashMap<String, String>();
        pairs.put("messagename", "Login");
        pairs.put("loginstyle", "2");
        pairs.put("login_name", phoneEdit.getText().toString().trim());
        pairs.put("login_password", passwordEdit.getText().toString().trim());
        final Dialog mProcessDialog = ToastUtils.createProgressDialog(context,
                "正在登录...");
        httpClient.get(pairs, new AjaxCallBack() {
            @Override
            public void onStart() {
                super.onStart();
                mProcessDialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                handleSuccess((String) t);
            }

            public void handleSuccess(String t) {
                super.onSuccess(t);
                mProcessDialog.dismiss();
                if (StringUtils.isNullOrEmpty(t)) {
                    ToastUtils.showToast(context,"网络连接超时，请稍后再试！");
                } else {
                    try {
                        UserInfo info = JsonParser2.parse(t,
                                UserInfo.class);
                        // Only "0" counts as an error; any other value is handled as a successful
                        // sign-in.
                        if(info.issuccess.equals("0")) {
							ToastUtils.showToast(context,info.errormessage);
						} else {
							int mySelected = 0;
		
							// Maps the signs of the two type fields to a case: both negative gives
							// 0, both zero or more gives 3, only ebs_type gives 1, only is4s_type
							// gives 2. For example, ebs_type "2" and is4s_type "-1" give 1. A
							// non-numeric value throws and ends up in the catch toast.
							if (Integer.parseInt(info.ebs_type) < 0 && Integer.parseInt(info.is4s_type) < 0) {
								mySelected = 0;
							} else if (Integer.parseInt(info.ebs_type) >= 0 && Integer.parseInt(info.is4s_type) >= 0) {
								mySelected = 3;
							} else if (Integer.parseInt(info.ebs_type) >= 0 && Integer.parseInt(info.is4s_type) < 0) {
								mySelected = 1;
							} else {
								mySelected = 2;
							}
							
							// Case 0 stores the user without saving login details and opens
							// SelectIdentityActivity with the id, name and mobile.
							if (mySelected == 0) {
								info.knowcurrent = -1;
								info.username = info.soufunname;
								info.password = passwordEdit.getText().toString().trim();
								mApp.setUserInfo(info);
								Intent mIntent = new Intent(context, SelectIdentityActivity.class);
								mIntent.putExtra("soufunid", info.soufunid);
								mIntent.putExtra("soufunname", info.soufunname);
								mIntent.putExtra("phonenumber", info.soufunmobile);
								startActivity(mIntent);

								finish();
							
							} else {
								// 会员
								if (mySelected == 1 || mySelected == 3) {
									info.knowcurrent = 0;
									info.logo = info.ebs_logo;
									info.realname = info.ebs_realname;
								} else {
									// 4s店
									info.knowcurrent = Integer.parseInt(info.is4s_type);
									info.logo = info.is4s_logo;
									info.realname = info.is4s_realname;
								}

								// Saves the entered phone and password, with true, before the main
								// screen opens.
								mApp.getSettingManager().saveLoginInfo(
										phoneEdit.getText().toString().trim(),
										passwordEdit.getText().toString().trim(), true);
								info.username = info.soufunname;
								info.password = passwordEdit.getText().toString().trim();
								mApp.setUserInfo(info);
								AppSettings.cityName = info.cityname;
								startActivity(new Intent(context, MainActivity.class));
								startService(new Intent(context, TelviVel_ChatService.class));
								
								// 启动同步聊天信息的服务
								if(!Utils.isServiceRunning(context, SynchImService.class.getName())){
									startService(new Intent(context, SynchImService.class));
								}
								finish();
							}
						}
                    } catch (Exception e) {
						ToastUtils.showToast(context,"网络出现问题！请重新登录");
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mProcessDialog.dismiss();
				ToastUtils.showToast(context,"网络不稳定，请稍后再试！");
            }

        }, true);
    }
}
