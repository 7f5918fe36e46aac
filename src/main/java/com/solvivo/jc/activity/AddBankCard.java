/*
 * Runs the add-bank-card form: the user picks a bank on another screen, types card number, name
 * and an SMS code, then submits. Tapping the code button starts a countdown and sends a code
 * request to the user's stored phone. Submitting checks the inputs locally, then runs two
 * background requests in a chain: the code is confirmed first, and only a "true" reply starts the
 * card upload. The three AsyncTask classes share the activity's input fields rather than taking
 * parameters. Each request sends an encrypted JSON payload through ImageUploader.request.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.UserBankCardAdd_V1;
import com.solvivo.jc.entity.VerifyCodeConfirm_V1;
import com.solvivo.jc.entity.VerifyCodeSend_V1;
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CardNumberValidator;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.SmsCountDownTimer;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加银行卡界面
 */
public class AddBankCard extends BaseActivity {
	/** 选择银行的requestCode */
	protected static final int REQUEST_CODE_BANK_LIST = 111;
	/* 输入层 */
	/** 银行名称 */
	private TextView bankNameText;
	/** 用户手机号 */
	private TextView phoneText;
	/** 输入卡号 */
	private EditText cardNumInput;
	/** 输入姓名 */
	private EditText nameInput;
	/** 输入验证码 */
	private EditText verifyCodeInput;
	/** 获取验证码 */
	private Button verifyButton;
	/** 提交 */
	private Button submitButton;
	/** 选择银行 */
	private LinearLayout chooseBankLayout;
	/** 数据加载layout */
	private RelativeLayout progressLayout;
	/** 从BankCardListActivity里面传回的银行名称 */
	private String bankName;
	/** 从BankCardListActivity里面传回的银行ID */
	private String bankId;
	/** 输入的银行卡号 */
	private String cardNumber;
	/** 输入的验证码 */
	private String verifyCode;
	/** 输入的用户名 */
	private String userName;
	/** 验证码倒计时 */
	private SmsCountDownTimer verifyCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.add_bankcard);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("添加银行卡");
		initViews();
		showUserPhone();
		// 60000 ms with 1000 ms ticks gives sixty one-second steps; the timer is handed the button
		// on the next line so it can drive that button while counting.
		verifyCountDown = new SmsCountDownTimer(60000, 1000);
		verifyCountDown.button = verifyButton; // 设置点击获取验证码的viewbutton;
		bindListeners();
	}

	/**
	 * 显示用户手机号码
	 */
	private void showUserPhone() {
		// This is the same soufunmobile value that both code requests send as MobilePhone, so the
		// SMS goes to the number shown here.
		phoneText.setText(mApp.getUserInfo2().soufunmobile);
	}

	/**
	 * 显示Progress
	 */
	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏Progress
	 */
	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面各个View组件
	 */
	private void initViews() {
		bankNameText = (TextView) findViewById(R.id.tv_bank_name);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		cardNumInput = (EditText) findViewById(R.id.et_card_num);
		nameInput = (EditText) findViewById(R.id.et_name);
		verifyCodeInput = (EditText) findViewById(R.id.et_verify_num);
		verifyButton = (Button) findViewById(R.id.btn_verify);
		
		submitButton= (Button) findViewById(R.id.btn_submit);
		
		chooseBankLayout = (LinearLayout) findViewById(R.id.ll_choice_bankcard);

		progressLayout = (RelativeLayout) findViewById(R.id.rl_Progress);
	}

	/**
	 * 重写startActivityForResult返回Activity接收方法 当前处理BankCardListActivity返回
	 * 
	 * @param requestCode
	 *            startActivityForResult时，传递的请求code
	 * @param resultCode
	 *            返回时传递的结果code
	 * @param data
	 *            返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.log("message", requestCode + "");
		LogUtils.log("message", resultCode + "");
		// Only the bank-list request code is handled and resultCode is not consulted, so any
		// return that carries an Intent replaces bankName and bankId; a null Intent leaves the
		// earlier choice untouched.
		if (requestCode == REQUEST_CODE_BANK_LIST && data != null) {
			bankName = data.getStringExtra("bankName");
			bankId = data.getStringExtra("id");
			bankNameText.setText(bankName);
		}
	}

	/**
	 * 各个View的点击监听事件
	 */
	private void bindListeners() {
		verifyButton.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		chooseBankLayout.setOnClickListener(clickListener);
		// The header's left area closes the screen directly, without any check on unsaved input.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 各个View的点击监听回调
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Views not registered in bindListeners never reach this switch; only the code button,
			// the submit button and the bank chooser are bound.
			switch (v.getId()) {
			case R.id.et_name:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-添加银行卡", "点击", "输入验证码");
				break;
			case R.id.ll_choice_bankcard:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-添加银行卡", "点击", "选择银行");
				startActivityForResult(new Intent(AddBankCard.this, BankCardListActivity.class),
						REQUEST_CODE_BANK_LIST);
				break;
			case R.id.et_card_num:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-添加银行卡", "点击", "输入卡号");
				break;
			case R.id.btn_verify:
				// The countdown starts as soon as the button is tapped, whether or not the send
				// request that follows succeeds.
				verifyCountDown.start(); // 开始计算1分钟倒计时
				new VerifyCodeSendTask().execute();
				break;
			case R.id.et_verify_num:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-添加银行卡", "点击", "获取验证码");
				break;
			case R.id.btn_submit:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-添加银行卡", "点击", "提交");

				// The inputs are copied into fields because the confirm and submit tasks read
				// verifyCode, cardNumber and userName from these fields, not from parameters, so
				// they must be set before either task starts.
				verifyCode = verifyCodeInput.getText().toString().trim();
				cardNumber = cardNumInput.getText().toString().trim();
				userName = nameInput.getText().toString().trim();

				// The checks run in a fixed order and the first failure shows its toast and
				// breaks; with no bank chosen and an empty card number, only the bank message
				// appears.
				if (StringUtils.isNullOrEmpty(bankId)) {
					ToastUtils2.showToast(AddBankCard.this, "请选择银行");
					break;
				}

				if (StringUtils.isNullOrEmpty(cardNumber)) {
					ToastUtils2.showToast(AddBankCard.this, "请填写卡号");
					break;
				}

				// The card format is checked only after the emptiness check, so an empty field
				// gets the "fill in" message rather than the "invalid card" one.
				if (!CardNumberValidator.isValid(cardNumber)) {
					ToastUtils2.showToast(AddBankCard.this, "请输入正确的储蓄卡号");
					break;
				}

				if (StringUtils.isNullOrEmpty(userName)) {
					ToastUtils2.showToast(AddBankCard.this, "请填姓名");
					break;
				}

				if (StringUtils.isNullOrEmpty(verifyCode)) {
					ToastUtils2.showToast(AddBankCard.this, "请输入验证码");
					break;
				}

				// The progress layer stays visible through the confirm request and, when the code
				// is accepted, through the submit request too; each final outcome hides it.
				showProgress();
				new VerifyCodeConfirmTask().execute();

				break;
			}

		}
	};

	/**
	 * 验证码发送Task
	 */
	private class VerifyCodeSendTask extends AsyncTask<Void, Void, VerifyCodeSend_V1> {

		@Override
		protected VerifyCodeSend_V1 doInBackground(Void... params) {
			// Runs off the UI thread; the result then reaches onPostExecute on the UI thread,
			// where it is passed to handleSendResult.
			return requestVerifyCode(params);
		}

		@Override
		protected void onPostExecute(VerifyCodeSend_V1 result) {
			handleSendResult(result);
		};

		protected VerifyCodeSend_V1 requestVerifyCode(Void... params) {
			// These fields form the inner JSON payload; the outer map carries it encrypted as
			// "param", along with returntype and the messagename that names the server operation.
			Map<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("MobilePhone", mApp.getUserInfo2().soufunmobile);
			VerifyCodeSend_V1 result = null;
			Map<String, String> map = new HashMap<String, String>();
			try {
				// The same CryptoUtils.KEY constant is passed as both key arguments; any exception
				// from encryption or the request is caught and leaves result null.
				map.put("param", CryptoUtils.encrypt(StringUtils.toJson(jMap), CryptoUtils.KEY, CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "VerifyCodeSend_V1");
				result = ImageUploader.request(map, VerifyCodeSend_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleSendResult(VerifyCodeSend_V1 result) {
			super.onPostExecute(result);
			// A non-null reply produces no message; only a null result, from a thrown exception or
			// an empty request, shows the network-failure toast.
			if (result != null) {
				if("success".equals(result.content)){
				}
			} else {
				ToastUtils2.showToast(AddBankCard.this, "抱歉，网络连接失败，请重试!");
			}
		}

	}

	/**
	 * 验证码确认Task
	 */
	private class VerifyCodeConfirmTask extends AsyncTask<Void, Void, VerifyCodeConfirm_V1> {

		@Override
		protected VerifyCodeConfirm_V1 doInBackground(Void... params) {
			return requestVerifyConfirm(params);
		}

		@Override
		protected void onPostExecute(VerifyCodeConfirm_V1 result) {
			handleConfirmResult(result);
		};

		protected VerifyCodeConfirm_V1 requestVerifyConfirm(Void... params) {
			Map<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			jMap.put("MobilePhone", mApp.getUserInfo2().soufunmobile);
			// This is the same payload as the send request plus Code, which the submit click read
			// from the input field just before starting this task.
			jMap.put("Code", verifyCode);
			VerifyCodeConfirm_V1 result = null;
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("param", CryptoUtils.encrypt(StringUtils.toJson(jMap), CryptoUtils.KEY, CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "VerifyCodeConfirm_V1");
				result = ImageUploader.request(map, VerifyCodeConfirm_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleConfirmResult(VerifyCodeConfirm_V1 result) {
			super.onPostExecute(result);
			if (result != null) {
				// The reply's content must be exactly the string "true"; any other value, null
				// included, is treated as a wrong code.
				if ("true".equals(result.content)) {
					// Progress is not hidden on this path because BankCardSubmitTask hides it when
					// its own request finishes.
					new BankCardSubmitTask().execute();;
				} else {
					hideProgress();
					ToastUtils2.showToast(AddBankCard.this, "验证码错误");
				}
			} else {
				hideProgress();
				ToastUtils2.showToast(AddBankCard.this, "抱歉，网络连接失败，请重试!");
			}
		}

	}

	/**
	 * 提交银行卡信息Task
	 */
	private class BankCardSubmitTask extends AsyncTask<Void, Void, UserBankCardAdd_V1> {

		@Override
		protected UserBankCardAdd_V1 doInBackground(Void... params) {
			return submitBankCard(params);
		}

		@Override
		protected void onPostExecute(UserBankCardAdd_V1 result) {
			handleSubmitResult(result);
		};

		protected UserBankCardAdd_V1 submitBankCard(Void... params) {
			Map<String, String> jMap = new HashMap<String, String>();
			jMap.put("AccreditID", LogUtils.accreditId);
			jMap.put("PassportID", mApp.getUserInfo2().soufunid);
			jMap.put("CallTime", StringUtils.getCurrentTime());
			// The card payload has no phone or code; it carries the name, bank and card number
			// that passed the click-handler checks.
			jMap.put("Name", userName);
			jMap.put("BankID", bankId);
			jMap.put("CardNumber", cardNumber);
			UserBankCardAdd_V1 result = null;
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("param", CryptoUtils.encrypt(StringUtils.toJson(jMap), CryptoUtils.KEY, CryptoUtils.KEY));
				map.put("returntype", "2");
				map.put("messagename", "UserBankCardAdd_V1");
				result = ImageUploader.request(map, UserBankCardAdd_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleSubmitResult(UserBankCardAdd_V1 result) {
			super.onPostExecute(result);
			// The progress layer is hidden before the result is inspected, so it clears on
			// success, server error and network failure alike.
			hideProgress();
			if (result != null) {
				if ("success".equals(result.content)) {
					ToastUtils2.showToast(AddBankCard.this, "添加成功");
					// On success the screen closes and the user returns to the previous one.
					AddBankCard.this.finish();
				} else {
					// Only the text after the first full-width colon is shown, so "Error：card
					// exists" becomes "card exists"; with no such colon, indexOf gives -1, the
					// substring starts at 0, and the whole message is shown.
					ToastUtils2.showToast(AddBankCard.this, result.message.substring(result.message.indexOf("：") + 1));
				}
			} else {
				ToastUtils2.showToast(AddBankCard.this, "请求网络失败，请重新添加");
			}
		}

	}

}
