/*
 * Runs the settings screen for backing up customer records: it toggles syncing and Wi-Fi-only
 * syncing, opens the password-protection screen, and binds a sync account. onResume copies the
 * stored settings from the setting manager into the checkboxes and decides whether the
 * account-binding area is shown. When sync is checked while logged in, the current user is bound
 * directly. When not logged in, the user types an account, and LoginAsyncTask verifies it with the
 * server, rewrites the local customer records to that agent through CustomerDbManager and stores
 * the binding. A failed or cancelled binding clears the stored binder info.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.BinderInfo;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.CustomerDbManager;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户管理设置
 */
public class CustomerSetActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout rl_sy_set, rl_pw_set;
	TextView tv_sy_status, tv_pw_status;
	CheckBox cb_sy_wifi;
	LinearLayout ll_sy_wifiset;
	/**
	 * Local customer store; binding rewrites its records to the bound agent id and city.
	 */
	private CustomerDbManager cdm;

	/** 绑定相关 */
	private CheckBox cb_synchronous;
	private LinearLayout ll_bind;// 绑定操作区
	private Button btn_bind;
	private EditText et_user, et_password;// 用户名，密码框
	private TextView tv_bind_desc;// 已绑定
	/**
	 * Copied from the input boxes on the UI thread before LoginAsyncTask reads them in the
	 * background.
	 */
	private String username,password;
	public static ProgressDialog dialogLoading;
	SharedPreferences preferences_userinfo, preferences_bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.customer_set_activity);
		setTitle("同步备份");
		cdm = new CustomerDbManager(this);
		initView1();
		initViews2();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version + "-A-"+"设置"+"-客户管理备份页");
	}

	private void initView1() {
		rl_sy_set = (RelativeLayout) findViewById(R.id.rl_sy_set);
		rl_pw_set = (RelativeLayout) findViewById(R.id.rl_pw_set);
		tv_pw_status = (TextView) findViewById(R.id.tv_pw_status);
		cb_sy_wifi = (CheckBox) findViewById(R.id.cb_sy_wifi);
		ll_sy_wifiset = (LinearLayout) findViewById(R.id.ll_sy_wifiset);
		rl_pw_set.setOnClickListener(this);
	}

	private void initViews2() {
		cb_synchronous = (CheckBox) findViewById(R.id.cb_synchronous);
		ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_bind_desc = (TextView) findViewById(R.id.tv_bind_desc);
		registerListener();
	}

	private void registerListener() {
		cb_synchronous.setOnClickListener(this);
		cb_sy_wifi.setOnClickListener(this);
		btn_bind.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
		if (mApp.getSettingManager().isWifi()) {
			cb_sy_wifi.setChecked(true);

		} else {
			cb_sy_wifi.setChecked(false);

		}
		// 已登录搜房帮隐藏填写绑定搜房帮帐号、密码区；
		// 未登录搜房帮展开填写绑定搜房帮帐号、密码区，可登录绑定
		if (!mApp.isLoggedIn()) {
			ll_bind.setVisibility(View.VISIBLE);
		} else {
			ll_bind.setVisibility(View.GONE);
		}

		// This block runs after the login check above and sets the final visibility. The binding
		// area shows only when sync binding is enabled and no user is logged in, and the Wi-Fi
		// option shows only while sync is on.
		if (mApp.getSettingManager().isSynchrBinderInfo()) {
			cb_synchronous.setChecked(true);
			ll_sy_wifiset.setVisibility(View.VISIBLE);

			// 已登录搜房帮隐藏填写绑定搜房帮帐号、密码区；
			// 未登录搜房帮展开填写绑定搜房帮帐号、密码区，可登录绑定
			if (!mApp.isLoggedIn()) {
				ll_bind.setVisibility(View.VISIBLE);
			} else {
				ll_bind.setVisibility(View.GONE);
			}

		} else {
			cb_synchronous.setChecked(false);
			ll_sy_wifiset.setVisibility(View.GONE);
			ll_bind.setVisibility(View.GONE);
		}
		if (mApp.getSettingManager().isWifi()) {
			cb_sy_wifi.setChecked(true);
		} else {
			cb_sy_wifi.setChecked(false);
		}

	}

	/**
	 * Runs on every resume, so a change made in CustomerPWManagerActivity shows when the user
	 * returns.
	 */
	private void initData() {
		if (mApp.getSettingManager().isCustomerValidate()) {
			tv_pw_status.setText("已开启");
		} else {
			tv_pw_status.setText("已关闭");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_pw_set:
			Intent intent = new Intent();
			intent.setClass(CustomerSetActivity.this, CustomerPWManagerActivity.class);
			startActivity(intent);
			break;

		case R.id.cb_sy_wifi:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-A-"+"客户管理同步设置页", "点击",
					"Wifi-开启");
			// The checkbox has already toggled when the click arrives, so its new state is stored
			// directly.
			if (cb_sy_wifi.isChecked()) {
				mApp.getSettingManager().synchronousWifi(true);
			} else {
				mApp.getSettingManager().synchronousWifi(false);
			}
			break;

		case R.id.cb_synchronous:
			// Without a logged-in user, turning sync on only opens the binding form; no account is
			// bound until btn_bind succeeds.
			if (!mApp.isLoggedIn()) {
				if (cb_synchronous.isChecked()) {
					ll_bind.setVisibility(View.VISIBLE);
					ll_sy_wifiset.setVisibility(View.VISIBLE);
					mApp.getSettingManager().synchronousCustomer(true);
					if (mApp.getSettingManager().isSynchrBinderInfo()) {
						tv_bind_desc.setText("当前同步绑定的搜房帮账号：" + mApp.getSettingManager().getBinderInfoUsername());

					} else {
						tv_bind_desc.setText("请输入您要绑定的搜房帮账号和密码");
					}
				} else {
					ll_bind.setVisibility(View.GONE);
					ll_sy_wifiset.setVisibility(View.GONE);
					mApp.getSettingManager().synchronousCustomer(false);
				}
			} else {
				if (cb_synchronous.isChecked()) {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-A-"+"客户管理同步设置页", "点击",
							"开启");
					ll_bind.setVisibility(View.GONE);
					ll_sy_wifiset.setVisibility(View.VISIBLE);
					// An existing binding is reused; otherwise the logged-in user's account
					// becomes the binding.
					if (mApp.getSettingManager().isSynchrBinderInfo()) {
						mApp.getSettingManager().synchronousCustomer(true);

					} else {
						BinderInfo binderInfo = new BinderInfo();
						binderInfo.username = mApp.getUserInfo().username;
						binderInfo.city = mApp.getUserInfo().city;
						// agentid must be a decimal integer. Integer.valueOf throws
						// NumberFormatException otherwise, and nothing in this click handler
						// catches it.
						binderInfo.agentId = Integer.valueOf(mApp.getUserInfo().agentid);
						binderInfo.synchronous = true;
						mApp.getSettingManager().saveCustomerBinderInfo(binderInfo);
						// Reassigns the local customer records to the bound agent and city on the
						// UI thread.
						cdm.updateCRDAgentId(binderInfo.agentId, binderInfo.city);
					}
				} else {
					ll_bind.setVisibility(View.GONE);
					ll_sy_wifiset.setVisibility(View.GONE);
					mApp.getSettingManager().synchronousCustomer(false);
				}
			}
			break;

		case R.id.btn_bind:

			username = et_user.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// The checks run in order and only the first problem is reported: empty username, then
			// empty password, then illegal characters in the username.
			if (StringUtils.isNullOrEmpty(username)) {
				Utils.toast(mContext, "用户名不能为空!");
			} else if (StringUtils.isNullOrEmpty(password)) {
				Utils.toast(mContext, "密码不能为空！!");
			} else if (!StringUtils.validateLegalString(username)) {
				Utils.toast(mContext, "输入有误,用户名包含非法字符!");
			} else {
				new LoginAsyncTask().execute();
			}
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 登录验证
	private class LoginAsyncTask extends AsyncTask<Void, Void, ReturnResult> {
		/**
		 * Progress dialog owned by this task; dismissing it cancels the task.
		 */
		private Dialog mProcessDialog;

		/**
		 * Holds any exception thrown during the request. The result then keeps its default failure
		 * message.
		 */
		private Exception mException;

		@Override
		protected ReturnResult doInBackground(Void... params) {
			// Starts as a failure with the generic message, so every path that does not reach a
			// successful binding reports failure.
			ReturnResult returnResult = new ReturnResult();
			returnResult.ok = false;
			returnResult.message = "绑定失败";

			try {
				Map<String, String> paramList = new HashMap<String, String>();
				paramList.put("messagename", "login");
				paramList.put("username", username);
				paramList.put("pwd", password);
				UserInfo userInfor = AgentApi.getBeanByPullXml(paramList, UserInfo.class);
				if (userInfor != null) {
					userInfor.nomd5password = password;
					// Binding needs both a successful login (result 1) and a completed identity
					// check (idcardstatus 2).
					if ("1".equals(userInfor.result)) {
						if ("2".equals(userInfor.idcardstatus)) {
							BinderInfo binderInfo;
							binderInfo = new BinderInfo();
							binderInfo.username = username;
							binderInfo.city = userInfor.city;
							binderInfo.agentId = Integer.valueOf(userInfor.agentid);
							binderInfo.synchronous = true;
							// The binding is stored only after the local records have been
							// rewritten successfully, so a failed update leaves no saved binding
							// and ok stays false.
							boolean success = cdm.updateCRDAgentId(binderInfo.agentId, binderInfo.city);
							if (success) {
								mApp.getSettingManager().saveCustomerBinderInfo(binderInfo);
								returnResult.message = "绑定成功";
							}
							returnResult.ok = success;
						} else {
							returnResult.message = "此账号身份认证还没有通过";
						}
					} else {
						// Login failures show the server's own message.
						returnResult.message = userInfor.message;
					}
					returnResult.info = userInfor;
				}
				// This event is logged only when binding succeeded.
				if (returnResult.ok) {
					Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-A-"+"客户管理同步设置页", "点击",
							"绑定成功");
				}
			} catch (Exception e) {
				mException = e;
			}

			return returnResult;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProcessDialog = ToastUtils.showProgressDialog(mContext, "正在绑定账号...");
			mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					LoginAsyncTask.this.cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mProcessDialog.dismiss();
			// A binding already saved in the background before cancellation is removed here.
			mApp.getSettingManager().clearCustomerBinderInfo();
		}

		@Override
		protected void onPostExecute(ReturnResult result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				mApp.getSettingManager().clearCustomerBinderInfo();
			} else {
				mProcessDialog.dismiss();
				// An exception or a failed binding shows the message and clears any saved binding.
				// On success nothing further happens here.
				if (mException != null || !result.ok) {
					Utils.toast(mContext, result.message);
					mApp.getSettingManager().clearCustomerBinderInfo();
					return;
				}
			}
		}
	}

	/**
	 * Carries the outcome from doInBackground to onPostExecute: the message to show, whether
	 * binding succeeded, and the parsed login reply.
	 */
	class ReturnResult {
		String message;
		boolean ok;
		UserInfo info;
	}

}
