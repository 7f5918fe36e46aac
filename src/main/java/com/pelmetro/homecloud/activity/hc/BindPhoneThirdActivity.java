/*
 * Binds a mobile number during a third-party login and then signs the user in. wxname, unionid and
 * accesstoken come from the launching Intent, and unionid and the token go with both the code
 * request and the bind request. The code-send task and its countdown work through a Timer and
 * timeHandler, and onDestroy cancels the timer. A successful bind fills tempUserInfo from the
 * response and starts GetManagementTask. That task uses the SfutCookie to fetch the user's
 * identity entries, then either stores the user and opens MainTabActivity or hands tempUserInfo to
 * RoleRigisterActivity.
 */
package com.pelmetro.homecloud.activity.hc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.RoleRigisterActivity;
import com.pelmetro.homecloud.entity.BindPhoneCodeInfo;
import com.pelmetro.homecloud.entity.LoginResultEntity;
import com.pelmetro.homecloud.entity.ManagementEntity;
import com.pelmetro.homecloud.entity.Userinfo;
import com.pelmetro.homecloud.net.Apn;
import com.pelmetro.homecloud.net.HttpApi;
import com.pelmetro.homecloud.utils.ShareUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面绑定手机号码
 * 
 */
public class BindPhoneThirdActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_top_back;
	private EditText phone_ed;
	private EditText vercode_ed;
	private TextView getcode_tv;
	private TextView bind_tv;
	private Dialog mProcessDialog;
	private Timer timer;
	private TimerTask timerTask;
	private int time = 60;
	/**
	 * Intent extras, which are null when absent. wxname only affects the label, while unionid and
	 * accesstoken are sent to the server.
	 */
	private String wxname;
	private String accesstoken;
	private String unionid;
	private ShareUtils share;
	/**
	 * Built by getBindPhoneAscytask on success and read by GetManagementTask, so GetManagementTask
	 * must start only after it is set.
	 */
	private Userinfo tempUserInfo;
	private TextView tv_wxname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_third_activity);
		share = new ShareUtils(mContext);
		initData();
		init();
		onClicker();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so the Timer thread stops posting to timeHandler once the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initData() {
		wxname = getIntent().getStringExtra("wxname");
		unionid = getIntent().getStringExtra("unionid");
		accesstoken = getIntent().getStringExtra("accesstoken");

	}

	private void init() {
		ll_top_back = (LinearLayout) findViewById(R.id.ll_top_back);
		phone_ed = (EditText) findViewById(R.id.et_bind_phone);
		vercode_ed = (EditText) findViewById(R.id.et_bind_code);
		getcode_tv = (TextView) findViewById(R.id.tv_bind_getcode);
		bind_tv = (TextView) findViewById(R.id.btn_bind_phone);
		tv_wxname = (TextView) findViewById(R.id.tv_wxname);
		// A null or empty wxname hides the label rather than showing the sentence without a name.
		if (!StringUtils.isNullOrEmpty(wxname))
			tv_wxname.setText("您的微信账号" + wxname + "通过验证");
		else
			tv_wxname.setVisibility(View.GONE);
	}

	private void onClicker() {
		ll_top_back.setOnClickListener(this);
		getcode_tv.setOnClickListener(this);
		bind_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_top_back:
				finish();
				break;
			case R.id.tv_bind_getcode:
				if (StringUtils.isNullOrEmpty(phone_ed.getText().toString())) {
					Utils.toast(BindPhoneThirdActivity.this, "请输入手机号");
				} else {
					new GetVerCodeAscytask().execute();
				}
				break;
			case R.id.btn_bind_phone:
				if (StringUtils.isNullOrEmpty(phone_ed.getText().toString())) {
					Utils.toast(BindPhoneThirdActivity.this, "手机号不能为空");
				} else {
					if (StringUtils.isNullOrEmpty(vercode_ed.getText().toString())) {
						Utils.toast(BindPhoneThirdActivity.this, "请输入验证码");
					} else {
						new getBindPhoneAscytask().execute();
					}
				}
				break;
		}
	}

	class GetVerCodeAscytask extends AsyncTask<Void, Void, BindPhoneCodeInfo> {
		private String number;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			number = phone_ed.getText().toString().trim();
		}

		@Override
		protected BindPhoneCodeInfo doInBackground(Void... params) {
			Map<String, String> map = new HashMap<>();
			BindPhoneCodeInfo info = null;
			// No user id is sent here; the request carries the number with unionid and the token
			// sent as refreshtoken.
			map.put("mobilephone", number);
			map.put("unionid", unionid);
			map.put("refreshtoken", accesstoken);
			try {
				info = HttpApi.getBeanByPullXml("ksf/appthirdsendmobilecode.api", map, BindPhoneCodeInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(BindPhoneCodeInfo result) {
			super.onPostExecute(result);
			if (result == null) {
				timeHandler.sendEmptyMessage(2);
			} else {
				if ("100".equals(result.return_result)) {
					time = 60;
					// An earlier countdown is cancelled before a new Timer starts, so only one
					// thread lowers time.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					timerTask = new TimerTask() {

						@Override
						public void run() {
							time--;
							timeHandler.sendEmptyMessage(1);
						}
					};
					timer.schedule(timerTask, 0, 1000);
					Utils.toast(mContext, "验证码发送成功");
				} else {
					Utils.toast(mContext, result.error_reason);
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 1:
					// Ticks show 59 down to 0. At -1 the timer is cancelled and the view becomes
					// clickable with its original label.
					if (time >= 0) {
						getcode_tv.setText(time + "秒后重新获取");
						getcode_tv.setClickable(false);
					} else {
						timer.cancel();
						getcode_tv.setText("获取验证码");
						getcode_tv.setClickable(true);
					}
					break;
				case 2:
					Utils.toast(mContext, "获取验证码失败");
					break;
			}
		}

	};

	class getBindPhoneAscytask extends AsyncTask<Void, Void, LoginResultEntity> {
		private String phone;
		private String code;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is created only when none is showing, and dismissing it cancels this task.
			if (mProcessDialog == null || !mProcessDialog.isShowing()) {
				mProcessDialog = Utils.showProcessDialog(BindPhoneThirdActivity.this, "正在绑定...");
				mProcessDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						cancel(true);
					}
				});
			}
			phone = phone_ed.getText().toString().trim();
			code = vercode_ed.getText().toString().trim();
		}

		@Override
		protected LoginResultEntity doInBackground(Void... params) {
			Map<String, String> map = new HashMap<>();
			LoginResultEntity result = null;
			try {
				map.put("mobilephone", phone);
				map.put("vcode", code);
				map.put("refreshtoken", accesstoken);
				map.put("unionid", unionid);
				// The device IMEI from Apn is sent along with the code, token and unionid.
				map.put("imei", Apn.imei);
				result = HttpApi.getBeanByPullXml("ksf/appthirdvalidmobilebind.api", map, LoginResultEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(LoginResultEntity result) {
			super.onPostExecute(result);
			// The dialog is dismissed before GetManagementTask starts, so the role lookup runs
			// without a progress dialog.
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				// On "100" the response fields become a Userinfo that is kept only in
				// tempUserInfo. It is not yet given to mApp, because GetManagementTask decides
				// where it goes.
				if ("100".equals(result.return_result)) {
					tempUserInfo = new Userinfo();
					tempUserInfo.PassportID = result.userid;
					tempUserInfo.PassportUserName = result.username;
					tempUserInfo.PassportPhone = result.mobilephone;// 手机号
					tempUserInfo.SfutCookie = result.sfut_cookie;
					tempUserInfo.PassportAvartar = result.avatar;
					tempUserInfo.PassportNickname = result.nickname;
					tempUserInfo.issuperlogin = result.issuperlogin;
					// Stores the login time in milliseconds and Apn.version through ShareUtils
					// before the role lookup.
					share.setStringForShare("login", "logintime", String.valueOf(System.currentTimeMillis()));
					share.setStringForShare("last_login_version", "version", Apn.version);
					new GetManagementTask().execute();// 判断角色类型

				} else {
					if (mProcessDialog != null && mProcessDialog.isShowing()) {
						mProcessDialog.dismiss();
					}
					Utils.toast(BindPhoneThirdActivity.this, result.error_reason);
				}

			} else {
				if (mProcessDialog != null && mProcessDialog.isShowing()) {
					mProcessDialog.dismiss();
				}
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * 绑定手机号、判断用户角色后，进行相关角色判断
	 * 
	 */
	class GetManagementTask extends AsyncTask<String, Void, ManagementEntity> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ManagementEntity doInBackground(String... params) {

			Map<String, String> map = new HashMap<>();
			map.put("test", "0");
			ManagementEntity entity = null;
			// Adds the sfut cookie from tempUserInfo to the headers from Apn, so tempUserInfo must
			// already be set when this runs.
			Map<String, String> header = Apn.getHeads();
			header.put("sfut", tempUserInfo.getSfutCookie());
			try {
				// Any exception leaves entity null, and onPostExecute reports it as a network
				// error.
				entity = HttpApi.HttpGet("user/management", map, header, ManagementEntity.class);
			} catch (Exception e) {
				e.printStackTrace();

			}
			return entity;
		}

		@Override
		protected void onPostExecute(ManagementEntity result) {
			super.onPostExecute(result);
			if (mProcessDialog != null && mProcessDialog.isShowing()) {
				mProcessDialog.dismiss();
			}
			if (result != null) {
				// Only code "1" is treated as success. Otherwise the server's message is shown and
				// the screen stays open.
				if ("1".equals(result.code)) {
					if (result.data.size() > 0) {
						for (int i = 0; i < result.data.size(); i++) {
							// Only the first identity of each entry is checked, and entries with a
							// null or empty list are skipped.
							if (result.data.get(i).identityTypeVos == null || result.data.get(i).identityTypeVos.size() <= 0)
								continue;
							long type = result.data.get(i).identityTypeVos.get(0).id;
							// The first entry whose first identity id is 7, 8 or 4 is used. Its
							// fields complete tempUserInfo, which is stored in mApp before the
							// chat service starts and MainTabActivity opens. For example, entries
							// whose first ids are 2 and then 8 select the second entry.
							if (type == 7 || type == 8 || type == 4) {
								if (mProcessDialog != null && mProcessDialog.isShowing()) {
									mProcessDialog.dismiss();
								}
								tempUserInfo.sfyt = result.data.get(i).sfyt;
								tempUserInfo.BStatus = result.data.get(i).status;
								tempUserInfo.customerId = result.data.get(i).customerId + "";
								tempUserInfo.customerType = (result.data.get(i).customerType);
								tempUserInfo.displayName = (result.data.get(i).displayName);

								tempUserInfo.identityTypeVosId = result.data.get(i).identityTypeVos.get(0).id + "";
								tempUserInfo.BCity = result.data.get(i).city;// 保存城市
								tempUserInfo.roleType = result.data.get(i).roleType;
								mApp.setUserInfo(tempUserInfo);
								mApp.startChatService(mContext);
								Intent intent = new Intent(BindPhoneThirdActivity.this, MainTabActivity.class);
								startActivity(intent);
								finish();
								return;
							}
						}
						// Reached when no entry matches. tempUserInfo goes to RoleRigisterActivity
						// as the tempInfo extra and is not stored in mApp.
						Intent intent = new Intent();
						intent.setClass(BindPhoneThirdActivity.this, RoleRigisterActivity.class);
						intent.putExtra("tempInfo", tempUserInfo);
						startActivity(intent);
						finish();

					} else {
						// An empty data list also leads to RoleRigisterActivity with tempUserInfo.
						Intent intent = new Intent();
						intent.setClass(BindPhoneThirdActivity.this, RoleRigisterActivity.class);
						intent.putExtra("tempInfo", tempUserInfo);
						startActivity(intent);
						finish();
					}
				} else {
					Utils.toast(BindPhoneThirdActivity.this, result.message);
				}
			} else {
				// A null entity, from a failed request or parse, only shows a toast and leaves the
				// screen open.
				try {
					Utils.toast(BindPhoneThirdActivity.this, "网络连接异常，请重试");
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}
}
