/*
 * Builds and submits one payment request for an order. Fields are filled from the order detail
 * passed in the intent. The user picks a payment category, enters an amount and an optional signed
 * adjustment, and the screen sends everything as a "SavePayNote" message. In edit mode ("change")
 * the fields are prefilled and saveData takes a snapshot, so isSame can tell whether anything
 * changed when the user leaves. getSaveData validates the inputs, then payOnline or showDialog
 * asks for confirmation and starts SavePayNoteAsyncTask, which closes the screen on success.
 * Coordinates and a geocoded business name are sent along with the payment.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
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
import com.solvivo.home.widget.SolvivoDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付详情
 *
 */
public class GJPayDetailActivity extends BaseActivity {
	@ViewInject(id = R.id.tv_moneytype)
	private TextView tv_moneytype;
	@ViewInject(id = R.id.rbtn_yes)
	private RadioGroup rbtn_yes;
	@ViewInject(id = R.id.rbtn_no)
	private RadioGroup rbtn_no;
	@ViewInject(id = R.id.rg_isfinalpayment)
	private RadioGroup rg_isfinalpayment;
	@ViewInject(id = R.id.btn_payonline, click = "myClick")
	private Button btn_payonline;
	@ViewInject(id = R.id.btn_payoffline, click = "myClick")
	private Button btn_payoffline;
	@ViewInject(id = R.id.et_changemoney, click = "myClick")
	private EditText et_changemoney;
	@ViewInject(id = R.id.et_moneycount, click = "myClick")
	private EditText et_moneycount;
	@ViewInject(id = R.id.et_moneyname, click = "myClick")
	private EditText et_moneyname;

	@ViewInject(id = R.id.ll_moneytype, click = "myClick")
	private LinearLayout ll_moneytype;
	@ViewInject(id = R.id.ll_changemoney, click = "myClick")
	private LinearLayout ll_changemoney;

	/**
	 * dialog is the progress dialog shown by SavePayNoteAsyncTask while saving; mydialog is the
	 * offline payment dialog built in showDialog.
	 */
	private Dialog dialog;
	private Dialog mydialog;
	/**
	 * getMyIntent replaces this with the intent extra, so it can end up null; the loop that fills
	 * the name and id lists checks for that.
	 */
	private ArrayList<PaytypeList> paytypelist = new ArrayList<PaytypeList>();
	/**
	 * paytypeNameList and paytypeIdList are parallel: the same index gives a category's name and
	 * its id, and getId depends on that pairing.
	 */
	private List<String> paytypeNameList = new ArrayList<String>();
	private List<String> paytypeIdList = new ArrayList<String>();

	/**
	 * The cur* fields hold the values being edited, and each before_* field holds the snapshot
	 * saveData took; isSame compares each pair.
	 */
	private String curpaytypeid = "";
	private String curpaytypename = "";
	private String before_curpaytypename = "";
	private String curpaynotename = "";
	private String before_curpaynotename = "";
	private String curpayamount = "";
	private String before_curpayamount = "";
	private String addamount = "";
	private String before_addamount = "";
	
	// 刷卡流水号
	private String pospayno = "";
	// 保存时的刷卡流水号
	private String before_pospayno = "";

	// 支付方式0线上，1线下，2刷卡
	private String chargetype = "";
	// 保存时的支付方式
	private String before_chargetype = "";

	// 收款还是编辑
	private String type = "";
	// 是否是尾款
	private String isFinal = "";

	// 是否有增项 1 有 0 没有
	private String isHave = "0";
	// 是否有增项 1 有 0 没有
	private String before_isHave = "0";

	private GjUserDetail gjUserDetail;
	private double latitude;
	private double longitude;
	public String location = "";

	/**
	 * Unpaid balances for the design, construction and main material categories. maxMoney is the
	 * cap for the contract amount; an empty maxMoney means no cap is checked.
	 */
	private String sjMoney = "";
	private String sgMoney = "";
	private String zcMoney = "";
	private String maxMoney = "";

