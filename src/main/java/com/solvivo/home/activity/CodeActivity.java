/*
 * Turns a customer into an intended customer once the customer's phone confirms an SMS code, and
 * is started with customerid, clientname and clientphone extras. Tapping the get-code label sends
 * a SendZhuCeYZM request in the background. Only on a success reply does a countdown thread post
 * the remaining seconds to a handler, which shows them on the label and makes it clickable again
 * at zero. Confirm sends PotentialCustomerToPurposeCustomer with the customer id, the typed code
 * and the user's soufunid, and a "1" reply finishes with result code 2. Hardware back and the
 * header button both go through myBack, and onDestroy stops the countdown.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.entity.AddClientConfirm;
import com.solvivo.jc.entity.CaptchaInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.HashMap;

public class CodeActivity extends BaseActivity {
	private TextView tv_phonenum_s, tv_regist_captcha, tv_clientname;
	private Button btn_confirm;
	private EditText et_captcha;
	/**
	 * mobilePhone starts as "" so it is never null when the clientphone extra is missing; it is
	 * both shown on screen and sent with the code request.
	 */
	private String mobilePhone="",mobileCode="";
	/**
	 * Countdown length in seconds; with 60 the runnable posts 60, 59 … 0, which is 61 messages one
	 * second apart, so the label resets about 61 seconds after sending.
	 */
	private short time = 60;
	private String customerid = "";
	private String clientname;
	private Dialog dialog;
	/**
	 * Replaced by a new thread on each successful send; kept only so onDestroy can interrupt the
	 * latest one.
	 */
	private Thread countdownThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.code);
		setTitle("转为意向客户");
		setLeft1("返回");
		Intent intent = getIntent();
		this.customerid = intent.getStringExtra("customerid");
		this.clientname = intent.getStringExtra("clientname");
		if(!StringUtils.isNullOrEmpty(intent.getStringExtra("clientphone"))){
			this.mobilePhone = intent.getStringExtra("clientphone");
		}
		initData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the sleep with InterruptedException so run returns, and clearing the
		// handler drops countdown messages already queued, so no label update reaches a destroyed
		// screen.
		if (countdownThread != null) {
			countdownThread.interrupt();
		}
		verificationCodeStateHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initData() {
		tv_phonenum_s = (TextView) findViewById(R.id.tv_phonenum_s);
		tv_phonenum_s.setText(mobilePhone);
		et_captcha = (EditText) findViewById(R.id.et_captcha);
		tv_regist_captcha = (TextView) findViewById(R.id.tv_regist_captcha);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_clientname = (TextView) findViewById(R.id.tv_clientname);
		tv_clientname.setText(clientname);
	}

	private void setListener() {
		et_captcha.setOnClickListener(this);
		tv_regist_captcha.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		// The header's left button takes the same guarded exit as the hardware back key.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myBack();
			}
		});
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			// Returning true consumes the back key, so the default finish never runs and myBack
			// alone decides whether to leave.
			myBack();
			return true;
		default:
			break;
		}
		// Keys other than back are passed on to the base class.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With an empty code field the screen closes at once; otherwise a dialog asks first, "是"
	 * closes it and "否" only dismisses the dialog.
	 */
	private void myBack() {
		if (StringUtils.isNullOrEmpty(et_captcha.getText().toString())) {
			finish();
		} else {
			new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次操作?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirm://确定
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-转为意向客户", "点击", "确定");
			if (StringUtils.isNullOrEmpty(et_captcha.getText().toString())) {
				Utils.toast(this, "验证码不能为空");
				return;
			}
			// This runs after the empty check, so a rejected confirm keeps the screen open.
			mApp.finishAll();
			// The code is copied into a field on the UI thread before the task starts, because
			// doInBackground reads mobileCode rather than the EditText.
			mobileCode = et_captcha.getText().toString();

            new confirmAsyncTask().execute();
			break;
		case R.id.tv_regist_captcha:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME+"-"+UtilsLog.version+"-转为意向客户", "点击", "获取验证码");
			// Disabled at once so repeated taps cannot send several requests; every failure path
			// below makes it clickable again.
			tv_regist_captcha.setClickable(false);
			new getVerificationCodeTask().execute(new String[] { mobilePhone });
			break;
		default:
			break;
		}
	}

	private class getVerificationCodeTask extends AsyncTask<String, Void, CaptchaInfo> {
		@Override
		protected CaptchaInfo doInBackground(String... phoneNumber) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("messagename", "SendZhuCeYZM");
			params.put("phoneNum", phoneNumber[0]);
			CaptchaInfo result = null;
			try {
				// Any exception leaves result null, which onPostExecute reports as a network
				// timeout.
				result = AgentApi.getBeanByPullXml(params, CaptchaInfo.class);
			} catch (Exception e) {
				tv_regist_captcha.setClickable(true);
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(CaptchaInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only the exact text "发送成功" counts as sent; any other message is shown as the
				// failure reason and the button is clickable again.
				if (!StringUtils.isNullOrEmpty(result.msg) && "发送成功".equals(result.msg)) {
					tv_regist_captcha.setClickable(false);
					countdownThread = new Thread(verificationCodeStateRunnable);
					countdownThread.start();
					Utils.toast(mContext, result.msg);
				} else {
					tv_regist_captcha.setClickable(true);
					Utils.toast(mContext, result.msg);
				}
			} else {
				tv_regist_captcha.setClickable(true);
				Utils.toast(mContext, "网络连接超时，请稍后再试！");
			}
		}
	}

	/**
	 * 修改按钮显示状态
	 * */
	private Runnable verificationCodeStateRunnable = new Runnable() {
		@Override
		public void run() {
			// Sleeping before each send means the first label, 60, appears one second after the
			// send succeeded.
			for (int i = time; i >= 0; i--) {
				try {
					Thread.sleep(1000);
					// The loop index travels in msg.what; the handler was created while the
					// activity was constructed, so its messages run on the main thread where views
					// may be changed.
					verificationCodeStateHandler.sendEmptyMessage(i);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};

	private Handler verificationCodeStateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				resetVerifyCodeState();
			} else {
				// For example msg.what 45 shows "重新发送(45s)" in gray.
				tv_regist_captcha.setText("重新发送(" + msg.what + "s)");
				tv_regist_captcha.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	};

	private void resetVerifyCodeState() {
		tv_regist_captcha.setClickable(true);
		tv_regist_captcha.setText("获取验证码");
		tv_regist_captcha.setTextColor(getResources().getColor(R.color.light_blue));
	}
	
	private class confirmAsyncTask extends AsyncTask<String, Void, String>{
		private boolean isCancel = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is stored in the activity's dialog field and dismissed in
			// onPostExecute.
			dialog = ToastUtils.showProgressDialog(mContext, null);
		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			// isCancel becomes true only in onCancelled.
			if (!isCancel) {
				try {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("messagename", "PotentialCustomerToPurposeCustomer");
					map.put("customerid", customerid);
					map.put("mobilecode", mobileCode);
					map.put("gjsoufunid", mApp.getUserInfo().soufunid);
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog != null) {
				dialog.dismiss();
			}
			// result is null when the request threw.
			if (result != null) {
				try {
					UtilsLog.i("MainActivity", result);
					AddClientConfirm add = XmlParserManager.getBean(result, AddClientConfirm.class);
					// issuccess is compared without a null check; a missing value throws and is
					// handled by the catch below, which tells the user the request failed.
					if(add.issuccess.equals("0")){
						Utils.toast(CodeActivity.this, add.errormessage);
					}
					else if (add.issuccess.equals("1")) {
						// Values of issuccess other than "0" and "1" end here with the dialog
						// closed and no message shown.
						mApp.finishAll();
						setResult(2, null);
						finish();
					}			
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(CodeActivity.this, "网络异常，请稍后重试");
				}
			} else {
				Utils.toast(CodeActivity.this, "网络异常，请稍后重试");
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

}
