/*
 * Shows and edits the message-box notification settings and offers logout. onCreate finds the
 * views, copies the stored values onto the switches in loadSettings, and only then attaches the
 * listeners. Those listeners write each change back: on/off, mode and auto-reply go through mApp's
 * preference manager, while sound and vibrate go through SettingNotityManager. The two mode boxes
 * work as a pair, so checking one unchecks the other. Logout runs from a confirm dialog to a
 * loading dialog to an HttpDisconnect request, and an "ok" reply finishes the page and calls
 * agentApp.exitToLogin().
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.widget.CustomDialog;
import com.solvivo.jc.widget.InputDialog;
import com.calderel.telvivel.comment.ChatConstants;
import com.calderel.telvivel.comment.SettingNotityManager;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 消息设置界面
 * 
 */
public class MsgBoxSettingActivity extends BaseActivity implements
		View.OnClickListener, ChatConstants {
	private CheckBox msgSwitch;
	private LinearLayout detailLayout;
	private CheckBox soundSwitch;
	private CheckBox vibrateSwitch;
	private TextView exitView;
	private CustomDialog logoutDialog;
	/**
	 * Set to false once the server accepts the logout, so a later tap on the confirm button sends
	 * no further request.
	 */
	private boolean canLogout = true;
	private boolean isExiting;
	private Drawable placeholderDrawable;
	private CheckBox someDaySwitch;
	private CheckBox allDaySwitch;
	private LinearLayout someDayLayout;
	private LinearLayout allDayLayout;
	/**
	 * These two flags mirror the mode boxes and change only inside the boxes' listeners.
	 * loadSettings checks a box before any listener exists, so both flags stay false after start
	 * until a box is changed.
	 */
	private boolean someDaySelected;
	private boolean allDaySelected;
	private CheckBox replySwitch;
	private TextView replyView;
	private InputDialog replyInputDialog;
	private String replyText;
	private AgentApp agentApp;
	/**
	 * These are the stored mode values. loadSettings compares the stored mode only against
	 * MSG_MODE_ALL_DAY.
	 */
	public static final int MSG_MODE_ALL_DAY = 0;
	public static final int MSG_MODE_SOMETIME = 1;
	/**
	 * Stays null until the logout confirm is pressed while the activity is not finishing, so every
	 * use checks for null first.
	 */
	private Dialog progressDialog = null;
	private String solvivoName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.msg_box_setting);
		setBaseTitle("设置");
		solvivoName = !StringUtils.isEmpty(mApp.getUserInfo2().soufunname) ? mApp.getUserInfo2().soufunname
				: "";
		someDaySwitch = (CheckBox) findViewById(R.id.setting_msg_someday);
		allDaySwitch = (CheckBox) findViewById(R.id.setting_msg_allday);
		someDayLayout = (LinearLayout) findViewById(R.id.ll_sometime_msg);
		allDayLayout = (LinearLayout) findViewById(R.id.ll_allday_msg);
		agentApp = AgentApp.getInstance();
		// initViews must run before loadSettings and setListeners, because both dereference the
		// fields it fills.
		initViews();
		loadSettings();
		setListeners();
		Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"设置");
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		msgSwitch = (CheckBox) findViewById(R.id.cb_msg_set);
		detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
		soundSwitch = (CheckBox) findViewById(R.id.cb_sound_set);
		vibrateSwitch = (CheckBox) findViewById(R.id.cb_shake_set);
		exitView = (TextView) findViewById(R.id.tv_seting_exit);
		replySwitch = (CheckBox) findViewById(R.id.cb_reply);
		replyView = (TextView) findViewById(R.id.tv_reply);
	}

	/**
	 * 设置事件监听器
	 */
	private void setListeners() {
		someDaySwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecking the other box also runs that box's listener, which stores
						// MSG_MODE_ALL_DAY and clears allDaySelected. The write below comes after
						// it, so checking this box ends with MSG_MODE_SOMETIME stored. The mode is
						// written as MSG_MODE_SOMETIME whether isChecked is true or false.
						allDaySwitch.setChecked(false);
						someDaySwitch.setChecked(isChecked);
						mApp.getPreferenceManager().setMsgMode(MSG_MODE_SOMETIME);
						someDaySelected = isChecked;
					}
				});
		allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// This is the some-day pairing in reverse: the nested listener writes
				// MSG_MODE_SOMETIME first, and this write of MSG_MODE_ALL_DAY lands last.
				someDaySwitch.setChecked(false);
				allDaySwitch.setChecked(isChecked);
				mApp.getPreferenceManager().setMsgMode(MSG_MODE_ALL_DAY);
				allDaySelected = isChecked;
			}
		});
		someDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the row never leaves the box unchecked. If the box is already selected,
				// it is unchecked and then rechecked, so the listener runs again and rewrites the
				// mode. Otherwise the box is simply checked.
				if (someDaySelected) {
					someDaySwitch.setChecked(false);
				}
				someDaySwitch.setChecked(true);
			}
		});
		allDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the some-day row, tapping this row always ends with the all-day box
				// checked.
				if (allDaySelected) {
					allDaySwitch.setChecked(false);
				}
				allDaySwitch.setChecked(true);
			}
		});
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Sound and vibrate are stored through SettingNotityManager under the keys "sound"
				// and "vibrate", not in mApp.getPreferenceManager().
				SettingNotityManager.getInstance()
						.setSettingNotityManagerKey("sound", isChecked);
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"消息盒子设置页", "点击", "声音提醒");
			}
		});
		vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SettingNotityManager.getInstance().setSettingNotityManagerKey(
						"vibrate", isChecked);
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"消息盒子设置页", "点击", "震动提醒");
			}
		});
		msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Stores the on/off state and shows or hides the detail rows.
				mApp.getPreferenceManager().setMsgOn(isChecked);
				if (isChecked) {
					detailLayout.setVisibility(View.VISIBLE);
				} else {
					detailLayout.setVisibility(View.GONE);
				}
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"消息盒子设置页", "点击", "开关");
			}
		});
		replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Analytics.EventTracker.trackEvent(LogUtils.appName+"-"+LogUtils.appVersion+"-"+"消息盒子设置页", "点击", "自动回复");
				// Stores the auto-reply flag and shows or hides the reply text view.
				mApp.getPreferenceManager().setAutoReplyOn(isChecked);
				if (!isChecked) {
					replyView.setVisibility(View.GONE);
				} else {
					replyView.setVisibility(View.VISIBLE);
				}
			}
		});

		exitView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request's onStart clears this flag again.
				isExiting = true;
				showLogoutDialog();
			}
		});
		replyView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap and is handed the current replyText.
				replyInputDialog = new InputDialog(mContext,
						new InputDialog.Listener() {
							@Override
							public void onInput(String content) {
								// Empty input or input shorter than ten characters leaves the
								// previous text on screen. The dialog is closed in both cases.
								if (!StringUtils.isEmpty(content) && content.length() >= 10) {
									replyView.setText(content);
									replyText = content;
									mApp.getPreferenceManager().setAutoReplyText(content);
								} else {
									ToastUtils2.showToast(mContext, "内容不得少于10字");
								}
								replyInputDialog.dismiss();

							}

							@Override
							public void onCancel() {
								replyInputDialog.dismiss();
							}
						}, replyText);
				replyInputDialog.show();
			}
		});
	}

	/**
	 * 加载设置状态
	 */
	private void loadSettings() {
		// Runs before the listeners are attached, so the setChecked calls below fire no listeners
		// and send no analytics events.
		boolean isMsgOn = mApp.getPreferenceManager().isMsgOn();
		msgSwitch.setChecked(isMsgOn);
		if (isMsgOn)
			detailLayout.setVisibility(View.VISIBLE);
		else
			detailLayout.setVisibility(View.GONE);
		// A stored value equal to MSG_MODE_ALL_DAY checks the all-day box, and any other value
		// checks the some-day box. For example, a stored 5 shows the some-day box checked, so
		// exactly one box of the pair starts checked.
		int model = mApp.getPreferenceManager().getMsgMode();
		if (model == MSG_MODE_ALL_DAY) {
			allDaySwitch.setChecked(true);
		} else {
			someDaySwitch.setChecked(true);
		}
		soundSwitch.setChecked(SettingNotityManager.getInstance()
				.getSettingNotityManager().isSoundOn);
		vibrateSwitch.setChecked(SettingNotityManager.getInstance()
				.getSettingNotityManager().isVibrateOn);
		replySwitch.setChecked(mApp.getPreferenceManager().isAutoReplyOn());
		// replyText is read even while auto-reply is off, so the saved text is what the input
		// dialog gets when the switch is later turned on.
		replyText = mApp.getPreferenceManager().getAutoReplyText();
		if (mApp.getPreferenceManager().isAutoReplyOn()) {
			replyView.setVisibility(View.VISIBLE);
			replyView.setText(replyText);
		} else
			replyView.setVisibility(View.GONE);
	}

	/**
	 * Builds and shows the confirm dialog. Any exception thrown while building or showing it is
	 * printed and swallowed.
	 */
	public void showLogoutDialog() {
		try {
			logoutDialog = new CustomDialog.Builder(this).setTitle("提示")
					.setMessage("您确定要退出登录吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This handler does not dismiss the confirm dialog itself.
							// handleResult dismisses it on success, and onDestroy dismisses it if
							// it is still showing.
							if (canLogout) {
								if (!isFinishing()) {
									progressDialog = ToastUtils2
											.showLoadingDialog(mContext,
													"正在退出，请稍后...");
								}
								logout();
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			logoutDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends the HttpDisconnect request. The username gets a "j:" or "h:" prefix depending on the
	 * package name, and under any other package no username entry is sent. The outcome arrives
	 * through the callback below: onStart first, then onSuccess or onFailure.
	 */
	public void logout() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "HttpDisconnect");
		if ("com.solvivo.jc".equals(getPackageName())) {
			map.put("username", "j:" + mApp.getUserInfo2().soufunname);
		} else if ("com.solvivo.home".equals(getPackageName())) {
			map.put("username", "h:" + mApp.getUserInfo2().soufunname);
		}
		mHttpApi.sendRequest(map, new AjaxCallBack() {
			@Override
			public void onSuccess(Object o1) {
				handleResult((String) o1);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The loading dialog is dismissed on failure too. canLogout stays true, so the
				// user can retry from the confirm dialog.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils2.showToast(MsgBoxSettingActivity.this, "退出失败");
			}

			@Override
			public void onStart() {
				// Shown only if the loading dialog was created, which showLogoutDialog skips while
				// the activity is finishing.
				if (progressDialog != null && !isFinishing()) {
					progressDialog.show();
				}
				isExiting = false;
				super.onStart();
			}

			// Only the exact body "ok" counts as success. Anything else, including a null body that
			// throws into the catch, shows the failure toast.
			public void handleResult(final String t) {
				super.onSuccess(t);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// On "ok", canLogout is cleared and the confirm dialog is dismissed before the
				// page finishes and exitToLogin runs.
				try {
					if (t.equals("ok")) {
						canLogout = false;
						if (logoutDialog != null)
							logoutDialog.dismiss();
						finish();

						agentApp.exitToLogin();
					} else
						ToastUtils2.showToast(MsgBoxSettingActivity.this,
								"退出失败");
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils2.showToast(MsgBoxSettingActivity.this, "退出失败");
				}
			}
		}, true);
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		// Dialogs still showing at destroy time are dismissed here, because a dialog left on a
		// destroyed activity's window is reported by Android as a leaked window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity here, and the event still goes on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下返回按钮
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
