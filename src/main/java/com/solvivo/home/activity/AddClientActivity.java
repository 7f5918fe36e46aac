/*
 * Runs the add-client screen, where the user enters an owner name, a phone number of up to 11
 * characters, an area and an SMS code, then submits them. The verify button starts the countdown
 * timer and an AsyncTask that asks the server to send a code. The confirm button checks the fields
 * in a fixed order and starts confirmAsyncTask, which sends an AddUser request and parses the XML
 * reply. Back, whether from the key or the header, closes at once when every field is empty and
 * otherwise asks first. Both tasks report on the UI thread through toasts.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.home.entity.AddClientConfirm;
import com.solvivo.jc.entity.RigsterGjInfo;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.utils.SmsCountDownTimer;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加客户界面
 */
public class AddClientActivity extends BaseActivity implements DialogSelectOnClick {
	private Button btn_confirm;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_area;
	private EditText et_verify;
	private Button btn_verify;
	private Dialog dialog;
	private String str_name;
	private String str_phone;
	private String str_area;
	private String str_verify;
	private String solvivoID;
	/**
	 * Set from a successful AddUser reply; dialogChoice passes it to the payment screen.
	 */
	private String orderID;
	private SmsCountDownTimer time;
	private String packegeid, packegename, styleid, stylename;
	/**
	 * Text of et_area just before the latest edit, saved by beforeTextChanged so that
	 * onTextChanged can put it back.
	 */
	private String valueOf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addclient);
		setTitle("添加客户");
		setLeft1("返回");
		initData();
		setListner();
		// Rejects area input that fails SFRegexes.IsAreaNum(text, 6, 2): beforeTextChanged saves
		// the old text, and onTextChanged restores it when the new text fails.
		et_area.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is always accepted, so the field can be cleared; the setText below
				// notifies this watcher again with the restored text.
				if (!StringUtils.isNullOrEmpty(s.toString()) && !SFRegexes.IsAreaNum(s.toString(), 6, 2)) {
					et_area.setText(valueOf);
					valueOf = s.toString();
					// setText resets the selection, so the cursor is moved back to the end of the
					// restored text.
					et_area.setSelection(et_area.getText().toString().length());
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 valueOf = String.valueOf(s);
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		// 添加客户界面返回监听
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same rule as the back key in onKeyDown: the screen closes silently only when
				// isSame finds all four fields empty.
				if (isSame()) {
					finish();
				} else {
					isConfirme();
				}

			}
		});
		// 60000 ms in total with a 1000 ms tick; the timer is given btn_verify here and is started
		// from the verify click handler.
		time = new SmsCountDownTimer(60000, 1000);
		time.button = btn_verify;
	}

	/**
	 * All six views share myClick, which tells them apart by view id.
	 */
	private void setListner() {
		et_name.setOnClickListener(myClick);
		et_phone.setOnClickListener(myClick);
		btn_confirm.setOnClickListener(myClick);
		btn_verify.setOnClickListener(myClick);
		et_verify.setOnClickListener(myClick);
		et_area.setOnClickListener(myClick);
	}

	// 是否放弃本次添加
	private void isConfirme() {

		// Yes dismisses the dialog and finishes the screen; No only dismisses it, keeping what was
		// typed.
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次添加")
				.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();

					}
				}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).show();

	}

	/**
	 * Must run before setListner and the TextWatcher setup in onCreate, because both use the views
	 * looked up here.
	 */
	private void initData() {
		et_verify = (EditText) findViewById(R.id.et_verify);
		et_name = (EditText) findViewById(R.id.et_name);
		// 业主名最多只能输入20个字符
		StringUtils.controlLength(et_name, 20);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// LengthFilter caps input at 11 characters; the number's format is checked later with
		// StringUtils.isMobileNumber on confirm.
		et_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		et_area = (EditText) findViewById(R.id.et_area);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_verify = (Button) findViewById(R.id.btn_verify);


		Intent intent=this.getIntent();
		String clientName=intent.getStringExtra("clientname");
		String clientPhone=intent.getStringExtra("clientphone");
		// If either extra is present, both fields take the passed values and are locked; a missing
		// extra gives setText a null, which shows an empty field.
		if (!StringUtils.isNullOrEmpty(clientName)||!StringUtils.isNullOrEmpty(clientPhone)) {
			et_name.setText(clientName);		
			et_phone.setText(clientPhone);
			et_name.setEnabled(false);
			et_phone.setEnabled(false);
		}
	}

	/** 按返回键 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isSame()) {
				finish();
			} else {
				isConfirme();
			}
			return true;

		}
		// Both branches above have already handled BACK and consume it there.
		// Other keys go on to the super call.
		return super.onKeyDown(keyCode, event);
	}

	// 判断是否所有输入框都是空白
	private boolean isSame() {

		// True only when all four fields are empty; typing just a name, for example, makes it
		// false, and back then brings up the confirmation dialog.
		return StringUtils.isNullOrEmpty(et_name.getText().toString())
				&& StringUtils.isNullOrEmpty(et_phone.getText().toString())
				&& StringUtils.isNullOrEmpty(et_area.getText().toString()) && (et_verify.getText().toString().equals(""));
	}

	/**
	 * Sends the SendMobileCodeForPassport request off the UI thread; any exception leaves the
	 * result null, which onPostExecute reports as a network failure.
	 */
	private class getVerifyCode extends AsyncTask<Void, Void, RigsterGjInfo> {

		@Override
		protected RigsterGjInfo doInBackground(Void... params) {
			RigsterGjInfo rigsterGjInfo = null;
			Map<String, String> maps = new HashMap<String, String>();
			try {
				maps.put("gjSoufunid", mApp.getUserInfo().soufunid);
				maps.put("mobile", et_phone.getText().toString().trim());
				maps.put("messagename", "SendMobileCodeForPassport");
				rigsterGjInfo = AgentApi.getBeanByPullXml(maps, RigsterGjInfo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rigsterGjInfo;
		}

		@Override
		protected void onPostExecute(RigsterGjInfo result) {
			super.onPostExecute(result);
			if (result != null) {
				// A reply whose issuccess is anything other than "1" shows no message.
				if ("1".equals(result.issuccess)) {
					Utils.toast(AddClientActivity.this, "验证码发送成功");
				}
			} else {
				Utils.toast(AddClientActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}
	}

	/**
	 * Shows a progress dialog, sends AddUser off the UI thread, then dismisses the dialog and
	 * handles the XML reply.
	 */
	private class confirmAsyncTask extends AsyncTask<String, Void, String> {

		private boolean isCancel;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ToastUtils.showProgressDialog(mContext, null);
		}

		@Override
		protected String doInBackground(String... params) {
			String val = null;
			// isCancel is set in onCancelled; when it is already true the request is skipped and
			// null comes back.
			if (!isCancel) {
				try {
					HashMap<String, String> maps = new HashMap<String, String>();
					maps.put("messagename", "AddUser");
					maps.put("Mobile", et_phone.getText().toString().trim());
					// The area sent is the text typed into et_area.
					maps.put("Area", et_area.getText().toString().trim());
					maps.put("YZRealName", et_name.getText().toString().trim());
					maps.put("GjSolvivoID", mApp.getUserInfo().soufunid);
					maps.put("mobilevcode", et_verify.getText().toString().trim());

					// An ebs_type of "0" maps to UserType 0 and any other value to 1; a null
					// ebs_type throws here, the catch leaves val null, and the user sees the
					// network error toast.
					if (mApp.getUserInfo().ebs_type.equals("0")) {
						maps.put("UserType", "0");
					} else {
						maps.put("UserType", "1");
					}
					val = AgentApi.getString(maps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return val;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				try {
					UtilsLog.i("MainActivity", result);
					AddClientConfirm bean = XmlParserManager.getBean(result,
							AddClientConfirm.class);
					// issuccess "0" shows the server's errormessage, "1" stores the ids and closes
					// the screen, and any other value leaves the screen open with no message.
					if (bean.issuccess.equals("0")) {
						Utils.toast(AddClientActivity.this, bean.errormessage);
					} else if (bean.issuccess.equals("1")) {
						orderID = bean.orderid;
						solvivoID=bean.soufunid;
						Utils.toast(AddClientActivity.this, "客户添加成功");
						finish();
					}
				} catch (Exception e) {
					// A parse failure, or a null issuccess that makes equals throw, ends up here.
					e.printStackTrace();
					Utils.toast(AddClientActivity.this, "网络异常，请稍后重试");
				}
			} else {
				Utils.toast(AddClientActivity.this, "网络异常，请稍后重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}

	/**
	 * 对话框的回调方法
	 * 
	 * @param choice
	 *            选择的按钮 1暂不支付 2立即支付
	 */
	public void dialogChoice(int choice) {
		// Choice 1 finishes this screen and calls mApp.finishAll; choice 2 first opens
		// GjOderPayDetalActivity with orderid set to orderID and then does the same; any other
		// value does nothing.
		switch (choice) {
		case 1:
			finish();
			mApp.finishAll();
			break;
		case 2:
			Intent intent = new Intent(AddClientActivity.this, GjOderPayDetalActivity.class);
			intent.putExtra("orderid", orderID);
			startActivity(intent);
			finish();
			mApp.finishAll();
			break;

		default:
			break;
		}
	}

	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 点击业主姓名输入框
			case R.id.et_name:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-添加客户", "点击", "输入业主姓名");
				break;
			// 点击电话输入框
			case R.id.et_phone:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-添加客户", "点击", "输入业主电话");
				break;
			// 点击获取验证码按钮
			case R.id.btn_verify:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-添加客户", "点击", "获取验证码");
				String tel = et_phone.getText().toString().trim();
				// Only emptiness is checked before a code is requested, and the countdown starts
				// whether or not the request later succeeds.
				if (tel.length() > 0) {
					time.start();
					new getVerifyCode().execute();
				} else {
					Utils.toast(AddClientActivity.this.mContext, "请输入手机号码");
				}
				break;
			case R.id.et_verify:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-添加客户", "点击", "输入验证码");
				break;
			// 点击面积输入框
			case R.id.et_area:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-添加客户", "点击", "输入面积");
				break;
			// 点击确定按钮
			case R.id.btn_confirm:
				Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-添加客户", "点击", "确定");
				// The checks run in order (name, phone present, phone format, code), and the first
				// failure shows a toast and breaks out of the switch. Area is not required. These
				// untrimmed strings are checked, while the request sends trimmed values.
				str_phone = et_phone.getText().toString();
				str_name = et_name.getText().toString();
				str_area = et_area.getText().toString();
				str_verify = et_verify.getText().toString();
				if (StringUtils.isNullOrEmpty(str_name)) {
					Utils.toast(AddClientActivity.this.mContext, "请输入业主姓名");
					break;
				}
				if (StringUtils.isNullOrEmpty(str_phone)) {
					Utils.toast(AddClientActivity.this.mContext, "请输入业主手机号");
					break;
				}
				if (!StringUtils.isMobileNumber(str_phone)) {
					Utils.toast(AddClientActivity.this.mContext, "您输入的手机号不符合规范！");
					break;
				}
				if (StringUtils.isNullOrEmpty(str_verify)) {
					Utils.toast(AddClientActivity.this.mContext, "请输入验证码");
					break;
				}
				new confirmAsyncTask().execute();
				break;
			}
		}
	};
}
