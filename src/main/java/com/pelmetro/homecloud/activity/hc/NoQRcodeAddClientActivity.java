/*
 * Lets the user enter a client's name, mobile number and city by hand, then sends them to the
 * server as an AddCustomer request. onCreate binds the views through initData, wires listeners
 * through setListner, and reads companyid and isdependdesigner from the launching intent; addUser
 * sends these along with the user's session fields. The icon beside the phone field either clears
 * the text or opens an address-book picker, depending on focus and content. Both pickers report
 * back through onActivityResult. Leaving by the header button or the back key finishes at once
 * only when both text fields are empty; otherwise a confirmation dialog asks first.
 */
package com.pelmetro.homecloud.activity.hc;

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

import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.entity.SelectItemInfo;
import com.pelmetro.homecloud.entity.zxb.RequestResult;
import com.pelmetro.homecloud.nethome.AfinalHttpApi;
import com.pelmetro.homecloud.nethome.JsonUtils;
import com.pelmetro.homecloud.utils.StringUtils;
import com.pelmetro.homecloud.utils.Utils;
import com.pelmetro.homecloud.utils.VersionUtil;
import com.pelmetro.homecloud.view.SolvivoDialog;

import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

public class NoQRcodeAddClientActivity extends ZXBBaseActivity implements
		DialogSelectOnClick {
	private Button btn_confirm;
	private EditText et_name;
	private EditText et_phone;
	private ImageView iv_clean_or_open;
	private Dialog dialog;
	private LinearLayout ll_frame;
	private TextView tv_city;
	/**
	 * cityID stays empty until a city is picked, so addUser then sends an empty CityID while
	 * CityName comes from the label's default text.
	 */
	private String cityName = "";
	private String cityID = "";
	/**
	 * Both stay null when the intent lacks the extras, and addUser sends them as they are.
	 */
	private String companyid = null;
	private String isdependdesigner = null;
	private String str_name;
	private String str_phone;

	/**
	 * These codes let onActivityResult tell the address-book result apart from the city-picker
	 * result.
	 */
	private static final int REQUESTCODE_ADDRESSBOOK = 301;
	private static final int REQUESTCODE_SELECTPROVINCE = 302;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.addkehu);
		setTitle("手动添加");
		setLeft1("返回");
		isShouldHideInput(true);
		initData();
		setListner();
		companyid = getIntent().getStringExtra("companyid");
		isdependdesigner = getIntent().getStringExtra("isdependdesigner");
		//返回事件
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isSame is true when nothing has been typed, so there is nothing to lose and no
				// need to ask.
				if(isSame()){
					finish();
				}else{
					isConfirme();
				}
			}
		});
	}




	private void setListner() {
		et_name.setOnClickListener(myClick);
		et_phone.setOnClickListener(myClick);
		et_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Passing the current focus keeps the icon tied to both conditions that
				// updateImageView checks.
				updateImageView(s, et_phone.hasFocus());
			}
		});
		et_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				updateImageView(et_phone.getText(), hasFocus);
			}
		});
		iv_clean_or_open.setOnClickListener(myClick);
		tv_city.setOnClickListener(myClick);
		btn_confirm.setOnClickListener(myClick);
	}

	

	private View.OnClickListener myClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick flags are dropped for every view here, including
			// the confirm button, so one quick double tap cannot start two requests.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.tv_city:
				Intent intent = new Intent(NoQRcodeAddClientActivity.this,
						ChooseCityActivity.class);
				intent.putExtra("isFrom", 0);
				intent.putExtra("city", tv_city.getText().toString());
				startActivityForResult(intent, REQUESTCODE_SELECTPROVINCE);
				break;
			case R.id.iv_clean_or_open:
				// With the phone field focused and holding text the icon clears it; in every other
				// case it opens the address book, which matches the icon updateImageView shows.
				if (et_phone.hasFocus()) {
					if (et_phone.getText().toString().length() > 0) {
						et_phone.getText().clear();
					} else {
						openAddressBookActivity();
					}
				} else {
					openAddressBookActivity();
				}
				break;
			case R.id.btn_confirm:
				// Checks run in order: name present, phone present, then phone format, and only
				// the first failure is toasted. addUser reads the fields again and trims them, so
				// validation sees the untrimmed text.
				str_phone = et_phone.getText().toString();
				str_name = et_name.getText().toString();
				if (StringUtils.isNullOrEmpty(str_name)) {
					Utils.toast(mContext, "请输入业主姓名");
				} else {
					if (StringUtils.isNullOrEmpty(str_phone)) {
						Utils.toast(mContext, "请输入业主手机号");
					} else {
						if (!StringUtils.isMobileNO(str_phone)) {
							Utils.toast(mContext, "您输入的手机号不符合规范！");
						} else {
							addUser();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void openAddressBookActivity() {
		Intent cintent = new Intent(NoQRcodeAddClientActivity.this,
				AddressBookActivity.class);
		startActivityForResult(cintent, REQUESTCODE_ADDRESSBOOK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_ADDRESSBOOK) {
			if (resultCode == RESULT_OK) {
				String number = data.getStringExtra("phonenumber");
				et_phone.setText(StringUtils.isNullOrEmpty(number) ? ""
						: number);
				// Requesting focus for the container pulls it off the phone field, whose focus
				// listener then resets the icon to the address-book image.
				ll_frame.requestFocus();
			}
		} else if (requestCode == REQUESTCODE_SELECTPROVINCE) {
			if (resultCode == RESULT_OK) {
				SelectItemInfo.CityInfo.ItemListInfo itemInfo = (SelectItemInfo.CityInfo.ItemListInfo) data.getExtras()
						.getSerializable("info");
				// A missing info extra leaves the previous city unchanged. An empty name shows the
				// default label but still stores the returned ID.
				if (itemInfo != null) {
					cityName = itemInfo.Name;
					cityID = itemInfo.ID;
					tv_city.setText(StringUtils.isNullOrEmpty(cityName) ? "北京"
							: cityName);
				}
				ll_frame.requestFocus();
			}
		}
	}

	/**
	 * The delete icon appears only when the field is focused and not empty. An unfocused or empty
	 * field shows the address-book icon.
	 */
	private void updateImageView(Editable editable, boolean hasFocus) {
		if (hasFocus) {
			if (editable.toString().length() > 0) {
				iv_clean_or_open.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.del));
			} else {
				iv_clean_or_open.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.ac_communicationbook));
			}
		} else {
			iv_clean_or_open.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ac_communicationbook));
		}
	}

	/**
	 * Choosing yes closes the dialog and the screen, so the input is discarded. Choosing no only
	 * closes the dialog.
	 */
	private void isConfirme() {
		new SolvivoDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否放弃本次添加")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						}).setNegativeButton("否",new DialogInterface.OnClickListener() {
							

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();


	}

	private void initData() {
		ll_frame = (LinearLayout) findViewById(R.id.ll_frame);
		et_name = (EditText) findViewById(R.id.et_name);
		// Names are capped at 20 characters, and the phone field at 11 through a length filter.
		StringUtils.controlLength(et_name, 20);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		iv_clean_or_open = (ImageView) findViewById(R.id.iv_clean_or_open);
		tv_city = (TextView) findViewById(R.id.tv_city);
		// The label starts from the user's BCity, or the hard-coded default city when that is
		// empty.
		String cityname = mApp.getUserInfo().BCity;
		tv_city.setText(StringUtils.isNullOrEmpty(cityname) ? "北京" : cityname);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(isSame()){
				finish();
			}else{
				isConfirme();
			}
			// Back is always consumed here, so the default back behaviour never runs. The screen
			// closes only through finish or the dialog.
			return true;
			
		}
		// Keys other than back are handed to the superclass for default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * Builds the AddCustomer parameters from the trimmed fields, the city label and ID, the user's
	 * sfyt and customerId, and the intent extras. On success, issuccess "1" toasts and finishes.
	 * Any other value toasts errormessage only when it is present, so a failure without a message
	 * shows nothing. A null body does nothing, and an unparsable one shows the network toast.
	 */
	private void addUser(){
		HashMap<String,String>parameter = new HashMap<String,String>();
		parameter.put("Mobile", et_phone.getText().toString().trim());
		parameter.put("Name",et_name.getText().toString().trim());
		parameter.put("CityID",cityID);
		parameter.put("CityName",tv_city.getText().toString());
		parameter.put("sfyt",mApp.getUserInfo().sfyt);
		parameter.put("bid", mApp.getUserInfo().customerId);
		parameter.put("companyid", companyid);
		parameter.put("isdependdesigner", isdependdesigner);
		AfinalHttpApi.getmHttpApi().get(VersionUtil.getVersionUtilSelf().getMap("v4.8", true, "AddCustomer", parameter, true), new AjaxCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				if(!isFinishing()){
					// The progress dialog goes into the shared dialog field, and both callbacks
					// dismiss it only when it is non-null.
					dialog = Utils.showProcessDialog(mContext);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null) {
					dialog.dismiss();
				}
				Utils.toast(mContext, "网络异常，请稍后重试");
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (dialog != null) {
					dialog.dismiss();
				}
				if (t != null) {
					RequestResult rr = JsonUtils.getJson(t,
							RequestResult.class);
					if (rr != null) {
						if ("1".equals(rr.issuccess)) {
							Utils.toast(mContext, "添加成功");
							finish();
						} else if (!StringUtils
								.isNullOrEmpty(rr.errormessage)) {
							Utils.toast(mContext, rr.errormessage);
						}
					} else {
						Utils.toast(mContext, "网络异常，请稍后重试");
					}
				}			
			}
			
		},0);
	}
	

	/**
	 * The city choice is ignored, so a changed city alone does not trigger the discard prompt.
	 */
	private boolean isSame(){
		return StringUtils.isNullOrEmpty(et_name.getText().toString())&&StringUtils.isNullOrEmpty(et_phone.getText().toString());
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A message whose what is 1 finishes the screen; other values are ignored.
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	};


	@Override
	public void dialogChoice(int choice) {
		// Choice 1 closes the screen; any other choice is ignored.
		switch (choice) {
		case 1:
			finish();
			break;
		}
	}
}
