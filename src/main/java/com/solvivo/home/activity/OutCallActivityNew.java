/*
 * Dialog-style screen that picks the number to submit with an outgoing-call request for an order
 * and, on success, dials the number the server returns. In phoneMode "1" it shows the remembered
 * number, read from SharedPrefUtils under "calloutphone" with the user's soufunmobile as default;
 * in "2" it shows a field for typing another number. onClick switches between the two modes and
 * submits through submitCallOut. Its callback shows a progress dialog on start and, on a
 * successful reply, remembers the submitted number as the new default, closes and dials.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.jc.entity.NewCallOutEntity;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.jc.utils.SharedPrefUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.RequestBuilder;
import com.solvivo.home.utils.IntentUtils2;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class OutCallActivityNew extends BaseActivity implements OnClickListener {

	private RelativeLayout dialogLayout;
	private TextView titleText;
	private LinearLayout phoneTypeLayout;
	private TextView phoneText, otherPhoneText;
	private LinearLayout inputLayout;
	private EditText phoneEdit;
	private Button leftButton, rightButton;

	/**
	 * "1" means the stored number is submitted, "2" means the typed one; onClick reads it to
	 * decide what both buttons do.
	 */
	private String phoneMode = "1";

	private String orderId = "";
	private String verifyPhone = "", callOutPhone = "";
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_out_callnew);
		initViews();
		setListeners();

		Intent intent = getIntent();
		// The orderid and phoneyz extras are sent unchanged as Orderid and PhoneYZ by
		// submitCallOut.
		orderId = intent.getStringExtra("orderid");
		verifyPhone = intent.getStringExtra("phoneyz");
		callOutPhone = (String) SharedPrefUtils.get(this, "calloutphone", AgentApp.getInstance().getUserInfo().soufunmobile);
		phoneText.setText(callOutPhone);
	}

	private void setListeners() {

		otherPhoneText.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void initViews() {

		dialogLayout = (RelativeLayout) findViewById(R.id.rl_dialog);
		titleText = (TextView) findViewById(R.id.tv_title);
		phoneTypeLayout = (LinearLayout) findViewById(R.id.ll_type1);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		otherPhoneText = (TextView) findViewById(R.id.tv_telother);
		inputLayout = (LinearLayout) findViewById(R.id.ll_type2);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_telother:

			phoneMode = "2";
			phoneTypeLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
			titleText.setText("填写本机号");
			phoneEdit.setText("");
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.btn_left:

			// In mode 1 the left button closes the screen with a slide-down animation; in mode 2
			// it only returns to mode 1 and hides the keyboard.
			if (phoneMode.equals("1")) {

				finish();
				overridePendingTransition(0, R.anim.slide_down_out);
			} else {
				phoneMode = "1";
				ToastUtils.hideInput(this);
				titleText.setText("使用手机号");
				phoneTypeLayout.setVisibility(View.VISIBLE);
				inputLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_right:

			if (phoneMode.equals("2")) {

				String phoneNumber = phoneEdit.getText().toString();
				// An empty number shows one toast and returns.
				if (StringUtils.isNullOrEmpty(phoneNumber)) {

					ToastUtils.showToast(this, "请输入手机号码");
					return;
				}

				// Typed numbers must pass StringUtils.isMobileNumber before being submitted; mode
				// 1 submits the stored number without this check.
				if (!StringUtils.isMobileNumber(phoneNumber)) {
					ToastUtils.showTimedToast(this, "请输入正确的手机号", 2000);
					return;
				}

				submitCallOut(phoneNumber);
			} else {

				submitCallOut(callOutPhone);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 提交外呼记录
	 */
	public void submitCallOut(final String content) {
		// Request parameters: the order, the value sent as PhoneYZ, and the chosen number as
		// PhoneSJ.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Orderid", orderId);
		map.put("PhoneYZ", verifyPhone);
		map.put("PhoneSJ", content);

		// onStart creates loadingDialog, which onSuccess and onFailure dismiss, so both rely on
		// onStart having run first.
		AfinalHttpApi.getInstance().request(RequestBuilder.getInstance().buildUrl("4.5.0", true, "NewCallOutSide", map, true), new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				loadingDialog.dismiss();
				if (!StringUtils.isNullOrEmpty(response)) {

					NewCallOutEntity bean = JsonParser.parse(response, NewCallOutEntity.class);
					// A null bean or empty issuccess shows the failure toast.
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {

						// Only issuccess "1" counts as success: the number is saved as the default
						// for next time, the screen closes and the reply's fictitiousphone is
						// dialed; any other value shows the server's errormessage.
						if (bean.issuccess.equals("1")) {
							ToastUtils.showToast(OutCallActivityNew.this, "提交成功！");
							SharedPrefUtils.put(OutCallActivityNew.this, "calloutphone", content);
							finish();
							IntentUtils2.dial(OutCallActivityNew.this, bean.fictitiousphone);
						} else {
							ToastUtils.showToast(OutCallActivityNew.this, bean.errormessage);
						}
					} else {
						ToastUtils.showToast(OutCallActivityNew.this, "提交失败，请重新尝试");
					}
				} else {
					ToastUtils.showToast(OutCallActivityNew.this, "提交失败，请重新尝试");
				}
			}

			@Override
			public void onStart() {
				super.onStart();

				loadingDialog = ToastUtils.showProgressDialog(OutCallActivityNew.this, "正在提交...");
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				loadingDialog.dismiss();
				ToastUtils.showToast(OutCallActivityNew.this, "提交失败，请重新尝试");
			}

		}, true);
	}

}
