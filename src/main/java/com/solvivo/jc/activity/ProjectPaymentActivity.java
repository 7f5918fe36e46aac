/*
 * Runs one screen that records a payment against an order, in one of three modes read from the
 * launching intent: starting a payment, updating one, or viewing its details. initViews builds the
 * payment-method rows from the local charge-item table. loadPayInfo fetches the order's payment
 * data and fillPayInfo writes it into the views. validateAndSubmit checks the form before
 * submitPayNote posts it and closes the screen on success. Three text watchers keep the amount
 * within six integer and two decimal digits, recompute the real-pay figure, and lock
 * payment-method rows or restore them from snapshotPaymentTypes; the flags dingjinSelected,
 * dingjinEditable and isFirstLoad are shared by these paths and change how the watchers react.
 */
package com.solvivo.jc.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UnPaymentInfo;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
import com.solvivo.jc.utils.ToastUtils2;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 项目收款
 * 
 * 
 */
public class ProjectPaymentActivity extends BaseActivity {
	@ViewInject(id = R.id.rl_load_error)
	private RelativeLayout loadErrorLayout;

	@ViewInject(id = R.id.tv_project_total_money_integer)
	private TextView totalMoneyIntegerText;

	@ViewInject(id = R.id.tv_project_total_money_decimals)
	private TextView totalMoneyDecimalsText;

	@ViewInject(id = R.id.tv_allready_pay_integer)
	private TextView alreadyPayIntegerText;

	@ViewInject(id = R.id.tv_allready_pay_decimals)
	private TextView alreadyPayDecimalsText;

	@ViewInject(id = R.id.tv_unpay_integer)
	private TextView unpayIntegerText;

	@ViewInject(id = R.id.tv_unpay_decimals)
	private TextView unpayDecimalsText;

	@ViewInject(id = R.id.sv_project_payment)
	private ScrollView paymentScrollView;

	@ViewInject(id = R.id.et_this_receive_money)
	private EditText thisReceiveMoneyEdit;

	@ViewInject(id = R.id.tv_pay_number)
	private TextView payNumberText;

	@ViewInject(id = R.id.ll_pay_number)
	private LinearLayout payNumberLayout;

	@ViewInject(id = R.id.v_pay_number_below_line)
	private View payNumberBelowLine;

	@ViewInject(id = R.id.ll_dingjin)
	private LinearLayout dingjinLayout;

	@ViewInject(id = R.id.tv_dingjin)
	private TextView dingjinText;

	@ViewInject(id = R.id.iv_dingjin_select)
	private ImageView dingjinSelectImage;

	@ViewInject(id = R.id.tv_real_pay)
	private TextView realPayText;

	@ViewInject(id = R.id.et_remark)
	private EditText remarkEdit;

	@ViewInject(id = R.id.bt_start_pay)
	private Button startPayButton;

	@ViewInject(id = R.id.lv_payment_type)
	private ListView paymentTypeList;

	@ViewInject(id = R.id.ll_send_fail)
	private LinearLayout sendFailLayout;

	@ViewInject(id = R.id.tv_pay_state)
	private TextView payStateText;

	@ViewInject(id = R.id.v_dingjin_line)
	private View dingjinLine;

	@ViewInject(id = R.id.ll_payment_type)
	private LinearLayout paymentTypeLayout;
	
	@ViewInject(id = R.id.tv_remark_length)
	private TextView remarkLengthText;
	

	/**
	 * Built over paymentTypes in initViews; every change to a row's selected or enabled flag must
	 * be followed by notifyDataSetChanged so the rows redraw.
	 */
	private PaymentTypeAdapter paymentTypeAdapter;

	/**
	 * Order id from the intent, sent as Orderid in both the load and the submit request.
	 */
	private String orderId;

	/**
	 * Parsed response of the PayInfo request; null until loadPayInfo succeeds, then read by the
	 * deposit toggle, validation and submission.
	 */
	private UnPaymentInfo unPaymentInfo;

	/**
	 * Created on the first load and shown again on retries, so tapping the error layout reuses one
	 * dialog.
	 */
	private Dialog loadDialog;

	private Dialog submitDialog;

	/**
	 * 1：发起收款，2：更新收款，0：收款详情
	 */
	private int createPayMode;
	/**
	 * Payment-method rows shown by the adapter; the row click handler keeps at most one of them
	 * selected.
	 */
	private List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
	/**
	 * Holds only each row's enabled flag, matched by index, as the baseline the real-pay watcher
	 * restores; it must stay the same length as paymentTypes, so it is refreshed after each bulk
	 * change to enabled flags.
	 */
	private List<PaymentType> savedPaymentTypes = new ArrayList<PaymentType>();
	private final String stateCode0 = "0";
	private final String stateCode1 = "1";
	private final String stateCode2 = "2";
	private final String stateCode3 = "3";

	/**
	 * Whether the deposit is deducted from this payment; drives the real-pay calculation, the
	 * DingjinID request parameter and the rule that allows a zero real pay.
	 */
	private boolean dingjinSelected = false;

