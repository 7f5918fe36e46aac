/*
 * Shows a read-only, partly masked view of one bank card and deletes it after the user confirms.
 * The card id and display fields come from intent extras. On confirmation, DeleteCardTask shows a
 * progress overlay, sends the encrypted delete request in the background, and then hides the
 * overlay. On a "success" reply it closes the screen, and otherwise it shows a failure toast.
 */
package com.solvivo.jc.activity;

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
import com.solvivo.jc.net.ImageUploader;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.CryptoUtils;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

public class DeleteMyBankCardActivity extends BaseActivity {
	private EditText cardNoEdit, nameEdit, bankNameEdit;

	private Button submitButton;

	private RelativeLayout progressLayout;

	/**
	 * Read from the "id" extra and sent as the "ID" field of the delete request. It is null when
	 * the extra is missing.
	 */
	private String cardId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_card_del);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("删除银行卡");
		initViews();
		fillData();
		
	    // Only the positive button records the event and starts the deletion. The negative button
	    // does nothing beyond closing the dialog.
	    submitButton.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	            new  AlertDialog.Builder(DeleteMyBankCardActivity.this)
	            .setMessage("确认删除？ ")
	            .setPositiveButton("确定", new  DialogInterface.OnClickListener()  
	            {  
	                public  void  onClick(DialogInterface dialog,  int  whichButton)  
	                {   
	                	Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.version + "-" + "删除银行卡", "点击", "删除银行卡");//统计代码
	                    new DeleteCardTask().execute();
	                }
	            })
	            .setNegativeButton("取消", new  DialogInterface.OnClickListener()  
	            {  
	                public  void  onClick(DialogInterface dialog,  int  whichButton)  
	                {
	                	
	                }  
	            })
	            .show();
	        }
	    });
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		bankNameEdit = (EditText) findViewById(R.id.et_bankname);
		cardNoEdit = (EditText) findViewById(R.id.et_cardNo);
		nameEdit = (EditText) findViewById(R.id.et_name);
		// The fields only display data passed in by the caller, so the user cannot edit them.
		bankNameEdit.setEnabled(false);
		cardNoEdit.setEnabled(false);
		nameEdit.setEnabled(false);
		submitButton = (Button) findViewById(R.id.btn_submit);
		progressLayout = (RelativeLayout) findViewById(R.id.rl_Progress);
	}

	private void fillData() {
		Intent intent = getIntent();
		cardId = intent.getStringExtra("id");
		bankNameEdit.setText(intent.getStringExtra("bankName"));
		// The card number and holder name are shown only after passing through StringUtils.hide,
		// never in the raw form received in the intent.
		cardNoEdit.setText(StringUtils.hide(intent.getStringExtra("cardnumber"),6,4));
		nameEdit.setText(StringUtils.hide(intent.getStringExtra("name"), 1, 0));
	}

	private void showProgress() {
		progressLayout.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Progress is shown in onPreExecute. requestDelete runs in the background, and handleResult
	 * runs on the UI thread and hides the progress for every outcome.
	 */
	class DeleteCardTask extends AsyncTask<Void, Void, UserBankCardDelete_V1> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected UserBankCardDelete_V1 doInBackground(Void... params) {
			return requestDelete(params);
		}

		@Override
		protected void onPostExecute(UserBankCardDelete_V1 result) {
			handleResult(result);
		}

		protected UserBankCardDelete_V1 requestDelete(Void... params) {
			// These fields are serialized to JSON. PassportID comes from the logged-in user, so
			// this call needs user info to be present.
			HashMap<String, String> jmap = new HashMap<String, String>();
			jmap.put("AccreditID", LogUtils.accreditId);
			jmap.put("PassportID", mApp.getUserInfo2().soufunid);
			jmap.put("CallTime", StringUtils.getCurrentTime());
			jmap.put("ID", cardId);
			Map<String, String> map = new HashMap<String, String>();
			UserBankCardDelete_V1 info = null;
			try {
				String jString = StringUtils.toJson(jmap);
				// The JSON is encrypted with CryptoUtils.KEY passed as both key arguments. It is
				// then sent with the message name and return type "2".
				map.put("param", CryptoUtils.encrypt(jString, CryptoUtils.KEY, CryptoUtils.KEY));
				map.put("messagename", "UserBankCardDelete_V1");
				map.put("returntype", "2");
				info = ImageUploader.request(map, UserBankCardDelete_V1.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		protected void handleResult(UserBankCardDelete_V1 result) {
			super.onPostExecute(result);
			hideProgress();
			if (result != null) {
				// Only "success" closes the screen; any other content shows a failure message.
				if ("success".equals(result.content)) {
					ToastUtils2.showToast(DeleteMyBankCardActivity.this, "删除成功");
					finish();
				} else {
					ToastUtils2.showToast(DeleteMyBankCardActivity.this, "删除失败，请重试");
				}
			} else {
				ToastUtils2.showToast(DeleteMyBankCardActivity.this, "网络有问题，请重试");
			}
		}
	}
}