	private String add_flag = "0";
	// 尾款
	private String unpayamont = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.gjpaydetail);
		setTitle("支付详情");
		setLeft1("返回");
		// Listeners are registered before getMyIntent, so prefilled text in edit mode also passes
		// through the text watchers and the radio listener.
		getGps();
		setListner();
		getMyIntent();
	}

	private void getGps() {
		new GPSInfoProvider(this);
		// The coordinates are copied from the provider's static fields right after construction,
		// and the geocoder request and the save request both use these copies.
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
		updateXY();
	}

	protected void onResume() {
		super.onResume();
		getGps();
	}

	/**
	 * 获取intent中数据
	 */
	private void getMyIntent() {
		// type is later compared with equals, and gjUserDetail is read at once, so the caller must
		// supply both extras.
		type = getIntent().getStringExtra("type");
		paytypelist = getIntent().getParcelableArrayListExtra("paytypelist");

		gjUserDetail = (GjUserDetail) getIntent().getSerializableExtra(
				"GjUserDetail");
		// 尾款
		if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayamont)) {
			unpayamont = gjUserDetail.unpayamont;
		}
		// 设计金额
		if (!StringUtils.isNullOrEmpty(gjUserDetail.unpaydesigneramount)) {
			sjMoney = gjUserDetail.unpaydesigneramount;
		}
		// 施工金额
		if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayshigongamount)) {
			sgMoney = gjUserDetail.unpayshigongamount;
		}
		// 主材金额
		if (!StringUtils.isNullOrEmpty(gjUserDetail.unpayzhucaiamount)) {
			zcMoney = gjUserDetail.unpayzhucaiamount;
		}

		// Design, construction and main material categories are offered only when their balance
		// parses to more than zero; any other category is always offered. For example, sjMoney "0"
		// drops the design entry. A balance that fails to parse ends the loop there, and the lists
		// keep only what was added so far.
		try {
			if (paytypelist != null) {
				for (PaytypeList payType : paytypelist ) {
					if (payType.paytypename.equals("设计款")) {
						if (!StringUtils.isNullOrEmpty(sjMoney)
								&& Double.parseDouble(sjMoney) > 0) {
							paytypeNameList.add(payType.paytypename);
							paytypeIdList.add(payType.paytypeid);
						} 
					} else if (payType.paytypename.equals("施工款")) {
						if (!StringUtils.isNullOrEmpty(sgMoney)
								&& Double.parseDouble(sgMoney) > 0) {
							paytypeNameList.add(payType.paytypename);
							paytypeIdList.add(payType.paytypeid);
						} 
					} else if (payType.paytypename.equals("主材款")) {
						if (!StringUtils.isNullOrEmpty(zcMoney)
								&& Double.parseDouble(zcMoney) > 0) {
							paytypeNameList.add(payType.paytypename);
							paytypeIdList.add(payType.paytypeid);
						} 
					} else {
						paytypeNameList.add(payType.paytypename);
						paytypeIdList.add(payType.paytypeid);
					}

				}
			}
		} catch (Exception e) {

		}

		// Edit mode: the saved payment is prefilled, and the balances are adjusted by its recorded
		// adjustment.
		if (type.equals("change") && gjUserDetail != null) {
			try {
				/** 收款类型 */
				if (!StringUtils.isNullOrEmpty(gjUserDetail.curpaytypename)) {
					curpaytypename = gjUserDetail.curpaytypename;
					getId();
				}

				/** 收款名称 */
				if (!StringUtils.isNullOrEmpty(gjUserDetail.curpaynotename)) {
					curpaynotename = gjUserDetail.curpaynotename;
				}
				/** 优惠金额 */
				if (!StringUtils.isNullOrEmpty(gjUserDetail.addamount)) {
					addamount = gjUserDetail.addamount;
					add_flag = gjUserDetail.addamount;
				}

				/** 是否有优惠金额 */
				if (!StringUtils.isNullOrEmpty(addamount)) {
					if (Double.parseDouble(gjUserDetail.addamount) == 0) {
						rg_isfinalpayment.check(R.id.rbtn_no);
						isHave = "0";
						ll_changemoney.setVisibility(View.GONE);
					} else {
						unpayamont = floatReduce(unpayamont, addamount);
						rg_isfinalpayment.check(R.id.rbtn_yes);
						isHave = "1";
						ll_changemoney.setVisibility(View.VISIBLE);
						if (curpaytypename.equals("设计款")) {
							sjMoney = floatReduce(sjMoney, addamount);
						}
						if (curpaytypename.equals("主材款")) {
							zcMoney = floatReduce(zcMoney, addamount);
						}
						if (curpaytypename.equals("施工款")) {
							sgMoney = floatReduce(sgMoney, addamount);
						}
					}

				}

				/** 合约金额 */
				if (!StringUtils.isNullOrEmpty(gjUserDetail.curpayamount)) {
					if (isHave.equals("1")) {
						curpayamount = floatReduce(gjUserDetail.curpayamount,
								addamount);
					} else if (isHave.equals("0")) {
						curpayamount = gjUserDetail.curpayamount;
					}
				}

				/** 支付方式 */
				chargetype = gjUserDetail.curchargetype;
				if (!chargetype.equals("0")) {
					if (chargetype.equals("2")) {
						if (!StringUtils.isNullOrEmpty(gjUserDetail.curpayno)) {
							pospayno = gjUserDetail.curpayno;
						}
					}
				}

				// Setting et_changemoney even when the adjustment row is hidden keeps its text
				// available if the user switches the row back on.
				tv_moneytype.setText(curpaytypename);
				et_moneyname.setText(curpaynotename);
				et_moneycount.setText(curpayamount);
				et_changemoney.setText(addamount);
				et_moneyname.setSelection(et_moneyname.getText().toString().length());

				// The snapshot is taken after the fields are set, so leaving without edits counts
				// as unchanged.
				saveData();

				// For a final payment the amount is capped at the whole remaining balance, and the
				// amount field is disabled.
				if (curpaytypename.equals("尾款")) {
					isFinal = "1";
					maxMoney = unpayamont;
					rg_isfinalpayment.setClickable(true);
					cantEdit(et_moneycount);
				}

				else {
					isFinal = "0";
					ll_moneytype.setClickable(true);

					rg_isfinalpayment.setClickable(true);

					if (curpaytypename.equals("设计款")) {
						maxMoney = sjMoney;
					}
					if (curpaytypename.equals("主材款")) {
						maxMoney = zcMoney;
					}
					if (curpaytypename.equals("施工款")) {
						maxMoney = sgMoney;
					}
				}

			} catch (Exception e) {

			}

		}
	}

	private void setListner() {

		// 优惠金额
		rg_isfinalpayment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Hiding the adjustment row keeps its text; getSaveData and isSame read
						// that text only while isHave is "1".
						switch (checkedId) {
						case R.id.rbtn_yes:
							ll_changemoney.setVisibility(View.VISIBLE);
							isHave = "1";
							break;
						case R.id.rbtn_no:
							ll_changemoney.setVisibility(View.GONE);
							isHave = "0";
							break;
						}
					}
				});

		// 合约金额
		et_moneycount.addTextChangedListener(new TextWatcher() {
			// valueOf is captured in beforeTextChanged. When the new text fails IsAreaNum with the
			// limits 8 and 2, the field is reset to that earlier text and the cursor moves to the
			// end. Empty text is accepted, so the field can be cleared.
			String valueOf = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					if (SFRegexes.IsAreaNum(s.toString(), 8, 2)) {
					} else {
						et_moneycount.setText(valueOf);
						valueOf = s.toString();
						et_moneycount.setSelection(et_moneycount.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				valueOf = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 增减项
		et_changemoney.addTextChangedListener(new TextWatcher() {
			// Same rollback as the contract amount; a leading + or - marks an increase or a discount.
			String valueOf = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					// A lone sign is accepted so the user can type it before the digits; otherwise
					// one leading sign is stripped before the check, so "-12.5" is checked as
					// "12.5".
					if (s.toString().matches("[-+]")
							|| SFRegexes.IsAreaNum(s.toString().replaceFirst("^[-+]", ""), 8, 2)) {
					} else {
						et_changemoney.setText(valueOf);
						valueOf = s.toString();
						et_changemoney.setSelection(et_changemoney.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				valueOf = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_moneyname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This only warns when the length reaches exactly ten; the watcher does not cut
				// the text.
				if (s.length() == 10) {
					Utils.toast(mContext, "最多只能输入十个字");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The header back button uses the same unsaved-changes check as the hardware back key.
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSame()) {
					finish();
				} else {
					isConfirmReturn();
				}
			}
		});
	}

	public void myClick(View v) {
		PickerPopWindow popWindow = null;
		switch (v.getId()) {
		case R.id.ll_moneytype:
			// The picker opens on the current category. It falls back to index 0 when nothing is
			// chosen or the name is not in the filtered list.
			String str = tv_moneytype.getText().toString().trim();
			int selectItem;

			if (StringUtils.isNullOrEmpty(str)) {
				selectItem = 0;
			} else {
				selectItem = paytypeNameList.indexOf(str);
				if (selectItem == -1) {
					selectItem = 0;
				}
			}

			popWindow = new PickerPopWindow(GJPayDetailActivity.this, paytypeNameList, selectItem, "收款类型") {
				@Override
				public void typeSeleted(String str) {
					// Picking a category updates curpaytypeid through getId and resets the cap. A
					// final payment fills in the whole balance and locks the field. Other
					// categories re-enable the field and restore curpayamount, the last amount
					// stored in state. A category other than the three known ones gets an empty
					// cap, so no cap is checked.
					curpaytypename = str;
					getId();
					tv_moneytype.setText(str);
					if (str.equals("尾款")) {
						cantEdit(et_moneycount);
						et_moneycount.setText(unpayamont);
						maxMoney = unpayamont;
						isFinal = "1";
					} else {
						et_moneycount.setEnabled(true);
						et_moneycount.setText(curpayamount);
						isFinal = "0";
						if (str.equals("设计款")) {
							maxMoney = sjMoney;
						} else if (str.equals("施工款")) {
							maxMoney = sgMoney;
						} else if (str.equals("主材款")) {
							maxMoney = zcMoney;
						} else {
							maxMoney = "";
						}

					}
				}
			};
			popWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);

			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version
							+ "-支付详情", "点击",
					"选择收款类型");
			break;


		case R.id.btn_payoffline:
			getSaveData(1);
			break;
		case R.id.btn_payonline:
			getSaveData(0);
			break;
		}
	}

	private void getSaveData(int btntype) {
		try {
			// The inputs are copied into state before validation, because payOnline, showDialog
			// and the save task read these fields rather than the views.
			curpaynotename = et_moneyname.getText().toString();
			curpayamount = et_moneycount.getText().toString();

			if (isHave.equals("1")) {
				addamount = et_changemoney.getText().toString();
			}

			if (StringUtils.isNullOrEmpty(curpaytypename)) {
				Utils.toast(mContext, "请选择收款类型");
			} else if (StringUtils.isNullOrEmpty(curpaynotename)) {
				Utils.toast(mContext, "请输入收款名称");
			} else {

				// The amount is checked in order: present, passing IsAreaNum, non-zero, and not
				// above maxMoney. For example, with maxMoney "800" an amount of "900" is rejected.
				if (StringUtils.isNullOrEmpty(curpayamount)) {
					Utils.toast(mContext, "请输入合约金额");
				} else if (!SFRegexes.IsAreaNum(curpayamount, 8, 2)) {
					Utils.toast(mContext, "合约金额不符合规范");
				} else if (Double.parseDouble(curpayamount)==0) {
					Utils.toast(mContext, "不能发起应付金额为0的支付");
				} else if (!StringUtils.isNullOrEmpty(maxMoney) && Double.parseDouble(curpayamount) > Double
						.parseDouble(maxMoney)) {
					Utils.toast(mContext, "合约金额不能大于未支付金额");
				} else {
					if (isHave.equals("0")) {
						// 线上支付
						if (btntype == 0) {
							payOnline();
						} else {
							// 线下支付
							showDialog();
						}

					} else if (isHave.equals("1")) {

						if (StringUtils.isNullOrEmpty(addamount)) {
							Utils.toast(mContext, "请输入增减项");
						} else if (addamount.contains("-")) {
							String s = addamount.substring(1);
							if (!SFRegexes.IsAreaNum(s, 8, 2)) {
								Utils.toast(mContext, "增减项不符合规范");
							} else if (Double.parseDouble(s) > Double
									.parseDouble(curpayamount)) {
								Utils.toast(mContext, "优惠金额不能大于合约金额");
							} else if (Double.parseDouble(s) == Double
									.parseDouble(curpayamount)){
								Utils.toast(mContext, "不能发起应付金额为0的支付");
							}else {
								if (btntype == 0) {
									payOnline();
								} else {
									showDialog();
								}

							}
						} else if (addamount.contains("+")) {
							String s = addamount.substring(1);
							if (!SFRegexes.IsAreaNum(s, 8, 2)) {
								Utils.toast(mContext, "增减项不符合规范");
							} else {
								if (btntype == 0) {
									payOnline();
								} else {
									showDialog();
								}

							}
						} else {
							if (!SFRegexes.IsAreaNum(addamount, 8, 2)) {
								Utils.toast(mContext, "增减项不符合规范");
							} else {
								if (btntype == 0) {
									payOnline();
								} else {
									showDialog();
								}

							}
						}

					}

				}

			}

		} catch (Exception e) {
		}

	}

	private void getId() {
		// 获取收款类型id
		String id = getId(paytypelist, paytypeNameList, paytypeIdList,
				curpaytypename);
		// When the name is not in the filtered list, the previous curpaytypeid is kept.
		if (!StringUtils.isNullOrEmpty(id) && !id.equals("-1")) {
			curpaytypeid = id;
		}
	}

	private void updateXY() {
		new GetBusinesAsyncTask().execute();
	}

	/**
	 * 两数相减，结果保留两位小数
	 */
	private String floatReduce(String str1, String str2) {
		// The result is "0" when either string fails to parse; otherwise it is formatted to two
		// decimals, so "1000" minus "-50" gives "1050.00" and "0.5" minus "1" gives "-0.50".
		String format = "0";
		try {
			double str = Double.parseDouble(str1) - Double.parseDouble(str2);
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			format = decimalFormat.format(str);
		} catch (Exception e) {
			UtilsLog.i("exception", "float相减异常");
		}
		return format;
	}

	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");
			// The location parameter is sent as longitude first, then latitude.
			map.put("location", longitude + "," + latitude);
			String string = null;
			try {
				string = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// On a failed request location keeps its earlier value; a parsed result with no
				// business name sets it to an empty string.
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

	private void payOnline() {
		// 线上支付，确认后保存支付信息
		chargetype = "0";
		SolvivoDialog.Builder builder = new SolvivoDialog.Builder(this);
		double money = 0;
		if (isHave.equals("0")) {
			money = Double.parseDouble(curpayamount);

		} else if (isHave.equals("1")) {
			// The payable total is the amount plus the signed adjustment, for example 500 + (-50)
			// shown as "450.00".
			money = Double.parseDouble(curpayamount)
					+ Double.parseDouble(addamount);
		}

		DecimalFormat fnum = new DecimalFormat("##0.00");
		String moneyText = fnum.format(money);
		builder.setTitle("提示")
				.setMessage("您发起了一笔应付金额为" + moneyText + "元的线上付款，是否继续？")
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new SavePayNoteAsyncTask().execute();
					}
				}).show();
	}

	private void showDialog() {
		// In edit mode a saved card payment ("2") stays selected; everything else starts as cash
		// ("1").
		if (type.equals("change")) {
			if (!chargetype.equals("2")) {
				chargetype = "1";
			}
		} else {
			chargetype = "1";
		}

		mydialog = new Dialog(this);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.show();

		Window window = mydialog.getWindow();
		window.setContentView(R.layout.paydialog);

		RadioGroup rg_choose = (RadioGroup) window.findViewById(R.id.rg_choose);
		RadioButton rb_money = (RadioButton) window.findViewById(R.id.rb_money);

		RadioButton rb_pos = (RadioButton) window.findViewById(R.id.rb_pos);
		final EditText et_code = (EditText) window.findViewById(R.id.et_code);

		et_code.setGravity(Gravity.TOP);
		et_code.setSingleLine(false);
		et_code.setHorizontallyScrolling(false);

		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		// Without an adjustment the raw amount text is shown unformatted; with one, the sum is
		// formatted to two decimals.
		if (isHave.equals("0")) {
			tv_info.setText("您发起了一笔应付金额为" + curpayamount + "元的线下付款，是否继续？");
		} else if (isHave.equals("1")) {
			double money = Double.parseDouble(curpayamount)
					+ Double.parseDouble(addamount);
			DecimalFormat fnum = new DecimalFormat("##0.00");
			String moneyText = fnum.format(money);
			tv_info.setText("您发起了一笔应付金额为" + moneyText + "元的线下付款，是否继续？");
		}

		Button btn_cancal = (Button) window.findViewById(R.id.btn_cancal);
		Button btn_confirm = (Button) window.findViewById(R.id.btn_confirm);

		btn_cancal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mydialog.dismiss();
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A card payment needs a non-empty serial number before saving; the dialog stays
				// open otherwise.
				if (chargetype.equals("2")) {
					pospayno = et_code.getText().toString();
					if (StringUtils.isNullOrEmpty(pospayno)) {
						Utils.toast(mContext, "请输入刷卡流水号");
					} else {
						mydialog.dismiss();
						new SavePayNoteAsyncTask().execute();
					}
				} else {
					mydialog.dismiss();
					new SavePayNoteAsyncTask().execute();
				}
				

			}
		});

		rg_choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_money:
					chargetype = "1";
					et_code.setVisibility(View.GONE);
					break;

				case R.id.rb_pos:
					chargetype = "2";
					et_code.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		// In edit mode the radio button matching chargetype is checked and the saved card serial
		// is refilled. A new payment starts with no radio checked but is treated as cash.
		if (type.equals("change")) {
			if (chargetype.equals("1")) {
				rb_money.setChecked(true);
				et_code.setVisibility(View.GONE);
			} else if (chargetype.equals("2")) {
				rb_pos.setChecked(true);
				et_code.setVisibility(View.VISIBLE);
				et_code.setText(pospayno);
			} 
		} else {
			chargetype = "1";
		}
	}

	private class SavePayNoteAsyncTask extends AsyncTask<String, Void, Sendmobile> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = ToastUtils.showProgressDialog(mContext, "正在保存");
		}

		@Override
		protected Sendmobile doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "SavePayNote");
			// paynoteId is sent only in edit mode, so the server can update the existing note. The
			// adjustment is sent as "0.00" when there is none, and pospayno is sent only for card
			// payments.
			map.put("gjSoufunid", mApp.getUserInfo().soufunid);
			map.put("orderid", gjUserDetail.orderid);
			map.put("mobile", gjUserDetail.ownerphone);
			if ("add".equals(type)) {
			} else if ("change".equals(type)) {
				map.put("paynoteId", gjUserDetail.curpayid);
			}

			map.put("paytypeid", curpaytypeid);
			map.put("payname", curpaynotename);
			map.put("payamount", curpayamount);
			map.put("Postion", location);

			if (isHave.equals("1")) {
				map.put("addmount", addamount);
			} else if (isHave.equals("0")) {
				map.put("addmount", "0.00");
			}

			map.put("chargetype", chargetype);
			if (chargetype.equals("2")) {
				map.put("pospayno", pospayno);
			}

			map.put("posx", longitude + "");
			map.put("posy", latitude + "");

			Sendmobile sendmobile = null;
			try {
				// A failed request leaves the result null, which onPostExecute reports as a
				// network failure.
				sendmobile = AgentApi.getBeanByPullXml(map, Sendmobile.class);
			} catch (Exception e) {
			}
			return sendmobile;
		}

		@Override
		protected void onPostExecute(Sendmobile result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result != null) {
				// The server marks success with issuccess "1", and the screen then closes.
				// Otherwise the server's message is shown, or a generic retry message when none is
				// given.
				if ("1".equals(result.issuccess)) {// 1 返回成功
					finish();
				} else {// 返回失败
					String s = "发起失败，请重试";
					if (!StringUtils.isNullOrEmpty(result.errormessage)) {
						s = result.errormessage;
					}
					Utils.toast(GJPayDetailActivity.this, s);
				}
			} else {
				Utils.toast(GJPayDetailActivity.this, "抱歉，网络连接失败，请重试!");
			}
		}

	}


	/**
	 * 保存数据
	 */
	private void saveData() {
		before_addamount = addamount;
		before_curpayamount = curpayamount;
		before_curpaynotename = curpaynotename;
		before_curpaytypename = curpaytypename;
		before_pospayno = pospayno;
		before_isHave = isHave;
		before_chargetype = chargetype;
	}

	private boolean isSame() {
		// This also copies the current field text into state, so the values used for the
		// comparison become the new current values. addamount is refreshed only while the
		// adjustment row is on.
		curpaynotename = et_moneyname.getText().toString();
		curpayamount = et_moneycount.getText().toString();

		if (isHave.equals("1")) {
			addamount = et_changemoney.getText().toString();
		}

		if (before_addamount.equals(addamount)
				&& before_curpayamount.equals(curpayamount)
				&& before_curpaynotename.equals(curpaynotename)
				&& before_curpaytypename.equals(curpaytypename)
				&& before_isHave.equals(isHave)
				&& before_pospayno.equals(pospayno)
				&& before_chargetype.equals(chargetype)
				) {
			// 数据相同
			return true;
		} else {
			// 数据有变动
			return false;
		}

	}

	private String getId(List<PaytypeList> mList, List<String> list,
			List<String> listid, String str) {
		String s = "-1";
		try {
			// An unknown name gives index -1, get then throws, and "-1" is returned.
			int indexOf = list.indexOf(str);
			s = listid.get(indexOf);
		} catch (Exception e) {

		}
		return s;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is consumed either way; the screen closes at once only when nothing
			// changed, otherwise the user is asked whether to discard the changes.
			if (isSame()) {
				finish();
			} else {
				isConfirmReturn();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "是" discards the changes and closes the screen, and "否" only closes the dialog.
	 */
	private void isConfirmReturn() {
		new SolvivoDialog.Builder(GJPayDetailActivity.this)
				.setTitle("提示")
				.setMessage("是否放弃本次修改?")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 不可编辑
	 */
	private void cantEdit(EditText et) {
		et.setEnabled(false);
	}
}
