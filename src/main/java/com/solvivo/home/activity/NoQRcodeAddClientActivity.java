/*
 * Form for adding a client by hand (owner name, mobile number, city) and sending it to the server.
 * The icon beside the phone field either clears the field or opens the address book, depending on
 * focus and content. Address book and city picker results come back through onActivityResult under
 * codes 301 and 302. Confirm validates the input, then sends an AddUser request behind a loading
 * dialog and closes on success. Leaving by the header button or the Back key asks for confirmation
 * only when name or phone holds text.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.activity.ChoiceDialog.OnChoiceListener;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.CustomDialog;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 手机无扫描二维码功能添加客户
 */
public class NoQRcodeAddClientActivity extends BaseActivity implements OnChoiceListener {
	private LinearLayout frameLayout;
	private EditText nameEdit;
	private EditText phoneEdit;
	private ImageView clearButton;
	private TextView cityText;
	private Button confirmButton;
	/**
	 * Captured on confirm only for validation; submitClient rereads the fields and trims them.
	 */
	private String ownerPhone;
	private String regionName;
	private Dialog loadingDialog;
	private String ownerName;
	//请求通讯录
	private static final int REQUEST_ADDRESS_BOOK = 301;
	//请求城市列表
	private static final int REQUEST_CITY = 302;
	private String cityName = "";
	/**
	 * Set only by a city picker result; submitClient sends it as CityID.
	 */
	private String cityId = "";

