/*
 * Shows a payment-collection form for one order in one of three modes, chosen by
 * customerDetail.iscreateoreditpay: 0 is view-only, 1 creates a payment, and any other value
 * updates one. onCreate reads the order id and CustomerDetail from the Intent and binds the
 * listeners. initData then builds receive-type grid items from the local tool store and
 * payment-type list items from AuthDBManager charge items, and prefills and locks fields to suit
 * the mode. The two adapters share the receiveTypes and paymentTypes lists with the activity, so
 * selection lives in each item's selected and enabled flags, which submitPayment and postPayment
 * scan later. Submitting validates the input, rejects an update that changes nothing, posts a
 * "NormalPay" request and handles its JSON result.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.adapter.BaseListAdapter;
import com.solvivo.jc.db.ItemInfo;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;
import com.solvivo.jc.net.AfinalHttpApi;
import com.solvivo.jc.net.JsonParser;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.TextUtil;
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
 * 发起收款界面
 */
public class StartPaymentActivity extends BaseActivity {
	/**
	 * The afinal ViewInject annotation binds each view field below to the layout id it names.
	 */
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
	
	@ViewInject(id=R.id.tv_remark_length)
	private TextView remarkLengthView;
	@ViewInject(id=R.id.ll_send_fail)
	private LinearLayout sendFailLayout;
	@ViewInject(id=R.id.ll_pament_type)
	private LinearLayout paymentTypeLayout;

	/**
	 * Both adapters are built over the same list objects as receiveTypes and paymentTypes. A flag
	 * changed in those lists shows on screen after notifyDataSetChanged.
	 */
	private ReceiveTypeAdapter receiveTypeAdapter;
	private PaymentTypeAdapter paymentTypeAdapter;

	/**
	 * Set from the Intent in loadIntentExtras. initData and submitPayment read its fields
	 * directly, so the caller must supply it.
	 */
	private CustomerDetail customerDetail;
	private String orderId;

	private Dialog loadingDialog;

	private List<ReceiveType> receiveTypes = new ArrayList<ReceiveType>();
	private List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
	/**
	 * These codes match the tool-store ids that initData maps to icons. A tap on
	 * weikuanReceiveCode triggers the balance auto-fill in ReceiveTypeAdapter.
	 */
	private final String designCostReceiveCode = "0";// 设计费的收款码
	private final String decorationCostReceiveCode = "1";// 装修款的收款码
	private final String mainMaterialReceiveCode = "2";// 主材款的收款码
	private final String weikuanReceiveCode = "3";// 尾款的收款码
	
	/**
	 * weikuanPayCode is compared with the receive-type id curpaytypeid in update mode, and
	 * designCostPayCode with payment-type ids when iseditchargetype is 2.
	 */
	private final String designCostPayCode = "0";
	private final String decorationCostPayCode = "1";
	private final String mainMaterialPayCode = "2";
	private final String weikuanPayCode = "3";
	
	/**
	 * Format is total;receiveTypeId;thisAmount;chargeType;remark, with amounts as parsed doubles.
	 * For example, an order amount of 1000 becomes "1000.0", and submitPayment turns the text
	 * "1000.00" into "1000.0" too, so unchanged data compares equal.
	 */
	private String lastSubmittedData = "";// 更新操作时上一次提交的数据
	private final String dataSeparator=";";//数据连接分隔符
	/**
	 * Stays true while initData calls setText, so the remark watcher does not toast over prefilled
	 * text. It is cleared at the end of initData.
	 */
	private boolean isInitializing=true;//正在初始化界面数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.start_payment);

