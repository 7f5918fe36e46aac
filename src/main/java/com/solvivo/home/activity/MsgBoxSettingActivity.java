/*
 * Shows and stores the message-notification settings and handles logging out. onCreate binds the
 * views, then loadSettings copies the stored values into the checkboxes, and only then does
 * initListeners attach handlers that write each later change back through the login manager or
 * SettingNotityManager. The logout path runs from the exit button through a confirm dialog and a
 * progress dialog to an "HttpDisconnect" post. An "ok" reply clears the user state, finishes this
 * screen, opens LoginActivity and, 500 ms later, stops background services. LogoutTask holds a
 * second, AsyncTask-based logout that requests through ApiClient and treats a result of "1" as
 * success. The fields loggedIn, exitClicked, progressDialog and exitDialog are shared across these
 * steps.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatConstants;
import com.solvivo.chat.comment.ChatNotifyManager;
import com.solvivo.chat.comment.SettingNotityManager;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.ExectResult;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.service.ContactZxbService;
import com.solvivo.home.service.ListenNetStateService;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;
import com.solvivo.jc.widget.InputDialog;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class MsgBoxSettingActivity extends BaseActivity implements
		View.OnClickListener, ChatConstants {
	/**
	 * Values passed to setMsgMode. loadSettings treats any stored value other than MODE_ALL_DAY as
	 * some-day.
	 */
	public static final int MODE_ALL_DAY = 0;
	public static final int MODE_SOME_DAY = 1;
	private TextView headerTitle = null;
	private TextView headerLeftText = null;
	private CheckBox msgSwitch; // 接受信息提醒开关
	private LinearLayout detailLayout;// 接受信息提醒开关之下的布局
	private CheckBox soundCheck;// 声音提示的checkbox
	private CheckBox vibrateCheck;// 震动提示的checkbox
	private TextView exitButton; // 退出按钮
	/**
	 * Starts true and becomes false after a successful logout. From then on the confirm dialog's
	 * "退出" button does nothing.
	 */
	private boolean loggedIn = true;
	private CustomDialog exitDialog;

	private LinearLayout headerLeftLayout, someDayLayout, allDayLayout;

	private CheckBox allDayCheck, someDayCheck;
	private Drawable backIcon;
	private AgentApp agentApp;
	/**
	 * Written only by the two mode checkbox listeners, so both start false even when loadSettings
	 * has checked one of the boxes. The row click handlers read them.
	 */
	private boolean someDayChecked, allDayChecked;
	private Dialog progressDialog = null;
	/**
	 * Captured in onCreate so that the delayed logout step still has the name after resetUserInfo
	 * has cleared the user info. It is empty when the stored name is empty.
	 */
	private String userName = "";

	/**
	 * 自动回复
	 */
	private CheckBox replyCheck;
	private TextView replyText;
	private String replyContent;
	private InputDialog replyDialog;
	/**
	 * Set true by the exit button and cleared when the logout request starts.
	 * LogoutTask.onPreExecute reads it to choose which dialog to show.
	 */
	private boolean exitClicked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_box_setting);
		userName = StringUtils.isEmpty(mApp.getUserInfo().soufunname) ? ""
				: mApp.getUserInfo().soufunname;
		// 头标题绑定布局
		headerLeftLayout = (LinearLayout) findViewById(R.id.ll_header_left);
		headerTitle = (TextView) findViewById(R.id.tv_header_middle);
		headerLeftText = (TextView) findViewById(R.id.tv_header_left);

		someDayCheck = (CheckBox) findViewById(R.id.setting_msg_someday);
		allDayCheck = (CheckBox) findViewById(R.id.setting_msg_allday);
		someDayLayout = (LinearLayout) findViewById(R.id.ll_sometime_msg);
		allDayLayout = (LinearLayout) findViewById(R.id.ll_allday_msg);

		headerTitle.setText("设置");
		showHeaderBar("返回");
		agentApp = AgentApp.getInstance();
		initViews();
		// Runs before the listeners are attached, so the setChecked calls here fire no listeners
		// and send no analytics events.
		loadSettings();
		initListeners();
		Analytics.AnalyticsTracker.track(LogUtils.appName + "-"
				+ LogUtils.versionName + "-设置-消息盒子设置页");
	}

	/*
	 * 初始化控件
	 */
	private void initViews() {
		msgSwitch = (CheckBox) findViewById(R.id.cb_msg_set);
		detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
		soundCheck = (CheckBox) findViewById(R.id.cb_sound_set);
		vibrateCheck = (CheckBox) findViewById(R.id.cb_shake_set);
		exitButton = (TextView) findViewById(R.id.tv_seting_exit);
		replyCheck = (CheckBox) findViewById(R.id.cb_reply);
		replyText = (TextView) findViewById(R.id.tv_reply);
	}
	/*
	 * 设置各控件的监听
	 */
	private void initListeners() {
		// Re-checking its own box after clearing the other is what keeps the selection. For
		// example, with all-day checked, tapping some-day makes its listener uncheck all-day. The
		// all-day listener then unchecks some-day too. The setChecked(isChecked) call that follows
		// puts some-day back to checked. The outermost listener finishes last, so the stored mode
		// ends as MODE_SOME_DAY.
		someDayCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						allDayCheck.setChecked(false);
						someDayCheck.setChecked(isChecked);
						mApp.getLoginManager().setMsgMode(MODE_SOME_DAY);
						someDayChecked = isChecked;
					}
				});
		allDayCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						someDayCheck.setChecked(false);
						allDayCheck.setChecked(isChecked);
						mApp.getLoginManager().setMsgMode(MODE_ALL_DAY);
						allDayChecked = isChecked;
					}
				});
		// When the box is already checked, it is unchecked first so that checking it again fires
		// the listener and stores the mode again. If the flag is still false but the box is
		// checked, as after loadSettings, setChecked(true) changes nothing and no listener runs.
		someDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (someDayChecked)
					someDayCheck.setChecked(false);
				someDayCheck.setChecked(true);
			}
		});
		allDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allDayChecked)
					allDayCheck.setChecked(false);
				allDayCheck.setChecked(true);
			}
		});
		// Stored under the key "sound". loadSettings reads it back as isSoundOn.
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingNotityManager.getInstance().setSettingNotityManagerKey(
						"sound", isChecked);
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.versionName + "-消息盒子设置页", "点击", "声音提醒");
			}
		});
		vibrateCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingNotityManager.getInstance().setSettingNotityManagerKey(
						"vibrate", isChecked);
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.versionName + "-消息盒子设置页", "点击", "震动提醒");
			}
		});
		// Persists the switch and applies the same detail-layout visibility rule that loadSettings
		// uses.
		msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mApp.getLoginManager().setMsgOn(isChecked);
				if (isChecked) {
					detailLayout.setVisibility(View.VISIBLE);
				} else {
					detailLayout.setVisibility(View.GONE);
				}
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.versionName + "-消息盒子设置页", "点击", "开关");
			}
		});

		// The reply text row is shown only while auto-reply is on. Its stored content is kept when
		// auto-reply is turned off.
		replyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.versionName + "-消息盒子设置页", "点击",
						"自动回复");
				mApp.getLoginManager().setAutoReplyOn(isChecked);
				if (!isChecked) {
					replyText.setVisibility(View.GONE);
				} else {
					replyText.setVisibility(View.VISIBLE);
				}
			}
		});

		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitClicked = true;
				showExitConfirm();
			}
		});

		headerLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		replyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog per click, seeded with the stored reply text: the one loaded at start,
				// or the last accepted input.
				replyDialog = new InputDialog(context, new InputDialog.Listener() {

					@Override
					public void onInput(String content) {
						// Empty text or text shorter than the toast's ten-character rule is
						// rejected.
						if(!StringUtils.isEmpty(content) && content.length() >= 10){
							replyText.setText(content);
							replyContent = content;
							mApp.getLoginManager().setReplyContent(content);
						}else{
							ToastUtils.showToast(context, "内容不得少于10字");
						}
						// The dialog closes in both branches, so after a rejected input the user
						// must tap the row again.
						replyDialog.dismiss();
					}

					@Override
					public void onCancel() {
						replyDialog.dismiss();
					}
				}, replyContent);
				replyDialog.show();
			}
		});

	}

	// 设置页面初始值
	private void loadSettings() {
		// Shows the stored switch; its listener stores a changed value.
		boolean isMsgOn = mApp.getLoginManager().isMsgOn();
		msgSwitch.setChecked(isMsgOn);
		if (isMsgOn) {
			detailLayout.setVisibility(View.VISIBLE);
		} else {
			detailLayout.setVisibility(View.GONE);
		}

		// The mode checkboxes have no listeners yet, so these calls neither store the mode nor set
		// the checked flags.
		int model = mApp.getLoginManager().getMsgMode();
		if (model == MODE_ALL_DAY) {
			allDayCheck.setChecked(true);
		} else {
			someDayCheck.setChecked(true);
		}
		soundCheck.setChecked(SettingNotityManager.getInstance()
				.getSettingNotityManager().isSoundOn);
		vibrateCheck.setChecked(SettingNotityManager.getInstance()
				.getSettingNotityManager().isVibrateOn);

		replyCheck
				.setChecked(mApp.getLoginManager().isAutoReplyOn());
		// The content is loaded even when auto-reply is off, so the edit dialog is always seeded
		// with the stored text.
		replyContent = mApp.getLoginManager().getReplyContent();
		if(mApp.getLoginManager().isAutoReplyOn()){
			replyText.setVisibility(View.VISIBLE);
			replyText.setText(replyContent);
		}else{
			replyText.setVisibility(View.GONE);
		}
	}

	/* 显示退出提示框 */
	public void showExitConfirm() {
		// If building or showing the dialog throws, the trace is printed and no dialog appears.
		try {
			exitDialog = new CustomDialog.CustomDialogBuilder(this).setTitle("提示")
					.setMessage("您确定要退出登录吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (loggedIn) {
								// The progress dialog is created only while the activity is not
								// finishing. logout runs either way, and its onStart shows the
								// dialog only if it exists.
								if (!isFinishing()) {
									progressDialog = ToastUtils
											.showProgressDialog(context,
													"正在退出，请稍后...");
								}
								logout();
							}
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 断开消息连接并退出登录 */
	public void logout() {
		// The post body names the "HttpDisconnect" message and the current user name.
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "HttpDisconnect");
		map.put("username", mApp.getUserInfo().soufunname);
		httpClient.post(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object t) {
				String str = (String) t;
				handleResponse(str);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				ToastUtils.showToast(MsgBoxSettingActivity.this, "退出失败");
			}

			@Override
			public void onStart() {
				// exitClicked is cleared here as the request starts.
				if (progressDialog != null && !isFinishing())
					progressDialog.show();
				exitClicked = false;
				super.onStart();
			}

			public void handleResponse(String str) {
				super.onSuccess(str);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				try {
					// A null body throws here and is caught below, which reports the logout as
					// failed.
					if (str.equals("ok")) {
						// Turning the flag off makes the confirm dialog inert if it is shown
						// again.
						loggedIn = false;
						if (exitDialog != null) {
							exitDialog.dismiss();
						}
						finish();
						MainActivity.allowFinish = true;
						// Runs 500 ms later, after the synchronous steps below. By then
						// resetUserInfo has run, which is why setLoginState uses the userName
						// captured in onCreate.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
										+ "-菜单", "点击", "退出登录");
								stopService(new Intent(
										MsgBoxSettingActivity.this,
										ListenNetStateService.class));
								stopService(new Intent(
										MsgBoxSettingActivity.this,
										ContactZxbService.class));
								stopService(new Intent(
										MsgBoxSettingActivity.this,
										TelviVel_ChatService.class));
								stopService(new Intent(
										MsgBoxSettingActivity.this,
										SynchImService.class));
				                SharedPreferences cache  = getSharedPreferences("register_city", Context.MODE_PRIVATE);
				                SharedPreferences.Editor editor = cache.edit();
								mApp.getLoginManager().setLoginState(userName,null,false);
				                editor.commit();
							}
						}, 500);
						// Notifications are cleared through both the app's manager and the chat
						// manager.
						AgentApp.getInstance().getNotificationManager()
								.cancelAll();
						mApp.resetUserInfo();
						
						agentApp.logout();
						
						// Called for its effect before the static notifiManager field is read. The
						// returned instance is not kept.
						ChatNotifyManager.getInstance(MsgBoxSettingActivity.this.context);
						ChatNotifyManager.notifiManager.cancelAll();
						
						Intent intent = new Intent(MsgBoxSettingActivity.this,
								LoginActivity.class);
						// With NEW_TASK and CLEAR_TOP, an existing LoginActivity in the task has
						// the activities above it cleared.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						ToastUtils.showToast(MsgBoxSettingActivity.this, "退出失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(MsgBoxSettingActivity.this, "退出失败");
				}
			}
		}, true);
	}

	/**
	 * doInBackground sends the first map in params through ApiClient, and onPostExecute passes the
	 * result to handleLogoutResult. Its progress dialog is created as a field when the task is
	 * constructed.
	 */
	private class LogoutTask extends AsyncTask<HashMap<String, String>, Void, ExectResult> {
	
		private boolean logoutDone;
		
		Dialog progressDialog = ToastUtils.showProgressDialog(MsgBoxSettingActivity.this.context, "正在退出，请稍后...");

		@Override
		protected ExectResult doInBackground(HashMap<String, String>... params) {
			return sendLogoutRequest(params);
		}

		@Override
		protected void onPostExecute(ExectResult result) {
			handleLogoutResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When the task was not started from the exit button, exitDialog must already exist,
			// because it is shown here without a null check.
			if (exitClicked) {
				progressDialog.show();
				exitClicked = false;
			} else {
				exitDialog.show();
			}
		}
		/**
		 * 退出登录请求
		 */
		protected ExectResult sendLogoutRequest(HashMap<String, String>... params) {

			ExectResult result = null;
			try {
				// Only params[0] is sent. Any exception is printed and leaves the result null.
				result = ApiClient.request(params[0], ExectResult.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * 处理退出登录返回的结果
		 */
		protected void handleLogoutResult(ExectResult result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A null result covers both a thrown exception and a null reply, and both are reported
			// as a network error.
			if (result == null) {
				exitDialog.dismiss();
				ToastUtils.showToast(MsgBoxSettingActivity.this, "网络连接异常，退出登录失败，请重试");
			} else if (result != null) {
				if ("1".equals(result.result)) {
					logoutDone = true;
					loggedIn = false;
					// The finish, delayed cleanup and login-screen steps all run only when
					// exitDialog is non-null.
					if (exitDialog != null) {
						exitDialog.dismiss();
						finish();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName
									+ "-菜单", "点击", "退出登录");
							stopService(new Intent(
									MsgBoxSettingActivity.this,
									TelviVel_ChatService.class));
							stopService(new Intent(
									MsgBoxSettingActivity.this,
									SynchImService.class));
			                SharedPreferences cache  = getSharedPreferences("register_city", Context.MODE_PRIVATE);
			                SharedPreferences.Editor editor = cache.edit();
							// The name is read when the runnable runs, which is after the
							// resetUserInfo call below.
							mApp.getLoginManager().setLoginState(mApp.getUserInfo().soufunname,
									null,false);

							editor.commit();
						}
					}, 500);
					mApp.resetUserInfo();
					
					agentApp.logout();
					
					Intent intent = new Intent(MsgBoxSettingActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					}
				} else {
					// Any result other than "1" closes the confirm dialog and reports failure.
					exitDialog.dismiss();
					ToastUtils.showToast(MsgBoxSettingActivity.this, "退出失败");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing showing dialogs before destruction avoids a leaked-window error.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish runs first, and the key still goes to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showHeaderBar(String leftText) {
		// A null label hides the left header, while any other label shows it with the back icon.
		if (leftText != null) {
			headerLeftLayout.setVisibility(View.VISIBLE);
			headerLeftText.setVisibility(View.VISIBLE);
			headerLeftText.setText(leftText);

			backIcon = getResources().getDrawable(R.drawable.back_small);
			// setCompoundDrawables draws only within bounds already set on the drawable, so they
			// are set here to the icon's minimum size.
			backIcon.setBounds(0, 0, backIcon.getMinimumWidth(),
					backIcon.getMinimumHeight());
			headerLeftText.setCompoundDrawables(backIcon, null, null, null);
		} else {
			headerLeftLayout.setVisibility(View.GONE);
			headerLeftText.setVisibility(View.GONE);
		}

	}

}
