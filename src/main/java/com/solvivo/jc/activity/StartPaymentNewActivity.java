/*
 * Shows a form for raising a collection on an order and submits it. onCreate reads the intent
 * extras, builds the receive-type grid from a local database table and the payment-type list from
 * the order's charge items, then requests PayInfo. When that response arrives it is stored in
 * payInfoResult and fills the form, including which payment types are selected or clickable. The
 * submit button checks payId, validates the form and posts NormalPay. The receiveTypes and
 * paymentTypes lists are shared by the adapters, validation and submission, so row flags changed
 * anywhere show up everywhere once an adapter is notified.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.OrderInfo;
import com.solvivo.jc.entity.PayInfoResult;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UserInfo;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.AcceptanceUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.LogUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 发起收款<br/>
 * 通过PayInfo接口(v4.4)获取并显示收款信息，通过NormalPay接口(v3.7)提交收款
 */
public class StartPaymentNewActivity extends BaseActivity {
	
	@ViewInject(id = R.id.et_total_money)
	private EditText totalMoneyEdit;
	
	@ViewInject(id = R.id.et_this_receive_money)
	private EditText thisReceiveMoneyEdit;
	
	@ViewInject(id = R.id.et_remark)
	private EditText remarkEdit;
	
	@ViewInject(id = R.id.bt_start_pay)
	private Button startPayButton;
	
	@ViewInject(id = R.id.lv_payment_type)
	private ListView paymentTypeList;
	
	@ViewInject(id = R.id.gv_payment_receive_type)
	private GridView receiveTypeGrid;
	
	@ViewInject(id = R.id.tv_remark_length)
	private TextView remarkLengthView;
	
	@ViewInject(id = R.id.ll_send_fail)
	private LinearLayout sendFailLayout;
	
