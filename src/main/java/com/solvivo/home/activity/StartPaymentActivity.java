/*
 * Lets a user create, update or only view one payment record for an order. The screen shows an
 * order total, a grid of receive types loaded from a local table, a list of payment methods taken
 * from local permission data, an amount for this payment and a remark. onCreate reads an order id
 * and a CustomerDetail from the Intent, attaches the input watchers, then builds both item lists.
 * Using CustomerDetail.iscreateoreditpay, it fills and locks the views for view-only (0), create
 * (1) or, for any other value, update. The two adapters, validateInput and postPayment share the
 * receiveTypes and paymentTypes lists, whose selected and clickable flags hold the user's choices.
 * Pressing the button runs validateInput, which calls postPayment, and the activity finishes when
 * the server reports success.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.net.JsonParser;
import com.solvivo.home.utils.EncodeUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class StartPaymentActivity extends BaseActivity {
	@ViewInject(id = R.id.et_total_money)
	private EditText totalMoneyInput;// 订单总金额
	@ViewInject(id = R.id.et_this_receive_money)
	private EditText thisReceiveInput;// 本次收款金额
	@ViewInject(id = R.id.et_remark)
	private EditText remarkInput;// 备注
	@ViewInject(id = R.id.bt_start_pay)
	private Button startPayButton;// 发起付款按钮
	@ViewInject(id = R.id.lv_payment_type)
	private ListView paymentTypeList;// 付款方式列表
	@ViewInject(id = R.id.gv_payment_receive_type)
	private GridView receiveTypeGrid;// 收款方式表
	@ViewInject(id = R.id.tv_remark_length)
	private TextView remarkLengthText;// 备注的长度
	@ViewInject(id = R.id.ll_send_fail)
	private LinearLayout sendFailLayout;// 发送提示
	@ViewInject(id = R.id.ll_pament_type)
	private LinearLayout paymentTypeLayout;// 付款方式的父控件
	/**
	 * Both adapters wrap the same list objects declared below, so a screen change is made by
	 * changing a flag in receiveTypes or paymentTypes and then calling notifyDataSetChanged.
	 */
	private ReceiveTypeAdapter receiveTypeAdapter;// 收款方式适配器
	private PaymentTypeAdapter paymentTypeAdapter;// 付款方式适配器
	private CustomerDetail customerDetail;
	private String orderId;
	private Dialog progressDialog;
	/**
	 * The click handlers set one entry true and every other entry false; validateInput and
	 * postPayment read the id of the last selected entry they find.
	 */
	private List<ReceiveType> receiveTypes = new ArrayList<ReceiveType>();
	private List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
	// 收款类型的ID
	private final String designCostId = "0";// 设计费
	/**
	 * These ids are compared as strings with the ItemInfo ids from the paynote_paytype table to
	 * pick icons; otherFeeId also turns on the automatic amount in the grid's click handler.
	 */
	private final String decorationCostId = "1";// 施工费
	private final String mainMaterialId = "2";// 主材费
	private final String otherFeeId = "3";// 其它费用
	// 权限中支付类型的ID
	private final String designCostPayId = "0";// 设计费
	/**
	 * These are compared with PaymentType ids, which come from ChargeItem.Value; designCostPayId
	 * is the method locked when iseditchargetype is 2.
	 */
	private final String decorationCostPayId = "1";// 施工费
	private final String mainMaterialPayId = "2";// 主材费
	private final String otherFeePayId = "3";// 其它费用
	/**
	 * In update mode this holds the form as "total;receiveId;amount;payId;remark", with amounts
	 * passed through parseAmount, e.g. "1000.0;2;300.0;5;deposit". validateInput builds the same
	 * string from the inputs and refuses to send a match. In other modes it stays empty and is
	 * never compared.
	 */
	private String lastSubmittedData = "";
	private final String fieldSeparator = ";";
	// 用于防止初始化阶段的备注字数限制的Toast
	private boolean initializing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the Intent data must be loaded before initPaymentViews reads
		// customerDetail, and the watchers are attached first so the amounts and remark set during
		// initialisation already pass through them.
		super.onCreate(savedInstanceState);
		setView(R.layout.start_payment);
		loadIntentData();
		bindListeners();
		initPaymentViews();
	}

	private void loadIntentData() {
		// customerDetail is dereferenced without a null check in initPaymentViews, so callers must
		// pass the "customerDetail" extra.
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		customerDetail = (CustomerDetail) intent.getSerializableExtra("customerDetail");

	}

	/**
	 * 初始化付款页面的视图<br/>
	 */
	private void initPaymentViews() {
		setLeft1("返回");
		setHeaderTitle("发起收款");
		// 收款方式
		ToolsDatabaseManager manager = new ToolsDatabaseManager(mContext, "paynote_paytype");
		List<ItemInfo> list = manager.GetList();
		LogUtils.log("tag", "收款的类型有" + list.size());
		ReceiveType recieveType;
		// Ids 0, 1 and 2 get their own icons; any other id, including otherFeeId, uses the shared
		// pair in the else branch. If the table is empty, validateInput always stops at the
		// receive-type check.
		for (int i = 0; i < list.size(); i++) {
			ItemInfo info = list.get(i);
			LogUtils.log("tag", "收款的类型有" + info.name);
			recieveType = new ReceiveType();
			recieveType.id = info.id;
			recieveType.name = info.name;
			if (designCostId.equals(recieveType.id)) {
				recieveType.unselectIcon = R.drawable.design_cost_unselect;
				recieveType.selectIcon = R.drawable.design_cost_select;
			} else if (decorationCostId.equals(recieveType.id)) {
				recieveType.unselectIcon = R.drawable.decoration_cost_unselect;
				recieveType.selectIcon = R.drawable.decoration_cost_select;
			} else if (mainMaterialId.equals(recieveType.id)) {
				recieveType.unselectIcon = R.drawable.main_material_unselect;
				recieveType.selectIcon = R.drawable.main_material_select;
			} else {
				recieveType.unselectIcon = R.drawable.weikun_un_select;
				recieveType.selectIcon = R.drawable.weikuan_select;
			}
			receiveTypes.add(recieveType);
		}
		receiveTypeAdapter = new ReceiveTypeAdapter(mContext, receiveTypes);
		receiveTypeGrid.setAdapter(receiveTypeAdapter);

		// 支付方式
		AuthDBManager authDBManager = new AuthDBManager(mContext);
		// Each ChargeItem's Value becomes the id later sent as Chargetype, and its two image ids
		// give the colored and gray icons.
		List<AuthDBManager.ChargeItem> chargeList = authDBManager.getChargeList(AuthDBManager.PageAuth.CooperationPrice.value());
		PaymentType paymentType;
		// A null list and an empty list take the same path: paymentTypes stays empty and the whole
		// form is locked.
		if (null != chargeList && chargeList.size() > 0) {
			for (int i = 0; i < chargeList.size(); i++) {
				AuthDBManager.ChargeItem charge = chargeList.get(i);
				paymentType = new PaymentType();
				paymentType.id = charge.Value;
				paymentType.name = charge.Name;
				paymentType.selectIcon = charge.ImgID;
				paymentType.unselectIcon = charge.grayImgID;
				paymentTypes.add(paymentType);
			}
		} else {
			// 如果没有任何的付款权限，页面显示为"可以浏览，但是不能做任何的编辑修改"
			totalMoneyInput.setEnabled(false);
			// The grid's clickable flags are cleared before its adapter exists, so every tap on a
			// receive type is ignored.
			for (int i = 0; i < receiveTypes.size(); i++) {
				ReceiveType receive = receiveTypes.get(i);
				receive.clickable = false;
			}
			thisReceiveInput.setEnabled(false);
			paymentTypeLayout.setVisibility(View.GONE);
			remarkInput.setEnabled(false);
			startPayButton.setVisibility(View.GONE);
		}
		paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
		paymentTypeList.setAdapter(paymentTypeAdapter);

		startPayButton.setSelected(true);

		// View-only mode fills every control from customerDetail and then locks it through
		// disableInputs. Integer.parseInt means every receive and payment id must be a numeric
		// string, or this throws NumberFormatException.
		if (customerDetail.iscreateoreditpay == 0) {
			// 需要设置成不可编辑的控件：1、订单总金额，2、收款类型的点击框，3、本次收款的金额输入框，4、付款方式，5、备注，6、发起付款按钮
			totalMoneyInput.setText(formatAmount(customerDetail.orderamount + ""));
			totalMoneyInput.setSelection(totalMoneyInput.getText().toString().length());

			for (int i = 0; i < receiveTypes.size(); i++) {
				ReceiveType receive = receiveTypes.get(i);
				if (customerDetail.curpaytypeid == Integer.parseInt(receive.id)) {
					receive.selected = true;
				} else {
					receive.selected = false;
				}
				receive.clickable = false;
			}
			receiveTypeAdapter.notifyDataSetChanged();
			thisReceiveInput.setText(formatAmount(customerDetail.curpayamount + ""));
			remarkInput.setText(customerDetail.curpaydec);
			for (int i = 0; i < paymentTypes.size(); i++) {
				PaymentType paytype = paymentTypes.get(i);
				if (Integer.parseInt(paytype.id) == customerDetail.curpaychargetype) {
					paytype.selected = true;
				} else {
					paytype.selected = false;
				}
			}
			paymentTypeAdapter.notifyDataSetChanged();
			disableInputs();
		}
		// 发起支付<br>
		else if (customerDetail.iscreateoreditpay == 1) {
			// Create mode only fills in the total and selects nothing, so the user must pick a
			// receive type and a payment method before validateInput lets the form through.
			totalMoneyInput.setText(formatAmount(customerDetail.orderamount + ""));
			totalMoneyInput.setSelection(totalMoneyInput.getText().toString().length());
			startPayButton.setText("发起支付");
		}
		// 更新支付信息<br>
		else {
			// Any mode value other than 0 and 1 reaches this branch; postPayment adds PayID only
			// when the value is exactly 2.
			startPayButton.setText("更新支付信息");
			// 订单总金额
			totalMoneyInput.setText(formatAmount(customerDetail.orderamount + ""));
			totalMoneyInput.setSelection(totalMoneyInput.getText().toString().length());

			// The saved receive type is selected and the grid is locked, so in this mode the
			// other-fee click handler never runs and its computed amount is never recalculated.
			for (int i = 0; i < receiveTypes.size(); i++) {
				ReceiveType receive = receiveTypes.get(i);
				if (customerDetail.curpaytypeid == Integer.parseInt(receive.id)) {
					receive.selected = true;
				} else {
					receive.selected = false;
				}
				receive.clickable = false;
			}
			// An existing other-fee payment keeps both amounts fixed, the same lock the grid's
			// click handler applies when other fee is picked.
			if (customerDetail.curpaytypeid == Integer.parseInt(otherFeeId)) {
				totalMoneyInput.setEnabled(false);
				thisReceiveInput.setEnabled(false);
			}
			receiveTypeAdapter.notifyDataSetChanged();
			// 本次收款金额
			thisReceiveInput.setText(formatAmount(customerDetail.curpayamount + ""));
			if (customerDetail.iseditpayamount == 0) {
				thisReceiveInput.setEnabled(false);
			}
			// 备注
			remarkInput.setText(customerDetail.curpaydec);
			// 付款类型和本次付款金额都不能修改的时候，订单总金额也不可编辑
			if (0 == customerDetail.iseditchargetype && 0 == customerDetail.iseditpayamount) {
				totalMoneyInput.setEnabled(false);
			}
			// This becomes true when the saved method is still among the permitted ones; the toast
			// appears only when it is missing and curpaychargetype is not -1.
			boolean isExistPaytypeId = false;
			// 支付派发
			for (int i = 0; i < paymentTypes.size(); i++) {
				PaymentType paytype = paymentTypes.get(i);
				if (Integer.parseInt(paytype.id) == customerDetail.curpaychargetype) {
					paytype.selected = true;
					isExistPaytypeId = true;
				} else {
					paytype.selected = false;
				}
			}
			if (!isExistPaytypeId && -1 != customerDetail.curpaychargetype)
				ToastUtils.showToast(mContext, "权限调整，暂时不能修改");
			// 不能编辑付款类型
			if (0 == customerDetail.iseditchargetype) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paytype = paymentTypes.get(i);
					paytype.clickable = false;
				}
			} else if (2 == customerDetail.iseditchargetype) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paytype = paymentTypes.get(i);
					if (designCostPayId.equals(paytype.id)) {
						paytype.clickable = false;
					} else {
						paytype.clickable = true;
					}
				}
			}
			paymentTypeAdapter.notifyDataSetChanged();
			// 保存最初的数据，用于判断是否有修改
			lastSubmittedData = parseAmount(customerDetail.orderamount + "") + fieldSeparator + customerDetail.curpaytypeid + fieldSeparator + parseAmount(customerDetail.curpayamount + "") + fieldSeparator + customerDetail.curpaychargetype
					+ fieldSeparator + customerDetail.curpaydec;
		}
		// This is cleared only after every setText above, because TextWatcher callbacks run
		// synchronously inside setText.
		initializing = false;
	}

	/**
	 * 禁止所有输入
	 */
	private void disableInputs() {
		// 需要设置成不可编辑的控件：1、订单总金额，2、收款类型的点击框，3、本次收款的金额输入框，4、付款方式，5、备注，6、发起付款按钮
		totalMoneyInput.setEnabled(false);
		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType receive = receiveTypes.get(i);
			receive.clickable = false;
		}
		thisReceiveInput.setEnabled(false);
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paytype = paymentTypes.get(i);
			paytype.clickable = false;
		}
		// Changing the flags does not redraw the rows, so both adapters are notified after the
		// loops. The button is hidden, so onClick can no longer reach validateInput.
		paymentTypeAdapter.notifyDataSetChanged();
		receiveTypeAdapter.notifyDataSetChanged();
		remarkInput.setEnabled(false);
		startPayButton.setVisibility(View.GONE);
	}

	private void bindListeners() {
		startPayButton.setOnClickListener(this);
		// Both amount fields allow 6 integer digits and 2 decimals; typing a seventh digit into
		// "123456" rolls the field back to "123456".
		DigitLimitWatcher totalTextWatcher = new DigitLimitWatcher(totalMoneyInput, 6, 2);
		totalMoneyInput.addTextChangedListener(totalTextWatcher);
		DigitLimitWatcher thisReceiveTextWatcher = new DigitLimitWatcher(thisReceiveInput, 6, 2);
		thisReceiveInput.addTextChangedListener(thisReceiveTextWatcher);
		remarkInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The toast appears once the text reaches 150 characters. This watcher does not
				// trim the text, and the counter below updates on every change, including during
				// initialisation.
				if (s.toString().length() >= 150 && !initializing) {
					ToastUtils.showToast(mContext, "第151个字不能输入");
				}
				remarkLengthText.setText(s.length() + "/150");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the start-pay button is handled here; super.onClick runs first so BaseActivity
		// still receives every click.
		switch (v.getId()) {
			case R.id.bt_start_pay:
				validateInput();
				break;
			default:
				break;
		}
	}

	/**
	 * 验证输入
	 */
	private void validateInput() {
		// The checks run in a fixed order, and the first failure shows one toast and stops. The
		// order is: total present and positive, a receive type selected, this amount present and
		// positive, paid plus this amount not above the total, a payment method selected, and in
		// update mode a changed form. Text such as "." gives 0 from parseAmount and fails the
		// positive checks.
		if (StringUtils.isNullOrEmpty(totalMoneyInput.getText().toString())) {
			ToastUtils.showToast(mContext, "订单总金额不能为空");
		} else if (parseAmount(totalMoneyInput.getText().toString()) <= 0) {
			ToastUtils.showToast(mContext, "订单总金额不能为0");
		} else {
			boolean isSelectReceive = false;
			String selectReceiveTypeId = "";
			for (int i = 0; i < receiveTypes.size(); i++) {
				ReceiveType recieveType = receiveTypes.get(i);
				if (recieveType.selected) {
					isSelectReceive = true;
					selectReceiveTypeId = recieveType.id;
				}
			}
			if (!isSelectReceive) {
				ToastUtils.showToast(mContext, "请选择收款类型");
			} else if (StringUtils.isNullOrEmpty(thisReceiveInput.getText().toString())) {
				ToastUtils.showToast(mContext, "本次收款不能为空");
			} else if (parseAmount(thisReceiveInput.getText().toString()) <= 0) {
				ToastUtils.showToast(mContext, "本次收款不能为0");
			} else {
				double total_money = parseAmount(totalMoneyInput.getText().toString());
				double this_receive_money = parseAmount(thisReceiveInput.getText().toString());
				// With total 1000 and paidamount 300, this amount 800 gives 1100 > 1000 and is
				// refused. This amount 700 gives exactly 1000 and passes.
				if (customerDetail.paidamount + this_receive_money > total_money) {
					ToastUtils.showToast(mContext, "抱歉！历史收款金额不得超过订单总金额");
				} else {
					boolean isSelectPayment = false;
					String selectPeyTypeId = "";
					for (int i = 0; i < paymentTypes.size(); i++) {
						PaymentType paymentType = paymentTypes.get(i);
						if (paymentType.selected) {
							isSelectPayment = true;
							selectPeyTypeId = paymentType.id;
						}
					}
					if (!isSelectPayment) {
						ToastUtils.showToast(mContext, "请选择支付方式");
					} else {
						// 更新付款信息时候才会执行
						if (customerDetail.iscreateoreditpay == 2) {
							// Amounts go through parseAmount, so "1000" and "1000.00" both become
							// "1000.0" and match the saved string; the remark is compared exactly
							// as typed.
							String endPageData = parseAmount(totalMoneyInput.getText().toString()) + fieldSeparator + selectReceiveTypeId + fieldSeparator
									+ parseAmount(thisReceiveInput.getText().toString()) + fieldSeparator + selectPeyTypeId + fieldSeparator + remarkInput.getText().toString();
							if (endPageData.equals(lastSubmittedData)) {
								ToastUtils.showToast(mContext, "抱歉！更新数据不能与旧数据相同");
								return;
							}
						}
						postPayment();
					}
				}
			}
		}
	}

	/**
	 * 发送支付信息<br/>
	 */
	private void postPayment() {
		// The dialog is created on the first submit and only shown again afterwards; both
		// callbacks dismiss it.
		if (progressDialog == null) {
			progressDialog = ToastUtils.showProgressDialog(mContext, "正在提交数据...");
		} else {
			progressDialog.show();
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		// PayID comes from curpayid and is sent only when the mode is 2; create requests carry
		// OrderId without it.
		if (customerDetail.iscreateoreditpay == 2) {
			parameter.put("PayID", customerDetail.curpayid + "");
		}
		String Chargetype = "";
		// When several entries are selected the last one wins; validateInput has already ensured
		// that at least one is selected.
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			if (paymentType.selected) {
				Chargetype = paymentType.id;
			}
		}
		parameter.put("Chargetype", Chargetype);
		String payType = "";
		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType recieveType = receiveTypes.get(i);
			if (recieveType.selected) {
				payType = recieveType.id;
			}
		}
		parameter.put("PayType", payType);
		// The remark is passed through EncodeUtils, while both amounts are sent as the raw field
		// text, not as the parsed values.
		parameter.put("Des", EncodeUtils.encode(remarkInput.getText().toString()));
		parameter.put("OrderAmount", totalMoneyInput.getText().toString());
		parameter.put("PayAmount", thisReceiveInput.getText().toString());
		LogUtils.log("tag", StringUtils.mapToString(parameter));
		AfinalHttpApi.getInstance().request(buildUrl("3.7.0", true, "NormalPay", parameter, true),
				new AjaxCallBack() {
					@Override
					public void onSuccess(Object result) {
						super.onSuccess(result);
						// The response is cast to String. An empty body, or one JsonParser cannot
						// turn into a RequestResult, is handled the same way as onFailure.
						String data = (String) result;
						LogUtils.log("tag", "支付结果" + data);
						progressDialog.dismiss();
						// The notice is hidden first, so a retry that gets a response clears the
						// failure notice left by an earlier attempt.
						sendFailLayout.setVisibility(View.INVISIBLE);
						if (StringUtils.isNullOrEmpty(data)) {
							sendFailLayout.setVisibility(View.VISIBLE);
							ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
							if (customerDetail.iscreateoreditpay == 1) {
								startPayButton.setText("重新发起");
							}
						} else {
							RequestResult requestResult = JsonParser.parseObject(data, RequestResult.class);
							if (null != requestResult) {
								// Only issuccess "1" counts as success and closes the screen; any
								// other value keeps the form and shows the server's errormessage.
								if ("1".equals(requestResult.issuccess)) {
									if (customerDetail.iscreateoreditpay == 1) {
										ToastUtils.showToast(mContext, "发起成功");
									} else if (customerDetail.iscreateoreditpay == 2) {
										ToastUtils.showToast(mContext, "更新成功");
									}
									finish();
								} else {
									// The button is relabelled "重新发起" only in create mode; in
									// update mode its label stays.
									if (customerDetail.iscreateoreditpay == 1) {
										startPayButton.setText("重新发起");
									}
									ToastUtils.showToast(mContext, requestResult.errormessage);
								}

							} else {
								sendFailLayout.setVisibility(View.VISIBLE);
								ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
								if (customerDetail.iscreateoreditpay == 1) {
									startPayButton.setText("重新发起");
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// This matches the empty-response path: the notice is shown, a toast
						// appears and, in create mode, the button is relabelled.
						progressDialog.dismiss();
						sendFailLayout.setVisibility(View.VISIBLE);
						ToastUtils.showToast(mContext, "网络连接失败，请检查网络设置后重试");
						if (customerDetail.iscreateoreditpay == 1) {
							startPayButton.setText("重新发起");
						}
					}
				}, true);

	}

	/**
	 * 转换成double<br/>
	 */
	private double parseAmount(String str) {
		// Returns 0 for null, empty or unparsable input, and any parse exception is swallowed. For
		// example, "12.5" gives 12.5, while "abc" and "." give 0.
		double d = 0;
		if (!StringUtils.isNullOrEmpty(str)) {
			try {
				d = Double.parseDouble(str);
			} catch (Exception e) {

			}
		}
		return d;
	}

	/**
	 * 格式化输出<br/>
	 * 
	 * @param str
	 * @return 如果输入值为空或者无法解析，返回0.00
	 */
	private String formatAmount(String str) {
		// The result always has exactly two decimals, e.g. "1234.5" becomes "1234.50" and "3.0"
		// becomes "3.00"; unparsable input keeps the default.
		String result = "0.00";
		if (!StringUtils.isNullOrEmpty(str)) {
			try {
				Double d = Double.parseDouble(str);
				DecimalFormat df = new DecimalFormat("0.00");
				result = df.format(d);
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * 用于限制EditText输入内容的长度的监听类<br/>
	 * <p>
	 * 监听有两点：<br/>
	 * 1、小数点前后的长度都不能超过传入的长度<br/>
	 * 2、如果输入超过了位数，输入会被拦截（通过用上次的值覆盖当前输入值），同时显示Toast<br/>
	 */
	class DigitLimitWatcher implements TextWatcher {
		private EditText editText;
		/**
		 * This is captured in beforeTextChanged on every edit, including the rollback setText
		 * itself. When it is within limits, the nested afterTextChanged leaves the field alone.
		 */
		private String previousText;
		// 小数点前
		private int integerLength;
		// 小数点后
		private int decimalLength;
		private int newCursor;
		/**
		 * Indexed with length - 1 to name the limit in the toast, e.g. 6 gives "六" and 2 gives
		 * "两". Any limit outside 1 to 10 throws ArrayIndexOutOfBoundsException.
		 */
		private String[] chineseNumerals = { "一", "两", "三", "四", "五", "六", "七", "八", "九", "十" };

		/**
		 * 
		 * @param editText
		 *            要限制的EditText
		 * @param integerLength
		 *            小数点前允许的长度
		 * @param decimalLength
		 *            小数点后允许的长度
		 */
		public DigitLimitWatcher(EditText editText, int integerLength, int decimalLength) {
			this.editText = editText;
			this.integerLength = integerLength;
			this.decimalLength = decimalLength;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// 如果有超过长度的新的值的时候，使用记录的值覆盖原来的值
			previousText = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String result = editText.getText().toString();
			// split("\\.") drops trailing empty parts: "." gives an empty array, which the length
			// check skips; "12." gives ["12"], so only the integer part is checked; ".5" gives
			// ["", "5"].
			if (result.contains(".")) {
				if (result.split("\\.").length != 0) {
					// 整数位置
					if (result.split("\\.")[0].length() > integerLength) {
						if (editText.getSelectionStart() == 0) {
							newCursor = 0;
						} else {
							// Rolling back to previousText can leave the field shorter than
							// before, so the caret is moved back one place and kept within the
							// restored text; at position 0 it is left at 0.
							newCursor = editText.getSelectionStart() - 1;
						}
						editText.setText(previousText);
						editText.setSelection(Math.min(newCursor, editText.length()));
						ToastUtils.showToast(mContext, "整数最多只能输入" + chineseNumerals[integerLength - 1] + "位");
					}
					// 小数位置
					else if (result.split("\\.").length > 1 && result.split("\\.")[1].length() > decimalLength) {
						if (editText.getSelectionStart() == 0) {
							newCursor = 0;
						} else {
							newCursor = editText.getSelectionStart() - 1;
						}
						editText.setText(previousText);
						editText.setSelection(Math.min(newCursor, editText.length()));

						ToastUtils.showToast(mContext, "小数最多只能输入" + chineseNumerals[decimalLength - 1] + "位");
					}
				}
			}
			// 不包含小数点（说明输入的时候小数点前就不允许超过指定位数）
			else {
				// Without a dot the whole text counts as integer digits, so "1234567" is seven
				// digits against a limit of 6 and is rolled back.
				if (result.length() > integerLength) {
					if (editText.getSelectionStart() == 0) {
						newCursor = 0;
					} else {
						newCursor = editText.getSelectionStart() - 1;
					}
					editText.setText(previousText);
					editText.setSelection(Math.min(newCursor, editText.length()));
					ToastUtils.showToast(mContext, "整数最多只能输入" + chineseNumerals[integerLength - 1] + "位");
				}
			}
		}
	}

	/**
	 * 收款类型的Bean类<br/>
	 */
	private class ReceiveType implements Serializable {
		/**
		 * true表示可以点击，false表示不可以点击
		 */
		public boolean clickable = true;
		/**
		 * This is set by the grid's click handler, or from curpaytypeid during initialisation;
		 * validateInput and postPayment read it to find the id to send.
		 */
		public boolean selected = false;
		/**
		 * icon的背景
		 */
		public int selectIcon;
		/**
		 * getItemView draws selectIcon with blue text when the entry is selected, and unselectIcon
		 * with gray text otherwise.
		 */
		public int unselectIcon;
		public String name;
		public String id;
	}

	/**
	 * Has the same shape as ReceiveType but for payment methods; its adapter grays the icon only
	 * when the entry is both locked and unselected.
	 */
	private class PaymentType implements Serializable {
		/**
		 * true表示可以点击，false表示不可以点击
		 */
		public boolean clickable = true;
		public boolean selected = false;
		/**
		 * icon的背景
		 */
		public int selectIcon;
		public int unselectIcon;
		public String name;
		public String id;
	}

	/**
	 * 收款方式的适配器<br/>
	 */
	private class ReceiveTypeAdapter extends BaseListAdapter2<ReceiveType> {

		public ReceiveTypeAdapter(Context context, List<ReceiveType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			ReceiveTypeViewHolder viewHolder = null;
			boolean isSelect;
			int selectIcon;
			int unSelectIcon;
			String name;
			// A recycled row keeps its holder in its tag, so findViewById runs only when a row is
			// first inflated.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.start_payment_receive_type_item, null);
				viewHolder = new ReceiveTypeViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_receive_type);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_receive_type);
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_recieve_type_item_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ReceiveTypeViewHolder) convertView.getTag();
			}
			final ReceiveType recieveType = values.get(position);
			isSelect = recieveType.selected;
			selectIcon = recieveType.selectIcon;
			unSelectIcon = recieveType.unselectIcon;
			name = recieveType.name;
			if (isSelect) {
				viewHolder.iconView.setBackgroundResource(selectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#208de2"));
			} else {
				viewHolder.iconView.setBackgroundResource(unSelectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
			}
			// A new listener is attached on every bind because a recycled row may now show a
			// different position; it captures this row's item and position.
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (recieveType.clickable) {
						// Picking other fee needs a total above paidamount. Total 1000 with paid
						// 300 sets this amount to "700.00" and locks both amount fields; total 300
						// with paid 300 is refused with a toast and no flag changes.
						if (recieveType.id.equals(otherFeeId)) {
							String totalPayStr = totalMoneyInput.getText().toString();
							if (StringUtils.isNullOrEmpty(totalPayStr)) {
								ToastUtils.showToast(context, "订单总金额不能为空");
							} else {
								double total_money = parseAmount(totalMoneyInput.getText().toString());
								if (total_money <= customerDetail.paidamount) {
									ToastUtils.showToast(context, "抱歉！历史收款金额不得超过订单总金额");
								} else {
									// 如果其它费用需要选中，则总金额会被禁用，本次付款金额由系统自动设置，金额是总金额-历史付款金额
									for (int i = 0; i < receiveTypes.size(); i++) {
										ReceiveType recieveType = receiveTypes.get(i);
										if (i == position) {
											recieveType.selected = true;
										} else {
											recieveType.selected = false;
										}
									}
									double thisPayValue = total_money - customerDetail.paidamount;
									thisReceiveInput.setText(formatAmount(thisPayValue + ""));
									// （订单总金额-历史本次收款金额）不能修改，本次收款金额不能修改。只能选择支付方式。
									thisReceiveInput.setEnabled(false);
									totalMoneyInput.setEnabled(false);
									notifyDataSetChanged();
								}
							}
						} else {
							// 选择其它类型要把总金额设置为可以编辑，金额设置为可以编辑
							thisReceiveInput.setEnabled(true);
							totalMoneyInput.setEnabled(true);
							for (int i = 0; i < receiveTypes.size(); i++) {
								ReceiveType recieveType = receiveTypes.get(i);
								if (i == position) {
									recieveType.selected = true;
								} else {
									recieveType.selected = false;
								}
							}
						}
						// This also runs after a refused other-fee pick, which redraws rows that
						// did not change.
						notifyDataSetChanged();
					}
				}
			});
			viewHolder.nameView.setText(name);
			return convertView;
		}

		class ReceiveTypeViewHolder {
			TextView nameView;
			ImageView iconView;
			LinearLayout parentLayout;
		}

	}

	/**
	 * 付款方式的适配器<br/>
	 */
	class PaymentTypeAdapter extends BaseListAdapter2<PaymentType> {

		public PaymentTypeAdapter(Context context, List<PaymentType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, final int position) {
			PaymentTypeViewHolder viewHolder = null;
			boolean isSelect;
			String name;
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.start_payment_pay_type_item, null);
				viewHolder = new PaymentTypeViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_payment_type);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_payment_icon);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.iv_payment_select);
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_pay_type_item_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PaymentTypeViewHolder) convertView.getTag();
			}
			final PaymentType paymentType = values.get(position);
			// Tapping a clickable method selects it alone; a locked method ignores taps but still
			// shows whether it is selected.
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (paymentType.clickable) {
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paytype = paymentTypes.get(i);
							if (position == i) {
								paytype.selected = true;
							} else {
								paytype.selected = false;
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			isSelect = paymentType.selected;
			name = paymentType.name;
			if (isSelect) {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_select);
			} else {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_un_select);
			}
			// A clickable method always shows its colored icon and dark text. Only a locked,
			// unselected method is drawn gray, so among locked rows the colors mark the saved
			// choice.
			if (!paymentType.clickable) {
				if (paymentType.selected) {
					viewHolder.iconView.setImageResource(paymentType.selectIcon);
					viewHolder.nameView.setTextColor(Color.parseColor("#313232"));
				} else {
					viewHolder.iconView.setImageResource(paymentType.unselectIcon);
					viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
				}
			} else {
				viewHolder.iconView.setImageResource(paymentType.selectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#313232"));
			}
			viewHolder.nameView.setText(name);
			return convertView;
		}

		class PaymentTypeViewHolder {
			TextView nameView;
			ImageView iconView;
			ImageView selectView;
			LinearLayout parentLayout;
		}

	}

}
