/*
 * Loads an order's payment figures from the server and lets the user view, create or update one
 * payment record, chosen by the "iscreatepay" extra (0 view, 1 create, 2 update). onCreate reads
 * the extras, builds payment methods from permission data, wires listeners and requests "PayInfo".
 * The response fills unPaymentInfo, and fillPaymentInfo lays out the screen for the mode. Typing
 * an amount drives the real-pay text through AmountInputWatcher, and the real-pay watcher locks or
 * restores payment methods using the enabled flags saved in savedPaymentTypes. validateAndSubmit
 * checks the inputs before submitPayment posts "AddorEditPayNote"; initializing stays true until
 * fillPaymentInfo ends, so the watchers can tell setup from user edits.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.adapter.BaseListAdapter2;
import com.solvivo.home.db.ItemInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.entity.UnPaymentInfo;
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

/**
 * 项目收款
 */
public class ProjectPaymentActivity extends BaseActivity {
	/**
	 * Shown whenever loading fails or returns unusable data; clicking it runs loadPaymentInfo
	 * again.
	 */
	@ViewInject(id = R.id.rl_load_error)
	private RelativeLayout loadErrorLayout;
	/**
	 * The total, paid and unpaid amounts each have an integer text and a decimal text, both filled
	 * at the end of fillPaymentInfo.
	 */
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
	/** 整个页面滚动的ScrollView */
	@ViewInject(id = R.id.sv_project_payment)
	private ScrollView paymentScrollView;
	/**
	 * Amount received this time, limited to 6 integer and 2 decimal digits by AmountInputWatcher;
	 * every change recomputes realPayText.
	 */
	@ViewInject(id = R.id.et_this_receive_money)
	private EditText receiveMoneyInput;
	/**
	 * POS number; its row and divider are hidden when the response has no posNum.
	 */
	@ViewInject(id = R.id.tv_pay_number)
	private TextView payNumberText;
	@ViewInject(id = R.id.ll_pay_number)
	private LinearLayout payNumberLayout;
	@ViewInject(id = R.id.v_pay_number_below_line)
	private View payNumberDivider;
	/**
	 * Tapping this row toggles deposit use in onClick, but only while dingjinClickable is true.
	 */
	@ViewInject(id = R.id.ll_dingjin)
	private LinearLayout dingjinLayout;
	@ViewInject(id = R.id.tv_dingjin)
	private TextView dingjinText;
	@ViewInject(id = R.id.iv_dingjin_select)
	private ImageView dingjinSelectIcon;
	/**
	 * Amount actually paid: the received amount, minus the deposit when useDingjin is set. Its own
	 * watcher locks or restores the payment methods.
	 */
	@ViewInject(id = R.id.tv_real_pay)
	private TextView realPayText;
	@ViewInject(id = R.id.et_remark)
	private EditText remarkInput;
	/** 发起支付按钮 */
	@ViewInject(id = R.id.bt_start_pay)
	private Button startPayButton;
	/**
	 * Adapter over paymentTypes; click handlers and watchers change that list's flags and then
	 * call notifyDataSetChanged.
	 */
	private PaymentTypeAdapter paymentTypeAdapter;
	@ViewInject(id = R.id.lv_payment_type)
	private ListView paymentTypeList;
	/** 发送失败提示控件 */
	@ViewInject(id = R.id.ll_send_fail)
	private LinearLayout sendFailLayout;
	@ViewInject(id = R.id.tv_pay_state)
	private TextView payStateText;
	/** 定金下面分割线 */
	@ViewInject(id = R.id.v_dingjin_line)
	private View dingjinDivider;
	/** 支付方式下面部分的布局 */
	@ViewInject(id = R.id.ll_payment_type)
	private LinearLayout paymentTypeLayout;
	/**
	 * Parsed PayInfo response; null until the first successful load, and read by onClick,
	 * validation, submission and the amount watcher.
	 */
	private UnPaymentInfo unPaymentInfo;
	/**
	 * Sent as "Orderid" in both the load and the submit request.
	 */
	private String orderId;
	/**
	 * Built from permission data; list order is the row order in the ListView.
	 */
	private List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
	/**
	 * Holds only the enabled flags of paymentTypes, index-aligned with it, so the real-pay watcher
	 * can put those flags back after locking.
	 */
	private List<PaymentType> savedPaymentTypes = new ArrayList<PaymentType>();
	@ViewInject(id = R.id.tv_remark_length)
	private TextView remarkLengthText;
	/**
	 * Both dialogs are created on first use, and later requests call show on the same instance.
	 */
	private Dialog loadingDialog;
	private Dialog submitDialog;
	/** 此页面的功能： 0,查看 1,发起支付 2,更新支付信息 */
	private int createPayFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutView(R.layout.project_payment);

