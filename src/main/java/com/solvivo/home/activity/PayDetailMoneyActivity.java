/*
 * Runs a screen for creating or editing one payment note on an order. It reads the pay types and a
 * GjUserDetail from the Intent and decides which pay type, amount and final-payment choices are
 * open, based on the unpaid designer, construction and main-material balances. It then checks the
 * user's input and sends a SavePayNote request on a background task. onCreate must call initView
 * before setListener and initData because both use the views. initData fills the parallel pay-type
 * lists that the picker, getId and getName index into. A verification-code button starts a thread
 * that posts a runnable once a second to draw a 60-second countdown. A geocoder request fills the
 * location that the save sends.
 */
package com.solvivo.home.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.PaytypeList;
import com.solvivo.home.entity.Sendmobile;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.PickerPopWindow;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayDetailMoneyActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_parent, ll_receiptstate, ll_zengjian, ll_phone;
	private EditText et_receiptname, et_verifycode, et_receiptmoney, et_phone,
			et_receiptexplain, et_zengjian;
	private TextView tv_receiptstate;
	private Button btn_verify, btn_paymoney;
	private RadioButton rbtn_no, rbtn_yes;

	/**
	 * Full pay-type list taken from the Intent in initData; it replaces this empty initial list.
	 */
	private ArrayList<PaytypeList> paytypelist = new ArrayList<PaytypeList>();
	/**
	 * Kept parallel to paytypeIdList: the same index names the same pay type, so a name's position
	 * finds its id and the reverse.
	 */
	private List<String> paytypeNameList = new ArrayList<String>();
	private List<String> paytypeIdList = new ArrayList<String>();

	/**
	 * Filled only by verify, in the same order as the two parallel lists, so getId and getName can
	 * index it with positions taken from them.
	 */
	private List<PaytypeList> mList = new ArrayList<PaytypeList>();
	private String type;
	private GjUserDetail gjUserDetail;
	/**
	 * Amount text as it was just before the latest edit; it is put back when the new text is
	 * rejected.
	 */
	private String valueOf;
	/**
	 * Chosen pay type id ("0", "1" or "2"). It is sent as paytypeid, and payMoney uses it to pick
	 * which unpaid balance limits the amount.
	 */
	private String receiptstate_id;
	private String receipt_name;
	private String money;

	/**
	 * "1" once the note is marked as the final payment; it is sent as isweikuan and makes payMoney
	 * skip the balance checks.
	 */
	private String isFinal = "0";
	private String ownerphone = "";
	private String from = "";
	/**
	 * False while a save request is pending, so repeated taps on the pay button are ignored; every
	 * failure path sets it back to true.
	 */
	private boolean isable = true;
	private String verifyCode;
	/**
	 * Adjustment amount sent with the save; it stays "0" unless the adjustment row is shown when
	 * payMoney runs.
	 */
	private String addmount = "0";
	public String location;
	private double latitude;// 纬度
	private double longitude;// 经度

	/**
	 * Pay type ids compared with PaytypeList.paytypeid.
	 */
	private static final String PAYTYPE_DESIGNERAMOUNT = "0";// 设计
	private static final String PAYTYPE_SHIGONGMOUNT = "1";// 施工
	private static final String PAYTYPE_ZHUCAIAMOUNT = "2";// 主材

	private CountThread countThread;
	private Handler handler;
	/**
	 * Countdown seconds from 0 to 60. CountThread writes it and the runnable on the UI thread
	 * reads it.
	 */
	private int i = 0;
	/**
	 * When true, the next countdown tick stops the countdown at once.
	 */
	private boolean isThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.pay_detail_money_activity);
		setTitle("支付详情");
		setLeft1("返回");
		initView();
		setListener();
		initData();
		editTextListener();
		StringUtils.controlLength(et_receiptname, 20);
		// The GPS position is read once here. updateXY sends these coordinates to the geocoder,
		// and the save sends them as posx/posy.
		GPSInfoProvider gpsInfoProvider = new GPSInfoProvider(this);
		latitude = gpsInfoProvider.latitude;
		longitude = gpsInfoProvider.longitude;
		updateXY();
		Analytics.AnalyticsTracker.trackPage(UtilsLog.APPNAME + "-" + UtilsLog.version
				+ "-支付详情页");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns saving back on when the screen returns to the foreground, so a save that did not
		// finish can be tried again.
		isable = true;
	}

	private void editTextListener() {
		// Filters the amount field. beforeTextChanged stores the old text. Empty text, or text
		// that passes SFRegexes.IsAreaNum with 6 and 2, is kept; anything else is replaced by the
		// stored text, with the cursor moved to the end.
		et_receiptmoney.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isNullOrEmpty(s.toString())
						|| SFRegexes.IsAreaNum(s.toString(), 6, 2)) {

				} else {
					et_receiptmoney.setText(valueOf);
					valueOf = s.toString();
					et_receiptmoney
							.setSelection(et_receiptmoney.getText().toString()
									.length());
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				valueOf = String.valueOf(s);
			}

			public void afterTextChanged(Editable s) {
			}
		});

		et_zengjian.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initView() {
		ll_zengjian = (LinearLayout) findViewById(R.id.ll_zengjian);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		ll_receiptstate = (LinearLayout) findViewById(R.id.ll_receiptstate);
		tv_receiptstate = (TextView) findViewById(R.id.tv_receiptstate);
		et_receiptname = (EditText) findViewById(R.id.et_receiptname);
		et_verifycode = (EditText) findViewById(R.id.et_verifycode);
		et_receiptmoney = (EditText) findViewById(R.id.et_receiptmoney);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_receiptexplain = (EditText) findViewById(R.id.et_receiptexplain);
		et_zengjian = (EditText) findViewById(R.id.et_zengjian);
		btn_verify = (Button) findViewById(R.id.btn_verify);
		btn_paymoney = (Button) findViewById(R.id.btn_paymoney);
		rbtn_no = (RadioButton) findViewById(R.id.rbtn_no);
		rbtn_yes = (RadioButton) findViewById(R.id.rbtn_yes);
	}

	/**
	 * Any missing extra or bad amount string throws inside this try, and the rest of the setup
	 * after that point does not run.
	 */
	private void initData() {
		try {
			new GPSInfoProvider(this);
			paytypelist = getIntent().getParcelableArrayListExtra("paytypelist");
			/********** 收支对象 ************/

			gjUserDetail = (GjUserDetail) getIntent().getSerializableExtra(
					"GjUserDetail");
			// Changes the detail object that is passed back in the result Intent after a
			// successful save.
			gjUserDetail.iscanaddpay = "0";
			// 是否显示手机验证码
			et_phone.setEnabled(false);
			rbtn_no.setChecked(true);
			rbtn_yes.setChecked(false);
			ownerphone = gjUserDetail.ownerphone;
			et_phone.setText(ownerphone);
			from=getIntent().getStringExtra("from");
			// Hiding the phone row for "qianyue" also makes payMoney skip reading the code, and a
			// successful save then just finishes with no result.
			if("qianyue".equals(from)){
				ll_phone.setVisibility(View.GONE);
			}
			/********** 添加，修改 ************/
			type = getIntent().getStringExtra("type");
			// Edit mode shows the current note. The amount shown is the total minus the
			// adjustment, done in BigDecimal: "1000.00" minus "50" shows "950.00".
			if ("change".equals(type)) {
				tv_receiptstate.setText(gjUserDetail.curpaytypename);
				et_receiptname.setText(gjUserDetail.curpaynotename);
				et_receiptmoney.setText(new BigDecimal(gjUserDetail.curpayamount).subtract(new BigDecimal(gjUserDetail.addamount)).toString());
				// 付款状态是否可修改
				ll_receiptstate.setClickable(false);
				rbtn_no.setClickable(false);
				rbtn_yes.setClickable(false);
				// A note that cannot be edited is shown read-only with the save button hidden; a
				// final payment also shows its adjustment, read-only.
				if ("0".equals(gjUserDetail.iscaneditcurpay)) { // 当前支付单是否可以修改
																// 不可修改
					et_receiptname.setEnabled(false);
					et_receiptmoney.setEnabled(false);
					et_verifycode.setEnabled(false);
					btn_verify.setClickable(false);
					btn_paymoney.setVisibility(View.GONE);

					if("1".equals(gjUserDetail.islastpay)){ //最后一期
						rbtn_yes.setChecked(true);
						rbtn_no.setChecked(false);
						et_receiptmoney.setEnabled(false);
						ll_zengjian.setVisibility(View.VISIBLE);
						et_zengjian.setText(gjUserDetail.addamount);
						et_zengjian.setEnabled(false);
					}
				} else { // 可修改

					// An editable final payment keeps its amount locked, shows the adjustment, and
					// sets isFinal so payMoney skips the balance checks.
					if ("1".equals(gjUserDetail.islastpay)) { // 最后一期
						rbtn_yes.setChecked(true);
						rbtn_no.setChecked(false);
						ll_zengjian.setVisibility(View.VISIBLE);
						et_receiptmoney.setEnabled(false);
						isFinal = "1";
						et_zengjian.setText(gjUserDetail.addamount);
					} else {
						// A designer balance above zero locks the amount. Otherwise the
						// final-payment buttons are unlocked unless both the material and
						// construction balances are present and above zero.
						if (Double.parseDouble(gjUserDetail.unpaydesigneramount)>0) { // 设计大于0
							et_receiptmoney.setEnabled(false);
						} else {
							if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayzhucaiamount)&&
									!StringUtils.isNullOrEmpty(gjUserDetail.unpayshigongamount)&&
									(Double.parseDouble(gjUserDetail.unpayzhucaiamount)>0&&Double.parseDouble(gjUserDetail.unpayshigongamount)>0)) { //施工，主材大于0且不为空
							} else {
								rbtn_no.setClickable(true);
								rbtn_yes.setClickable(true);
							}
						}
					}
					// Here the name and id lists cover every pay type, in paytypelist order, so
					// getId on paytypelist turns the current name into its id.
					for (PaytypeList paytype : paytypelist) {
						paytypeNameList.add(paytype.paytypename);
						paytypeIdList.add(paytype.paytypeid);
					}

					receiptstate_id = getId(paytypelist, paytypeNameList,
							gjUserDetail.curpaytypename);
				}

			} else {
				// Any type other than "change" counts as a new, editable note, and verify chooses
				// the pay types it offers.
				gjUserDetail.iscaneditcurpay = "1";
				verify();

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Picks the offered pay types and the default choice from the unpaid balances, adding the
	 * matching entries to the three parallel lists in the same order. A designer balance above
	 * zero allows only the designer type, fixes the amount to that balance and locks every choice.
	 */
	private void verify() {
		if (Double.parseDouble(gjUserDetail.unpaydesigneramount) > 0) {
			for (PaytypeList paytype : paytypelist) {
				if (PAYTYPE_DESIGNERAMOUNT.equals(paytype.paytypeid)) {
					paytypeNameList.add(paytype.paytypename);
					paytypeIdList.add(paytype.paytypeid);
					mList.add(paytype);
				}
			}

			tv_receiptstate.setText(getName(mList, paytypeIdList,
					PAYTYPE_DESIGNERAMOUNT));
			receiptstate_id = PAYTYPE_DESIGNERAMOUNT;
			ll_receiptstate.setClickable(false);
			et_receiptmoney.setText(gjUserDetail.unpaydesigneramount);
			et_receiptmoney.setEnabled(false);
			rbtn_no.setClickable(false);
			rbtn_yes.setClickable(false);
		} else {
			// The construction check and the material check below are separate ifs, so both can
			// run. If both balances are zero, the lists get material and then construction, and
			// receiptstate_id ends as "1".
			if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayshigongamount) && Double.parseDouble(gjUserDetail.unpayshigongamount) <= 0) {
				for (PaytypeList paytype : paytypelist) {
					if (PAYTYPE_ZHUCAIAMOUNT.equals(paytype.paytypeid)) { // 主材
						paytypeNameList.add(paytype.paytypename);
						paytypeIdList.add(paytype.paytypeid);
						mList.add(paytype);
					}
				}
				// Example: designer 0, construction 0, material 500. This block offers only
				// material ("2"). The material check below fails, and the else-if needs
				// construction above zero, so the picker stays locked on material.
				receiptstate_id = PAYTYPE_ZHUCAIAMOUNT;
				tv_receiptstate.setText(getName(mList, paytypeIdList,
						PAYTYPE_ZHUCAIAMOUNT));
				ll_receiptstate.setClickable(false);
			}
			 if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayzhucaiamount) && Double.parseDouble(gjUserDetail.unpayzhucaiamount) <= 0) {
				for (PaytypeList paytype : paytypelist) {
					if (PAYTYPE_SHIGONGMOUNT.equals(paytype.paytypeid)) { // 施工
						paytypeNameList.add(paytype.paytypename);
						paytypeIdList.add(paytype.paytypeid);
						mList.add(paytype);
					}
				}

				receiptstate_id = PAYTYPE_SHIGONGMOUNT;
				tv_receiptstate.setText(getName(mList, paytypeIdList,
						PAYTYPE_SHIGONGMOUNT));
				ll_receiptstate.setClickable(false);
			} else if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayzhucaiamount) && !StringUtils.isNullOrEmpty(gjUserDetail.unpayshigongamount) &&
					Double.parseDouble(gjUserDetail.unpayzhucaiamount) > 0&&Double.parseDouble(gjUserDetail.unpayshigongamount) > 0) { // 施工主材大于0
				for (PaytypeList paytype : paytypelist) {
					if (PAYTYPE_ZHUCAIAMOUNT.equals(paytype.paytypeid)
							|| PAYTYPE_SHIGONGMOUNT.equals(paytype.paytypeid)) {
						paytypeNameList.add(paytype.paytypename);
						paytypeIdList.add(paytype.paytypeid);
						mList.add(paytype);
					}
				}

				receiptstate_id = PAYTYPE_ZHUCAIAMOUNT;
				tv_receiptstate.setText(getName(mList, paytypeIdList,
						PAYTYPE_ZHUCAIAMOUNT));
				rbtn_no.setClickable(false);
				rbtn_yes.setClickable(false);
			}
		}

	}

	private void setListener() {
		ll_receiptstate.setOnClickListener(this);
		btn_verify.setOnClickListener(this);
		btn_paymoney.setOnClickListener(this);
		rbtn_no.setOnClickListener(this);
		rbtn_yes.setOnClickListener(this);
		et_receiptname.setOnClickListener(this);
		et_receiptmoney.setOnClickListener(this);
		et_zengjian.setOnClickListener(this);
		et_verifycode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Starts the countdown before the request is sent, whatever the result. The handler is
		// created here on the UI thread, so the runnable it posts updates the button on that
		// thread.
		case R.id.btn_verify: // 获取验证码
			isThree = false;
			btn_verify.setEnabled(false);// 设置成灰色不可以点击

			i = 0;
			handler = new MyHandler();
			countThread = new CountThread();
			countThread.start();

			new GetVerifyAsyncTask().execute();
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "获取验证码");
			break;
		// Marking the final payment warns the user, fills the amount with the whole unpaid amount
		// (unpayamont), locks the amount and shows the adjustment row.
		case R.id.rbtn_yes:// 尾款
			new AlertDialog.Builder(PayDetailMoneyActivity.this)
					.setMessage("请确认该笔款为业主需求流程应付的最后一笔款， 选择后，该订单将截止，不能再发起支付")
					.setNeutralButton("知道了", null).show();
			isFinal = "1";
			ll_zengjian.setVisibility(View.VISIBLE);
			et_receiptmoney.setText(gjUserDetail.unpayamont);
			et_receiptmoney.setEnabled(false);
			rbtn_no.setChecked(false);
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "选择是否尾款");
			break;
		case R.id.rbtn_no:
			isFinal = "0";
			// The adjustment is reset because payMoney reads the adjustment field only while its
			// row is visible.
			addmount = "0";
			rbtn_yes.setChecked(false);
			et_receiptmoney.setEnabled(true);
			ll_zengjian.setVisibility(View.GONE);
			break;
		case R.id.ll_receiptstate:
			// The picker opens on the index of the current name, or on 0 when the label is empty
			// or not in the list. The chosen name's position is then looked up in mList to get its
			// id.
			String type = tv_receiptstate.getText().toString().trim();
			int selectItem;
			if (StringUtils.isNullOrEmpty(type)) {
				selectItem = 0;
			} else {
				selectItem = paytypeNameList.indexOf(type);
				if (selectItem == -1) {
					selectItem = 0;
				}
			}
			PickerPopWindow popWindow = new PickerPopWindow(this,
					paytypeNameList, selectItem, "收款类型") {
				@Override
				public void typeSeleted(String str) {
					tv_receiptstate.setText(str);
					receiptstate_id = getId(mList, paytypeNameList, str);
				}
			};
			popWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
					0, 0);
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "选择收款类型");
			break;
		case R.id.et_receiptname:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "输入收款名称");
			break;
		case R.id.et_receiptmoney:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "输入收款金额");
			break;
		case R.id.et_zengjian:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "输入增减项");
			break;
		case R.id.et_verifycode:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-支付详情", "点击", "输入验证码");
			break;
		case R.id.btn_paymoney:
			// Only the first tap runs payMoney. The analytics event is still tracked on every tap.
			if (isable) {
				isable = false;
				payMoney();
			}

			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
					+ "-支付详情", "点击", "确定");
			break;
		default:
			break;
		}

	}

	private void payMoney() {
		// The name and amount are written into gjUserDetail before they are checked, so a failed
		// check still leaves them changed. Each failed check sets isable back to true before
		// returning.
		gjUserDetail.curpaytypename = tv_receiptstate.getText().toString()
				.trim();
		receipt_name = et_receiptname.getText().toString().trim();
		gjUserDetail.curpaynotename = receipt_name;
		if (StringUtils.isNullOrEmpty(receipt_name)) {
			Utils.toast(this, "请输入收款名称");
			isable = true;
			return;
		}

		money = et_receiptmoney.getText().toString().trim();
		gjUserDetail.curpayamount = money;
		
		UtilsLog.e("ID", receiptstate_id+"==="+money+"+++"+gjUserDetail.unpayshigongamount);
		if (StringUtils.isNullOrEmpty(money)) {
			Utils.toast(this, "请输入收款金额");
			isable = true;
			return;

		}
		// For a payment that is not final, the amount is checked against the balance of the chosen
		// type. Example: type "2", material balance 300, amount 350 gives the toast and no save.
		// If receiptstate_id is null, none of these checks match.
		if (!"1".equals(isFinal)) {
			if ("0".equals(receiptstate_id)
					&& Double.parseDouble(money) > Double
							.parseDouble(gjUserDetail.unpaydesigneramount)) {
				Utils.toast(this, "超出待付金额，请重新输入");
				isable = true;
				return;
			}
			if ("2".equals(receiptstate_id)
					&& Double.parseDouble(money) > Double
							.parseDouble(gjUserDetail.unpayzhucaiamount)) {
				Utils.toast(this, "超出待付金额，请重新输入");
				isable = true;
				return;
			}
			UtilsLog.e("ID", money+"+++"+gjUserDetail.unpayshigongamount);
			if ("1".equals(receiptstate_id)
					&& Double.parseDouble(money) > Double
							.parseDouble(gjUserDetail.unpayshigongamount)) {
				Utils.toast(PayDetailMoneyActivity.this,"超出待付金额，请重新输入");
				isable = true;
				return;
			}

		}

		// The adjustment must be present and pass SFRegexes.IsAreaNum with 6 and 2; a lone "+" or
		// "-" gets the same message and the field is cleared.
		if (ll_zengjian.isShown()) {
			addmount = et_zengjian.getText().toString().trim();

			if (StringUtils.isNullOrEmpty(addmount)
					|| !SFRegexes.IsAreaNum(addmount, 6, 2)) {
				if (addmount.length() == 1
						&& ("-".equals(addmount) || "+".equals(addmount))) {
					Utils.toast(PayDetailMoneyActivity.this, "请输入增减金额");
					isable = true;
					et_zengjian.setText("");
					return;
				}
				Utils.toast(PayDetailMoneyActivity.this, "请输入增减金额");
				isable = true;
				et_zengjian.setText("");
				return;
			}

			// A negative adjustment may not be larger than the amount. With an amount of 1000,
			// -1200 gives 1200 > 1000 and is rejected, while -800 passes.
			if (0 - Double.parseDouble(addmount) > Double.parseDouble(money)) {
				Utils.toast(PayDetailMoneyActivity.this, "增减项金额超出待付款");
				isable = true;
				et_zengjian.setText("");
				return;
			}
		}

		// When the phone row is hidden, verifyCode keeps its earlier value (null at first), and
		// that value is what gets sent.
		if (ll_phone.isShown()) {
			verifyCode = et_verifycode.getText().toString().trim();
		}

		// A new note gets the local creation time and a pending status on the detail object that
		// is returned to the caller.
		if ("add".equals(type)) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy年MM月dd日    HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			gjUserDetail.curpaycreatetime = formatter.format(curDate);
			gjUserDetail.curpaystatename = "待付款";
		}
		new SavePayNoteAsyncTask().execute();
	}

	private void updateXY() {
		new GetBusinesAsyncTask().execute();
	}

	/**
	 * Finds value's position in the name list and returns the paytypeid of the entry at that
	 * position in mList. It returns null when the name is missing (index -1) or the list is
	 * shorter, because the exception is caught.
	 */
	private String getId(List<PaytypeList> mList, List<String> paytypeNameList2,
			String value) {
		int indexOf;
		String payled = null;
		try {
			indexOf = paytypeNameList2.indexOf(value);
			PaytypeList bean = mList.get(indexOf);
			payled = bean.paytypeid;
		} catch (Exception e) {

		}

		return payled;
	}

	/**
	 * Returns "" for an empty id or an id not in the list, the pay type name when found, and null
	 * if the indexed lookup throws, for example when mList2 is shorter than the id list.
	 */
	private String getName(List<PaytypeList> mList2,
			List<String> paytypeIdList2, String value) {
		int indexOf;
		String paytypeName = null;
		try {
			paytypeName = "";
			if (!StringUtils.isNullOrEmpty(value)) {
				indexOf = paytypeIdList2.indexOf(value);
				if (indexOf >= 0) {
					PaytypeList bean = mList2.get(indexOf);
					paytypeName = bean.paytypename;
				}
			}
		} catch (Exception e) {
			paytypeName = null;
		}

		return paytypeName;
	}

	private class SavePayNoteAsyncTask extends
			AsyncTask<String, Void, Sendmobile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Sendmobile doInBackground(String... params) {
			// paynoteId is added only for "change", so the server can tell an edit from a new
			// note. posx carries the longitude and posy the latitude.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SavePayNote");
			map.put("gjSoufunid", mApp.getUserInfo().soufunid);// 通勤绑定人soufunid
			map.put("orderid", gjUserDetail.orderid);
			map.put("mobile", ownerphone);// 业主手机号
			map.put("isweikuan", isFinal); // 是否尾款0-否，1-是
			if ("add".equals(type)) {

			} else if ("change".equals(type)) {
				map.put("paynoteId", gjUserDetail.curpayid);
			}
			map.put("paytypeid", receiptstate_id);// paytypeid
			map.put("payname", receipt_name);// 支付名称
			map.put("payamount", et_receiptmoney.getText().toString().trim());// 支付金额
			map.put("mobilecheckcode", verifyCode);// 手机验证码
			map.put("Postion", location);// Postion
			map.put("addmount", addmount);// 增减金额
			map.put("posx", longitude + "");
			map.put("posy", latitude + "");
			Sendmobile bean = null;
			try {
				// Any exception here gives a null bean, which onPostExecute reports as a network
				// failure.
				bean = AgentApi.getBeanByPullXml(map, Sendmobile.class);
			} catch (Exception e) {

			}

			return bean;

		}

		@Override
		protected void onPostExecute(Sendmobile result) {
			super.onPostExecute(result);

			// On success the activity closes. Callers other than "qianyue" get result code 741
			// with the updated gjUserDetail. On failure the server's message is shown, or a
			// default one, and saving is turned back on.
			if (result != null) {
				if ("1".equals(result.issuccess)) {
					if("qianyue".equals(from)){
						finish();
						
					}else{
						Intent intent = new Intent();
						intent.putExtra("gjUserDetail", gjUserDetail);
						setResult(741, intent);
						finish();
					}
				} else {
					isable = true;
					String errString = StringUtils
							.isNullOrEmpty(result.errormessage) ? "发起失败，请重试"
							: result.errormessage;
					Utils.toast(PayDetailMoneyActivity.this, errString);
				}
			} else {
				isable = true;
				Utils.toast(PayDetailMoneyActivity.this, "抱歉，网络连接失败，请重试!");
			}

		}
	}

	/**
	 * 获取名字
	 */
	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			Map<String, String> map = new HashMap<String, String>();

			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// The location is sent as "longitude,latitude", in that order.
			map.put("location", longitude + "," + latitude);

			try {
				result = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The "result" element is parsed into a Geocoder, and its business name (or "") is
			// stored in location. If the request fails, location keeps its earlier value, and a
			// save sent before this returns carries that value as Postion.
			super.onPostExecute(result);

			try {
				if (result != null) {
					Geocoder geocoder = XmlParserManager.getBean(result,
							"result", Geocoder.class);

					location = StringUtils.isNullOrEmpty(geocoder.business) ? ""
							: geocoder.business;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class GetVerifyAsyncTask extends
			AsyncTask<String, Void, Sendmobile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Sendmobile doInBackground(String... params) {
			// Asks for a code to be sent to the owner's phone for this order. A null result shows
			// nothing, and the countdown keeps running either way.
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "Sendmobile");
			map.put("gjSoufunid", mApp.getUserInfo().soufunid);// 通勤绑定人soufunid
			map.put("orderid", gjUserDetail.orderid);
			map.put("mobile", ownerphone);// 业主手机号

			Sendmobile sendmobile = null;

			try {
				sendmobile = AgentApi.getBeanByPullXml(map, Sendmobile.class);
			} catch (Exception e) {

			}

			return sendmobile;
		}

		@Override
		protected void onPostExecute(Sendmobile result) {
			super.onPostExecute(result);
			if (result != null) {
				if ("1".equals(result.issuccess)) {
					Utils.toast(PayDetailMoneyActivity.this, "获取验证码成功");
				} else {
					Utils.toast(PayDetailMoneyActivity.this, result.errormessage);
				}
			}

		}
	}

	private class CountThread extends Thread {
		@Override
		public void run() {
			// Posts the runnable, sleeps one second and then counts up, for i from 0 to 60: 61
			// ticks in all. The runnable shows 60 - i, so the label runs from "(60)" down to
			// "(0)".
			while (i < 61) { // 这里定义一个循环条件,这里判断前台线程保持
				try {
					handler.post(runnable); // 每次把线程post到线程队列中
					Thread.sleep(1000);
					i++;
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * A Handler made with no arguments is bound to the thread that creates it. Since it is created
	 * in onClick, the runnable's posts run on the UI thread.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			super.handleMessage(msg);
		}
	}

	/**
	 * On the tick where i reaches 60, the button is turned back on and its label reset.
	 * removeCallbacks drops any posts of this runnable still waiting in the queue.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			btn_verify.setText("重新发送(" + (60 - i) + ")");
			if (i == 60) {
				btn_verify.setEnabled(true);// 设置可以点击
				btn_verify.setText("获取验证码");
				handler.removeCallbacks(runnable);
			}
			// Setting i to 60 makes CountThread stop after its next increment (i becomes 61),
			// which ends the countdown early.
			if (isThree) {// 三次之后，注销Handler
				btn_verify.setEnabled(true);// 设置可以点击
				btn_verify.setText("获取验证码");
				handler.removeCallbacks(runnable);
				isThree = false;
				i = 60;
			}
		}
	};

}