	/**
	 * @Title: onActivityResult
	 * @Description: 选择通讯录或城市后的回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_ADDRESS_BOOK){
			if(resultCode==RESULT_OK){
				//选择手机通讯录回调
				String number  = data.getStringExtra("phonenumber");
				// A null or empty number clears the phone field.
				phoneEdit.setText(StringUtils.isNullOrEmpty(number)?"":number);
				// Moves focus off the edit fields, so the phone icon falls back to the
				// address-book image.
				frameLayout.requestFocus();
			}
		}
		else if(requestCode==REQUEST_CITY){
			if(resultCode==RESULT_OK){
				// Assumes a RESULT_OK reply always carries extras; only the "info" item may be
				// null.
				ItemInfo itemInfo= (ItemInfo) data.getExtras().getSerializable("info");
				if(itemInfo!=null){
					cityName=itemInfo.name;
					cityId = itemInfo.id;
					cityText.setText(StringUtils.isNullOrEmpty(cityName)?"":(cityName));
				}
				//选择城市列表回调,将编辑框清除焦点
				frameLayout.requestFocus();
			}
		}
	}
	
	
	/**
	 * 打开通讯录
	 */
	private void openAddressBook() {
		Intent cintent  = new Intent(NoQRcodeAddClientActivity.this,AddressBookActivity.class);
		startActivityForResult(cintent, REQUEST_ADDRESS_BOOK);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addkehu);
		setHeaderTitle("手动添加");
		setLeft1("返回");
		setBackButtonVisible(true);
		initViews();
		bindListeners();
		// Replaces the header's back action with the same empty-form rule as the Back key.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFormEmpty()){
						finish();
					}else{
						confirmDiscard();
					}

			}
		});
	}

	private void bindListeners() {
		nameEdit.setOnClickListener(clickListener);
		phoneEdit.setOnClickListener(clickListener);

		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after each edit, using the field's current focus.
				updateClearIcon(s,phoneEdit.hasFocus());
			}
		});

		
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				updateClearIcon(phoneEdit.getText(),hasFocus);
			}
		});
		
		clearButton.setOnClickListener(clickListener);
		cityText.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Shows the delete icon only when the phone field is focused and non-empty, otherwise the
	 * address-book icon. Example: focused with "138" gives delete; focused and empty, or unfocused
	 * with any text, gives address book.
	 */
	private void updateClearIcon(Editable editable,boolean fauceOr){
		if(fauceOr){
			if(editable.toString().length()>0){
				clearButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.del));
			}else{
				clearButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_communicationbook));
			}
		}else{
			clearButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ac_communicationbook));
		}
	}

	private void confirmDiscard() {
		new CustomDialog.CustomDialogBuilder(this).setTitle("提示").setMessage("是否放弃本次添加").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are dropped before any branch, which also keeps confirm from
			// sending twice.
			if(ToastUtils.isFastClick())return;
            switch (v.getId()) {
            case R.id.et_name:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-添加客户","点击","输入业主姓名");
				break;
            case R.id.et_phone:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-添加客户","点击","输入业主电话");
				break;
            case R.id.tv_city:
                Intent intent=new Intent(NoQRcodeAddClientActivity.this,ChooseCityActivity.class);
                intent.putExtra("isFrom", 0);
                startActivityForResult(intent, REQUEST_CITY);
                break;
			case R.id.btn_confirm:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-添加客户","点击","确定");
				ownerPhone = phoneEdit.getText().toString();
				ownerName = nameEdit.getText().toString();
				// Checks run in order: name present, phone present, phone format. The first
				// failure shows a toast and returns without any request.
				if(StringUtils.isNullOrEmpty(ownerName)){
					ToastUtils.showToast(context, "请输入业主姓名");
					return;
				}
				if(StringUtils.isNullOrEmpty(ownerPhone)){
					ToastUtils.showToast(context, "请输入业主手机号");
					return;
				}
				if (!StringUtils.isMobileNumber(ownerPhone)) {
					ToastUtils.showToast(context, "您输入的手机号不符合规范！");
					return;
				}
				submitClient();
				break;
			case R.id.iv_clean_or_open:
			{
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-添加客户","点击","清空或打开通讯录");
				// Uses the same conditions as updateClearIcon, so the action always matches the
				// icon shown.
				if(phoneEdit.hasFocus()){
					if(phoneEdit.getText().toString().length()>0){
						//清空
						phoneEdit.getText().clear();
					}else{
						//打开通讯录
						openAddressBook();
					}
				}else{
					//打开通讯录
					openAddressBook();
				}

			}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is handled here alone, so the default back handling does not close the form
		// behind the discard dialog.
		case KeyEvent.KEYCODE_BACK:
			if (isFormEmpty()){
				finish();
			}else{
				confirmDiscard();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	


	private void initViews() {
		frameLayout = (LinearLayout) findViewById(R.id.ll_frame);
		nameEdit =  (EditText) findViewById(R.id.et_name);
		StringUtils.limitLength(nameEdit,20);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		clearButton = (ImageView) findViewById(R.id.iv_clean_or_open);
		cityText=(TextView) findViewById(R.id.tv_city);
		// Pre-fills the city label from the user profile, but cityId stays empty until a city is
		// picked.
		String cityname=app.getUserInfo().cityname;
        cityText.setText(StringUtils.isNullOrEmpty(cityname) ? "" : cityname);
        confirmButton =(Button) findViewById(R.id.btn_confirm);
	}


	private void submitClient() {
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Mobile", phoneEdit.getText().toString().trim());
		parameter.put("Name", nameEdit.getText().toString().trim());
		parameter.put("CityID", cityId);

		// onStart shows the loading dialog, and both the success and failure paths dismiss it.
		http.request(buildUrl("3.7.0", true,"AddUser", parameter,true),new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				handleResult(t);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Skips showing the dialog if the activity is already finishing.
				if(!isFinishing()) {
					loadingDialog=ToastUtils.showLoadingDialog(context);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The dialog may never have been created if onStart skipped it.
				if (loadingDialog!=null)
					loadingDialog.dismiss();
				ToastUtils.showToast(context, "网络异常，请稍后重试");
			}
			
			public void handleResult(String t){
				// handleResult is a helper called from onSuccess, so this is where the base
				// success handling runs.
				super.onSuccess(t);
				if (loadingDialog!=null)
					loadingDialog.dismiss();
				RequestResult rr;
				// A null body only dismisses the dialog and shows nothing.
				if(t!=null){
					rr = JsonParser.parseObject(t, RequestResult.class);
					if (rr != null) {
						// "1" means success: show a toast and close. Any other value shows
						// errormessage if present, or nothing at all. An unparseable body gets the
						// network-error toast.
						if ("1".equals(rr.issuccess)) {
							ToastUtils.showToast(context, "添加成功");
							finish();
						} else if (StringUtils.isNullOrEmpty(rr.errormessage)) {
						} else {
							ToastUtils.showToast(context, rr.errormessage);
						}
					} else{
						ToastUtils.showToast(context, "网络异常，请稍后重试");
					}
				
				}
			}
		}, true);
	}

	/**
	 * 表单为空时不需要弹框
	 * @return 姓名和电话是否都为空
	 */
	private boolean isFormEmpty() {
		return StringUtils.isNullOrEmpty(nameEdit.getText().toString())&&StringUtils.isNullOrEmpty(phoneEdit.getText().toString());
	}
	
	/**
	 * A message with what == 1 closes the screen; any other value is ignored.
	 */
	Handler finishHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;
			default:
				break;
			}
			
		}
	};



	@Override
	public void onChoice(int choice) {
		switch (choice) {
		case 1:
			finish();
			break;
		default:
			break;
		}
	}
	

}