		// initPaymentTypes must run before bindListeners and loadPaymentInfo, because it creates
		// paymentTypeAdapter and the savedPaymentTypes snapshot that the watchers and
		// fillPaymentInfo read.
		readIntentExtras();
		initPaymentTypes();
		bindListeners();
		loadPaymentInfo();
	}

	/**
	 * 获取前一页面传来的数据
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		// A missing extra gives -1, which fillPaymentInfo handles in its final (update) branch.
		createPayFlag = intent.getIntExtra("iscreatepay", -1);
		LogUtils.debug("tag", "上个页面传来的isCreatepay" + createPayFlag);
	}

	/** 支付类型码 0 */
	private final String zeroCode = "0";
	/** 支付类型码 1 */
	private final String oneCode = "1";
	/** 支付类型码 2 */
	private final String twoCode = "2";
	/** 支付类型码 3 */
	private final String threeCode = "3";

	/**
	 * 初始化支付方式
	 */
	private void initPaymentTypes() {
		setLeft1("返回");
		setTitle("项目收款");

		// 支付方式由权限数据决定
		AuthDBManager authDBManager = new AuthDBManager(context);
		// Each charge item becomes one PaymentType; its Value becomes the code sent as Chargetype.
		List<AuthDBManager.ChargeItem> chargeList = authDBManager
				.getChargeList(AuthDBManager.PageAuth.Business.value());
		// With no charge items, no method could be chosen, so the amount, deposit, remark and
		// submit controls are disabled or hidden.
		if (chargeList != null && chargeList.size() > 0) {
			for (int i = 0; i < chargeList.size(); i++) {
				AuthDBManager.ChargeItem charge = chargeList.get(i);
				PaymentType paymentType = new PaymentType();
				paymentType.code = charge.Value;
				paymentType.name = charge.Name;
				paymentType.selectedIconRes = charge.ImgID;
				paymentType.unselectedIconRes = charge.grayImgID;
				paymentTypes.add(paymentType);
			}
		} else {
			receiveMoneyInput.setEnabled(false);
			dingjinLayout.setEnabled(false);
			paymentTypeLayout.setVisibility(View.GONE);
			remarkInput.setEnabled(false);
			startPayButton.setVisibility(View.GONE);
		}

		paymentTypeAdapter = new PaymentTypeAdapter(context, paymentTypes);
		paymentTypeList.setAdapter(paymentTypeAdapter);
		startPayButton.setSelected(true);
		// The first snapshot gives the real-pay watcher one saved flag per method before any data
		// arrives; every entry is true here, because PaymentType.enabled defaults to true.
		backupPaymentTypeChecked();
	}

	/**
	 * 绑定事件
	 */
	private void bindListeners() {
		// 加载时出现的错误提示布局
		loadErrorLayout.setOnClickListener(this);
		// 使用定金点击监听
		dingjinLayout.setOnClickListener(this);
		// 发起支付按钮
		startPayButton.setOnClickListener(this);
		// 限制收款金额的整数位数和小数位数
		receiveMoneyInput.addTextChangedListener(new AmountInputWatcher(receiveMoneyInput, 6, 2));
		remarkInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The warning appears once the text reaches 150 characters, but not during setup,
				// so loading a long stored remark shows no toast. The counter always updates; for
				// example, 42 characters shows "42/150".
				if (s.toString().length() >= 150 && !initializing) {
					ToastUtils.showToast(context, "第151个字不能输入");
				}
				remarkLengthText.setText(s.length() + "/150");
			}
		});
		// 使用定金且实付为0时锁定支付方式，否则恢复支付方式原来的可用状态
		realPayText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				LogUtils.debug("tag", "监听事件");
				// Empty real-pay text, for example while the deposit exceeds the amount, puts back
				// each method's saved enabled flag.
				if (!StringUtils.isEmpty(editable.toString())) {
					// 输入框里面已有数据
					double value = parseMoney(editable.toString());
					// A deposit equal to the amount, such as 500.00 received and 500.00 deposit,
					// makes real pay "0.00" and locks every method. After setup, method code "1"
					// is also forced as the only selection; during setup the loaded record keeps
					// its stored method.
					if (useDingjin && value == 0.0) {
						if (!initializing) {
							// 页面有修改
							for (int i = 0; i < paymentTypes.size(); i++) {
								PaymentType paymentType = paymentTypes.get(i);
								if (oneCode.equals(paymentType.code)) {
									paymentType.selected = true;
								} else {
									paymentType.selected = false;
								}
								paymentType.enabled = false;
							}
						} else {
							// 页面没有被修改只需将支付方式的enable属性修改即可
							for (int i = 0; i < paymentTypes.size(); i++) {
								PaymentType paymentType = paymentTypes.get(i);
								paymentType.enabled = false;
							}
						}
					} else {
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paymentType = paymentTypes.get(i);
							// 恢复支付方式原来的可用状态
							paymentType.enabled = savedPaymentTypes.get(i).enabled;
						}
					}
				} else {
					// 输入框里面没有文字
					for (int i = 0; i < paymentTypes.size(); i++) {
						PaymentType paymentType = paymentTypes.get(i);
						paymentType.enabled = savedPaymentTypes.get(i).enabled;
					}
				}
				paymentTypeAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_start_pay:// 点击发起支付和更新支付信息
			validateAndSubmit();
			break;
		case R.id.ll_dingjin:// 使用定金
			// fillPaymentInfo clears dingjinClickable in view and update modes, so the deposit
			// choice loaded from the server cannot be toggled.
			if (dingjinClickable) {
				double thisReceiveMoney = parseMoney(receiveMoneyInput.getText().toString());
				if (!useDingjin) {
					double dingjin = parseMoney(unPaymentInfo.DingjinMonty);
					// Turning the deposit on requires the amount to be at least the deposit. For
					// example, 300 against a 500 deposit gives -200 and is refused, while 800
					// gives real pay "300.00".
					if (thisReceiveMoney - dingjin < 0) {
						ToastUtils.showToast(context, "本次收款不能小于定抵款");
					} else {
						useDingjin = true;
						realPayText.setText(formatMoney((thisReceiveMoney - dingjin) + ""));
					}
				} else {
					// Turning the deposit off resets real pay to the full received amount.
					useDingjin = false;
					realPayText.setText(formatMoney(thisReceiveMoney + ""));
				}
				if (useDingjin) {
					dingjinSelectIcon.setBackgroundResource(R.drawable.blue_select);
				} else {
					dingjinSelectIcon.setBackgroundResource(R.drawable.blue_un_select);
				}
			}
			break;
		case R.id.rl_load_error:// 读取错误后重新读取
			// Retries the whole load from the error layout.
			loadPaymentInfo();
			break;
		}
	}

	/** 更新支付信息时的旧数据，用于判断数据是否有变化 */
	private String lastSubmitData = "";
	/**
	 * Joins the fields of both lastSubmitData and the update-time comparison string, so the two
	 * can be compared as whole strings.
	 */
	private final String dataSeparator = ";";

	/**
	 * 验证数据和提交数据
	 */
	private void validateAndSubmit() {
		// Checks run in a fixed order and stop at the first failure with a toast: empty amount,
		// non-positive amount, amount above the unpaid sum, empty real pay, non-positive real pay
		// without deposit, no method chosen, then, in update mode, unchanged data.
		if (StringUtils.isEmpty(receiveMoneyInput.getText().toString())) {
			// 本次收款为空
			ToastUtils.showToast(context, "本次收款不能为空");
		} else {
			Double thisReceiveMoney = parseMoney(receiveMoneyInput.getText().toString());
			if (thisReceiveMoney <= 0) {
				// 本次收款为0
				ToastUtils.showToast(context, "本次收款不能为0");
			} else {
				Double unPayMoney = parseMoney(unPaymentInfo.UnPayAmount);
				// The upper bound is the server's UnPayAmount; with 1000.00 unpaid, 1000.01 is
				// rejected and 1000.00 is accepted.
				if (thisReceiveMoney > unPayMoney) {
					// 本次收款大于未付金额时
					ToastUtils.showToast(context, "抱歉！历史收款金额不得超过订单总金额");
				} else {
					if (StringUtils.isEmpty(realPayText.getText().toString())) {
						// 实付为空
						ToastUtils.showToast(context, "实付不能为空");
					} else {
						// With a deposit, real pay may be 0 because the deposit covers the amount.
						if (parseMoney(realPayText.getText().toString()) <= 0 && !useDingjin) {
							// 未使用定金且实付款不大于0
							ToastUtils.showToast(context, "本次收款不能小于定抵款");
						} else {
							boolean isSelectPayment = false;
							String selectPaymentId = "";
							// Keeps the code of the last selected method in list order.
							for (int i = 0; i < paymentTypes.size(); i++) {
								PaymentType paymentType = paymentTypes.get(i);
								if (paymentType.selected) {
									isSelectPayment = true;
									selectPaymentId = paymentType.code;
								}
							}
							if (!isSelectPayment) {
								// 没有选择支付方式
								ToastUtils.showToast(context, "请选择支付方式");
							} else {
								// The amounts pass through parseMoney, so "500" and "500.00" both
								// become "500.0". The field order (amount, POS number, real pay,
								// method code, remark) matches lastSubmitData built in
								// fillPaymentInfo.
								if (createPayFlag == 2) {
									// 更新支付信息，需要跟旧数据对比，如果完全相同，不予提交
									String endPageData = parseMoney(receiveMoneyInput.getText().toString())
											+ dataSeparator + payNumberText.getText().toString() + dataSeparator
											+ parseMoney(realPayText.getText().toString()) + dataSeparator
											+ selectPaymentId + dataSeparator + remarkInput.getText().toString();
									if (endPageData.equals(lastSubmitData)) {
										// 数据完全相同
										ToastUtils.showToast(context, "抱歉！更新数据不能与旧数据相同");
										return;
									}
								}
								submitPayment();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 加载付款信息
	 */
	private void loadPaymentInfo() {
		// The first call creates the dialog; later calls show the existing one again.
		if (loadingDialog == null) {
			loadingDialog = ToastUtils.createLoadingDialog(context, "正在加载数据...");
		} else {
			loadingDialog.show();
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		parameter.put("Type", userManager.getUserInfo().ebs_type);
		LogUtils.debug("tag", StringUtils.mapToString(parameter));
		AfinalHttpApi.getInstance().request(buildUrl("3.7.0", true, "PayInfo", parameter, true),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(final Object response) {
						// Success and failure both end by dismissing loadingDialog.
						handleResponse((String) response);
					}

					@Override
					public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
						loadErrorLayout.setVisibility(View.VISIBLE);
					}

					// An empty body, a null parse result or an Issuccess other than "1" each show
					// the error layout and a toast. Only "1" hides the layout and fills the page.
					public void handleResponse(final String t) {
						super.onSuccess(t);
						loadingDialog.dismiss();
						if (StringUtils.isEmpty(t)) {
							ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
							loadErrorLayout.setVisibility(View.VISIBLE);
						} else {
							unPaymentInfo = JsonParser.parse(t, UnPaymentInfo.class);
							if (unPaymentInfo != null) {
								if ("1".equals(unPaymentInfo.Issuccess)) {
									loadErrorLayout.setVisibility(View.GONE);
									fillPaymentInfo();
								} else {
									ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
									loadErrorLayout.setVisibility(View.VISIBLE);
								}
							} else {
								ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
								loadErrorLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}, true);
	}

	/**
	 * 提交收款信息
	 */
	private void submitPayment() {
		if (submitDialog == null) {
			submitDialog = ToastUtils.createLoadingDialog(context, "正在提交数据...");
		} else {
			submitDialog.show();
		}
		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("Orderid", orderId);
		// payID is sent only in update mode (2).
		if (createPayFlag == 2) {
			parameter.put("payID", unPaymentInfo.PayID);
		}

		parameter.put("Type", userManager.getUserInfo().ebs_type);

		// DingjinID is sent only when the deposit is used.
		if (useDingjin) {
			parameter.put("DingjinID", unPaymentInfo.DingjinID);
		}
		// Both amounts are sent as the displayed text. Real pay is always in formatMoney's
		// two-decimal form, while the amount is whatever the user typed or the loaded formatted
		// value.
		parameter.put("PayAmount", receiveMoneyInput.getText().toString());
		parameter.put("PayRealAmount", realPayText.getText().toString());
		String Chargetype = "";
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			if (paymentType.selected) {
				Chargetype = paymentType.code;
			}
		}
		parameter.put("Chargetype", Chargetype);
		// The remark goes through EncodeUtils before it is added to the request.
		parameter.put("Des", EncodeUtils.encode(remarkInput.getText().toString()));
		LogUtils.debug("tag", StringUtils.mapToString(parameter));
		AfinalHttpApi.getInstance().request(buildUrl("3.7.0", true, "AddorEditPayNote", parameter, true),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(final Object response) {
						handleResponse((String) response);
					}

					@Override
					public void onFailure(final Throwable t, final int errorNo, final String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						submitDialog.dismiss();
						sendFailLayout.setVisibility(View.VISIBLE);
						ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
						// Only create mode relabels the button for a retry; update mode keeps its
						// label.
						if (createPayFlag == 1) {
							startPayButton.setText("重新发起");
						}
					}

					public void handleResponse(final String t) {
						super.onSuccess(t);
						submitDialog.dismiss();
						// Clears the failure hint from an earlier attempt before the new result is
						// checked.
						sendFailLayout.setVisibility(View.INVISIBLE);
						if (StringUtils.isEmpty(t)) {
							sendFailLayout.setVisibility(View.VISIBLE);
							ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
							if (createPayFlag == 1) {
								startPayButton.setText("重新发起");
							}
						} else {
							RequestResult requestResult = JsonParser.parse(t, RequestResult.class);
							if (requestResult != null) {
								// Success shows a mode-specific toast and closes the activity. A
								// server-side refusal shows errormessage and leaves the page for
								// another try.
								if ("1".equals(requestResult.issuccess)) {
									if (createPayFlag == 1) {
										ToastUtils.showToast(context, "发起成功");
									} else if (createPayFlag == 2) {
										ToastUtils.showToast(context, "更新成功");
									}
									finish();
								} else {
									if (createPayFlag == 1) {
										startPayButton.setText("重新发起");
									}
									ToastUtils.showToast(context, requestResult.errormessage);
								}
							} else {
								sendFailLayout.setVisibility(View.VISIBLE);
								ToastUtils.showToast(context, "网络连接失败，请检查网络设置后重试");
								if (createPayFlag == 1) {
									startPayButton.setText("重新发起");
								}
							}
						}
					}
				}, true);
	}

	/**
	 * 已接收到信息后将信息填入控件中
	 */
	private void fillPaymentInfo() {
		// Three mode branches come first; the POS, deposit and summary-amount layout after them
		// runs in every mode.
		if (createPayFlag == 0) {
			// 查看
			receiveMoneyInput.setText(formatMoney(unPaymentInfo.PayAmount));
			receiveMoneyInput.setSelection(receiveMoneyInput.getText().toString().length());
			ToolsDatabaseManager tdm = new ToolsDatabaseManager(this, "paystate");
			// PayState must be an integer string; Integer.parseInt throws otherwise. The name
			// comes from the "paystate" table, and the label is left unchanged if no row matches.
			ItemInfo itemInfo = tdm.getItemInfo(Integer.parseInt(unPaymentInfo.PayState));
			if (itemInfo != null) {
				payStateText.setText(itemInfo.name);
			}
			dingjinClickable = false;
			// Only "0" and "1" are handled; any other value leaves useDingjin as it was.
			if ("0".equals(unPaymentInfo.IsUseDingjin)) {
				useDingjin = false;
				dingjinSelectIcon.setBackgroundResource(R.drawable.blue_un_select);
			} else if ("1".equals(unPaymentInfo.IsUseDingjin)) {
				useDingjin = true;
				dingjinSelectIcon.setBackgroundResource(R.drawable.blue_select);
			}
			// 计算实收金额
			double value;
			if (useDingjin) {
				// For example, PayAmount 1200 and DingjinMonty 200 give real pay 1000.00.
				value = parseMoney(unPaymentInfo.PayAmount) - parseMoney(unPaymentInfo.DingjinMonty);
			} else {
				value = parseMoney(unPaymentInfo.PayAmount);
			}
			if (!StringUtils.isEmpty(unPaymentInfo.Chargetype)) {
				// 设置支付方式
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if (paymentType.code.equals(unPaymentInfo.Chargetype)) {
						paymentType.selected = true;
					} else {
						paymentType.selected = false;
					}
				}
			}
			paymentTypeAdapter.notifyDataSetChanged();
			// The snapshot is taken before disableEditing, so it keeps the flags as they were
			// before the lock.
			backupPaymentTypeChecked();
			// This runs the real-pay watcher while initializing is still true, so it changes only
			// enabled flags and leaves the loaded selection alone.
			realPayText.setText(formatMoney(value + ""));
			remarkInput.setText(unPaymentInfo.Des);
			disableEditing();
		} else if (createPayFlag == 1) {
			// 发起支付
			startPayButton.setText("发起支付");
			// Create mode leaves the inputs empty and the method flags as permission data set
			// them.
			backupPaymentTypeChecked();
		} else {
			// 更新支付信息
			startPayButton.setText("更新支付信息");
			receiveMoneyInput.setText(formatMoney(unPaymentInfo.PayAmount));
			receiveMoneyInput.setSelection(receiveMoneyInput.getText().toString().length());
			ToolsDatabaseManager tdm = new ToolsDatabaseManager(this, "paystate");
			ItemInfo itemInfo = tdm.getItemInfo(Integer.parseInt(unPaymentInfo.PayState));
			if (itemInfo != null) {
				payStateText.setText(itemInfo.name);
			}
			// "0" locks only the amount field; the method and remark rules are applied separately
			// below.
			if ("0".equals(unPaymentInfo.IsEditPayAmount)) {
				receiveMoneyInput.setEnabled(false);
			}
			dingjinClickable = false;
			if ("0".equals(unPaymentInfo.IsUseDingjin)) {
				useDingjin = false;
				dingjinSelectIcon.setBackgroundResource(R.drawable.blue_un_select);
			} else if ("1".equals(unPaymentInfo.IsUseDingjin)) {
				useDingjin = true;
				dingjinSelectIcon.setBackgroundResource(R.drawable.blue_select);
			}
			// 计算实收金额
			double value;
			if (useDingjin) {
				value = parseMoney(unPaymentInfo.PayAmount) - parseMoney(unPaymentInfo.DingjinMonty);
			} else {
				value = parseMoney(unPaymentInfo.PayAmount);
			}
			boolean isExistPaytypeId = false;
			if (!StringUtils.isEmpty(unPaymentInfo.Chargetype)) {
				// 设置支付方式
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if (paymentType.code.equals(unPaymentInfo.Chargetype)) {
						paymentType.selected = true;
						isExistPaytypeId = true;
					} else {
						paymentType.selected = false;
					}
				}
			}
			// Warns when the stored method is not among the permitted ones, including an empty
			// Chargetype, unless Chargetype is "-1".
			if (!isExistPaytypeId && !"-1".equals(unPaymentInfo.Chargetype)) {
				ToastUtils.showToast(context, "权限调整，暂时不能修改");
			}
			remarkInput.setText(unPaymentInfo.Des);
			// "0" locks every method, "2" locks only code "0" and enables the rest, and other
			// values keep the current flags.
			if ("0".equals(unPaymentInfo.IsEditChargetype)) {
				// 设置支付方式的可编辑性
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					paymentType.enabled = false;
				}
			} else if ("2".equals(unPaymentInfo.IsEditChargetype)) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if ("0".equals(paymentType.code)) {
						paymentType.enabled = false;
					} else {
						paymentType.enabled = true;
					}
				}
			}
			paymentTypeAdapter.notifyDataSetChanged();
			// Taken after the server's edit rules, so the real-pay watcher restores those rules
			// rather than the defaults.
			backupPaymentTypeChecked();
			realPayText.setText(formatMoney(value + ""));

			// Baseline for the update comparison; a null POS number or remark becomes "" to match
			// empty fields. For example, amount "500", no posNum, real 500, Chargetype "2" and
			// remark "abc" give "500.0;;500.0;2;abc".
			lastSubmitData = parseMoney(receiveMoneyInput.getText().toString()) + dataSeparator + (unPaymentInfo.posNum == null ? "" : unPaymentInfo.posNum)
					+ dataSeparator + parseMoney(realPayText.getText().toString()) + dataSeparator
					+ unPaymentInfo.Chargetype + dataSeparator + (unPaymentInfo.Des == null ? "" : unPaymentInfo.Des);
		}
		// 没有POS单号时隐藏
		if (StringUtils.isEmpty(unPaymentInfo.posNum)) {
			payNumberLayout.setVisibility(View.GONE);
			payNumberDivider.setVisibility(View.GONE);
		} else {
			payNumberText.setText(unPaymentInfo.posNum);
		}
		// 定金，没有定金时隐藏
		dingjinText.setText(formatMoney(unPaymentInfo.DingjinMonty));
		// An empty or non-positive DingjinID means there is no deposit: useDingjin is cleared and
		// the row is hidden. A non-numeric DingjinID makes Integer.parseInt throw.
		if (StringUtils.isEmpty(unPaymentInfo.DingjinID) || Integer.parseInt(unPaymentInfo.DingjinID) <= 0) {
			useDingjin = false;
			dingjinLayout.setVisibility(View.GONE);
			dingjinDivider.setVisibility(View.GONE);
		}
		// A fully paid order (OrderAmount equal to AllPayAmount as doubles) is read-only in every
		// mode, as is view mode.
		if (parseMoney(unPaymentInfo.OrderAmount) == parseMoney(unPaymentInfo.AllPayAmount) || createPayFlag == 0) {
			disableEditing();
		}
		// Splits at the dot. For example, "1234.5" shows "1234" and formatDecimalPart(".5"), which
		// is ".50"; a value without a dot shows ".00".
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
			alreadyPayDecimalsText.setText(formatDecimalPart("." + allreadyPayArr[1]));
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
		// From here on, the remark and real-pay watchers treat every change as a user edit.
		initializing = false;
	}

	/**
	 * Copies only enabled into fresh PaymentType objects; no other field of the snapshot entries
	 * is read.
	 */
	private void backupPaymentTypeChecked() {
		savedPaymentTypes.clear();
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			PaymentType savePaymentType = new PaymentType();
			savePaymentType.enabled = paymentType.enabled;
			savedPaymentTypes.add(savePaymentType);
		}
	}

	/**
	 * 让所有的编辑框变成不可编辑状态
	 */
	private void disableEditing() {
		receiveMoneyInput.setEnabled(false);
		dingjinLayout.setEnabled(false);
		remarkInput.setEnabled(false);
		startPayButton.setVisibility(View.GONE);
		// Clears every method's enabled flag; the adapter then draws the rows greyed, and clicks
		// on them do nothing.
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			paymentType.enabled = false;
		}
		paymentTypeAdapter.notifyDataSetChanged();
	}

	/**
	 * 转换成金钱数据
	 */
	private double parseMoney(final String str) {
		// Empty or unparseable text gives 0, so callers cannot tell "0" from bad input.
		if (!StringUtils.isEmpty(str)) {
			try {
				return Double.parseDouble(str);
			} catch (Exception ex) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Always returns two decimals; for example, "1234.5" gives "1234.50" and "abc" gives "0.00".
	 */
	private String formatMoney(final String str) {
		if (!StringUtils.isEmpty(str)) {
			Double value;
			try {
				value = Double.parseDouble(str);
				DecimalFormat df = new DecimalFormat(
						"0.00"); // 保留两位小数
				return df.format(value);
			} catch (Exception ex) {
				return "0.00";
			}
		}
		return "0.00";
	}

	/**
	 * The ".00" pattern turns 0.5 into ".50"; the fallback "0.00" keeps a leading zero.
	 */
	private String formatDecimalPart(final String str) {
		if (!StringUtils.isEmpty(str)) {
			Double value;
			try {
				value = Double.parseDouble(str);
				DecimalFormat df = new DecimalFormat(
						".00");
				return df.format(value);
			} catch (Exception ex) {
				return "0.00";
			}
		}
		return "0.00";
	}

	/**
	 * 收款金额TextWatcher
	 */
	class AmountInputWatcher implements TextWatcher {
		private EditText editText;
		/**
		 * Captured in beforeTextChanged so that an edit over the limit can be reverted to it.
		 */
		private String previousText;
		private int integerLength;
		private int decimalLength;
		private int cursorPos;
		/**
		 * Indexed by digit count minus one for the toast, so an integerLength of 6 picks the sixth
		 * entry.
		 */
		private String[] chineseDigits = { "一", "两", "三", "四", "五", "六", "七", "八", "九", "十" };

		/**
		 * @param editText
		 * @param integerLength 整数位数
		 * @param decimalLength 小数位数
		 */
		public AmountInputWatcher(EditText editText, int integerLength, int decimalLength) {
			this.editText = editText;
			this.integerLength = integerLength;
			this.decimalLength = decimalLength;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String result = editText.getText().toString();
			if (result.contains(".")) {
				// A lone "." splits into an empty array and is left as typed.
				if (result.split("\\.").length == 0) {
					// 只有小数点
				} else {
					// 判断整数部分
					if (result.split("\\.").length > 0 && result.split("\\.")[0].length() > integerLength) {
						if (editText.getSelectionStart() == 0) {
							cursorPos = 0;
						} else {
							cursorPos = editText.getSelectionStart() - 1;
						}
						// setText runs this watcher again with the reverted text, which passes the
						// checks. The cursor moves one place left and is clamped to the reverted
						// length.
						editText.setText(previousText);
						editText.setSelection(Math.min(cursorPos, editText.getText().length()));
						ToastUtils.showToast(context, "整数最多只能输入" + chineseDigits[integerLength - 1] + "位");
					} else if (result.split("\\.").length > 1 && result.split("\\.")[1].length() > decimalLength) {
						// 判断小数部分
						if (editText.getSelectionStart() == 0) {
							cursorPos = 0;
						} else {
							cursorPos = editText.getSelectionStart() - 1;
						}
						editText.setText(previousText);
						editText.setSelection(Math.min(cursorPos, editText.getText().length()));
						ToastUtils.showToast(context, "小数最多只能能输入" + chineseDigits[decimalLength - 1] + "位");
					}
				}
			} else {
				// Without a dot the whole text is the integer part, so "1234567" is reverted.
				if (result.length() > integerLength) {
					if (editText.getSelectionStart() == 0) {
						cursorPos = 0;
					} else {
						cursorPos = editText.getSelectionStart() - 1;
					}
					editText.setText(previousText);
					editText.setSelection(Math.min(cursorPos, editText.getText().length()));
					ToastUtils.showToast(context, "整数最多只能能输入" + chineseDigits[integerLength - 1] + "位");
				}
			}

			// Recomputed after any revert from the field's current text. With a 200 deposit, 150
			// clears real pay and 250 gives "50.00"; unPaymentInfo is read only when the deposit
			// is used.
			double thisReceiveMoney = ProjectPaymentActivity.this.parseMoney(receiveMoneyInput.getText().toString());
			if (useDingjin) {
				double dingjin = ProjectPaymentActivity.this.parseMoney(unPaymentInfo.DingjinMonty);
				if (thisReceiveMoney - dingjin < 0) {
					realPayText.setText("");
				} else {
					realPayText.setText(formatMoney((thisReceiveMoney - dingjin) + ""));
				}
			} else {
				if (thisReceiveMoney < 0) {
					realPayText.setText("");
				} else {
					realPayText.setText(formatMoney(thisReceiveMoney + ""));
				}
			}
		}
	}

	/**
	 * 此页面是否处于初始化状态
	 */
	private boolean initializing = true;
	/**
	 * 是否选择了定金勾选
	 */
	private boolean useDingjin = false;
	/**
	 * 定金部分是否可以点击
	 */
	private boolean dingjinClickable = true;

	/**
	 * 支付方式
	 */
	private class PaymentType implements Serializable {
		/** 已选图标 */
		public int selectedIconRes;
		/** 未选图标 */
		public int unselectedIconRes;
		public String name;
		/**
		 * Sent as Chargetype and compared with the loaded record's Chargetype.
		 */
		public String code;
		/**
		 * A false value greys the row and makes row clicks do nothing.
		 */
		public boolean enabled = true;
		public boolean selected = false;
	}

	/**
	 * 支付方式列表
	 */
	class PaymentTypeAdapter extends BaseListAdapter2<PaymentType> {

		public PaymentTypeAdapter(final Context context, final List<PaymentType> values) {
			super(context, values);
		}

		@Override
		protected View getView(View convertView, final int position) {
			PaymentTypeViewHolder viewHolder;
			if (convertView == null) {
				// The holder is stored as the row's tag so a recycled row skips the findViewById
				// calls.
				convertView = inflater.inflate(R.layout.start_payment_pay_type_item, null);
				viewHolder = new PaymentTypeViewHolder();
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_payment_type);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_payment_icon);
				viewHolder.selectView = (ImageView) convertView.findViewById(R.id.iv_payment_select);
				viewHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_pay_type_item_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PaymentTypeViewHolder) convertView.getTag();
			}
			final PaymentType paymentType = dataList.get(position);

			// The listener is set on every bind with the current position, so a recycled row
			// selects its new item.
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click on an enabled row selects only that position and deselects all
					// others.
					if (paymentType.enabled) {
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
			final boolean isSelect = paymentType.selected;
			String name = paymentType.name;
			if (isSelect) {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_select);
			} else {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_un_select);
			}
			// On disabled rows, the selected method keeps its colour icon and dark text while the
			// others turn grey. Enabled rows always use the colour icon.
			if (!paymentType.enabled) {
				if (paymentType.selected) {
					viewHolder.iconView.setImageResource(paymentType.selectedIconRes);
					viewHolder.titleText.setTextColor(Color.parseColor("#313232"));
				} else {
					viewHolder.iconView.setImageResource(paymentType.unselectedIconRes);
					viewHolder.titleText.setTextColor(Color.parseColor("#999999"));
				}
			} else {
				viewHolder.iconView.setImageResource(paymentType.selectedIconRes);
				viewHolder.titleText.setTextColor(Color.parseColor("#313232"));
			}
			viewHolder.titleText.setText(name);
			return convertView;
		}

		class PaymentTypeViewHolder {
			TextView titleText;
			ImageView iconView;
			ImageView selectView;
			LinearLayout parentLayout;
		}
	}
}