	/**
	 * Set false in detail and update modes once data loads, so the deposit row then ignores taps.
	 */
	private boolean dingjinEditable = true;

	/**
	 * Fingerprint of the loaded record in update mode, joined with fieldSeparator;
	 * validateAndSubmit rebuilds the same string from the form and refuses to submit an unchanged
	 * record.
	 */
	private String originalPayData = "";

	private final String fieldSeparator = ";";

	/**
	 * True until fillPayInfo finishes. While it holds, the remark watcher shows no length toast
	 * and the real-pay watcher only disables rows instead of forcing a selection, because
	 * fillPayInfo's setText calls fire those watchers.
	 */
	private boolean isFirstLoad = true;

	/**
	 * Limits thisReceiveMoneyEdit to integerLength digits before the point and decimalLength after
	 * it by reverting any edit that goes past them, then recomputes the real-pay text from the
	 * amount.
	 */
	class DecimalInputWatcher implements TextWatcher {
		/** 变化前的字符串 */
		private String previousText;
		/** EditText控件 保存数据 */
		private EditText editText;

		/** 输入的最大小数位 */
		private int decimalLength;

		/** 输入的最大整数位 */
		private int integerLength;

		/** 光标所在的位置 */
		private int cursorPosition;

		/** 数字 参考 */
		private String[] digitNames = { "一", "两", "三", "四", "五", "六", "七", "八",
				"九", "十" };

		/**
		 * 构造函数
		 * 
		 * @param editText
		 *            EditText控件
		 * @param decimalLength
		 *            输入的最大小数位
		 */
		public DecimalInputWatcher(EditText editText, int intgerLength,
				int decimalLength) {
			this.editText = editText;
			this.integerLength = intgerLength;
			this.decimalLength = decimalLength;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Saved before every change so afterTextChanged can put back the last accepted text.
			previousText = s.toString();
		}

		// 小数限制
		public void afterTextChanged(Editable s) {
			// 获取输入的最新字符串值
			String result = editText.getText().toString();
			// Example with the 6 and 2 limits set in bindListeners: typing a seventh digit into
			// "123456" gives "1234567", which is reverted to "123456".
			if (!result.contains(".")) {
				if (result.length() > integerLength) {
					// The cursor goes one place left of where the rejected character ended,
					// clamped to the restored text's length below.
					if (editText.getSelectionStart() == 0) {
						cursorPosition = 0;
					} else {
						cursorPosition = editText.getSelectionStart() - 1;
					}
					// Setting the text re-enters this watcher with the restored value, which
					// passes the checks and recomputes real pay.
					editText.setText(previousText);
					editText.setSelection(Math.min(cursorPosition, editText.getText().length()));
					// digitNames[integerLength - 1] picks the word for the limit, so the toast
					// names the allowed digit count.
					ToastUtils2.showToast(
							mContext,
							"整数最多只能能输入"
									+ digitNames[integerLength - 1] + "位");
				}
			} else {
				// A lone "." splits into an empty array and is left alone; "12." splits into
				// ["12"], so only its integer part is checked.
				if (result.split("\\.").length != 0) {
					// 如果前缀整数的长度大于指定的最大长度则不输入
					if (result.split("\\.").length > 0
							&& result.split("\\.")[0].length() > integerLength) {
						if (editText.getSelectionStart() == 0) {
							cursorPosition = 0;
						} else {
							cursorPosition = editText.getSelectionStart() - 1;
						}
						editText.setText(previousText);
						editText.setSelection(Math.min(cursorPosition, editText.getText().length()));
						ToastUtils2.showToast(
								mContext,
								"整数最多只能输入"
										+ digitNames[integerLength - 1] + "位");
					}

					else if (result.split("\\.").length > 1
							&& result.split("\\.")[1].length() > decimalLength) {
						// Reached when the fractional part is too long, for example "1.234" with
						// two decimals allowed.
						if (editText.getSelectionStart() == 0) {
							cursorPosition = 0;
						} else {
							cursorPosition = editText.getSelectionStart() - 1;
						}
						editText.setText(previousText);
						editText.setSelection(Math.min(cursorPosition, editText.getText().length()));
						ToastUtils2
								.showToast(mContext,
										"小数最多只能能输入"
												+ digitNames[decimalLength - 1]
												+ "位");
					}
				}
			}

			// Reads the field again after any revert, so real pay follows the text that stays on
			// screen; parseMoney turns empty or unparsable text into 0.
			double thisReceiveMoney = parseMoney(thisReceiveMoneyEdit.getText()
					.toString());
			// Example: amount 100 with deposit 30 shows "70.00"; amount 20 with deposit 30 gives a
			// negative result and clears real pay, which makes the real-pay watcher restore the
			// saved enabled flags.
			if (dingjinSelected) {
				double dingjin = parseMoney(unPaymentInfo.DingjinMonty);

				double shiFu = thisReceiveMoney - dingjin;
				if (shiFu < 0) {
					realPayText.setText("");
				} else {
					realPayText.setText(formatMoney("" + (thisReceiveMoney - dingjin)));
				}
			} else {
				if (thisReceiveMoney < 0) {
					realPayText.setText("");
				} else {
					// Without the deposit, real pay is the amount itself at two places, so 12.5
					// becomes "12.50".
					realPayText.setText(formatMoney("" + thisReceiveMoney));
				}
			}
		}
	}

