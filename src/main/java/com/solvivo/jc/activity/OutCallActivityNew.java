/*
 * Confirms which number an outbound call for an order is placed from, then dials the number the
 * server returns. Two modes share the dialog, tracked by callType. Mode 1 offers the number kept
 * in preferences under calloutphone, defaulting to the user's own mobile. Mode 2 shows an input
 * for another number. A successful request stores the number used, so it is offered next time,
 * then closes the screen and starts the call.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.entity.NewCallOutEntity;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.SharedPrefUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.RequestBuilder;
import com.solvivo.jc.utils.CameraIntentUtils;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class OutCallActivityNew extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rootLayout;
	private TextView titleText, phoneText, otherPhoneText, hintText;
	private LinearLayout type1Layout, type2Layout;
	private EditText phoneInput;
	private Button leftButton, rightButton;

	private String savedPhone, orderId;
	private Dialog progressDialog;
	private UserInfo userInfo;
	/**
	 * callType is 1 while the stored number is offered and 2 while another number is typed;
	 * onClick branches on it.
	 */
	private String companyType, callType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_callnew);
		initViews();
		bindListeners();
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderid");
		companyType = intent.getStringExtra("companytype");
		// The stored number is read once here, so a number saved by a later success shows only on
		// the next launch.
		savedPhone = (String) SharedPrefUtils.get(this, "calloutphone",
				AgentApp.getInstance().getUserInfo2().soufunmobile);
		phoneText.setText(savedPhone);
		userInfo = mApp.getUserInfo2();


	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void bindListeners(){
		otherPhoneText.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.rl_dialog);
		titleText = (TextView) findViewById(R.id.tv_title);
		type1Layout = (LinearLayout) findViewById(R.id.ll_type1);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		otherPhoneText = (TextView) findViewById(R.id.tv_telother);
		type2Layout = (LinearLayout) findViewById(R.id.ll_type2);
		phoneInput = (EditText) findViewById(R.id.et_phone);
		hintText = (TextView) findViewById(R.id.tv_hint);
		leftButton = (Button) findViewById(R.id.btn_left);
		rightButton = (Button) findViewById(R.id.btn_right);
	}

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.tv_telother:
			// Switches to mode 2 with an empty input and toggles the soft keyboard so the user can
			// type at once.
			callType = "2";
			type1Layout.setVisibility(View.GONE);
			type2Layout.setVisibility(View.VISIBLE);
			titleText.setText("填写本机号");
			hintText.setVisibility(View.VISIBLE);
			phoneInput.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, 2);
			break;
		case R.id.btn_left:
			// The left button closes the screen in mode 1, but in mode 2 it only returns to mode 1
			// and hides the keyboard.
			if(callType.equals("1")){
				finish();
				overridePendingTransition(0, R.anim.slide_down_out);
			}else {
				callType = "1";
				ToastUtils2.hideSoftKeyboard(OutCallActivityNew.this);
				titleText.setText("请使用本机号码，否则将呼叫失败");
				type1Layout.setVisibility(View.VISIBLE);
				type2Layout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_right:
			if(callType.equals("2")){
				String phone = phoneInput.getText().toString();
				// Mode 2 rejects empty and malformed numbers. Mode 1 sends the stored number
				// without a format check and asks for another number if none is stored.
				if(StringUtils.isNullOrEmpty(phone)){
					ToastUtils2.showToast(OutCallActivityNew.this, "请输入手机号码");
					return;
				}
				if(!StringUtils.isMobileNumber(phone)){
					ToastUtils2.showToast(this, "请输入正确的手机号", 2000);
				}else{
					submitCallOut(phone);
				}
			}else{
				if(StringUtils.isNullOrEmpty(savedPhone)){
					ToastUtils2.showToast(OutCallActivityNew.this, "请点击使用其他号码");				
				}else {
                    submitCallOut(savedPhone);
				}
			}
			break;
		default:
			break;
		}
    }

	/**
	 * Sends an Outbound request with the order, the company's city id and the caller's real
	 * number; content is final so the callback can save it.
	 */
	public void submitCallOut(final String content) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Orderid", orderId);
		map.put("Cityid", userInfo.companycityid);
		map.put("Callerrealnumber", content);
		map.put("Companytype", companyType + "");
		AfinalHttpApi.getInstance().sendRequestWithInterface(RequestBuilder.getInstance().build("v4.8", true, "Outbound", map, true), new AjaxCallBack() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog is created only while the activity is not finishing, and the
				// null checks in the callbacks cover the case where it never was.
				if (!OutCallActivityNew.this.isFinishing()) {
					progressDialog = ToastUtils2.showLoadingDialog(OutCallActivityNew.this, "正在提交...");					
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (!OutCallActivityNew.this.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();					
				}
				ToastUtils2.showToast(OutCallActivityNew.this, "外呼失败");
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (!OutCallActivityNew.this.isFinishing() && progressDialog != null) {
				progressDialog.dismiss();					
				}
				if (!StringUtils.isNullOrEmpty(((String) t))) {
					NewCallOutEntity bean = JsonParser.parse(((String) t), NewCallOutEntity.class);
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							// Saved before finishing so the next launch offers this number; the
							// call goes to calloutnum from the response, not to the caller's
							// number.
							SharedPrefUtils.put(OutCallActivityNew.this,"calloutphone",content);
							finish();
							overridePendingTransition(0, R.anim.slide_down_out);
							CameraIntentUtils.callPhone(OutCallActivityNew.this, bean.calloutnum);
						} else {
							// A flag other than 1 shows the server's errormessage when present,
							// and a generic message otherwise.
							if(!StringUtils.isNullOrEmpty(bean.errormessage)){
								ToastUtils2.showToast(OutCallActivityNew.this, bean.errormessage);								
							}else{
								ToastUtils2.showToast(OutCallActivityNew.this, "外呼接口请求不成功");	
							}
						}
					} else {
						ToastUtils2.showToast(OutCallActivityNew.this, "外呼接口请求不成功");
					}
				} else {
					ToastUtils2.showToast(OutCallActivityNew.this, "外呼接口请求不成功，请重新尝试");
				}
			}
		}, true);
	}
}