	@ViewInject(id = R.id.ll_pament_type)
    private LinearLayout paymentTypeLayout;
	
	
	/**
	 * Read from the "orderId" extra and sent as OrderId in both the PayInfo and NormalPay
	 * requests.
	 */
	private String orderId;
	/**
	 * Source of the charge items; when it yields none, loadPaymentTypes locks the form read-only.
	 */
	OrderInfo.Options options;
	private ReceiveTypeAdapter receiveTypeAdapter;
	private PaymentTypeAdapter paymentTypeAdapter;
	private Dialog progressDialog;
	private UserInfo userInfo;
	/**
	 * The adapters are built over these same list instances, so flag changes show after
	 * notifyDataSetChanged.
	 */
	private List<ReceiveType> receiveTypes = new ArrayList<ReceiveType>();
	private List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
	/**
	 * Read from the "zxbid" extra and sent as ZXBId with PayInfo.
	 */
	private String zxbId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.new_start_payment);
		setLeft1("返回");
		setTitle("发起收款");
		// Supplies ebs_type, sent as the Type parameter of PayInfo.
		userInfo = mApp.getUserInfo2();
		loadIntentExtras();
		bindListeners();
		// loadPaymentTypes must run before loadPayInfo, because showPayInfo calls
		// notifyDataSetChanged on paymentTypeAdapter when the response arrives.
		loadPaymentTypes();
		loadPayInfo();
	}
	/**
	 * Last parsed PayInfo response; it is assigned even when isSuccess is not "1". It stays null
	 * until a response parses, and while it is null the submit button does nothing.
	 */
	private PayInfoResult payInfoResult;
	
	private void loadIntentExtras() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		zxbId = intent.getStringExtra("zxbid");
		options = (OrderInfo.Options) intent.getSerializableExtra("payment");
	}

	private void loadPaymentTypes() {
		Analytics.EventTracker.trackEvent(LogUtils.eventCategory+"-"+LogUtils.eventGroup+"-收款（合作伙伴）");
		// Receive types come from the local "paynote_paytype" table, one grid cell per stored
		// item.
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(mContext, "paynote_paytype");
		List<ItemInfo> itemInfos = toolsDatabaseManager.getItems();
        LogUtils.debug("tag", "收款的类型有" + itemInfos.size());
		for (int i = 0; i <itemInfos.size(); i++) {
			ItemInfo itemInfo=itemInfos.get(i);
            LogUtils.debug("tag","收款的类型有"+itemInfo.name );
			ReceiveType recieveType = new ReceiveType();
			recieveType.id = itemInfo.id;
			recieveType.name = itemInfo.name;
			// The icon pair is chosen by id: "0", "1" and "2" each have their own pair, and any
			// other id, for example "5", falls back to the weikuan pair.
			if("0".equals(recieveType.id)){
				recieveType.unselectedIcon = R.drawable.design_cost_unselect;
				recieveType.selectedIcon = R.drawable.design_cost_select;
			}else if("1".equals(recieveType.id)){
				recieveType.unselectedIcon = R.drawable.decoration_cost_unselect;
				recieveType.selectedIcon = R.drawable.decoration_cost_select;
			}else if("2".equals(recieveType.id)){
				recieveType.unselectedIcon = R.drawable.main_material_unselect;
				recieveType.selectedIcon = R.drawable.main_material_select;
			}else{
				recieveType.unselectedIcon = R.drawable.weikun_un_select;
				recieveType.selectedIcon = R.drawable.weikuan_select;
			}
			receiveTypes.add(recieveType);
		}
		receiveTypeAdapter = new ReceiveTypeAdapter(mContext, receiveTypes);
		receiveTypeGrid.setAdapter(receiveTypeAdapter);
			// A non-empty charge-item list becomes the payment types. A null or empty list
			// disables both amount fields and the remark, marks every receive type unclickable,
			// and hides the payment section and the submit button.
			List<AcceptanceUtils.ChargeItem> paymentNoteItemList = AcceptanceUtils.getChargeItems(options);
			if (paymentNoteItemList != null && paymentNoteItemList.size() > 0) {
				for (int i = 0; i < paymentNoteItemList.size(); i++) {
					AcceptanceUtils.ChargeItem chargeItem = paymentNoteItemList.get(i);
					PaymentType paymentType = new PaymentType();
					paymentType.id = chargeItem.id;
					paymentType.name = chargeItem.name;
					paymentType.selectedIcon = chargeItem.selectedIcon;
					paymentType.unselectedIcon = chargeItem.unselectedIcon;
					paymentTypes.add(paymentType);
				}
			}else {
				totalMoneyEdit.setEnabled(false);
				for (int i = 0; i < receiveTypes.size(); i++) {
					ReceiveType recieveType = receiveTypes.get(i);
					recieveType.clickable=false;
				}
				thisReceiveMoneyEdit.setEnabled(false);
				paymentTypeLayout.setVisibility(View.GONE);
				// This remark lock can later be undone by showPayInfo, which enables the remark
				// when the server sends no remark and payId <= 0.
				remarkEdit.setEnabled(false);
				startPayButton.setVisibility(View.GONE);
			}
			// The adapter is created even over an empty list, so the later notifyDataSetChanged
			// calls always have a target.
			paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
			paymentTypeList.setAdapter(paymentTypeAdapter);
        startPayButton.setSelected(true);
	}

	private void bindListeners(){
		startPayButton.setOnClickListener(this);
		// onTextChanged shows the trimmed length, but afterTextChanged then overwrites it with the
		// untrimmed length, so "ab " ends up showing 3/150. The watcher only warns at 150
		// characters and does not cut the text.
		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editable = s.toString();
				int selectedCount = editable.trim().length();
				remarkLengthView.setText(selectedCount + "/150");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() >= 150) {
					ToastUtils2.showToast(mContext, "最多只能输入150个字数");
				}
				remarkLengthView.setText(s.length() + "/150");
			}
		});
		// Asks the parent not to intercept touches while a gesture is on the remark box, so the
		// box can scroll inside a scrolling parent. The request is released on ACTION_UP, and
		// returning false lets the EditText handle the event as usual.
		remarkEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Fills the form from a successful PayInfo response. Amounts are always shown read-only. It
	 * reads payId from the field this.payInfoResult, so the field must be assigned before this is
	 * called.
	 */
	private void showPayInfo(PayInfoResult payInfoResult) {
		if (payInfoResult != null) {
			// Formats to exactly two decimals with at least one integer digit: 1234.5 becomes
			// "1234.50" and 0.5 becomes "0.50".
			DecimalFormat df = new DecimalFormat("#######0.00");
			String strTotalAmount = df.format(payInfoResult.payAmount);
			// A server remark is cut to its first 150 characters, the same limit as the counter,
			// and then locked.
			if (!StringUtils.isNullOrEmpty(payInfoResult.des)) {
				if (payInfoResult.des.toString().length() <= 150) {
					remarkEdit.setText(payInfoResult.des);
				}else {
					remarkEdit.setText(payInfoResult.des.subSequence(0, 150));
				}
				remarkEdit.setEnabled(false);
			}else {
				// With no server remark, the remark box is editable only while payId <= 0, meaning
				// no collection has been raised yet. A missing or non-numeric payId keeps it closed.
				try {
					remarkEdit.setEnabled(Integer.parseInt(this.payInfoResult.payId) <= 0);
				} catch (NumberFormatException e) {
					remarkEdit.setEnabled(false);
				}
				
			}
			// Both amount fields get the same server amount, so the total and the amount for this
			// collection always match here.
			thisReceiveMoneyEdit.setText(strTotalAmount);
			totalMoneyEdit.setText(strTotalAmount);
			thisReceiveMoneyEdit.setEnabled(false);
			totalMoneyEdit.setEnabled(false);
			
			//获取的费用类型
			String currentChargeType = payInfoResult.chargeType;
			String isEditChargeType = payInfoResult.isEditChargeType;
			// An empty chargeType leaves every payment-type flag unchanged. With isEditChargeType
			// "0", only the server's type is selected and no row is clickable. With "1", the
			// server's type is selected and every row is clickable.
			if (!StringUtils.isNullOrEmpty(currentChargeType)) {
				if (isEditChargeType.equals("0")) {
					for (int i = 0; i < paymentTypes.size(); i++) {
						if (paymentTypes.get(i).id.equals(currentChargeType)) {
							paymentTypes.get(i).selected = true;
							paymentTypes.get(i).clickable = false;
						}else {
							paymentTypes.get(i).selected = false;
							paymentTypes.get(i).clickable = false;
						}
					}
				}else if (isEditChargeType.equals("1")) {
					for (int i = 0; i < paymentTypes.size(); i++) {
						if (paymentTypes.get(i).id.equals(currentChargeType)) {
							paymentTypes.get(i).selected = true;
							paymentTypes.get(i).clickable = true;
						}else {
							paymentTypes.get(i).selected = false;
							paymentTypes.get(i).clickable = true;
						}
					}
				}else if (isEditChargeType.equals("2")) {
					if (currentChargeType.equals("0")) {
						for (int i = 0; i < paymentTypes.size(); i++) {
							if (paymentTypes.get(i).id.equals(currentChargeType)) {
								paymentTypes.get(i).selected = true;
								paymentTypes.get(i).clickable = false;
							}else {
								paymentTypes.get(i).selected = false;
								paymentTypes.get(i).clickable = true;
							}
						}
					}else if (currentChargeType.equals("1")) {
						for (int i = 0; i < paymentTypes.size(); i++) {
							if (paymentTypes.get(i).id.equals(currentChargeType)) {
								paymentTypes.get(i).selected = true;
								paymentTypes.get(i).clickable = true;
							}else{
								if (paymentTypes.get(i).id.equals("0")) {
									paymentTypes.get(i).selected = false;
									paymentTypes.get(i).clickable = false;
								}else {
									paymentTypes.get(i).selected = false;
									paymentTypes.get(i).clickable = true;
								}
							}
						}
					}else if (currentChargeType.equals("2")) {
						for (int i = 0; i < paymentTypes.size(); i++) {
							if (paymentTypes.get(i).id.equals(currentChargeType)) {
								paymentTypes.get(i).selected = true;
								paymentTypes.get(i).clickable = true;
							}else {
								if (paymentTypes.get(i).id.equals("0")) {
									paymentTypes.get(i).selected = false;
									paymentTypes.get(i).clickable = false;
								}else {
									paymentTypes.get(i).selected = false;
									paymentTypes.get(i).clickable = true;
								}
							}
						}
					}else if (currentChargeType.equals("3")) {
						for (int i = 0; i < paymentTypes.size(); i++) {
							if (paymentTypes.get(i).id.equals(currentChargeType)) {
								paymentTypes.get(i).selected = true;
								paymentTypes.get(i).clickable = true;
							}else {
								if (paymentTypes.get(i).id.equals("0")) {
									paymentTypes.get(i).selected = false;
									paymentTypes.get(i).clickable = false;
								}else {
									paymentTypes.get(i).selected = false;
									paymentTypes.get(i).clickable = true;
								}
							}
						}
					}
				}
				
			}
			// Redraws the payment list so the new selected and clickable flags take effect.
			paymentTypeAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Locks every input. Unlike the lock in loadPaymentTypes, it keeps the payment section visible
	 * but unclickable, and it redraws both adapters so the flags show.
	 */
	private void disableInput(){
		//屏蔽所有输入
		totalMoneyEdit.setEnabled(false);
		for (int i=0;i<receiveTypes.size();i++){
			ReceiveType recieveType = receiveTypes.get(i);
			recieveType.clickable = false;
		}
		thisReceiveMoneyEdit.setEnabled(false);
		for (int i=0;i<paymentTypes.size();i++){
			PaymentType paymentType = paymentTypes.get(i);
			paymentType.clickable = false;
		}
		paymentTypeAdapter.notifyDataSetChanged();
		receiveTypeAdapter.notifyDataSetChanged();
		remarkEdit.setEnabled(false);
		startPayButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_start_pay:
			// Clicks are ignored until PayInfo has parsed, and a non-numeric payId is also
			// silently ignored. payId "0" goes on to validation, while "12" means a collection was
			// already raised and only shows a toast.
			if (payInfoResult != null) {
				int payId;
				try {
					payId = Integer.parseInt(payInfoResult.payId);
				} catch (NumberFormatException e) {
					break;
				}
				if (payId <= 0) {
					validateAndSubmit();
				}else {
					ToastUtils2.showToast(mContext,"此订单已经发起过收款,不能再次操作");
				}
			}
			break;
		default:
			break;
		}
	}

	private void validateAndSubmit() {
		// Checks run in this order: total amount, receive type, amount for this collection,
		// payment type. The first failure shows a toast and stops the submit.
		if (StringUtils.isNullOrEmpty(totalMoneyEdit.getText().toString())) {
			ToastUtils2.showToast(mContext, "订单总金额不能为空");
			return;
		}
		// parseAmount turns unparsable text into 0, so "abc" produces the "cannot be 0" message
		// rather than a format error.
		double total_money = parseAmount(totalMoneyEdit.getText().toString());
		if (total_money <= 0) {
			ToastUtils2.showToast(mContext, "订单总金额不能为0");
			return ;
			} 
		boolean isSelectReceive = false;
		String receiveType = "";
		// If several rows were selected, the last one in the list would win. The receive-type
		// adapter marks id "1" selected whenever it draws that row.
		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType recieveType = receiveTypes.get(i);
			if (recieveType.selected) {
				isSelectReceive = true;
				receiveType = recieveType.id;
			}
		}
		if (!isSelectReceive) {
			ToastUtils2.showToast(mContext, "请选择收款类型");
			return ;
		}
		if (StringUtils.isNullOrEmpty(thisReceiveMoneyEdit.getText().toString())) {
			ToastUtils2.showToast(mContext, "本次收款不能为空");
			return ;
		}
		double this_receive_money = parseAmount(thisReceiveMoneyEdit.getText().toString());
		if (this_receive_money <= 0) {
			ToastUtils2.showToast(mContext, "本次收款不能为0");
			return ;
		}
		boolean isSelectPayment = false;
		String paymentType = "";
		// The payment-row click listener leaves at most one row selected.
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType2 = paymentTypes.get(i);
			if (paymentType2.selected) {
				isSelectPayment = true;
				paymentType = paymentType2.id;
			}
		}
		if (!isSelectPayment) {
			ToastUtils2.showToast(mContext, "请选择支付方式");
			return ;
		}
		 
		// submitPayment reads the selected ids from the lists again instead of taking the locals
		// found here.
		submitPayment();

	};
	
	/**
	 * 收款提交信息
	 */
	private void submitPayment() {
		// The loading dialog is created once and shown again on later submits.
		if (progressDialog == null) {
			progressDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交数据...");
		} else {
			progressDialog.show();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("OrderId", orderId);
		if (payInfoResult != null) {
			// On the path through onClick, payInfoResult is already non-null, so PayID is always
			// sent.
			map.put("PayID", payInfoResult.payId);
		}
		String Chargetype = "";
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType2 = paymentTypes.get(i);
			if (paymentType2.selected) {
				Chargetype = paymentType2.id;
			}
		}
		map.put("Chargetype", Chargetype);
		String payType = "";
		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType recieveType = receiveTypes.get(i);
			if (recieveType.selected) {
				payType = recieveType.id;
			}
		}
		map.put("PayType",payType);
		// Only the remark is encoded. Both amounts are sent as the raw field text, which
		// showPayInfo wrote in 0.00 form.
		map.put("Des", TextUtil.encodeParam(remarkEdit.getText().toString()));
		map.put("OrderAmount",totalMoneyEdit.getText().toString());
		map.put("PayAmount", thisReceiveMoneyEdit.getText().toString());
		LogUtils.debug("数据", StringUtils.mapToString(map));
		
		// Posts NormalPay (v3.7); a response goes to handleSubmitResult and a network error goes
		// to onFailure.
		AfinalHttpApi.getInstance().postRequest(paramFactory("v3.7", false, "NormalPay", map,
						true), new AjaxCallBack<String>(){

							@Override
							public void onSuccess(String t) {
								handleSubmitResult(t);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// The dialog is dismissed on both the failure path and the success
								// path.
								progressDialog.dismiss();
								ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
							}

							// An issuccess of "1" shows a toast and closes the screen. A parsed
							// failure shows the server's errormessage, and an empty or unparsable
							// body shows the network message.
							public void handleSubmitResult(String result) {
							super.onSuccess(result);
							LogUtils.debug("数据", "支付结果"+result);
							progressDialog.dismiss();
							if (StringUtils.isNullOrEmpty(result)) {
								ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
							}else {
								RequestResult requestResult = JsonParser.parse(result, RequestResult.class);
								if (requestResult != null) {
									if ("1".equals(requestResult.issuccess)) {
										ToastUtils2.showToast(mContext, "发起成功");
										finish();
									}else {
										ToastUtils2.showToast(mContext, requestResult.errormessage);
									}
								}else {
									ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
								}
							}
						}
							
						}, true);

		
	}
	
	/**
	 * 获取发起收款所需信息
	 */
	private void loadPayInfo() {
		// Requests PayInfo (v4.4) with OrderId, ZXBId and the user's Type.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("OrderId", orderId);
		param.put("ZXBId", zxbId);
		param.put("Type", userInfo.ebs_type);
		mHttpApi.sendRequestWithInterface(paramFactory("v4.4", true,
				"PayInfo", param, true),   new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						handlePayInfoResult(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					}
					
					// An empty body is ignored with no toast. A parsed body is stored first and
					// passed to showPayInfo only when isSuccess is "1"; an unparsable body shows
					// the network message.
					public void handlePayInfoResult(String t){
						super.onSuccess(t);
						if (!StringUtils.isNullOrEmpty(t)) {
							LogUtils.info("数据", "获取发起收款结果PayInfo：" + t.toString());
							PayInfoResult payInfoResult = JsonParser.parse(t,PayInfoResult.class);
							if (payInfoResult != null) {
								// The local variable shadows the field, so the qualified
								// assignment is what sets the field that showPayInfo and onClick
								// read payId from.
								StartPaymentNewActivity.this.payInfoResult = payInfoResult;
								if (payInfoResult.isSuccess.equals("1")) {
									showPayInfo(payInfoResult);
								}else {
									ToastUtils2.showToast(mContext, payInfoResult.errorMessage);
								}
							}else {
								ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
							}
						}
					}
				}, true);
	}
	/**
	 * Returns 0 for null, empty or unparsable text: "12.5" gives 12.5, while "1,000" gives 0
	 * because Double.parseDouble rejects the comma.
	 */
	private double parseAmount(String amount) {
		if (!StringUtils.isNullOrEmpty(amount)) {
			try{
				return Double.parseDouble(amount);
			}catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Returns the amount with two decimals, so "3" becomes "3.00"; null, empty or unparsable text
	 * gives "0.00".
	 */
	private String formatAmount(String amount) {
		if (!StringUtils.isNullOrEmpty(amount)) {
			try{
				double amountValue = Double.parseDouble(amount);
				DecimalFormat df =new DecimalFormat("0.00");
				return df.format(amountValue);
			}catch (Exception e) {
			}
		}
		return "0.00";
	}
	
	/**
	 * 金额输入的验证,限制整数和小数的位数
	 *
	 */
	class AmountWatcher implements TextWatcher {
		private EditText editText;
		private int integerLength;
		private int decimalLength;
		private String[] chineseDigits = new String[]{"一", "两", "三", "四", "五", "六","七", "八", "九", "十"};
		
		public AmountWatcher(EditText editText, int integerLength, int decimalLength) {
			super();
			this.editText = editText;
			this.integerLength = integerLength;
			this.decimalLength = decimalLength;
		}
		int cursorPosition;
		private String lastText;
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			lastText = s.toString();
		}

		public void afterTextChanged(Editable s) {
			String result = editText.getText().toString();
			if(result.contains(".")){
				// The text "." splits into nothing and is accepted as it is. "5." splits into one
				// part, so the decimal check is skipped.
				if (result.split("\\.").length == 0) {
					return;
				}
				if (result.split("\\.")[0].length() > integerLength){
					if (editText.getSelectionStart() == 0) {
						cursorPosition = 0;
					}else {
						cursorPosition = editText.getSelectionStart() - 1;
					}
					// setText runs this watcher again on the restored text, which was accepted
					// before, so the checks pass and the calls do not repeat.
					editText.setText(lastText);
					editText.setSelection(Math.min(cursorPosition, editText.length()));
					ToastUtils2.showToast(mContext, "整数最多只能输入" + chineseDigits[integerLength - 1] + "位");
					return;
				}
				if (result.split("\\.").length > 1 && result.split("\\.")[1].length() > decimalLength){
					if (editText.getSelectionStart() == 0) {
						cursorPosition = 0;
					}else {
						cursorPosition = editText.getSelectionStart() - 1;
					}
					editText.setText(lastText);
					editText.setSelection(Math.min(cursorPosition, editText.length()));
					ToastUtils2.showToast(mContext, "小数最多只能输入" + chineseDigits[decimalLength - 1] + "位");
					return;
				}
			}else{
				if(result.length() > integerLength){
					if (editText.getSelectionStart() == 0) {
						cursorPosition = 0;
					}else {
						cursorPosition = editText.getSelectionStart() - 1;
					}
					editText.setText(lastText);
					editText.setSelection(Math.min(cursorPosition, editText.length()));
					ToastUtils2.showToast(mContext, "整数最多只能输入" + chineseDigits[integerLength - 1] + "位");
					return;
				}
			}

		}
	}
	
	/**
	 * One grid cell: its display data plus selected and clickable flags, which only this file's
	 * code changes.
	 */
	private class ReceiveType implements Serializable{
		
		public String name;
		public String id;
		public int selectedIcon;
		public int unselectedIcon;
		public boolean clickable = true;
		public boolean selected = false;
	}
	
	/**
	 * One payment row. Its flags are set by the showPayInfo rules and by the row click listener.
	 */
	private class PaymentType implements Serializable{
		public String name;
		public String id;
		public int selectedIcon;
		public int unselectedIcon;
		public boolean clickable = true;
		public boolean selected = false;
	}
	
	
	class PaymentTypeAdapter extends BaseListAdapter<PaymentType>{

		public PaymentTypeAdapter(Context context, List<PaymentType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(final View convertView,final  int position) {
			PaymentTypeViewHolder viewHolder = null;
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.start_payment_pay_type_item, null);
				viewHolder = new PaymentTypeViewHolder();
				viewHolder.nameView = (TextView)view.findViewById(R.id.tv_payment_type);
				viewHolder.iconView = (ImageView)view.findViewById(R.id.iv_payment_icon);
				viewHolder.selectView = (ImageView)view.findViewById(R.id.iv_payment_select);
				viewHolder.itemLayout = (LinearLayout)view.findViewById(R.id.ll_pay_type_item_parent);
				view.setTag(viewHolder);
			}else {
				viewHolder = (PaymentTypeViewHolder)view.getTag();
			}
			final PaymentType paymentType = mValues.get(position);
			// The listener is set again on every bind because views are reused, so position and
			// paymentType always refer to the row shown now. Clicks on an unclickable row do
			// nothing; otherwise the click selects this row and clears all the others.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (paymentType.clickable) {
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paymentType = paymentTypes.get(i);
							if (position == i) {
								paymentType.selected = true;
							}else {
								paymentType.selected = false;
							}
						}
						PaymentTypeAdapter.this.notifyDataSetChanged();
					}
					
				}
			});
			final boolean isSelect = paymentType.selected;
			String paymentTypeName = paymentType.name;
			if (isSelect) {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_select);
			}else {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_un_select);
			}
			// A clickable row always shows its selected icon with dark text. An unclickable row
			// shows the selected icon only if it is selected, and otherwise the unselected icon
			// with grey text.
			if (!paymentType.clickable) {
				if (paymentType.selected) {
					viewHolder.iconView.setImageResource(paymentType.selectedIcon);
					viewHolder.nameView.setTextColor(Color.parseColor("#313232"));
				} else {
					viewHolder.iconView.setImageResource(paymentType.unselectedIcon);
					viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
				}
			}else {
				viewHolder.iconView.setImageResource(paymentType.selectedIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#313232"));
			}
			
			viewHolder.nameView.setText(paymentTypeName);
			return view;
		}
		
		class PaymentTypeViewHolder{
			TextView nameView;
			ImageView iconView;
			ImageView selectView;
			LinearLayout itemLayout;
		}
		
	}
	
	/**
	 * No click listener is set, so a receive type's selected state comes only from what this
	 * adapter sets while binding.
	 */
	private class ReceiveTypeAdapter extends BaseListAdapter<ReceiveType>{

		public ReceiveTypeAdapter(Context context, List<ReceiveType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			
			ReceiveTypeViewHolder viewHolder = null;
			View view = convertView;
			if (view == null) {
				view = mInflater.inflate(R.layout.start_payment_receive_type_item, null);
				viewHolder = new ReceiveTypeViewHolder();
				viewHolder.nameView = (TextView)view.findViewById(R.id.tv_receive_type);
				viewHolder.iconView = (ImageView)view.findViewById(R.id.iv_receive_type);
				viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_recieve_type_item_parent);
				view.setTag(viewHolder);
			}else {
				viewHolder = (ReceiveTypeViewHolder)view.getTag();
			}
			final ReceiveType recieveType = mValues.get(position);
			// Binding row "1" marks it selected and unclickable in the shared list, so validation
			// finds a receive type only after the grid has drawn that row.
			if (recieveType.id.equals("1")) {
				recieveType.selected = true;
				recieveType.clickable = false;
			}
			final boolean isSelect = recieveType.selected;
			int selectIcon = recieveType.selectedIcon;
			int unSelectIcon = recieveType.unselectedIcon;
			String receiveTypeName = recieveType.name;
			// A selected cell shows its selected icon with blue text; any other cell shows its
			// unselected icon with grey text.
			if (isSelect){
				viewHolder.iconView.setBackgroundResource(selectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#208de2"));
			}else {
				viewHolder.iconView.setBackgroundResource(unSelectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
			}
			viewHolder.nameView.setText(receiveTypeName);
			return view;
		}
		
		class ReceiveTypeViewHolder{
			TextView nameView;
			ImageView iconView;
			LinearLayout itemLayout;
		}
		
	}
	
}
