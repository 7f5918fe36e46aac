/*
 * Shows and edits the deposit payment of one order: it loads the deposit's amount, remark, charge
 * type and state from the server, lets the user change them, and posts the change back. The load
 * fills the fields and the adapter's charge-type rows. The text watchers and the row click handler
 * record each value into a two-entry list: index 0 keeps the first value and index 1 the latest. A
 * click on the submit button first copies the latest entries into payMoney, chargeType and remark,
 * validates them, and submits only when a change is found. A network failure or a response without
 * issuccess 1 reloads the data, while a successful submit finishes the activity.
 */
package com.solvivo.jc.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.Fucai;
import com.solvivo.jc.entity.OrderPayInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.AuthDBManager.ChargeItem;
import com.solvivo.jc.manager.AuthDBManager.PageAuth;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.pelmetro.homecloud.view.ListViewInScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class OrderPaymentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	@ViewInject(id = R.id.et_pay_count)
	EditText payAmountEdit;
	@ViewInject(id = R.id.tv_pay_state)
	TextView payStateText;
	@ViewInject(id = R.id.tv_pay_num)
	TextView payNumText;
	@ViewInject(id = R.id.et_orderpay_remark)
	EditText remarkEdit;
	@ViewInject(id = R.id.tv_orderinfo_update)
	TextView updateButton;
	@ViewInject(id = R.id.ll_orderpay_failsend)
	LinearLayout failSendLayout;
	@ViewInject(id = R.id.ll_pay_num)
	LinearLayout payNumLayout;
	@ViewInject(id = R.id.ll_paylayout)
	LinearLayout payLayout;
	@ViewInject(id = R.id.lv_chargetype)

	/**
	 * 支付类型listview
	 */
	ListViewInScrollView chargeTypeList;
	@ViewInject(id = R.id.line_pay_number)
	View payNumberLine;

	LinearLayout payContainer;
	@ViewInject(id = R.id.tv_order_pay_inputNum)
	TextView inputCountText;

	/**
	 * Server id of the deposit. Above zero means a deposit exists, so the button offers an update
	 * and failed submits do not set retryPending.
	 */
	private int depositId;
	/**
	 * Amount sent on submit. It is set by the load and overwritten by parseAmount from the latest
	 * amount entry.
	 */
	private Double payMoney;
	private String orderId = null;
	private String remark;
	private int chargeType;
	private String posNumber;
	private int payState;
	/**
	 * Server flag for changing the charge type. The values 0 and 1 pick the row flags in
	 * onPayInfoLoaded, 2 makes the adapter grey rows, and addDefaultChargeTypes forces 1.
	 */
	private int  chargeTypeEditState;
	/**
	 * Boxed flag from the server; only the value 1 leaves the amount field enabled.
	 */
	private Double payAmountEditable;
	/**
	 * Amount history of at most two trimmed texts: index 0 keeps the first text the watcher saw,
	 * and index 1 is overwritten with each later one.
	 */
	private List<String> amountInputs;
	/**
	 * Remark history in the same two-slot form, stored untrimmed.
	 */
	private List<String> remarkInputs;
	/**
	 * Charge types in the same two-slot form, filled by recordChargeType.
	 */
	private List<Integer> chargeTypeHistory;
	/**
	 * Looks up display names of pay states by id in the paystate table.
	 */
	private ToolsDatabaseManager payStateCache;
	private Dialog loadingDialog;
	private Dialog submitDialog;
	private AuthDBManager authDbManager;
	private List<ChargeItem> chargeTypeItems = new ArrayList<ChargeItem>();
	private ChargeTypeAdapter chargeTypeAdapter = null;
	/**
	 * Set when a first submit (no deposit id yet) fails, so the next load labels the button for a
	 * retry; that load clears it again.
	 */
	private boolean retryPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.orderpay_activity);
		setLeft1("返回");
		setTitle("定金支付");
		initView();
		orderId = getIntent().getStringExtra("orderId");
		loadPayInfo();
		// The watchers are attached after the load starts. When the response is handled later, its
		// setText calls reach them and become the first history entries, which later edits are
		// compared against.
		bindListeners();
	}

	private void initView() {
		Analytics.EventTracker.trackEvent(LogUtils.eventPrefix + "-"
				+ LogUtils.eventCategory + "-" + "定金支付");

		amountInputs = new ArrayList<String>();
		remarkInputs = new ArrayList<String>();
		chargeTypeHistory = new ArrayList<Integer>();
		authDbManager = new AuthDBManager(mContext);
		payStateCache = new ToolsDatabaseManager(mContext,
				"paystate");
		updateButton.setText("发起支付");
		updateButton.setSelected(true);

		// The adapter starts with the empty field list. onPayInfoLoaded later assigns a new list
		// to the field, so it passes that list on with setItems.
		chargeTypeAdapter = new ChargeTypeAdapter(mContext, chargeTypeItems);
		chargeTypeList.setAdapter(chargeTypeAdapter);

	}

	private void bindListeners() {
		updateButton.setOnClickListener(this);
		remarkEdit.setOnTouchListener(this);
		payAmountEdit.addTextChangedListener(new AmountInputWatcher(payAmountEdit));
		remarkEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the trimmed length against the 150-character limit, e.g. "  ab " shows
				// 2/150.
				String str = s.toString().trim();
				int count1 = str.length();
				inputCountText.setText(count1 + "/" + 150);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Index 0 stays the first text seen and index 1 is replaced on each change, so
				// isRemarkChanged can compare the two.
				if (remarkInputs.size() >= 2) {
					remarkInputs.remove(1);
					remarkInputs.add(1, remarkEdit.getText().toString());
				} else {
					remarkInputs.add(remarkEdit.getText().toString());
				}
			}
		});
	}

	/**
	 * Requests the deposit info for orderId through the DingJinInfo action and shows a loading
	 * dialog from onStart until the response is handled. It runs on open and again after each
	 * failed or rejected submit.
	 */
	private void loadPayInfo() {
		loadingDialog = ToastUtils2.createLoadingDialog(mContext, "正在加载...");
		HashMap<String, String> jsonmap = new HashMap<String, String>();
		jsonmap.put("Orderid", orderId);
		Map<String, String> url = paramFactory("v3.7", true, "DingJinInfo", jsonmap, true);
		mHttpApi.request(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
                onPayInfoLoaded(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
				if(loadingDialog!=null){
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				if (loadingDialog != null) {
					loadingDialog.show();
				}

			}

			// A null result or an issuccess other than 1 only shows a toast and closes the dialog;
			// a parse exception is only printed.
			public void onPayInfoLoaded(String t) {
				super.onSuccess(t);
				try {
					OrderPayInfo orderPayInfo = JsonParser.parseObject(t,
							OrderPayInfo.class);
					if (orderPayInfo != null && orderPayInfo.issuccess == 1) {
						payMoney = orderPayInfo.money;
						remark = orderPayInfo.des;
						chargeType = orderPayInfo.chargetype;
						depositId = orderPayInfo.dingjinid;
						posNumber = orderPayInfo.posnum;
						payState = orderPayInfo.paystate;
						chargeTypeEditState = orderPayInfo.iseditchargetype;
						payAmountEditable = orderPayInfo.iseditpayamount;
						// Records the loaded type. On the first load it becomes index 0 of the
						// history, so isChargeTypeChanged reports no change until a row is
						// clicked.
						recordChargeType(chargeType);
						// String.valueOf of a Double always contains a dot, e.g. 100 shows as
						// "100.0"; the watcher records this text.
						payAmountEdit.setText("" + String.valueOf(payMoney));
						remarkEdit.setText(remark);
						// A deposit id above zero means the deposit already exists, so the button
						// offers an update. Otherwise retryPending picks the retry label and is
						// cleared once used.
						if (depositId > 0) {
							updateButton.setText("更新支付信息");
							updateButton.setSelected(true);
						} else {
							if (retryPending) {
								updateButton.setText("重新发起");
								retryPending = false;
							} else {
								updateButton.setText("发起支付");
							}
							updateButton.setSelected(true);
						}

						// Pay state 1 locks the form: the button is hidden and both fields are
						// disabled. The adapter also disables the rows for this state.
						if (payState == 1) {
							updateButton.setVisibility(View.GONE);
							payAmountEdit.setEnabled(false);
							remarkEdit.setEnabled(false);
						} else {
							if(payAmountEditable==1){
								payAmountEdit.setEnabled(true);
							}else{
								payAmountEdit.setEnabled(false);
							}
							remarkEdit.setEnabled(true);
						}
						// Resolved here but shown only at the end.
						ItemInfo stateItem = payStateCache.getItemById(payState);

						// Row flags: isHas 0 keeps a row usable, isHas 1 with isSelected 0 greys
						// and disables it in the adapter, and isSelected 1 marks the current type.
						// A fixed type (0) leaves only the current row usable; an editable one (1)
						// leaves all rows usable. Otherwise the server type decides: type 0 keeps
						// only row "0", and types 1 to 3 grey only row "0". For example, type 2
						// selects row "2", greys "0" and leaves "1" and "3" open.
						chargeTypeItems = authDbManager.getChargeItems(PageAuth.Payment.value());
						if(orderPayInfo.iseditchargetype==0){//不能修改
							for(int i=0;i<chargeTypeItems.size();i++){
								if(Integer.parseInt(chargeTypeItems.get(i).Value)==orderPayInfo.chargetype){
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=1;
								}else{
									chargeTypeItems.get(i).isHas=1;
									chargeTypeItems.get(i).isSelected=0;
								}
							}
						}else if(orderPayInfo.iseditchargetype==1){//能修改
							for(int i=0;i<chargeTypeItems.size();i++){
								if(Integer.parseInt(chargeTypeItems.get(i).Value)==orderPayInfo.chargetype){
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=1;
								}else{
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=0;
								}
							}
						}else if(orderPayInfo.chargetype==0){
							for(int i=0;i<chargeTypeItems.size();i++){
								if(chargeTypeItems.get(i).Value.equals("0")){
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=1;
								}else{
									chargeTypeItems.get(i).isHas=1;
									chargeTypeItems.get(i).isSelected=0;
								}
							}
						}else if(orderPayInfo.chargetype==1){
							for(int i=0;i<chargeTypeItems.size();i++){
								if(chargeTypeItems.get(i).Value.equals("1")){
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=1;
								}else if(chargeTypeItems.get(i).Value.equals("0")){
									chargeTypeItems.get(i).isHas=1;
									chargeTypeItems.get(i).isSelected=0;
								}else{
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=0;
								}
							}
						}else if(orderPayInfo.chargetype==2){
							for(int i=0;i<chargeTypeItems.size();i++){
								if(chargeTypeItems.get(i).Value.equals("2")){
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=1;
								}else if(chargeTypeItems.get(i).Value.equals("0")){
									chargeTypeItems.get(i).isHas=1;
									chargeTypeItems.get(i).isSelected=0;
								}else{
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=0;
								}
							}
						}else if(orderPayInfo.chargetype==3){
							for(int i=0;i<chargeTypeItems.size();i++){
								if(chargeTypeItems.get(i).Value.equals("3")){
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=1;
								}else if(chargeTypeItems.get(i).Value.equals("0")){
									chargeTypeItems.get(i).isHas=1;
									chargeTypeItems.get(i).isSelected=0;
								}else{
									chargeTypeItems.get(i).isHas=0;
									chargeTypeItems.get(i).isSelected=0;
								}
							}
						}

						/**
						 * 支付方式为2或3时展示支付号
						 */
						if (chargeType == 2 || chargeType == 3) {
							payNumLayout.setVisibility(View.VISIBLE);
							payNumberLine.setVisibility(View.VISIBLE);
							payNumText.setText(posNumber);
						} else {
							payNumLayout.setVisibility(View.GONE);
							payNumberLine.setVisibility(View.GONE);
						}
						if(loadingDialog!=null){
							loadingDialog.dismiss();
						}


						// flag stays true when no row value equals the loaded charge type. For an
						// existing deposit that shows a notice.
						boolean flag = true;
						for(int i =0;i<chargeTypeItems.size();i++){

							ChargeItem chargeItemInfo = chargeTypeItems.get(i);
							if(Integer.parseInt(chargeItemInfo.Value)==chargeType){
								flag = false;
							}
						}
						if(depositId>0&&flag){
							ToastUtils2.showToast(mContext, "权限调整，暂时不能修改");
						}
						// With no permitted rows, the button is hidden and three built-in rows are
						// shown instead.
						if (chargeTypeItems != null && chargeTypeItems.size() > 0) {
							chargeTypeAdapter.setItems(chargeTypeItems);
							chargeTypeAdapter.notifyDataSetChanged();
						}else{
							updateButton.setVisibility(View.GONE);
							addDefaultChargeTypes();
						}



						if (stateItem != null) {
							payStateText.setText(stateItem.name);
						}
						// Puts the cursor after the loaded amount.
						payAmountEdit.setSelection(payAmountEdit.getText().toString().length());
					} else {
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
						if(loadingDialog!=null){
							loadingDialog.dismiss();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);

	}
	/**
	 *添加支付类型数据
	 */
	private void addDefaultChargeTypes() {
		// Forces the editable state and appends three rows with the values 0, 3 and 1. Each has
		// isHas 1 and isSelected 1, a pair that none of the adapter's flag branches matches, so
		// the adapter sets only the name, the icon and the enabled state for them.
		chargeTypeEditState=1;
		// ChargeItem is an inner class of AuthDBManager, so each row is built through an instance
		// with the outer.new syntax.
		AuthDBManager authDbManager = new AuthDBManager(mContext);
		ChargeItem creditPay = authDbManager.new ChargeItem();
		ChargeItem posPay = authDbManager.new ChargeItem();
		ChargeItem cashPay = authDbManager.new ChargeItem();
		creditPay.Name = "线上支付";
		creditPay.ImgID = R.drawable.online_pay;
		creditPay.isSelected = 1;
		creditPay.Value = "0";
		creditPay.isHas = 1;
		chargeTypeItems.add(creditPay);
		posPay.Name = "POS支付";
		posPay.ImgID = R.drawable.pos_icon;
		posPay.isHas = 1;
		posPay.Value = "3";
		posPay.isSelected = 1;
		chargeTypeItems.add(posPay);
		cashPay.Name = "现金支付";
		cashPay.ImgID = R.drawable.cash_pay;
		cashPay.isHas = 1;
		cashPay.isSelected = 1;
		cashPay.Value = "1";
		chargeTypeItems.add(cashPay);
		chargeTypeAdapter.setItems(chargeTypeItems);
		chargeTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * Posts the AddorEditDingJin action with the values synced by validateInput. A blank remark is
	 * sent as an empty string, and the deposit id is sent as it stands, e.g. "0" when the load
	 * reported no deposit.
	 */
	private void submitPayInfo() {

		remark = remarkEdit.getText().toString();
		if (remark.trim().length() == 0) {
			remark = "";
		}
		HashMap<String, String> jsonmap = new HashMap<String, String>();
		jsonmap.put("DingjinID", "" + depositId);
		jsonmap.put("orderid", orderId);
		jsonmap.put("Money", "" + payMoney);
		jsonmap.put("Des", remark);
		jsonmap.put("Chargetype", "" + chargeType);
		Map<String, String> url = paramFactory("v3.7", false, "AddorEditDingJin", jsonmap,
				true);
		mHttpApi.post(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				onSubmitResult(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.log("im", "" + t+errorNo+strMsg);
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
				if(submitDialog!=null){
					submitDialog.dismiss();
				}
				// Only a first submit marks a retry; the reload then relabels the button.
				if (depositId <= 0) {
					retryPending = true;
				}
				loadPayInfo();
			}

			@Override
			public void onStart() {
				super.onStart();

				// Type 3 gets its own dialog text while the pay number is fetched.
				if (chargeType == 3) {
					submitDialog = ToastUtils2.createLoadingDialog(mContext, "正在获取支付号…");
					submitDialog.show();
				} else {
					submitDialog = ToastUtils2.createLoadingDialog(mContext, "正在加载…");
					submitDialog.show();
				}

			}

			// With issuccess 1 it shows a toast chosen by deposit and type, then finishes the
			// activity. Otherwise it shows the server's errormessage, marks a retry for a new
			// deposit and reloads.
			public void onSubmitResult(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					LogUtils.log("im", t);
				}
				if(submitDialog!=null){
					submitDialog.dismiss();
				}


				Fucai fucai;
				try {
					fucai = JsonParser.parseObject(t, Fucai.class);

					if (fucai != null && fucai.issuccess == 1) {
						if (depositId > 0) {
							if(chargeType ==2||chargeType ==3){
								ToastUtils2.showToast(mContext, "获取成功!");
							}else{
								ToastUtils2.showToast(mContext, "更新成功!");
							}

						} else {
							if(chargeType ==2||chargeType ==3){
								ToastUtils2.showToast(mContext, "获取成功!");
							}else{
								ToastUtils2.showToast(mContext, "发起成功!");
							}

						}
						updateButton.setText("更新支付信息");
						updateButton.setSelected(true);
						failSendLayout.setVisibility(View.GONE);
						finish();
					} else {
						ToastUtils2.showToast(mContext, fucai != null ? fucai.errormessage
								: "网络连接失败，请检查网络设置后重试");
						if (depositId <= 0) {
							retryPending = true;
							updateButton.setText("重新发起");
							updateButton.setSelected(true);
							failSendLayout.setVisibility(View.VISIBLE);
						}
						loadPayInfo();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_orderinfo_update:
			// validateInput runs first because it syncs payMoney, chargeType and remark from the
			// histories. A submit then needs at least one change; the checks run in order and stop
			// at the first true one.
			if (validateInput()) {
				if (isAmountChanged() || isChargeTypeChanged()
						|| isRemarkChanged()) {
					submitPayInfo();
				} else {
					ToastUtils2.showToast(this, "抱歉!更新数据不能与旧数据相同");
				}

			}
			break;
		}
	}

	/**
	 * Compares the two history slots and reports no change with zero or one entry. The list holds
	 * boxed Integers; for the types 0 to 3 autoboxing returns cached instances, so == and != give
	 * the value comparison.
	 */
	private boolean isChargeTypeChanged() {
		boolean isChanged = false;
		if (chargeTypeHistory.size() == 1) {
			isChanged = false;
		} else if (chargeTypeHistory.size() == 2
				&& chargeTypeHistory.get(0) == chargeTypeHistory.get(1)) {
			isChanged = false;
		} else if (chargeTypeHistory.size() == 2
				&& chargeTypeHistory.get(0) != chargeTypeHistory.get(1)) {
			isChanged = true;
		}

		return isChanged;
	}

	/**
	 * The first two calls fill slots 0 and 1, and each later call overwrites slot 1, e.g. 1, 3, 2
	 * leaves [1, 2].
	 */
	private void recordChargeType(int cType) {
		if (chargeTypeHistory.size() >= 2) {
			chargeTypeHistory.remove(1);
			chargeTypeHistory.add(1, cType);
		} else {
			chargeTypeHistory.add(cType);
		}
	}

	/**
	 * Syncs first, then stops at the first failed check, in this order: network, a missing or zero
	 * amount, a charge type outside 0 to 3. Each failure shows its own toast.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		syncInputs();
		if (!ToastUtils2.isNetworkAvailable(mContext)) {
			ToastUtils2.showToast(mContext, "网络连接失败");
		} else if (payMoney == null || payMoney == 0) {
			ToastUtils2.showToast(mContext, "支付金额不能为0");
		} else if (chargeType != 0 && chargeType != 1 && chargeType != 2
				&& chargeType != 3) {
			ToastUtils2.showToast(mContext, "未选择支付方式");
		} else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Copies the latest slot of each history into its field: slot 1 when there are two entries,
	 * else slot 0. An empty amount or type history leaves payMoney and chargeType as loaded, while
	 * an empty remark history clears remark.
	 */
	private void syncInputs() {
		if (amountInputs.size() == 1) {
			String amount = amountInputs.get(0);
			parseAmount(amount);
		}
		if (amountInputs.size() == 2) {
			String amount = amountInputs.get(1);
			parseAmount(amount);
		}
		if (chargeTypeHistory.size() == 1) {
			chargeType = chargeTypeHistory.get(0);
		}
		if (chargeTypeHistory.size() == 2) {
			chargeType = chargeTypeHistory.get(1);
		}

		if (remarkInputs.size() == 0) {
			remark = "";
		}
		if (remarkInputs.size() == 1) {
			remark = remarkInputs.get(0);
		}
		if (remarkInputs.size() == 2) {
			remark = remarkInputs.get(1);
		}
	}

	/**
	 * Sets payMoney from the latest amount entry, which is the text passed in. A one-character
	 * entry from a two-entry history is parsed only when it is a digit (char codes 48 to 57), so
	 * "." or "-" gives 0. An empty text also gives 0, and a one-entry history is parsed directly.
	 */
	private void parseAmount(String amount) {
		String amountText = amount;
		if (amountText.trim().length() == 1) {
			if (amountInputs.size() == 1) {
				payMoney = Double.parseDouble(amountInputs.get(0));
			} else {
				int charCode = (int) amountInputs.get(1).charAt(0);
				if (charCode >= 48 && charCode <= 57) {
					payMoney = Double.parseDouble(amountInputs.get(1));
				} else {
					payMoney = (double) 0;
				}
			}
		} else {
			if (StringUtils.isNullOrEmpty(amountText)) {
				payMoney = (double) 0;
			} else {
				if (amountInputs.size() == 1) {
					payMoney = Double.parseDouble(amountInputs.get(0));
				} else {
					payMoney = Double.parseDouble(amountInputs.get(1));
				}
			}
		}
	}

	/**
	 * Reports a change only when payMoney is non-zero and the two entries parse to different
	 * numbers, e.g. "100.0" then "100" is unchanged, while "100.0" then "120" is changed.
	 */
	private boolean isAmountChanged() {
		boolean isChanged = true;
		if (payMoney == null || payMoney == 0) {
			isChanged = false;
			LogUtils.log("info", "401---" + "money 为空!");
		} else {
			if (amountInputs != null && amountInputs.size() >= 2) {
				isChanged = Double.parseDouble(amountInputs.get(0).trim()) != Double
						.parseDouble(amountInputs.get(1).trim());
			} else {
				if (amountInputs != null && amountInputs.size() == 1) {
					isChanged = false;
				} else {
					LogUtils.log("info", "413---" + "money 为空!");
					isChanged = false;
				}
			}
		}
		return isChanged;
	}

	/**
	 * With an empty synced remark, a change means the first entry had text and the latest is
	 * empty, that is, the remark was cleared. Two empty entries, or fewer than two entries, count
	 * as no change. With a non-empty remark the two entries are compared as exact strings.
	 */
	private boolean isRemarkChanged() {
		boolean isChanged = true;
		if (StringUtils.isNullOrEmpty(remark)) {
			if (remarkInputs != null && remarkInputs.size() == 2) {
				if (StringUtils.isNullOrEmpty(remarkInputs.get(0))
						&& StringUtils.isNullOrEmpty(remarkInputs.get(1))) {
					isChanged = false;
				} else {
					isChanged = !StringUtils.isNullOrEmpty(remarkInputs.get(0))
							&& StringUtils.isNullOrEmpty(remarkInputs.get(1));
				}
			} else {
				isChanged = false;
			}
		} else {
			if (remarkInputs != null && remarkInputs.size() >= 2) {
				isChanged = !remarkInputs.get(0).equals(remarkInputs.get(1));
			} else {
				if (remarkInputs != null && remarkInputs.size() == 1) {
					isChanged = false;
				} else {
					LogUtils.log("info", "432---" + "des 为空!");
					isChanged = false;
				}
			}
		}
		return isChanged;
	}

	/**
	 * While a finger is on the remark field, the parent is told not to intercept touches so the
	 * field can scroll its own text, and ACTION_UP hands them back. Returning false lets the
	 * EditText still handle the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_content:
		case R.id.et_orderpay_remark:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Keeps the amount to at most 7 integer digits and 2 decimals and records each text into
	 * amountInputs. A rejected edit is undone by restoring the text captured in beforeTextChanged.
	 * That setText runs the watcher again, so the restored text is what ends up in slot 1.
	 */
	class AmountInputWatcher implements TextWatcher {
		private int cursorPos;

		private String previousText;

		EditText amountEdit;

		AmountInputWatcher(EditText et) {
			amountEdit = et;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String amountText = s.toString();
			// A lone minus is cleared. The nested callback from setText records the empty text
			// before this call continues.
			if (amountText.equals("-")) {
				amountEdit.setText("");
			}
			if (amountInputs.size() >= 2) {
				amountInputs.remove(1);
				amountInputs.add(1, amountEdit.getText().toString().trim());
			} else {
				amountInputs.add(amountEdit.getText().toString().trim());
			}// 在这里保存输入的值第一个和第二个
			String result = amountEdit.getText().toString();
			// split drops trailing empty parts: "." yields no parts and skips both checks, "12."
			// yields only "12" so just the integer limit applies, and ".5" yields an empty integer
			// part.
			if (result.contains(".")) {
				if (result.split("\\.").length != 0) {
					// Minus signs are not counted, e.g. "-12345678.1" has 8 integer digits and is
					// rejected.
					if (result.split("\\.")[0].replace("-", "").length() > 7) {
						// The cursor is stepped back one and kept within the length of the restored
						// string. The check at 0 avoids a negative selection.
						if (amountEdit.getSelectionStart() == 0) {
							cursorPos = 0;
						} else {
							cursorPos = amountEdit.getSelectionStart() - 1;
						}
						amountEdit.setText(previousText);
						amountEdit.setSelection(Math.min(cursorPos, amountEdit.getText().length()));
						ToastUtils2.showToast(mContext, "整数最多只能输入7位");
					} else if (result.split("\\.").length > 1
							&& result.split("\\.")[1].length() > 2) {
						// Reached for more than two decimals, e.g. "1.234"; the same step-back
						// restore applies.
						if (amountEdit.getSelectionStart() == 0) {
							cursorPos = 0;
						} else {
							cursorPos = amountEdit.getSelectionStart() - 1;
						}
						amountEdit.setText(previousText);
						amountEdit.setSelection(Math.min(cursorPos, amountEdit.getText().length()));
						ToastUtils2.showToast(mContext, "小数最多只能输入两位");
					}
				}
			} else {
				// Without a dot the whole text, minus signs removed, is the integer part. For
				// example, "12345678" is rejected and "1234567" is restored, with the cursor moved
				// from 8 to 7.
				if (result.replace("-", "").length() > 7) {
					if (amountEdit.getSelectionStart() == 0) {
						cursorPos = 0;
					} else {
						cursorPos = amountEdit.getSelectionStart() - 1;
					}
					amountEdit.setText(previousText);
					amountEdit.setSelection(Math.min(cursorPos, amountEdit.getText().length()));
					ToastUtils2.showToast(mContext, "整数最多只能输入7位");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Captured before every change, including the watcher's own setText calls, and used as
			// the restore point.
			previousText = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	}

	/**
	 * Renders one row per ChargeItem and turns a row click into the current charge type. It reads
	 * and writes the activity's chargeType, chargeTypeEditState and payState directly.
	 */
	class ChargeTypeAdapter extends BaseAdapter {

		private Context context;
		private List<ChargeItem> items;
		/**
		 * A single holder field reused by every getView call; it is valid only while one row is
		 * being bound.
		 */
		private ChargeTypeHolder holder = null;

		public ChargeTypeAdapter(Context context, List<ChargeItem> items) {
			super();
			this.context = context;
			this.items = items;
		}

		/**
		 * Swaps the list reference only; callers follow with notifyDataSetChanged, as the activity
		 * does.
		 */
		public void setItems(List<ChargeItem> items) {
			this.items = items;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ChargeTypeHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chargetype_item, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_charge_type);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_charge_type);
				holder.selectView = (ImageView) convertView
						.findViewById(R.id.iv_select_charge);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_charge_type);
				convertView.setTag(holder);
			} else {
				holder = (ChargeTypeHolder) convertView.getTag();
			}
			final ChargeItem item = items.get(position);
			holder.nameView.setText(item.Name);
			holder.iconView.setBackgroundDrawable(getResources().getDrawable(
					item.ImgID));
			// Rows are re-enabled first because convertView may come from a greyed row.
			holder.itemLayout.setEnabled(true);


			// isHas 0 shows the blue marker, filled when the row is selected. isHas 1 with
			// isSelected 0 greys the icon and name and disables the row. Any other pair falls
			// through and keeps the marker state of the recycled view.
			if(item.isHas==0&&item.isSelected==1){
				holder.selectView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.parseColor("#000000"));
				holder.selectView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_select));

			}else if(item.isHas==0&&item.isSelected==0){
				holder.selectView.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.parseColor("#000000"));
				holder.selectView.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_un_select));
			}else if(item.isHas==1&&item.isSelected==0){
				holder.selectView.setVisibility(View.GONE);
				holder.iconView.setBackgroundDrawable(getResources().getDrawable(item.grayImgID
						));
				holder.nameView.setTextColor(Color.parseColor("#d2d2d2"));
				holder.itemLayout.setEnabled(false);
			}

			// State 2 greys rows on top of the flags: with type 0 every other row, otherwise only
			// row "0".
			if(chargeTypeEditState==2){
				if(chargeType==0){
					if(!item.Value.equals("0")){
						holder.selectView.setVisibility(View.GONE);
						holder.iconView.setBackgroundDrawable(getResources().getDrawable(item.grayImgID
								));
						holder.nameView.setTextColor(Color.parseColor("#d2d2d2"));
						holder.itemLayout.setEnabled(false);
					}
				}else{
					if(item.Value.equals("0")){
						holder.selectView.setVisibility(View.GONE);
						holder.iconView.setBackgroundDrawable(getResources().getDrawable(item.grayImgID
								));
						holder.nameView.setTextColor(Color.parseColor("#d2d2d2"));
						holder.itemLayout.setEnabled(false);
					}
				}
			}

			holder.itemLayout.setTag(holder.selectView);
			// Disabled rows keep this listener but deliver no clicks. A click sets chargeType,
			// records it in the history and moves the single selection mark, kept on the shared
			// item objects, to this row.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {// 设置点击事件
						@Override
						public void onClick(View v) {
							chargeType = Integer.parseInt(item.Value);
							recordChargeType(Integer.parseInt(item.Value));
							for(ChargeItem type: items){
								type.isSelected=0;
							}
							item.isSelected=1;
							notifyDataSetChanged();
						}
			});
			// Pay state 1 disables every row after the listener is set.
			if (payState == 1) {
				holder.itemLayout.setEnabled(false);
			}
			return convertView;
		}

		class ChargeTypeHolder {
			public ImageView iconView;
			public TextView nameView;
			public ImageView selectView;
			public LinearLayout itemLayout;
		}
	}
}