	/**
	 * 支付类型、或称收款类型
	 * 
	 * 
	 */
	private class PaymentType implements Serializable {

		/**
		 * Value of the charge item; sent as Chargetype and compared with the loaded record's
		 * Chargetype.
		 */
		public String id;

		public String name;

		/**
		 * Drawable ids from the charge item; the selected one is shown for enabled rows and for
		 * the chosen disabled row, the other for the remaining disabled rows.
		 */
		public int selectedIconRes;

		public int unselectedIconRes;

		/**
		 * Cleared by disableInput, by the server's edit flags and by the real-pay watcher; a
		 * disabled row ignores taps.
		 */
		public boolean enabled = true;

		public boolean selected = false;
	}

	/**
	 * 支付类型Adapter
	 * 
	 * 
	 */
	class PaymentTypeAdapter extends BaseListAdapter<PaymentType> {

		public PaymentTypeAdapter(Context context, List<PaymentType> values) {
			super(context, values);
		}

		/**
		 * Reuses the holder stored in the row's tag when the list recycles a view, and rebinds the
		 * click listener on every call so it targets the current position.
		 */
		@Override
		protected View getItemView(View convertView, int position) {
			PaymentViewHolder viewHolder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.start_payment_pay_type_item, null);

				viewHolder = new PaymentViewHolder();
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tv_payment_type);
				viewHolder.iconImage = (ImageView) convertView
						.findViewById(R.id.iv_payment_icon);
				viewHolder.selectImage = (ImageView) convertView
						.findViewById(R.id.iv_payment_select);
				viewHolder.parentLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_pay_type_item_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PaymentViewHolder) convertView.getTag();
			}

			final PaymentType paymentType = mValues.get(position);
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 第一次进入该页面、或更新支付状态
					if (paymentType.enabled) {
						// Walks the activity's paymentTypes, the list given to this adapter, so
						// selecting one row clears all the others.
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paymentType = paymentTypes.get(i);
							if (position == i) {
								paymentType.selected = true;
							} else {
								paymentType.selected = false;
							}
						}
						notifyDataSetChanged();
					}
				}
			});

			boolean isSelect = paymentType.selected;
			final String name = paymentType.name;

			if (isSelect) {
				viewHolder.selectImage
						.setBackgroundResource(R.drawable.blue_select);
			} else {
				viewHolder.selectImage
						.setBackgroundResource(R.drawable.blue_un_select);
			}

			// Disabled rows show the chosen one with its normal icon and text color and the rest
			// with the gray icon and the other color; enabled rows always use the normal icon.
			if (!paymentType.enabled) {
				if (paymentType.selected) {
					viewHolder.iconImage.setImageResource(paymentType.selectedIconRes);
					viewHolder.nameText.setTextColor(Color.parseColor("#313232"));
				} else {
					viewHolder.iconImage.setImageResource(paymentType.unselectedIconRes);

					viewHolder.nameText.setTextColor(Color.parseColor("#999999"));
				}

			} else {
				viewHolder.iconImage.setImageResource(paymentType.selectedIconRes);
				viewHolder.nameText.setTextColor(Color.parseColor("#313232"));
			}

			viewHolder.nameText.setText(name);

			return convertView;
		}

		class PaymentViewHolder {
			TextView nameText;

			ImageView iconImage;

			ImageView selectImage;

			LinearLayout parentLayout;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter and snapshot built in initViews must exist before the load response reaches
		// fillPayInfo, and the watchers bound here react to the text that fillPayInfo sets.
		super.onCreate(savedInstanceState);
		setView(R.layout.project_payment);

		// 读取意图
		readIntent();

		// 初始化View
		initViews();

		// 绑定监听器
		bindListeners();

		// 加载支付信息
		loadPayInfo();
	}

	/**
	 * 读取意图
	 */
	private void readIntent() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// Defaults to -1 when the extra is missing; fillPayInfo's last branch handles every value
		// other than 0 and 1, while the payID parameter and the unchanged-data check apply only to
		// exactly 2.
		createPayMode = intent.getIntExtra("iscreatepay", -1);
		LogUtils.debug("tag", "上个页面传来的isCreatepay" + createPayMode);
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// 预置默认标题
		setLeft1("返回");
		setTitle("项目收款");

		Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-项目收款（电商）");

		// Each charge item allowed for the Business page becomes one payment-method row, in table
		// order; with none, the form is locked and the pay button hidden.
		AuthDBManager authDBManager = new AuthDBManager(mContext);
		List<AuthDBManager.ChargeItem> chargeList = authDBManager
				.getChargeItems(AuthDBManager.PageAuth.Business.value());
		if (chargeList != null && chargeList.size() > 0) {
			for (int i = 0; i < chargeList.size(); i++) {
				AuthDBManager.ChargeItem charge = chargeList.get(i);
				PaymentType paymentType = new PaymentType();
				paymentType.id = charge.Value;
				paymentType.name = charge.Name;
				paymentType.selectedIconRes = charge.ImgID;
				paymentType.unselectedIconRes = charge.grayImgID;
				paymentTypes.add(paymentType);
			}
		} else {
			thisReceiveMoneyEdit.setEnabled(false);
			dingjinLayout.setEnabled(false);
			paymentTypeLayout.setVisibility(View.GONE);
			remarkEdit.setEnabled(false);
			startPayButton.setVisibility(View.GONE);
		}

		paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
		paymentTypeList.setAdapter(paymentTypeAdapter);

		// 默认是选中状态
		startPayButton.setSelected(true);
		// 缓存状态
		snapshotPaymentTypes();
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// All three taps are handled by this activity's onClick.
		loadErrorLayout.setOnClickListener(this);
		// 定金选择事件
		dingjinLayout.setOnClickListener(this);
		// 发起支付事件
		startPayButton.setOnClickListener(this);

		// Amount limited to six integer digits and two decimal digits.
		thisReceiveMoneyEdit.addTextChangedListener(new DecimalInputWatcher(
				thisReceiveMoneyEdit, 6, 2));

		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The toast fires at 150 or more characters only after the first load, so a long
				// remark filled in from the server stays silent; the counter updates either way.
				if (s.toString().length() >= 150 && !isFirstLoad) {
					ToastUtils2.showToast(mContext, "第151个字不能输入");
				}
					
				remarkLengthText.setText(s.length() + "/150");
			}
		});

		// 实付金额监听事件
		realPayText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs whenever real pay is set, whether by the amount watcher, the deposit toggle
				// or fillPayInfo.
				LogUtils.debug("tag", "监听事件");
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					double value = parseMoney(s.toString());
					// A zero real pay with the deposit selected, e.g. amount 30 and deposit 30,
					// disables every row; after the first load it also forces the row whose id
					// equals stateCode1 to be the selected one.
					if (dingjinSelected && value == 0) {
						if (!isFirstLoad) {
							for (int i = 0; i < paymentTypes.size(); i++) {
								PaymentType paymentType = paymentTypes.get(i);
								if (stateCode1.equals(paymentType.id)) {
									paymentType.selected = true;
								} else {
									paymentType.selected = false;
								}
								paymentType.enabled = false;
							}
						} else {
							for (int i = 0; i < paymentTypes.size(); i++) {
								PaymentType paymentType = paymentTypes.get(i);
								paymentType.enabled = false;
							}
						}
					} else {
						// Otherwise each row's enabled flag returns to its snapshot, matched by
						// index, which undoes an earlier lock.
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paymentType = paymentTypes.get(i);
							paymentType.enabled = savedPaymentTypes.get(i).enabled;
						}
					}
				} else {
					for (int i = 0; i < paymentTypes.size(); i++) {
						PaymentType paymentType = paymentTypes.get(i);
						paymentType.enabled = savedPaymentTypes.get(i).enabled;
					}
				}
				paymentTypeAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_start_pay:
			// 判断是否能够发起支付
			validateAndSubmit();
			break;
		case R.id.ll_dingjin:
			// Toggling works only while dingjinEditable holds; selecting needs the amount to be at
			// least the deposit, e.g. amount 100 and deposit 30 give real pay "70.00", while
			// amount 20 shows a toast and stays unselected.
			if (dingjinEditable) {
				double thisReceiveMoney = parseMoney(thisReceiveMoneyEdit
						.getText().toString());
				if (!dingjinSelected) {
					double dingjin = parseMoney(unPaymentInfo.DingjinMonty);
					if (thisReceiveMoney - dingjin < 0) {
						ToastUtils2.showToast(mContext, "本次收款不能小于定抵款");
					} else {
						dingjinSelected = true;
						realPayText.setText(formatMoney(""+(thisReceiveMoney - dingjin)));
					}
				} else {
					// Deselecting sets real pay back to the full amount.
					dingjinSelected = false;
					realPayText.setText(formatMoney(""+thisReceiveMoney));
				}

				if (dingjinSelected) {
					dingjinSelectImage.setBackgroundResource(R.drawable.blue_select);
				} else {
					dingjinSelectImage.setBackgroundResource(R.drawable.blue_un_select);
				}
			}

			break;
		// The error layout appears after any failed load; tapping it repeats the request.
		case R.id.rl_load_error:
			// 点击重新加载
			loadPayInfo();
			break;
		}
	}

	/**
	 * 判断是否能够提交数据
	 */
	private void validateAndSubmit() {
		// 是否输入了本次收款
		String thisReceiveMoneyValue = thisReceiveMoneyEdit.getText()
				.toString();
		// Checks run in order and stop at the first failure: amount present, amount above zero,
		// amount not above the unpaid total, real pay present, real pay above zero unless the
		// deposit is used, a method selected, and in mode 2 a change from the loaded data.
		if (StringUtils.isNullOrEmpty(thisReceiveMoneyValue)) {
			ToastUtils2.showToast(mContext, "本次收款不能为空");
		} else {
			// 本次收款金额
			Double thisReceiveMoney = parseMoney(thisReceiveMoneyEdit.getText()
					.toString());
			// 本次收款不能为0
			if (thisReceiveMoney <= 0) {
				ToastUtils2.showToast(mContext, "本次收款不能为0");
			} else {
				// 本次收款不能超过待收款金额
				Double unPayMoney = parseMoney(unPaymentInfo.UnPayAmount);
				if (thisReceiveMoney > unPayMoney) {
					ToastUtils2.showToast(mContext, "抱歉！历史收款金额不得超过订单总金额");
				} else {
					// 实付金额不能为空
					String realPay = realPayText.getText().toString();
					boolean isEmptyRealPay = false;
					if (StringUtils.isNullOrEmpty(realPay)) {
						isEmptyRealPay = true;
						ToastUtils2.showToast(mContext, "实付不能为空");
					} else {
						// 实付金额不能为0
						if (parseMoney(realPayText.getText().toString()) <= 0
								&& !dingjinSelected) {
							// With the deposit selected a zero real pay is accepted, the case
							// where the deposit covers the whole amount.
							isEmptyRealPay = true;
							ToastUtils2.showToast(mContext, "本次收款不能小于定抵款");
						}
					}
					if (!isEmptyRealPay) {
						// 是否选择了支付方式
						boolean isSelectPayment = false;
						String selectPaymentId = "";
						// Keeps the id of the last selected row; the click handler leaves only one
						// selected.
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paymentType = paymentTypes.get(i);
							if (paymentType.selected) {
								selectPaymentId = paymentType.id;
								isSelectPayment = true;
							}
						}

						if (!isSelectPayment) {
							ToastUtils2.showToast(mContext, "请选择支付方式");
						} else {
							// 发起收款的时候不需要判断本次数据是否与原数据相同。
							if (createPayMode == 2) {
								// Built like originalPayData with amounts passed through
								// parseMoney, so "100" and "100.00" both become "100.0" and
								// compare equal; amount 100 and real pay 70 yield "100.0;" plus
								// the POS text, ";70.0;", the method id, ";" and the remark.
								String endPageData = parseMoney(thisReceiveMoneyEdit.getText().toString()) 
										+ fieldSeparator
										+ payNumberText.getText().toString() 
										+ fieldSeparator 
										+ parseMoney(realPayText.getText().toString())
										+ fieldSeparator 
										+ selectPaymentId 
										+ fieldSeparator
										+ remarkEdit.getText().toString();
								if (endPageData.equals(originalPayData)) {
									ToastUtils2.showToast(mContext, "抱歉！更新数据不能与旧数据相同");
									return;
								}
							}
							submitPayNote();
						}
					}
				}
			}
		}
	}

	/**
	 * 加载支付信息
	 */
	private void loadPayInfo() {
		// Same reuse of one dialog as submitPayNote.
		if (loadDialog == null) {
			loadDialog = ToastUtils2.showLoadingDialog(mContext, "正在加载数据...");
		} else {
			loadDialog.show();
		}

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		// Type comes from the logged-in user's ebs_type.
		parameter.put("Type", mApp.getUserInfo2().ebs_type);

		LogUtils.debug("tag", StringUtils.mapToString(parameter));

		AfinalHttpApi afinalHttpApi = AfinalHttpApi.getInstance();
		AjaxCallBack callback = new AjaxCallBack() {
			@Override
			public void onSuccess(Object obj) {
				// The body goes to handleResponse, which calls the superclass onSuccess and closes
				// the dialog before parsing.
				handleResponse((String) obj);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				loadDialog.dismiss();
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
				loadErrorLayout.setVisibility(View.VISIBLE);
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				loadDialog.dismiss();

				// An empty body, unparsable JSON and an Issuccess other than "1" are all shown as
				// a network failure with the retry layout.
				if (StringUtils.isNullOrEmpty(t)) {
					ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					loadErrorLayout.setVisibility(View.VISIBLE);
				} else {
					unPaymentInfo = JsonParser.parseObject(t, UnPaymentInfo.class);
					if (unPaymentInfo != null) {
						if ("1".equals(unPaymentInfo.Issuccess)) {
							loadErrorLayout.setVisibility(View.GONE);
							fillPayInfo();
						} else {
							ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
							loadErrorLayout.setVisibility(View.VISIBLE);
						}
					} else {
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
						loadErrorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		afinalHttpApi.sendRequestWithInterface(paramFactory("v3.7", true,
				"PayInfo", parameter, true), callback, true);
	}

	/**
	 * 提交支付信息
	 */
	private void submitPayNote() {
		// Reuses one dialog across repeated submissions.
		if (submitDialog == null) {
			submitDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交数据...");
		} else {
			submitDialog.show();
		}

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		// payID, the loaded record's PayID, is sent only when createPayMode is 2.
		if (createPayMode == 2) {
			parameter.put("payID", unPaymentInfo.PayID);
		}
		parameter.put("Type", mApp.getUserInfo2().ebs_type);
		// DingjinID is sent only when the deposit is deducted.
		if (dingjinSelected) {
			parameter.put("DingjinID", unPaymentInfo.DingjinID);
		}
		// The amount goes as typed and real pay as displayed, not reparsed; the remark goes
		// through TextUtil.encodeParam.
		parameter.put("PayAmount", thisReceiveMoneyEdit.getText().toString());
		parameter.put("PayRealAmount", realPayText.getText().toString());
		String Chargetype = "";
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			if (paymentType.selected) {
				Chargetype = paymentType.id;
			}
		}
		parameter.put("Chargetype", Chargetype);
		parameter.put("Des", TextUtil.encodeParam(remarkEdit.getText().toString()));
		// 日志
		LogUtils.debug("tag", StringUtils.mapToString(parameter));

		AfinalHttpApi afinalHttpApi = AfinalHttpApi.getInstance();
		AjaxCallBack callback = new AjaxCallBack() {
			@Override
			public void onSuccess(Object obj) {
				handleResponse((String) obj);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				submitDialog.dismiss();
				sendFailLayout.setVisibility(View.VISIBLE);
				ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
				// In start mode a failure relabels the button for a retry; the form stays filled.
				if (createPayMode == 1) {
					startPayButton.setText("重新发起");
				}
			}

			public void handleResponse(String t) {
				super.onSuccess(t);
				submitDialog.dismiss();
				// Hides the failure layout before parsing and shows it again only for empty or
				// unparsable replies; a refusal from the server shows its errormessage instead.
				sendFailLayout.setVisibility(View.INVISIBLE);
				if (StringUtils.isNullOrEmpty(t)) {
					sendFailLayout.setVisibility(View.VISIBLE);
					ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
					if (createPayMode == 1) {
						startPayButton.setText("重新发起");
					}
				} else {
					RequestResult requestResult = JsonParser.parseObject(t, RequestResult.class);
					if (requestResult != null) {
						if ("1".equals(requestResult.issuccess)) {
							if (createPayMode == 1) {
								ToastUtils2.showToast(mContext, "发起成功");
							} else if (createPayMode == 2) {
								ToastUtils2.showToast(mContext, "更新成功");
							}

							// A successful reply closes the screen in every mode.
							finish();
						} else {
							if (createPayMode == 1) {
								startPayButton.setText("重新发起");
							}
							ToastUtils2.showToast(mContext,requestResult.errormessage);
						}
					} else {
						sendFailLayout.setVisibility(View.VISIBLE);
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
						if (createPayMode == 1) {
							startPayButton.setText("重新发起");
						}
					}
				}
			}
		};

		afinalHttpApi.sendRequestWithInterface(paramFactory("v3.7", true,
				"AddorEditPayNote", parameter, true), callback, true);
	}

	/**
	 * 填充支付信息
	 */
	private void fillPayInfo() {
		// 收款详情
		if (createPayMode == 0) {
			// 本次收款 request.PayAmount
			thisReceiveMoneyEdit.setText(formatMoney(unPaymentInfo.PayAmount));
			// Setting the amount fires DecimalInputWatcher before dingjinSelected is read from the
			// record, so real pay is set again further down once the deposit state is known.
			thisReceiveMoneyEdit.setSelection(thisReceiveMoneyEdit.getText()
					.toString().length());

			// 支付状态
			ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(
					ProjectPaymentActivity.this, "paystate");
			// PayState is parsed as an integer and looked up in the local paystate table; the
			// status label changes only when an entry exists.
			ItemInfo itemInfo = toolsDatabaseManager.getItemById(Integer
					.parseInt(unPaymentInfo.PayState));
			if (itemInfo != null) {
				payStateText.setText(itemInfo.name);
			}

			// In detail mode the deposit row stops responding to taps.
			dingjinEditable = false;
			// 定金信息 request.DingjinMonty
			if ("0".equals(unPaymentInfo.IsUseDingjin)) {
				dingjinSelected = false;
				dingjinSelectImage
						.setBackgroundResource(R.drawable.blue_un_select);
			} else if ("1".equals(unPaymentInfo.IsUseDingjin)) {
				dingjinSelected = true;
				dingjinSelectImage.setBackgroundResource(R.drawable.blue_select);

			}

			// value is PayAmount minus DingjinMonty when the deposit was used, e.g. 100 and 30
			// give 70, otherwise PayAmount alone.
			double value;
			if (dingjinSelected) {
				value = parseMoney(unPaymentInfo.PayAmount)
						- parseMoney(unPaymentInfo.DingjinMonty);
			} else {
				value = parseMoney(unPaymentInfo.PayAmount);
			}

			// 支付类型
			if (!StringUtils.isNullOrEmpty(unPaymentInfo.Chargetype)) {
				// Marks only the row whose id equals Chargetype; an empty Chargetype leaves the
				// selection untouched.
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if (paymentType.id.equals(unPaymentInfo.Chargetype)) {
						paymentType.selected = true;
					} else {
						paymentType.selected = false;
					}
				}
			}
			paymentTypeAdapter.notifyDataSetChanged();
			// Taken before disableInput clears the flags, so the snapshot holds the enabled flags
			// as they were before locking.
			snapshotPaymentTypes();

			// 实付
			realPayText.setText(formatMoney(""+value));

			// 备注
			remarkEdit.setText(unPaymentInfo.Des);

			disableInput();
		} else if (createPayMode == 1) {
			// 按钮状态为发起支付状态
			startPayButton.setText("发起支付");
			// 缓存支付类型状态
			snapshotPaymentTypes();
		} else {
			// 按钮状态为更新支付信息
			startPayButton.setText("更新支付信息");

			// 本次收款
			thisReceiveMoneyEdit.setText(formatMoney(unPaymentInfo.PayAmount));
			// Any mode other than 0 and 1 fills the form like detail mode but leaves it editable
			// where the record allows.
			thisReceiveMoneyEdit.setSelection(thisReceiveMoneyEdit.getText()
					.toString().length());

			// 支付状态
			ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(
					ProjectPaymentActivity.this, "paystate");
			ItemInfo itemInfo = toolsDatabaseManager.getItemById(Integer
					.parseInt(unPaymentInfo.PayState));
			if (itemInfo != null) {
				payStateText.setText(itemInfo.name);
			}

			// IsEditPayAmount "0" locks only the amount field.
			if ("0".equals(unPaymentInfo.IsEditPayAmount)) {
				thisReceiveMoneyEdit.setEnabled(false);
			}

			dingjinEditable = false;
			// 定金信息
			if ("0".equals(unPaymentInfo.IsUseDingjin)) {
				dingjinSelected = false;
				dingjinSelectImage
						.setBackgroundResource(R.drawable.blue_un_select);
			} else if ("1".equals(unPaymentInfo.IsUseDingjin)) {
				dingjinSelected = true;
				dingjinSelectImage.setBackgroundResource(R.drawable.blue_select);
			}

			double value;
			if (dingjinSelected) {
				value = parseMoney(unPaymentInfo.PayAmount)
						- parseMoney(unPaymentInfo.DingjinMonty);
			} else {
				value = parseMoney(unPaymentInfo.PayAmount);
			}

			// 是否存在返回的paytypeId
			boolean isExistPaytypeId = false;
			// 支付类型
			if (!StringUtils.isNullOrEmpty(unPaymentInfo.Chargetype)) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if (paymentType.id.equals(unPaymentInfo.Chargetype)) {
						paymentType.selected = true;
						isExistPaytypeId = true;
					} else {
						paymentType.selected = false;
					}
				}
			}

			// A stored method missing from the local list, other than "-1", leaves no row selected
			// and shows a toast.
			if (!isExistPaytypeId && !"-1".equals(unPaymentInfo.Chargetype)) {
				ToastUtils2.showToast(mContext, "权限调整，暂时不能修改");
			}

			// 备注
			remarkEdit.setText(unPaymentInfo.Des);

			// 支付方式的可用性
			if ("0".equals(unPaymentInfo.IsEditChargetype)) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					paymentType.enabled = false;
				}
			} else if ("2".equals(unPaymentInfo.IsEditChargetype)) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if ("0".equals(paymentType.id)) {
						paymentType.enabled = false;
					} else {
						paymentType.enabled = true;
					}
				}

			}
			paymentTypeAdapter.notifyDataSetChanged();
			// Taken after the flags above, so the real-pay watcher restores these server-driven
			// flags rather than the defaults.
			snapshotPaymentTypes();

			realPayText.setText(formatMoney(""+value));

			// Built after real pay is set, so it holds the parsed displayed values; PayAmount
			// "100" with a 30 deposit gives "100.0;", the POS number, ";70.0;", Chargetype, ";"
			// and the remark, with a null POS number or remark becoming an empty string.
			originalPayData = parseMoney(thisReceiveMoneyEdit.getText().toString()) 
					+fieldSeparator 
					+ (unPaymentInfo.posNum == null ? "" : unPaymentInfo.posNum)
					+fieldSeparator
					+ parseMoney(realPayText.getText().toString()) 
					+fieldSeparator 
					+ unPaymentInfo.Chargetype
					+fieldSeparator 
					+ (unPaymentInfo.Des == null ? "" : unPaymentInfo.Des);
		}

		// POS号
		if (StringUtils.isNullOrEmpty(unPaymentInfo.posNum)) {
			// With no POS number the row and its divider line are hidden.
			payNumberLayout.setVisibility(View.GONE);
			payNumberBelowLine.setVisibility(View.GONE);
		} else {
			payNumberText.setText(unPaymentInfo.posNum);
		}

		// 定抵款金额
		dingjinText.setText(formatMoney(unPaymentInfo.DingjinMonty));
		// An empty or non-positive DingjinID hides the deposit row and clears dingjinSelected,
		// whatever the mode branch set.
		if (StringUtils.isNullOrEmpty(unPaymentInfo.DingjinID)
				|| Integer.parseInt(unPaymentInfo.DingjinID) <= 0) {
			dingjinSelected = false;
			dingjinLayout.setVisibility(View.GONE);
			dingjinLine.setVisibility(View.GONE);
		}

		// 订单金额与已收款金额相等时，无法修改
		if (parseMoney(unPaymentInfo.OrderAmount) == parseMoney(unPaymentInfo.AllPayAmount)
				|| createPayMode == 0) {
			// Also locks the form when the order amount equals the paid amount, compared as parsed
			// doubles.
			disableInput();
		}

		// Example: "1234.5" splits into "1234" and ".5", and formatDecimalPart turns ".5" into
		// ".50"; an amount with no point shows ".00".
		String[] totalArr = unPaymentInfo.OrderAmount.split("\\.");
		totalMoneyIntegerText.setText(totalArr[0]);
		if (totalArr.length == 2) {
			totalMoneyDecimalsText.setText(formatDecimalPart("." + totalArr[1]));
		} else {
			totalMoneyDecimalsText.setText(".00");
		}

		String[] allreadyPayArr = unPaymentInfo.AllPayAmount.split("\\.");
		alreadyPayIntegerText.setText(allreadyPayArr[0]);
		if (allreadyPayArr.length == 2) {
			alreadyPayDecimalsText
					.setText(formatDecimalPart("." + allreadyPayArr[1]));
		} else {
			alreadyPayDecimalsText.setText(".00");
		}

		String[] unpayArr = unPaymentInfo.UnPayAmount.split("\\.");
		unpayIntegerText.setText(unpayArr[0]);
		if (unpayArr.length == 2) {
			unpayDecimalsText.setText(formatDecimalPart("." + unpayArr[1]));
		} else {
			unpayDecimalsText.setText(".00");
		}

		// Cleared last, so the watchers fired by the text set above behave as they do during
		// loading.
		isFirstLoad = false;
	}

	/**
	 * 缓存支付类型的可用状态
	 */
	private void snapshotPaymentTypes() {
		// Copies only enabled into fresh PaymentType objects; ids and selection are not kept.
		savedPaymentTypes.clear();
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			PaymentType savePaymentType = new PaymentType();
			savePaymentType.enabled = paymentType.enabled;
			savedPaymentTypes.add(savePaymentType);
		}
	}

	/**
	 * 禁用文本输入框
	 */
	private void disableInput() {
		// Locks the amount, deposit row, remark and every method row, and hides the pay button;
		// nothing in this class enables them again.
		thisReceiveMoneyEdit.setEnabled(false);
		dingjinLayout.setEnabled(false);
		remarkEdit.setEnabled(false);
		startPayButton.setVisibility(View.GONE);
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			paymentType.enabled = false;
		}
		paymentTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * 解析金额为Double类型
	 * 
	 * @param value
	 * @return
	 */
	private double parseMoney(String value) {
		// Empty, null or unparsable text yields 0.0 and the exception is dropped, so callers treat
		// bad input as zero.
		double money = 0.00;
		if (!StringUtils.isNullOrEmpty(value)) {
			try {
				money = Double.parseDouble(value);
			} catch (Exception e) {
			}
		}

		return money;
	}

	/**
	 * 格式化实数值保留两位小数
	 * 
	 * @param value
	 * @return
	 */
	private String formatMoney(String value) {
		// Pattern "0.00": "12.5" becomes "12.50" and "0.5" becomes "0.50"; empty or unparsable
		// input returns "0.00".
		String result = "0.00";

		if (!StringUtils.isNullOrEmpty(value)) {
			try {
				Double d = Double.parseDouble(value);
				DecimalFormat df = new DecimalFormat("0.00");
				result = df.format(d);
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * 格式化小数部分保留两位小数
	 * 
	 * @param value
	 * @return
	 */
	private String formatDecimalPart(String value) {
		// Pattern ".00" drops the leading zero, so ".5" gives ".50"; empty or unparsable input
		// returns "0.00", not ".00".
		String result = "0.00";
		if (!StringUtils.isNullOrEmpty(value)) {
			try {
				Double d = Double.parseDouble(value);
				DecimalFormat df = new DecimalFormat(".00");
				result = df.format(d);
			} catch (Exception e) {
			}
		}

		return result;
	}
}