		// loadIntentExtras must run before initData, which reads customerDetail. bindListeners
		// runs first as well, so the watchers and the remark counter already react to the text
		// initData fills in.
		loadIntentExtras();
		bindListeners();
		initData();
	}

	/**
	 * 加载上一页传来的参数
	 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		customerDetail = (CustomerDetail) intent
				.getSerializableExtra("customerDetail");
	}

	private void initData() {
		setLeft1("返回");
		setTitle("发起收款");
		// Loads receive-type items stored under the "paynote_paytype" key. Each item keeps its id
		// and name.
		ToolsDatabaseManager toolsDatabaseManager = new ToolsDatabaseManager(
				mContext, "paynote_paytype");

		List<ItemInfo> tools = toolsDatabaseManager.getItems();
		LogUtils.debug("tag", "收款的类型有" + tools.size());
		for (int i = 0; i < tools.size(); i++) {
			ItemInfo tool = tools.get(i);
			LogUtils.debug("tag", "收款的类型有" + tool.name);
			ReceiveType recieveType = new ReceiveType();
			recieveType.id = tool.id;
			recieveType.name = tool.name;
			// Only ids "0", "1" and "2" get their own icons. Any other id, including "3", falls to
			// the balance icons.
			if ("0".equals(recieveType.id)) {
				recieveType.unselectIcon = R.drawable.design_cost_unselect;
				recieveType.selectIcon = R.drawable.design_cost_select;
			} else if ("1".equals(recieveType.id)) {
				recieveType.unselectIcon = R.drawable.decoration_cost_unselect;
				recieveType.selectIcon = R.drawable.decoration_cost_select;
			} else if ("2".equals(recieveType.id)) {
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

		// 设置支付方式
		AuthDBManager authDBManager=new AuthDBManager(mContext);
		// Each charge item allowed for the CooperationPrice page becomes a payment type whose id
		// is its Value. Later code runs Integer.parseInt on these ids, so they must be numeric.
		List<AuthDBManager.ChargeItem> chargeItems=authDBManager.getChargeItems(AuthDBManager.PageAuth.CooperationPrice.value());
		if(chargeItems!=null&&chargeItems.size()>0){
			for(int i=0;i<chargeItems.size();i++){
				AuthDBManager.ChargeItem chargeItem=chargeItems.get(i);
				PaymentType paymentType = new PaymentType();
				paymentType.id = chargeItem.Value;
				paymentType.name = chargeItem.Name;
				paymentType.selectedIcon = chargeItem.ImgID;
				paymentType.unselectedIcon = chargeItem.grayImgID;
				paymentTypes.add(paymentType);
			}
		}else{
			// 没有支付方式权限时禁止编辑
			totalMoneyEdit.setEnabled(false);
			// Receive types are only flagged here. Their taps are blocked because the click
			// handler checks enabled, and the grid refreshes when a later branch notifies it.
			for(int i=0;i<receiveTypes.size();i++){
				ReceiveType receiveType=receiveTypes.get(i);
				receiveType.enabled=false;
			}
			thisReceiveMoneyEdit.setEnabled(false);
			paymentTypeLayout.setVisibility(View.GONE);
			remarkEdit.setEnabled(false);
			startPayButton.setVisibility(View.GONE);
		}
		paymentTypeAdapter = new PaymentTypeAdapter(mContext, paymentTypes);
		paymentTypeList.setAdapter(paymentTypeAdapter);

		startPayButton.setSelected(true);
		// View-only mode fills every field from customerDetail, then locks it. Receive and payment
		// ids go through Integer.parseInt to match the saved values.
		if (customerDetail.iscreateoreditpay == 0) {
			// 仅仅查看
			totalMoneyEdit.setText(formatAmount(customerDetail.orderamount+""));
			totalMoneyEdit.setSelection(totalMoneyEdit.getText().toString()
					.length());

			// 设置收款类型

			for (int i = 0; i < receiveTypes.size(); i++) {
				ReceiveType receiveType = receiveTypes.get(i);
				// At most one receive type ends up selected. If curpaytypeid matches no id, none
				// is selected.
				if (customerDetail.curpaytypeid == Integer
						.parseInt(receiveType.id)) {
					receiveType.selected = true;
				} else {
					receiveType.selected = false;
				}
				receiveType.enabled = false;
			}
			receiveTypeAdapter.notifyDataSetChanged();

			thisReceiveMoneyEdit.setText(formatAmount(customerDetail.curpayamount+""));

			remarkEdit.setText(customerDetail.curpaydec);

			for (int i = 0; i < paymentTypes.size(); i++) {
				PaymentType paymentType = paymentTypes.get(i);
				if (Integer.parseInt(paymentType.id) == customerDetail.curpaychargetype) {
					paymentType.selected = true;
				} else {
					paymentType.selected = false;
				}
			}

			paymentTypeAdapter.notifyDataSetChanged();

			// lockInputs also disables the payment items, notifies both adapters and hides the
			// submit button, so submitPayment cannot be reached in this mode.
			lockInputs();
		} else if (customerDetail.iscreateoreditpay == 1) {
			// Create mode prefills only the total. The receive type, amount, payment type and
			// remark start empty or unselected.
			totalMoneyEdit.setText(formatAmount(customerDetail.orderamount+""));
			totalMoneyEdit.setSelection(totalMoneyEdit.getText().toString()
					.length());
			startPayButton.setText("发起支付");
		} else {
			// 更新操作，填充原有信息
			startPayButton.setText("更新支付信息");
			totalMoneyEdit.setText(formatAmount(customerDetail.orderamount+""));
			totalMoneyEdit.setSelection(totalMoneyEdit.getText().toString()
					.length());

			// 选择正确的收款类型
			for (int i = 0; i < receiveTypes.size(); i++) {
				ReceiveType receiveType = receiveTypes.get(i);
				if (customerDetail.curpaytypeid == Integer
						.parseInt(receiveType.id)) {
					receiveType.selected = true;
				} else {
					receiveType.selected = false;
				}
				receiveType.enabled = false;
			}

			// curpaytypeid is a receive-type id; it is compared with weikuanPayCode, which holds
			// the same "3" as weikuanReceiveCode.
			if (customerDetail.curpaytypeid == Integer.parseInt(weikuanPayCode)) {
				// 尾款无法编辑
				totalMoneyEdit.setEnabled(false);
				thisReceiveMoneyEdit.setEnabled(false);
			}

			receiveTypeAdapter.notifyDataSetChanged();

			thisReceiveMoneyEdit
					.setText(formatAmount(customerDetail.curpayamount+""));
			// Whether this amount can be edited comes from the server flag iseditpayamount. At 0
			// the field stays read-only.
			if (customerDetail.iseditpayamount == 0) {
				thisReceiveMoneyEdit.setEnabled(false);
			}

			remarkEdit.setText(customerDetail.curpaydec);
			// The total is locked only when neither the charge type nor the amount may be edited.
			if (customerDetail.iseditchargetype == 0
					&& customerDetail.iseditpayamount == 0) {
				totalMoneyEdit.setEnabled(false);
			}

			// Records whether the saved charge type is still among the authorised payment types.
			// When it is not, and curpaychargetype is not -1, a toast reports it and no payment
			// type is preselected.
			boolean isExistPaytypeId = false;
			for (int i = 0; i < paymentTypes.size(); i++) {
				PaymentType paymentType = paymentTypes.get(i);
				if (Integer.parseInt(paymentType.id) == customerDetail.curpaychargetype) {
					paymentType.selected = true;
					isExistPaytypeId = true;
				} else {
					paymentType.selected = false;
				}
			}
			if (!isExistPaytypeId
					&& -1 != customerDetail.curpaychargetype) {
				ToastUtils2.showToast(mContext, "权限调整，暂时不能修改");
			}
			// At 0 every payment type is disabled. At 2 only designCostPayCode "0" is disabled and
			// the rest are enabled. Any other value leaves the default enabled flags.
			if (customerDetail.iseditchargetype == 0) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					paymentTypes.get(i).enabled = false;
				}
			} else if (2 == customerDetail.iseditchargetype) {
				for (int i = 0; i < paymentTypes.size(); i++) {
					PaymentType paymentType = paymentTypes.get(i);
					if (designCostPayCode.equals(paymentType.id)) {
						paymentType.enabled = false;
					} else {
						paymentType.enabled = true;
					}
				}
			}

			paymentTypeAdapter.notifyDataSetChanged();
			// Snapshot in the same format submitPayment builds, so an update without changes can
			// be caught before posting.
			lastSubmittedData=parseAmount(customerDetail.orderamount+"")+dataSeparator+customerDetail.curpaytypeid+dataSeparator+parseAmount(customerDetail.curpayamount+"")+dataSeparator+customerDetail.curpaychargetype+dataSeparator+customerDetail.curpaydec;
		}
		// Cleared only after every prefill setText, so the remark toast fires only for user edits.
		isInitializing=false;
	}

	/**
	 * 将文本框,listview,grid等输入框禁止操作
	 */
	private void lockInputs() {
		// Disables every input, including the item flags checked by both adapters' click handlers,
		// then refreshes both lists.
		totalMoneyEdit.setEnabled(false);

		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType receiveType = receiveTypes.get(i);
			receiveType.enabled = false;
		}

		thisReceiveMoneyEdit.setEnabled(false);

		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			paymentType.enabled = false;
		}
		paymentTypeAdapter.notifyDataSetChanged();
		receiveTypeAdapter.notifyDataSetChanged();

		remarkEdit.setEnabled(false);

		startPayButton.setVisibility(View.GONE);
	}

	private void bindListeners() {
		startPayButton.setOnClickListener(this);
		// Both amount fields allow at most 6 integer digits and 2 decimal digits.
		InputLimitWatcher totalTextWatcher=new InputLimitWatcher(totalMoneyEdit, 6, 2);
		totalMoneyEdit.addTextChangedListener(totalTextWatcher);
		InputLimitWatcher thisReceiveTextWatcher=new InputLimitWatcher(thisReceiveMoneyEdit, 6, 2);
		thisReceiveMoneyEdit.addTextChangedListener(thisReceiveTextWatcher);
		
		remarkEdit.addTextChangedListener(new TextWatcher() {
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
				// Toasts on every edit once the remark reaches 150 characters. The counter always
				// shows the current length, for example "37/150".
				if(s.toString().length()>=150&&!isInitializing){
					ToastUtils2.showToast(mContext, "第151个字不能输入");
				}
				remarkLengthView.setText(s.length() + "/150");
			}
		});
	}
	
	//输入框限制输入类
	class InputLimitWatcher implements TextWatcher{
		/**
		 * Saves the text before each change and restores it when the new text breaks the digit
		 * limits. The restoring setText calls this watcher again, but the old text passes the
		 * checks, so it stops there. For example, "123456.78" plus another "9" has three decimals
		 * and reverts, and "123456" plus "7" has seven integer digits and reverts.
		 */
		private EditText watchedEdit;
		private int integerLength;//自定义的整数长度
		private int decimalLength;//自定义的小数长度
		/**
		 * Indexed by limit minus one for the toast text, so both limits must be between 1 and 10.
		 */
		private String[] chineseNumerals={"一","两","三","四","五","六","七","八","九","十"};
		private String previousText;
		private int cursorPosition;

		public InputLimitWatcher(EditText editText,int intgerLength,int decimalLength){
			this.watchedEdit=editText;
			this.integerLength=intgerLength;
			this.decimalLength=decimalLength;
		};
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			previousText=s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String result=watchedEdit.getText().toString();
			if(result.contains(".")){
				// A lone "." splits into an empty array because trailing empty strings are
				// dropped, so this guard prevents an index error. "12." splits into ["12"], which
				// skips the decimal check, and ".5" splits into ["", "5"].
				if(result.split("\\.").length!=0){
				   if(result.split("\\.")[0].length()>integerLength){
					   if(watchedEdit.getSelectionStart()==0){
						   cursorPosition=0;
					   }else{
						   // The cursor moves back by one on the assumption that the rejected edit
						   // was a single typed character; after a longer paste it is kept within
						   // the restored text.
						   cursorPosition=watchedEdit.getSelectionStart()-1;
					   }
					   watchedEdit.setText(previousText);
					   // Clamped because the restored text may be shorter than the cursor
					   // position.
					   watchedEdit.setSelection(Math.min(cursorPosition, watchedEdit.length()));
					   ToastUtils2.showToast(mContext, "整数最多只能输入"+chineseNumerals[integerLength-1]+"位");
				   }else if(result.split("\\.").length>1&&result.split("\\.")[1].length()>decimalLength){
					   if(watchedEdit.getSelectionStart()==0){
						   cursorPosition=0;
					   }else{
						   cursorPosition=watchedEdit.getSelectionStart()-1;
					   }
					   watchedEdit.setText(previousText);
					   watchedEdit.setSelection(Math.min(cursorPosition, watchedEdit.length()));
					   ToastUtils2.showToast(mContext, "小数最多只能输入"+chineseNumerals[decimalLength-1]+"位");
				   }
				}
			}else{
				if(result.length()>integerLength){
					   if(watchedEdit.getSelectionStart()==0){
						   cursorPosition=0;
					   }else{
						   cursorPosition=watchedEdit.getSelectionStart()-1;
					   }
					   watchedEdit.setText(previousText);
					   watchedEdit.setSelection(Math.min(cursorPosition, watchedEdit.length()));
					   ToastUtils2.showToast(mContext, "整数最多只能输入"+chineseNumerals[integerLength-1]+"位");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_start_pay:
			submitPayment();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in order: total, receive type, this amount, the paid-total cap, payment type,
	 * then the update no-change check. Each failure shows a toast and returns without posting.
	 */
	private void submitPayment() {
		// 校验数据
		if (StringUtils.isNullOrEmpty(totalMoneyEdit.getText()
				.toString())) {
			ToastUtils2.showToast(mContext, "订单总金额不能为空");
			return;
		} else if (parseAmount(totalMoneyEdit.getText().toString()) <= 0) {
			ToastUtils2.showToast(mContext, "订单总金额不能为0");
			return;
		}

		boolean isSelectReceive = false;
		String selectReceiveTypeId = "";

		// Keeps the last selected item. The adapters' single-select taps leave at most one
		// selected.
		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType receiveType = receiveTypes.get(i);
			if (receiveType.selected) {
				isSelectReceive = true;
				selectReceiveTypeId = receiveType.id;

			}
		}

		if (!isSelectReceive) {
			ToastUtils2.showToast(mContext, "请选择收款类型");
			return;
		} 
		if (StringUtils.isNullOrEmpty(thisReceiveMoneyEdit.getText()
				.toString())) {
			ToastUtils2.showToast(mContext, "本次收款不能为空");
			return;
		}else if (parseAmount(thisReceiveMoneyEdit.getText().toString()) <= 0) {
			ToastUtils2.showToast(mContext, "本次收款不能为0");
			return;
		}

		double total_money = parseAmount(totalMoneyEdit.getText().toString());//订单总金额
		double this_receive_money = parseAmount(thisReceiveMoneyEdit.getText().toString());//本次收款金额

		// For example, with 3000 already paid and a total of 10000, an amount of 8000 gives 11000
		// and is rejected, while 7000 reaches exactly 10000 and is allowed.
		if (customerDetail.paidamount + this_receive_money > total_money) {
			ToastUtils2.showToast(mContext, "抱歉！历史收款金额不得超过订单总金额");
			return;
		}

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
			ToastUtils2.showToast(mContext, "请选择支付方式");
			return;
		}
		
		// Builds the current data in the same format as lastSubmittedData, so only a real change
		// is posted.
		if (customerDetail.iscreateoreditpay == 2) {// 更新操作时
			String endPageData = parseAmount(totalMoneyEdit.getText()
					.toString())
					+ dataSeparator
					+ selectReceiveTypeId
					+ dataSeparator
					+ parseAmount(thisReceiveMoneyEdit.getText()
							.toString())
					+ dataSeparator
					+ selectPeyTypeId
					+ dataSeparator
					+ remarkEdit.getText().toString();
			if (endPageData.equals(lastSubmittedData)) {
				ToastUtils2.showToast(mContext, "抱歉！更新数据不能与旧数据相同");
				return;
			}
		}
		
		postPayment();
	}

	private void postPayment() {
		// The loading dialog is created once and shown again on later submits. Both callbacks
		// dismiss it.
		if (loadingDialog == null) {
			loadingDialog = ToastUtils2.showLoadingDialog(mContext, "正在提交数据...");
		} else {
			loadingDialog.show();
		}

		HashMap<String, String> parameter = new HashMap<String, String>();
		parameter.put("OrderId", orderId);
		// Only update mode sends PayID, to identify the payment being changed.
		if (customerDetail.iscreateoreditpay == 2) {
			parameter.put("PayID", customerDetail.curpayid + "");
		}
		String Chargetype = "";
		// Selections are rescanned from the shared lists rather than passed in from submitPayment.
		for (int i = 0; i < paymentTypes.size(); i++) {
			PaymentType paymentType = paymentTypes.get(i);
			if (paymentType.selected) {
				Chargetype = paymentType.id;
			}
		}
		parameter.put("Chargetype", Chargetype);
		
		String payType = "";
		for (int i = 0; i < receiveTypes.size(); i++) {
			ReceiveType receiveType = receiveTypes.get(i);
			if (receiveType.selected) {
				payType = receiveType.id;
			}
		}
		parameter.put("PayType", payType);
		
		// The remark goes through TextUtil.encodeParam. Both amounts are sent as typed, not in
		// parsed form.
		parameter.put("Des", TextUtil.encodeParam(remarkEdit.getText().toString()));
		parameter.put("OrderAmount", totalMoneyEdit.getText().toString());
		parameter.put("PayAmount", thisReceiveMoneyEdit.getText().toString());

		LogUtils.debug("tag", StringUtils.mapToString(parameter));
		// onSuccess casts the response to String and passes it to handleResponse. onFailure shows
		// the send-fail bar and a network toast, and offers a retry label in create mode only.
		AfinalHttpApi.getInstance().sendRequestWithInterface(paramFactory("v3.7", true, "NormalPay", parameter, true),new AjaxCallBack() {
					@Override
					public void onSuccess(Object t) {
						handleResponse((String) t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						loadingDialog.dismiss();
						sendFailLayout.setVisibility(View.VISIBLE);
						ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
						if (customerDetail.iscreateoreditpay == 1) {
							startPayButton.setText("重新发起");
						}
					}

					// An empty body or an unparsable one is handled like a network failure. When
					// issuccess is "1" it shows a toast for the mode and finishes the activity.
					// Any other value shows the server's errormessage.
					public void handleResponse(String t) {
						super.onSuccess(t);
						LogUtils.debug("tag", "支付结果" + t);
						loadingDialog.dismiss();
						sendFailLayout.setVisibility(View.INVISIBLE);
						if (!StringUtils.isNullOrEmpty(t)) {
							RequestResult result = JsonParser.parse(t,RequestResult.class);
							if (result != null) {
								if ("1".equals(result.issuccess)) {
									// 成功
									if (customerDetail.iscreateoreditpay == 1) {
										ToastUtils2.showToast(mContext, "发起成功");
									} else if (customerDetail.iscreateoreditpay == 2) {
										ToastUtils2.showToast(mContext, "更新成功");
									}
									finish();
								} else {
									if (customerDetail.iscreateoreditpay == 1) {
										startPayButton.setText("重新发起");
									}
									ToastUtils2.showToast(mContext,result.errormessage);
								}
							} else {
								sendFailLayout.setVisibility(View.VISIBLE);
								ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
								if (customerDetail.iscreateoreditpay == 1) {
									startPayButton.setText("重新发起");
								}
							}

						} else {
							sendFailLayout.setVisibility(View.VISIBLE);
							ToastUtils2.showToast(mContext, "网络连接失败，请检查网络设置后重试");
							if (customerDetail.iscreateoreditpay == 1) {
								startPayButton.setText("重新发起");
							}
						}
					}
				}, true);
	}

	/**
	 * 将金额解析为double值
	 */
	private double parseAmount(String amount) {
		// Null, empty or unparsable text gives 0.0, which the validation in submitPayment treats
		// as a non-positive amount. For example, "abc" gives 0.0.
		double number = 0.0;
		if (!StringUtils.isNullOrEmpty(amount)) {
			try {
				number = Double.parseDouble(amount);
			} catch (Exception e) {
			}
		}
		return number;
	}

	/**
	 * 将金额格式化
	 */
	private String formatAmount(String amount) {
		// Always returns two decimals. For example, "1234.5" becomes "1234.50", and text that
		// fails to parse becomes "0.00". DecimalFormat rounds half-even by default.
		String formatedData = "0.00";
		if (!StringUtils.isNullOrEmpty(amount)) {
			try {
				Double number = Double.parseDouble(amount);
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				formatedData = decimalFormat.format(number);
			} catch (Exception e) {
			}

		}
		return formatedData;
	}

	/**
	 * enabled decides whether a tap changes selection, and selected picks the icon and text
	 * colour.
	 */
	private class ReceiveType implements Serializable {
		public String id;
		public String name;
		public int selectIcon;
		public int unselectIcon;
		public boolean enabled = true;
		public boolean selected = false;
	}

	private class PaymentType implements Serializable {
		public String id;
		public String name;
		public int selectedIcon;
		public int unselectedIcon;
		public boolean enabled = true;
		public boolean selected = false;
	}

	/**
	 * Reuses each row's holder through the view tag, and attaches a new click listener on every
	 * bind so it captures that row's current item and position.
	 */
	private class ReceiveTypeAdapter extends BaseListAdapter<ReceiveType> {

		public ReceiveTypeAdapter(Context context, List<ReceiveType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			ReceiveTypeHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.start_payment_receive_type_item, null);
				viewHolder = new ReceiveTypeHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_receive_type);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_receive_type);
				viewHolder.parentLayout=(LinearLayout) convertView.findViewById(R.id.ll_recieve_type_item_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ReceiveTypeHolder) convertView.getTag();
			}
			final ReceiveType recieveType = mValues.get(position);

			boolean isSelect = recieveType.selected;
			int selectIcon = recieveType.selectIcon;
			int unSelectIcon = recieveType.unselectIcon;
			String name = recieveType.name;

			if (isSelect) {
				viewHolder.iconView.setBackgroundResource(selectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#208de2"));
			} else {
				viewHolder.iconView.setBackgroundResource(unSelectIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
			}
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(recieveType.enabled){
						// Tapping the balance type fills this amount with total minus paid and
						// locks both amount fields. For example, a total of 10000 with 3000 paid
						// gives "7000.00". It refuses when the total is empty or does not exceed
						// the paid amount.
						if(recieveType.id.equals(weikuanReceiveCode)){
							// 自动计算剩余金额为尾款
							String totalPayStr = totalMoneyEdit.getText().toString();
							if (StringUtils.isNullOrEmpty(totalPayStr)) {
								ToastUtils2.showToast(mContext, "订单总金额不能为空");
							} else {
								double total_money = parseAmount(totalMoneyEdit.getText().toString());
								double paidAmount = customerDetail.paidamount;
								if (total_money <= paidAmount) {// 注意：尾款不能为0
									ToastUtils2.showToast(mContext, "抱歉！历史收款金额不得超过订单总金额");
								} else {
									for (int i = 0; i < receiveTypes.size(); i++) {
										ReceiveType recieveType2 = receiveTypes.get(i);
										if (i == position) {
											recieveType2.selected = true;
										} else {
											recieveType2.selected = false;
										}
									}

									double thisPayValue = total_money - paidAmount;
									thisReceiveMoneyEdit.setText(formatAmount(""+thisPayValue));
									thisReceiveMoneyEdit.setEnabled(false);
									totalMoneyEdit.setEnabled(false);
									notifyDataSetChanged();
								}
							}
						}else{
							// Picking any other type re-enables both amount fields, which undoes a
							// lock left by the balance branch.
							thisReceiveMoneyEdit.setEnabled(true);
							totalMoneyEdit.setEnabled(true);
							for (int i = 0; i < receiveTypes.size(); i++) {
								ReceiveType recieveType2 = receiveTypes.get(i);
								if (i == position) {
									recieveType2.selected = true;
								} else {
									recieveType2.selected = false;
								}
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			viewHolder.nameView.setText(name);

			return convertView;
		}

		class ReceiveTypeHolder {
			TextView nameView;
			ImageView iconView;
			LinearLayout parentLayout;
		}
	}

	/**
	 * A tap on an enabled row selects only that row. Enabled rows always show the colour icon and
	 * dark text, while disabled rows show them only when selected.
	 */
	class PaymentTypeAdapter extends BaseListAdapter<PaymentType> {

		public PaymentTypeAdapter(Context context, List<PaymentType> values) {
			super(context, values);
		}

		@Override
		protected View getItemView(View convertView, int position) {
			PaymentTypeHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.start_payment_pay_type_item, null);
				viewHolder = new PaymentTypeHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_payment_type);
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_payment_icon);
				viewHolder.selectView = (ImageView) convertView
						.findViewById(R.id.iv_payment_select);
				viewHolder.parentLayout=(LinearLayout) convertView.findViewById(R.id.ll_pay_type_item_parent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (PaymentTypeHolder) convertView.getTag();
			}

			final PaymentType paymentType = mValues.get(position);
			viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(paymentType.enabled){
						for (int i = 0; i < paymentTypes.size(); i++) {
							PaymentType paymentType2 = paymentTypes.get(i);
							if (position == i) {
								paymentType2.selected = true;
							} else {
								paymentType2.selected = false;
							}
						}
						notifyDataSetChanged();
					}
				}
			});
			boolean isSelect = paymentType.selected;
			String name = paymentType.name;

			if (isSelect) {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_select);
			} else {
				viewHolder.selectView.setBackgroundResource(R.drawable.blue_un_select);
			}
			if(!paymentType.enabled){
				if(paymentType.selected){
					viewHolder.iconView.setImageResource(paymentType.selectedIcon);
					viewHolder.nameView.setTextColor(Color.parseColor("#313232"));
				}else{
					viewHolder.iconView.setImageResource(paymentType.unselectedIcon);
					viewHolder.nameView.setTextColor(Color.parseColor("#999999"));
				}
			}else{
				viewHolder.iconView.setImageResource(paymentType.selectedIcon);
				viewHolder.nameView.setTextColor(Color.parseColor("#313232"));
			}
			viewHolder.nameView.setText(name);
			return convertView;
		}

		class PaymentTypeHolder {
			TextView nameView;
			ImageView iconView;
			ImageView selectView;
			LinearLayout parentLayout;
		}
	}
}
