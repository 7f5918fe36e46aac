/*
 * Displays one bank card taken from the launching intent in read-only fields and, after the user
 * confirms in a dialog, sends an encrypted delete request for it on a background task. The card
 * number and holder name are shown after passing through StringUtils.hide. The card id from the
 * intent goes into the request parameters. The task shows a progress overlay before the call and
 * hides it when the result arrives. The screen then closes on a "success" reply; any other outcome
 * shows a retry toast.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solvivo.home.R;
import com.solvivo.jc.entity.UserBankCardDelete_V1;
import com.solvivo.home.net.ApiClient;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.CryptoUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 删除银行卡
 */
public class DeleteMyBankCardActivity extends BaseActivity {
	private EditText bankNameEdit, cardNoEdit, nameEdit;
	private Button submitButton;
	private String bankCardId;
	private RelativeLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_card_del);
		setLeft1("返回");
		setTitle("删除银行卡");

		// initViews must run before loadIntentData, because loadIntentData writes into the
		// EditText fields that initViews looks up; the reverse order would dereference null
		// fields.
		initViews();
		loadIntentData();
		//确定按钮
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(DeleteMyBankCardActivity.this)
				.setMessage("确认删除？ ")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-删除银行卡", "点击", "删除银行卡");
								// Only the positive button starts a request, so cancelling sends
								// nothing; each confirmation starts a fresh task instance, since
								// an AsyncTask can be executed only once.
								new DeleteBankCardTask().execute();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
				}).show();
			}
		});

		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	//初始化控件
	private void initViews() {
		bankNameEdit = (EditText) findViewById(R.id.et_bankname);
		cardNoEdit = (EditText) findViewById(R.id.et_cardNo);
		nameEdit = (EditText) findViewById(R.id.et_name);
		// All three fields are disabled, so the screen can only display the card being deleted,
		// never edit it.
		bankNameEdit.setEnabled(false);
		cardNoEdit.setEnabled(false);
		nameEdit.setEnabled(false);
		submitButton = (Button) findViewById(R.id.btn_submit);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_Progress);
	}
	//加载意图数据
	private void loadIntentData() {
		Intent intent = getIntent();
		// bankCardId is sent later as the "ID" request parameter; it is used as read, without a
		// null or empty check.
		bankCardId = intent.getStringExtra("id");
		bankNameEdit.setText(intent.getStringExtra("bankName"));
		cardNoEdit.setText(StringUtils.hide(intent.getStringExtra("cardnumber"), 6, 4));//显示卡号
		nameEdit.setText(StringUtils.hide(intent.getStringExtra("name"),1,1));//显示用户名称
	}
	//显示进度
	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}
	//隐藏进度
	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Runs requestDelete on a background thread and handleResult on the main thread; onPreExecute
	 * shows the overlay before either of them runs.
	 */
	class DeleteBankCardTask extends AsyncTask<Void, Void, UserBankCardDelete_V1> {

		@Override
		protected UserBankCardDelete_V1 doInBackground(Void... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(UserBankCardDelete_V1 result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		protected UserBankCardDelete_V1 requestDelete(Void... params) {
			HashMap<String, String> jmap = new HashMap<String, String>();
			UserBankCardDelete_V1 response = null;
			// The parameters are the accredit id, the logged-in user's passport id, the call time
			// and the card id. They are serialized with mapToString and encrypted with
			// CryptoUtils.KEY passed as both key arguments.
			jmap.put("AccreditID", LogUtils.accreditId);
			jmap.put("PassportID", mApp.getUserInfo().soufunid);
			jmap.put("CallTime", StringUtils.getCurrentTime());
			jmap.put("ID", bankCardId);
			Map<String, String> map = new HashMap<String, String>();
			try {
				String plaintext = StringUtils.mapToString(jmap);
				map.put("param", CryptoUtils.encrypt(plaintext, CryptoUtils.KEY,
						CryptoUtils.KEY));
				map.put("messagename", "UserBankCardDelete_V1");
				map.put("returntype", "2");
				response = ApiClient.request(map, UserBankCardDelete_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void handleResult(UserBankCardDelete_V1 result) {
			super.onPostExecute(result);
			// The overlay is hidden before branching, so it disappears on success, failure and
			// null alike.
			hideProgress();
			if (result != null) {
				// Only the exact content "success" counts as deleted; any other value, including
				// null content, shows the failure toast and keeps the screen open.
				if("success".equals(result.content)){
					ToastUtils.showToast(DeleteMyBankCardActivity.this, "删除成功");
					finish();
				} else {
					ToastUtils.showToast(DeleteMyBankCardActivity.this, "删除失败，请重试");
				}
			} else {
				ToastUtils.showToast(DeleteMyBankCardActivity.this, "网络有问题，请重试");
			}
		}
	}
}
