/*
 * Collects the details for a signing application in a form: owner name, ID number, estate, start
 * and end dates, contract mode, order amount and trusteeship mode. It fills a SignContractDetail
 * that comes from one of three sources, chosen by the "update" extra: the intent (2), a
 * CacheManager entry keyed by orderId (1), or a new empty object (any other value). Picker screens
 * return the estate and the trusteeship choice through onActivityResult, and the trusteeship
 * amount is recomputed as order amount times rate. validateInput copies the form into the contract
 * before it goes to ZXBUploadPicActivity. onBackPressed compares the form with the loaded contract
 * and asks for confirmation when anything differs.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.MainActivity;
import com.solvivo.home.R;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.activity.SearchEstateActivity;
import com.solvivo.jc.entity.SignContractDetail;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.utils.CacheManager;
import com.solvivo.home.utils.IdCardUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.widget.ConfirmDialog;
import com.solvivo.jc.widget.DatePickerPopup;
import com.solvivo.jc.widget.DeletableEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ZXBApplySignActivity extends BaseActivity {
	private String yzName;
	/**
	 * Mode read from the "update" extra: 0 builds a new contract, 1 loads the cached one, 2 takes
	 * the one passed in the intent.
	 */
	private int updateType;
	/**
	 * Key for the cache lookup in mode 1; it is also forwarded to the upload and check screens.
	 */
	private String orderId;
	@ViewInject(id = R.id.et_name)
	private DeletableEditText etName;
	@ViewInject(id = R.id.et_id)
	private DeletableEditText etId;
	@ViewInject(id = R.id.rl_building)
	private RelativeLayout rlBuilding;
	@ViewInject(id = R.id.tv_building)
	private TextView tvBuilding;
	@ViewInject(id = R.id.rl_start_date)
	private RelativeLayout rlStartDate;
	@ViewInject(id = R.id.tv_start_date)
	private TextView tvStartDate;
	@ViewInject(id = R.id.rl_end_date)
	private RelativeLayout rlEndDate;
	@ViewInject(id = R.id.tv_end_date)
	private TextView tvEndDate;
	@ViewInject(id = R.id.rl_contract_mode)
	private RelativeLayout rlContractMode;
	@ViewInject(id = R.id.tv_contract_mode)
	private TextView tvContractMode;
	@ViewInject(id = R.id.rl_trusteeship_mode)
	private RelativeLayout rlTrusteeshipMode;
	@ViewInject(id = R.id.tv_trusteeship_mode)
	private TextView tvTrusteeshipMode;
	@ViewInject(id = R.id.et_order_money)
	private EditText etOrderMoney;
	@ViewInject(id = R.id.tv_trusteeship_money)
	private TextView tvTrusteeshipMoney;
	@ViewInject(id = R.id.tv_next)
	private TextView tvNext;
	
	private CacheManager cacheManager;
	private SignContractDetail signContract;
	private String contractType;
	/**
	 * Sent as selectedTrusteeshipID to the trusteeship picker, so "-1" means no current choice.
	 */
	private String trusteeshipType = "-1";
	private Dialog dialog;
	/**
	 * Loaded in onCreate from ToolsDatabaseManager with the key "trusteeshiptype", and used only
	 * as the row list of the contract mode dialog.
	 */
	private List<ItemInfo> itemList = null;
	/**
	 * Set when a picker returns an estate or trusteeship that differs from the stored one (modes 1
	 * and 2). onBackPressed then asks for confirmation even if the visible texts match again.
	 */
	private boolean dataChanged = false;
	/**
	 * True when mode 1 or 2 produced no contract; the comparisons in validateInput and
	 * onBackPressed are then skipped.
	 */
	private boolean emptyContract = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			if (resultCode == 1) {
				// 选择楼盘，返回newcode、estateName
				if (updateType != 0&&!data.getStringExtra("newcode").equals(signContract.estateId)){
					dataChanged = true;
				}
				signContract.estateId = data.getStringExtra("newcode");
				signContract.estateName = data.getStringExtra("estateName");
				tvBuilding.setText(signContract.estateName);
			}
			if (resultCode == 111) {
				setResult(111,data);
				finish();
			}
			if (resultCode == 222) {
				if (updateType != 0&&!data.getStringExtra("trusteeshipType").equals(signContract.trusteeshiptype)){
					dataChanged = true;
				}
				signContract.trusteeshiptypename = data
						.getStringExtra("trusteeshipName");
				
				// Stored both in the field and in the contract, so reopening the picker preselects
				// the current choice.
				trusteeshipType = data.getStringExtra("trusteeshipType");
				signContract.trusteeshiptype = trusteeshipType;
				signContract.TrusteeshipRate = data
						.getStringExtra("TrusteeshipProportion");
				// The amount is recomputed only if an order amount is already typed. Example:
				// 1234.5 × 0.033 = 40.7385, and RoundingMode.UP gives "40.74".
				if (!TextUtils.isEmpty(etOrderMoney.getText().toString().trim())) {
					BigDecimal amount = BigDecimal.valueOf(Double.parseDouble(etOrderMoney.getText().toString().trim())).multiply(BigDecimal.valueOf(Double.parseDouble(signContract.TrusteeshipRate)));
					DecimalFormat df = new DecimalFormat("######0.00");
					df.setRoundingMode(RoundingMode.UP);// 保留两位向上舍入
					signContract.trusteeshipamount = df.format(amount);
					tvTrusteeshipMoney.setText(signContract.trusteeshipamount);
				}
				

				signContract.trusteeshipShowName = data
						.getStringExtra("ShowName");
				
				tvTrusteeshipMode.setText(signContract.trusteeshipShowName);
			}
			if (resultCode==888) {
				setResult(888,data);
				finish();
			}
		}
		
		// Checked outside the data null test, so this result needs no extras.
		if (resultCode == 666){
			Intent intent=new Intent(mContext,ZXBCheckActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindListeners runs before initData, so the money TextWatcher is already attached when
		// initData fills the order amount.
		setView(R.layout.activity_zxb_sign);
		setHeaderTitle("申请装修保签约");
		setLeft1("返回");
		showBackButton(true);
		bindListeners();
		initData();
		
		// Loaded after the form is filled; the list is first needed when the contract mode dialog
		// opens.
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(this,"trusteeshiptype");
		itemList = toolsDatabaseManager.GetList();
	}

	private void initData() {
		updateType = getIntent().getIntExtra("update", 0);
		orderId = getIntent().getStringExtra("orderId");
		yzName = getIntent().getStringExtra("yzname");
		// In mode 1 nothing may be cached. The null check below then leaves the form empty and
		// an empty contract is used.
		if (updateType == 2) {
			signContract = (SignContractDetail) getIntent().getSerializableExtra("SignContractDetail");
		} else if (updateType == 1) {
			cacheManager = CacheManager.get(mContext, "ZXBao");
			signContract = (SignContractDetail) cacheManager.getAsObject(orderId);
		} else {
			signContract = new SignContractDetail();
		}
		if (signContract != null) {
			contractType = signContract.contracttype;
			trusteeshipType = (signContract.trusteeshiptype==null?"-1":signContract.trusteeshiptype);
			// A name passed as "yzname" takes priority over the stored name; the cursor is placed
			// after it.
			if (yzName!=null) {
				etName.setText(yzName);
				etName.setSelection(yzName.length());
			} else {
				etName.setText(signContract.yztruename);
				etName.setSelection(signContract.yztruename.length());
			}
			etId.setText(signContract.yzidentitynumber);
			tvBuilding.setText(signContract.estateName);
			if (updateType == 2) {
				// In mode 2 the times may carry a part after a space; only the text before the
				// first space is shown, and only when both values contain one.
				if (signContract.starttime.contains(" ")&&signContract.completetime.contains(" ")) {
					tvStartDate.setText(signContract.starttime==null?signContract.starttime:signContract.starttime.substring(0, signContract.starttime.indexOf(" ")));
					tvEndDate.setText(signContract.completetime==null?signContract.completetime:signContract.completetime.substring(0, signContract.completetime.indexOf(" ")));
				} else {
					tvStartDate.setText(signContract.starttime);
					tvEndDate.setText(signContract.completetime);
				}
			} else {
				tvStartDate.setText(signContract.starttime);
				tvEndDate.setText(signContract.completetime);
			}
			
			tvContractMode.setText(signContract.contracttypename);
			// Setting this text fires the watcher. The trusteeship mode is still empty at this
			// point, so nothing is recomputed, and the stored amount is shown further down.
			if (!StringUtils.isNullOrEmpty(signContract.orderamount))
				etOrderMoney.setText(StringUtils.formatAmount(signContract.orderamount));
			// Mode 1 shows the picker's display name; the other modes show the stored type name.
			if (updateType == 1) {
				tvTrusteeshipMode.setText(signContract.trusteeshipShowName);
			} else {
				tvTrusteeshipMode.setText(signContract.trusteeshiptypename);
			}
			tvTrusteeshipMoney.setText(signContract.trusteeshipamount);
		}
		// From here on signContract is never null, so the pickers and validation can write into
		// it.
		if (signContract == null) {
			signContract = new SignContractDetail();
			emptyContract = true;
		}
		
	}

	private void bindListeners() {
		rlBuilding.setOnClickListener(this);
		rlContractMode.setOnClickListener(this);
		rlStartDate.setOnClickListener(this);
		rlEndDate.setOnClickListener(this);
		rlTrusteeshipMode.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		// The header's back area goes through onBackPressed, so it gets the same unsaved-changes
		// check.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		etOrderMoney.addTextChangedListener(new TextWatcher() {
			String text;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the cursor at the end after each edit, including edits made by the watcher
				// itself.
				etOrderMoney.setSelection(s.length(), s.length());
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					text = s.toString();
					// 最多保留两位小数
					if (text.contains(".")) {
						// With more than two digits after the point, the last character is
						// dropped, e.g. "12.345" becomes "12.34". The setText call runs this
						// watcher again, and the return skips the calculation on the rejected
						// text.
						if(text.substring(text.indexOf(".")+1, text.length()).length()>2){
							text = text.substring(0, text.length() -1);
							etOrderMoney.setText(text);
							return;
						}
					}
				
					// A text that does not parse, such as "." or "", or a rate that cannot be
					// parsed throws here. The exception is swallowed and the previous amount stays
					// displayed.
					try {
						// Runs only when a trusteeship mode is shown, since only then has a rate
						// been returned.
						if (!TextUtils.isEmpty(tvTrusteeshipMode.getText())) {
							BigDecimal amount = BigDecimal.valueOf(Double.parseDouble(s.toString())).multiply(BigDecimal.valueOf(Double.parseDouble(signContract.TrusteeshipRate)));
							DecimalFormat df = new DecimalFormat("######0.00");
							df.setRoundingMode(RoundingMode.UP);// 保留两位向上舍入
							signContract.trusteeshipamount = df.format(amount);
							tvTrusteeshipMoney.setText(signContract.trusteeshipamount);
						} 
					} catch (Exception e) {
						
					}
				}
				// Clears only the displayed amount; signContract.trusteeshipamount keeps its last
				// value.
				if (StringUtils.isNullOrEmpty(etOrderMoney.getText().toString())) {
					tvTrusteeshipMoney.setText("");
				}
				
			}
		});
		
		etName.setOnSearchTextListener(new DeletableEditText.OnSearchTextListener(){
			@Override
			public void onSearchText(String content) {
					
			}
		});
		etId.setOnSearchTextListener(new DeletableEditText.OnSearchTextListener(){
			@Override
			public void onSearchText(String content) {
				
			}
		});
		etOrderMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etOrderMoney.requestFocus();
			}
		});
		etOrderMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the text is normalised with formatAmount; the resulting setText
				// passes through the watcher again.
				if(!hasFocus){
					if(!StringUtils.isNullOrEmpty(etOrderMoney.getText().toString())){
						etOrderMoney.setText(StringUtils.formatAmount(etOrderMoney.getText().toString()));
					}
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	
		// Any touch-down clears the money field's focus, which triggers the formatting in its
		// focus listener.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (etOrderMoney.isFocused()) {
				etOrderMoney.clearFocus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final Intent intent = new Intent();
		switch(v.getId()){
		// Request code 1000; the reply is recognised by resultCode 1 in onActivityResult.
		case R.id.rl_building:
			intent.setClass(mContext, SearchEstateActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.rl_start_date:
			// If either date is empty there is nothing to compare, so the start date is set
			// without the order check that showDatePicker performs.
			if (TextUtils.isEmpty(tvStartDate.getText())||TextUtils.isEmpty(tvEndDate.getText())) {
				DatePickerPopup datePicker = new DatePickerPopup(mContext, 2,
						new DatePickerPopup.DateSelectListener() {
							public void confirmClick(String DateTime) {
								tvStartDate.setText(DateTime);
							}
						
				});
				datePicker.showAtLocation(this.getWindow().getDecorView(),Gravity.BOTTOM, 0,0);
			}  else {
				showDatePicker(tvStartDate, R.id.rl_start_date);
			}
			break;
		case R.id.rl_end_date:
			// The end date needs a start date, because showDatePicker compares the two.
			if (TextUtils.isEmpty(tvStartDate.getText())) {
				ToastUtils.showToast(mContext, "请先选择开工日期");
			} else {
				showDatePicker(tvEndDate,R.id.rl_end_date);
			}
			
			break;
		case R.id.rl_contract_mode:
			this.showContractModeDialog();
			break;
		// Trusteeship options depend on the chosen contract mode, passed as configType. The reply
		// comes back with resultCode 222.
		case R.id.rl_trusteeship_mode:
			if (TextUtils.isEmpty(tvContractMode.getText())) {
				ToastUtils.showToast(mContext, "请先选择承包方式");
			} else {
				intent.setClass(mContext, MainActivity.class);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("configType", contractType);
				hashMap.put("selectedTrusteeshipID", trusteeshipType);
				intent.putExtra("html", "trusteeshipType");
				intent.putExtra("json", StringUtils.toJson(hashMap));
				startActivityForResult(intent, 12);
			}
			
			break;
		// validateInput also writes the form into signContract, which is then sent as "scd".
		case R.id.tv_next: //下一步
			if(validateInput()){
				Intent intent1 = new Intent(mContext, ZXBUploadPicActivity.class);
				intent1.putExtra("update", updateType);
				intent1.putExtra("scd", signContract);
				intent1.putExtra("orderId", orderId);
				startActivityForResult(intent1, 12);
			}
			break;
		}
	}
	/**
	 * Rejects an end date earlier than the start date. Both values are split on "-", and the
	 * first, second and third parts are compared in turn; the first part that differs decides.
	 * Example: start parts 10,3,7 and end parts 10,3,5 reach the third part, where 7 > 5 shows the
	 * toast and leaves the text unchanged. Equal dates are accepted.
	 */
	private void showDatePicker(final TextView tv,final int id) {
		DatePickerPopup datePicker = new DatePickerPopup(mContext, 2,
				tv.getText().toString(),new DatePickerPopup.DateSelectListener() {
					public void confirmClick(String DateTime) {
						String[] array1 = null;
						String[] array2 = null;
						// The id decides which side of the comparison the newly picked value
						// takes.
						switch (id) {
						case R.id.rl_start_date:
							array1 = DateTime.split("-");
							array2 = tvEndDate.getText().toString().split("-");
							break;
						case R.id.rl_end_date:
							array1 = tvStartDate.getText().toString().split("-");
							array2 = DateTime.split("-");
							break;
						}
						if (Integer.parseInt(array1[0])>Integer.parseInt(array2[0])) {
							ToastUtils.showToast(mContext, "竣工日期不应早于开工日期");
						} else if(Integer.parseInt(array1[0])<Integer.parseInt(array2[0])){
							tv.setText(DateTime);
						} else if(Integer.parseInt(array1[1])>Integer.parseInt(array2[1])){
							ToastUtils.showToast(mContext, "竣工日期不应早于开工日期");
						} else if(Integer.parseInt(array1[1])<Integer.parseInt(array2[1])){
							tv.setText(DateTime);
						} else  if(Integer.parseInt(array1[2])>Integer.parseInt(array2[2])){
							ToastUtils.showToast(mContext, "竣工日期不应早于开工日期");
						} else {
							tv.setText(DateTime);
						}
					}
				});
		datePicker.showAtLocation(this.getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
	}
	/**
	 * In modes 1 and 2, any field that differs from the loaded contract sets dataChanged first.
	 * Then the fields are checked in screen order, returning false with a toast at the first empty
	 * one. Values already checked are copied into signContract as it goes, so a failed call leaves
	 * earlier fields written.
	 */
	private boolean validateInput() {
		// The stored times are cut to their first 10 characters to compare against the date-only
		// text shown in the form.
		if ((updateType == 1 || updateType == 2) && !emptyContract) {
			if (!(signContract.yztruename.equals(etName.getText().toString().trim()) && signContract.yzidentitynumber.equals(etId.getText().toString().trim())
					&&signContract.estateName.equals(tvBuilding.getText())&&
					(signContract.starttime.length()>10?signContract.starttime.substring(0, 10):signContract.starttime).equals(tvStartDate.getText())&&
					(signContract.completetime.length()>10?signContract.completetime.substring(0, 10):signContract.completetime).equals(tvEndDate.getText())&&signContract.contracttypename.equals(tvContractMode.getText())
					&&signContract.orderamount.equals(etOrderMoney.getText().toString())&&(!StringUtils.isNullOrEmpty(signContract.trusteeshipShowName)?signContract.trusteeshipShowName:signContract.trusteeshiptypename)
					.equals(tvTrusteeshipMode.getText()))) {
				dataChanged = true;
			}
		}
		if (TextUtils.isEmpty(etName.getText().toString().trim())){
			ToastUtils.showToast(mContext, "请输入业主姓名");
			return false;
		} else {
			signContract.yztruename = etName.getText().toString().trim();
		}
		if (TextUtils.isEmpty(etId.getText().toString().trim())){
			ToastUtils.showToast(mContext, "请输入业主身份证号");
			return false;
		} else {
			
			// The ID is lowercased before the check. If IdCardUtils throws, the trace is printed,
			// the ID is not copied, and validation continues.
			try {
				if (!IdCardUtils.isValidIdCard(etId.getText().toString().trim().toLowerCase())) {
					ToastUtils.showToast(mContext, "请输入正确的身份证号码");
					return false;
				}
				signContract.yzidentitynumber = etId.getText().toString().trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Only presence is checked here; the estate id and name were already stored when the
		// picker returned.
		if (TextUtils.isEmpty(tvBuilding.getText())) {
			ToastUtils.showToast(mContext, "请选择楼盘库");
			return false;
		}
		if (TextUtils.isEmpty(tvStartDate.getText())) {
			ToastUtils.showToast(mContext, "请选择开工日期");
			return false;
		}
		signContract.starttime = tvStartDate.getText().toString();
		if (TextUtils.isEmpty(tvEndDate.getText())) {
			ToastUtils.showToast(mContext, "请选择竣工日期");
			return false;
		}
		signContract.completetime = tvEndDate.getText().toString();
		
		if (TextUtils.isEmpty(tvContractMode.getText())) {
			ToastUtils.showToast(mContext, "请选择承包方式");
			return false;
		}
		signContract.contracttype = contractType;
		signContract.contracttypename = tvContractMode.getText().toString();
		
		if (TextUtils.isEmpty(etOrderMoney.getText().toString().trim())) {
			ToastUtils.showToast(mContext, "请输入订单总金额");
			return false;
		}
		// Normalises the amount to two decimals, e.g. "1200.5" is stored as "1200.50".
		final DecimalFormat df = new DecimalFormat("#######0.00");
		signContract.orderamount = df.format(Double.parseDouble(etOrderMoney.getText().toString().trim()));
		// The trusteeship type, rate and amount were already stored by onActivityResult, so only
		// presence is checked.
		if (TextUtils.isEmpty(tvTrusteeshipMode.getText())) {
			ToastUtils.showToast(mContext, "请选择托管方式");
			return false;
		} 
		return true;
	}
	/**
	 * Shows the contract mode choices from itemList as a full-width dialog anchored to the bottom;
	 * picking a row is handled in ContractTypeAdapter.
	 */
	public void showContractModeDialog() {
		final Dialog dlg = new Dialog(ZXBApplySignActivity.this, R.style.DialogFull);
		View mChooseDialogView = View.inflate(mContext, R.layout.dialog_choose, null);
		ListView list = (ListView) mChooseDialogView.findViewById(R.id.list);
		list.setAdapter(new ContractTypeAdapter(itemList,dlg));
		final Window window = dlg.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		// Applies the width, height and gravity set above to the dialog window.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(mChooseDialogView);
		dlg.show();
	}
	@Override
	public void onBackPressed() {
		// When editing an existing contract, the screen closes directly only if every field still
		// matches the loaded contract and no picker changed data. Otherwise the leave dialog is
		// shown.
		if ((updateType == 1 || updateType == 2) && !emptyContract) {
			if ((signContract.yztruename.equals(etName.getText().toString().trim()) && signContract.yzidentitynumber.equals(etId.getText().toString().trim())
					&&signContract.estateName.equals(tvBuilding.getText())&&
					(signContract.starttime.length()>10?signContract.starttime.substring(0, 10):signContract.starttime).equals(tvStartDate.getText())&&
					(signContract.completetime.length()>10?signContract.completetime.substring(0, 10):signContract.completetime).equals(tvEndDate.getText())&&signContract.contracttypename.equals(tvContractMode.getText())
					&&signContract.orderamount.equals(etOrderMoney.getText().toString())&&(!StringUtils.isNullOrEmpty(signContract.trusteeshipShowName)?signContract.trusteeshipShowName:signContract.trusteeshiptypename)
					.equals(tvTrusteeshipMode.getText()))
					&&!dataChanged){
				finish();
			} else{
				showLeaveDialog();
			}
		} else if (TextUtils.isEmpty(etId.getText().toString().trim()) 
				&& TextUtils.isEmpty(tvBuilding.getText()) && TextUtils.isEmpty(tvStartDate.getText()) && TextUtils.isEmpty(tvEndDate.getText()) 
				&& TextUtils.isEmpty(tvContractMode.getText()) && TextUtils.isEmpty(etOrderMoney.getText().toString()) 
				&& TextUtils.isEmpty(tvTrusteeshipMode.getText())) {
			finish();
		} else {
			showLeaveDialog();
		}
	}
	private void showLeaveDialog() {
		// leftClick closes the screen and discards the form; rightClick only dismisses the dialog.
		dialog = new ConfirmDialog(mContext ,"",
	    			"离开后信息将不会保存，确定离开?", "确定","取消",  new ConfirmDialog.ConfirmDialogListener() {
						
						@Override
						public void rightClick() {
							dialog.dismiss();
						}
						
						@Override
						public void leftClick(String content) {
							ZXBApplySignActivity.this.finish();
						}

					});
	    	dialog.show();
	}
    
    /**
     * Lists the contract modes in the choice dialog. Its dialog field is the bottom-sheet dialog
     * passed in, not the activity's leave dialog.
     */
    private class ContractTypeAdapter extends BaseAdapter{
    	private List<ItemInfo> items;
		private Dialog dialog;
		
		public ContractTypeAdapter(List<ItemInfo> items,Dialog dialog) {
			this.items=items;
			this.dialog=dialog;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A recycled row reuses its cached TextView; a new row is inflated and tagged with a
			// holder.
			if (convertView==null) {
				viewholder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.chengbaotype_layout, null);
				viewholder.textView=(TextView)convertView.findViewById(R.id.tv_show);
				convertView.setTag(viewholder);
			}else{
				viewholder=(ViewHolder)convertView.getTag();
			}
			ItemInfo itemInfo = items.get(position);
			viewholder.textView.setText(itemInfo.name);
			// The listener is set again on each bind, so the captured position matches the row
			// currently shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a contract mode clears the shown trusteeship mode, because its
					// options depend on configType. validateInput then requires a new trusteeship
					// choice; trusteeshipType and the amount text are left as they were.
					tvContractMode.setText(items.get(position).name);
					contractType = items.get(position).id;
					tvTrusteeshipMode.setText("");
					dialog.dismiss();
				}
			});
			return convertView;
		}
		
     /**
      * Caches the row's TextView so recycled rows skip findViewById.
      */
     private class ViewHolder{
    	 TextView textView;
     }
    }

}
