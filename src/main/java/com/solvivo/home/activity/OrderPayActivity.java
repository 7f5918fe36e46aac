/*
 * Lets the user review and edit an order's design fee, construction fee and zhucai fee, plus its
 * design package and style, and send the changes to the server. Starting values come from the
 * GjUserDetail extra and are copied into the backup_ fields, and isSame compares those copies with
 * the current fields and edit boxes so that leaving with unsaved changes asks for confirmation.
 * The three tab headers switch which fee panel is visible, and every save button validates all
 * three fees through canConfirm. A passing save runs two chained AsyncTasks: the first turns the
 * GPS position into a business-area name and the second posts the OrderAmountUpdate message. When
 * that update succeeds, the backups are refreshed and the screen closes.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.entity.Geocoder;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.OrderPicAddResult;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.GPSInfoProvider;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.widget.SolvivoDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The background tasks and the UI callbacks share the fields below. The tasks read them when they
 * run, so changes made during a save are sent as they stand at that moment.
 */
public class OrderPayActivity extends BaseActivity {

	private RelativeLayout rl_style, rl_design, rl_work, rl_zhucai;
	private TextView tv_style, tv_design, tv_work, tv_zhucai;
	private EditText et_money_design, et_money_work, et_money_zhucai;
	private Button btn_confirm_design, btn_confirm_work, btn_confirm_zhucai;

	/**
	 * Copied once in onCreate from GPSInfoProvider's static fields and not refreshed afterwards.
	 * Both tasks use these values.
	 */
	private double latitude, longitude;
	/**
	 * Start as empty strings, but getIntentData and onActivityResult overwrite them with whatever
	 * the bean or the result Intent holds.
	 */
	private String stylename = "", styleid = "", packegeid = "", packegename = "";
	private String location = "";
	private String area = "";// 面积
	// 备份数据
	private String backup_stylename = "", backup_styleid = "", backup_packegeid = "", backup_packegename = "",
			backup_price = "", backup_price_work = "", backup_iseidtdesigneramount = "", backup_iseditshigong = "",
			backup_orderid = "", backup_area = "";
	/**
	 * Snapshot of price_zhucai. isSame compares it with the text in et_money_zhucai, not with the
	 * field.
	 */
	private String backup_zhucai = "";

	// 当前数据
	private String price = "", price_work = "", price_zhucai = "";
	/**
	 * The value "1" makes the matching fee editable and "0" locks it. Any other value leaves the
	 * widget in its layout default state.
	 */
	private String iseidtdesigneramount = "", iseditshigong = "";
	private String iseditzhucai = "";
	/**
	 * Sent unchanged with the update, and also part of the isSame comparison.
	 */
	private String orderid = "";
	/**
	 * Progress dialog opened by GetBusinesAsyncTask.onPreExecute and closed by whichever task ends
	 * the save chain.
	 */
	private Dialog dialog;

	/**
	 * getIntentData must run before initData, because initData reads the loaded flags and prices
	 * to set up the widgets. setListner must come after initData, because it uses the views that
	 * initData binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.orderpay);
		setTitle("订单费用");
		setLeft1("返回");
		getIntentData();
		initData();
		setListner();
		new GPSInfoProvider(this);
		latitude = GPSInfoProvider.latitude;
		longitude = GPSInfoProvider.longitude;
	}

	/**
	 * If the extra is absent, every field keeps its empty default and addValue is not called, so
	 * the backups stay empty too.
	 */
	private void getIntentData() {
		GjUserDetail bean = (GjUserDetail) getIntent().getSerializableExtra("GjUserDetail");
		if (bean != null) {
			try {
				stylename = bean.zxstylename;
				styleid = bean.ebsstyleId;
				packegeid = bean.dpid;
				packegename = bean.dpname;
				price = bean.designeramount;
				price_work = bean.shigongamout;
				price_zhucai = bean.zhucaiamount;
				iseidtdesigneramount = bean.iseidtdesigneramount;
				iseditshigong = bean.iseditshigong;
				iseditzhucai = bean.iseditzhucai;
				orderid = bean.orderid;
				area = bean.originarea;
				addValue();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Records the state the screen is judged against. It is called once after loading and again
	 * after a successful server update, so a saved screen counts as unchanged.
	 */
	private void addValue() {
		backup_stylename = stylename;
		backup_styleid = styleid;
		backup_packegeid = packegeid;
		backup_packegename = packegename;
		backup_price = price;
		backup_price_work = price_work;
		backup_iseidtdesigneramount = iseidtdesigneramount;
		backup_iseditshigong = iseditshigong;
		backup_orderid = orderid;
		backup_area = area;
		backup_zhucai = price_zhucai;
	}

	/**
	 * The three fees are compared against the live EditText text, so typing alone makes the screen
	 * count as changed. For example, a backup_price of "100.00" against a typed "100" gives false,
	 * and leaving then asks for confirmation. The other values are compared against their fields.
	 */
	private boolean isSame() {
		boolean myFlag;
		if (backup_stylename.equals(stylename) && TextUtils.equals(backup_styleid, styleid) && TextUtils.equals(backup_packegeid, packegeid)
				&& TextUtils.equals(backup_packegename, packegename) && backup_price.equals(et_money_design.getText().toString())
				&& backup_price_work.equals(et_money_work.getText().toString())
				&& TextUtils.equals(backup_iseidtdesigneramount, iseidtdesigneramount)
				&& TextUtils.equals(backup_iseditshigong, iseditshigong) && TextUtils.equals(backup_orderid, orderid)
				&& TextUtils.equals(backup_area, area) && backup_zhucai.equals(et_money_zhucai.getText().toString())) {
			myFlag = true;
		} else {
			myFlag = false;
		}
		return myFlag;
	}

	/**
	 * The back key is consumed in both branches, so the system never closes the screen directly.
	 * All other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isSame()) {
				finish();
			} else {
				isReturn();
			}
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Choosing "是" closes the dialog and the screen. Choosing "否" only closes the dialog, and the
	 * edits stay on screen.
	 */
	private void isReturn() {
		new SolvivoDialog.Builder(this).setTitle("提示").setMessage("是否放弃本次操作")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
        })
        .setNegativeButton("否", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	dialog.dismiss();
	        }
        })
        .show();
	}

	/**
	 * Binds the views and fills in the starting values. How the design-fee row behaves depends on
	 * the iseidtdesigneramount flag and on which of package and style are present.
	 */
	private void initData() {
		new GPSInfoProvider(this);
		tv_design = (TextView) findViewById(R.id.tv_design);
		tv_work = (TextView) findViewById(R.id.tv_work);

		rl_design = (RelativeLayout) findViewById(R.id.rl_design);
		rl_work = (RelativeLayout) findViewById(R.id.rl_work);

		tv_style = (TextView) findViewById(R.id.tv_style);
		et_money_design = (EditText) findViewById(R.id.et_money_design);
		et_money_work = (EditText) findViewById(R.id.et_money_work);
		rl_style = (RelativeLayout) findViewById(R.id.rl_style);


		btn_confirm_design = (Button) findViewById(R.id.btn_confirm_design);
		btn_confirm_work = (Button) findViewById(R.id.btn_confirm_work);

		// 施工费用
		et_money_work.setText(price_work);

		rl_zhucai = (RelativeLayout) findViewById(R.id.rl_zhucai);
		tv_zhucai = (TextView) findViewById(R.id.tv_zhucai);
		et_money_zhucai = (EditText) findViewById(R.id.et_money_zhucai);
		et_money_zhucai.setText(price_zhucai);
		btn_confirm_zhucai = (Button) findViewById(R.id.btn_confirm_zhucai);

		// These zhucai views send clicks to this activity's onClick, the same as the views
		// registered in setListner.
		tv_zhucai.setOnClickListener(this);
		et_money_zhucai.setOnClickListener(this);
		btn_confirm_zhucai.setOnClickListener(this);

		// 设计费用
		if (iseidtdesigneramount.equals("1")) {
			// 可以修改
			tv_style.setClickable(true);
			// When both package and style exist, the label shows "package-style". The fee box is
			// locked because its value comes from the package, unless the package name marks a
			// custom design, which re-enables it.
			if (!StringUtils.isNullOrEmpty(stylename) && !StringUtils.isNullOrEmpty(packegename)) {
				// 有风格和设计包
				tv_style.setText(packegename + "-" + stylename);
				et_money_design.setEnabled(false);
				et_money_design.setText(price);
				if (packegename.contains("自定义设计")) {
					et_money_design.setEnabled(true);
				}
			} else if (!StringUtils.isNullOrEmpty(packegename) && StringUtils.isNullOrEmpty(stylename)) {
				// 有设计包 无风格
				if (packegename.contains("自定义设计")) {
					tv_style.setText(packegename);
					et_money_design.setEnabled(true);
					et_money_design.setText(price);
				} else {
					tv_style.setText(packegename);
					et_money_design.setEnabled(false);
					et_money_design.setText(price);
				}
			} else {
				// Reached when there is no package name, with or without a style. The label
				// prompts for a selection, and the design fee box keeps its layout text.
				tv_style.setText("选择");
			}
		} else if (iseidtdesigneramount.equals("0")) {
			// 不可以修改
			tv_style.setClickable(false);
			et_money_design.setEnabled(false);
			if (!StringUtils.isNullOrEmpty(stylename) && !StringUtils.isNullOrEmpty(packegename)) {
				// 有风格和设计包
				tv_style.setText(packegename + "-" + stylename);
				et_money_design.setText(price);
			} else if (!StringUtils.isNullOrEmpty(packegename) && StringUtils.isNullOrEmpty(stylename)) {
				// 有设计包 无风格
				tv_style.setText(packegename);
				et_money_design.setText(price);
			} else {
				tv_style.setText("选择");
			}
		}
		// 施工费用
		if (iseditshigong.equals("1")) {
			// 可以修改
			et_money_work.setEnabled(true);
		} else if (iseditshigong.equals("0")) {
			et_money_work.setEnabled(false);
		}
		//主材费用
		if("1".equals(iseditzhucai)){
			// The string constant is compared first, so a null iseditzhucai simply matches neither
			// branch.
			et_money_zhucai.setEnabled(true);
		}else if("0".equals(iseditzhucai)){
			et_money_zhucai.setEnabled(false);
		}
	}

	/**
	 * The header back button repeats onKeyDown's logic, so both exits from the screen go through
	 * isSame.
	 */
	private void setListner() {
		baseLayout.ll_header_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSame()) {
					finish();
				} else {
					isReturn();
				}
			}
		});
		et_money_design.setOnClickListener(this);
		et_money_work.setOnClickListener(this);
		tv_design.setOnClickListener(this);
		tv_work.setOnClickListener(this);
		// tv_style gets a click handler only when design edits are allowed. rl_style is always
		// registered, but onClick has no case for its id.
		if (iseidtdesigneramount.equals("1")) {
			tv_style.setOnClickListener(this);
		}
		rl_style.setOnClickListener(this);
		btn_confirm_design.setOnClickListener(this);
		btn_confirm_work.setOnClickListener(this);
		// beforeTextChanged stores the text as it was before each edit. If the new non-empty text
		// fails SFRegexes.IsAreaNum with 8 and 2, the old text is put back and the cursor moves to
		// the end. That setText call runs this watcher again with the restored text. An empty box
		// is accepted here and only rejected at save time.
		et_money_design.addTextChangedListener(new TextWatcher() {
			String valueOf = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					if (!SFRegexes.IsAreaNum(s.toString(), 8, 2)) {
						et_money_design.setText(valueOf);
						valueOf = s.toString();
						// price is also set here, but every save path reads the box again before
						// calling canConfirm.
						price = valueOf;
						et_money_design.setSelection(et_money_design.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				valueOf = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Uses the same revert-on-invalid rule as the design watcher, applied to the construction
		// fee box and price_work.
		et_money_work.addTextChangedListener(new TextWatcher() {
			String valueOf = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					if (!SFRegexes.IsAreaNum(s.toString(), 8, 2)) {
						et_money_work.setText(valueOf);
						valueOf = s.toString();
						price_work = valueOf;
						et_money_work.setSelection(et_money_work.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				valueOf = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Uses the same revert-on-invalid rule, applied to the zhucai box and price_zhucai.
		et_money_zhucai.addTextChangedListener(new TextWatcher() {
			String valueOf = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())) {
					if (!SFRegexes.IsAreaNum(s.toString(), 8, 2)) {
						et_money_zhucai.setText(valueOf);
						valueOf = s.toString();
						price_zhucai = valueOf;
						et_money_zhucai.setSelection(et_money_zhucai.getText().toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				valueOf = String.valueOf(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Each tab header turns itself blue with white text and the other two white with blue_04 text,
	 * and shows only its own panel. Clicks on the fee boxes only log an analytics event.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_zhucai:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "主材费用");
			tv_design.setBackgroundResource(R.drawable.site_progress_left_white);
			tv_design.setTextColor(getResources().getColor(R.color.blue_04));
			tv_work.setBackgroundResource(R.drawable.site_progress_middle_white);
			tv_work.setTextColor(getResources().getColor(R.color.blue_04));
			tv_zhucai.setBackgroundResource(R.drawable.site_progress_right_blue);
			tv_zhucai.setTextColor(getResources().getColor(R.color.white));

			rl_design.setVisibility(View.GONE);
			rl_work.setVisibility(View.GONE);
			rl_zhucai.setVisibility(View.VISIBLE);
			break;
		// The result comes back to onActivityResult, which checks resultCode and ignores the
		// request code 1 used here.
		case R.id.tv_style:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "选择设计包及风格");
			Intent intent = new Intent(this, SelectDesignPackage.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_design:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "设计费用");
			tv_design.setBackgroundResource(R.drawable.site_progress_left_blue);
			tv_design.setTextColor(getResources().getColor(R.color.white));
			tv_work.setBackgroundResource(R.drawable.site_progress_middle_white);
			tv_work.setTextColor(getResources().getColor(R.color.blue_04));
			tv_zhucai.setBackgroundResource(R.drawable.site_progress_right_white);
			tv_zhucai.setTextColor(getResources().getColor(R.color.blue_04));
			rl_design.setVisibility(View.VISIBLE);
			rl_work.setVisibility(View.GONE);
			rl_zhucai.setVisibility(View.GONE);
			break;
		case R.id.tv_work:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "施工费用");
			tv_design.setBackgroundResource(R.drawable.site_progress_left_white);
			tv_design.setTextColor(getResources().getColor(R.color.blue_04));
			tv_work.setBackgroundResource(R.drawable.site_progress_middle_blue);
			tv_work.setTextColor(getResources().getColor(R.color.white));
			tv_zhucai.setBackgroundResource(R.drawable.site_progress_right_white);
			tv_zhucai.setTextColor(getResources().getColor(R.color.blue_04));
			rl_design.setVisibility(View.GONE);
			rl_work.setVisibility(View.VISIBLE);
			rl_zhucai.setVisibility(View.GONE);
			break;
		case R.id.et_money_design:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "输入设计费用");
			break;
		// All three save buttons behave the same way: they read all three boxes and validate them
		// together. So saving from any tab submits every fee.
		case R.id.btn_confirm_design:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "保存");
			price = et_money_design.getText().toString();
			price_work = et_money_work.getText().toString();
			price_zhucai = et_money_zhucai.getText().toString();
			canConfirm();
			break;
		case R.id.et_money_work:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "输入施工费用");
			break;
		case R.id.btn_confirm_work:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "保存");
			price = et_money_design.getText().toString();
			price_work = et_money_work.getText().toString();
			price_zhucai = et_money_zhucai.getText().toString();
			canConfirm();
			break;
		case R.id.et_money_zhucai:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "输入主材费用");
			break;
		case R.id.btn_confirm_zhucai:
			Analytics.AnalyticsTracker.trackEvent(UtilsLog.APPNAME + "-" + UtilsLog.version + "-订单费用详情", "点击", "保存");
			price = et_money_design.getText().toString();
			price_work = et_money_work.getText().toString();
			price_zhucai = et_money_zhucai.getText().toString();
			canConfirm();
			break;
		}
	}

	/**
	 * Checks run in order, and the first failure shows a toast and stops. A package is required.
	 * For a custom-design package the design fee must be non-empty and pass IsAreaNum. For other
	 * packages it only has to be non-empty, because it was calculated. Construction and zhucai
	 * must then be non-empty, the three fees must not all be zero, and construction and zhucai
	 * must pass IsAreaNum. Only when everything passes does updateXY run.
	 */
	private void canConfirm() {
		if (StringUtils.isNullOrEmpty(packegename)) {
			Utils.toast(mContext, "请选择设计包及风格");
		} else {
			if (packegename.contains("自定义设计")) {
				if (StringUtils.isNullOrEmpty(price)) {
					Utils.toast(mContext, "设计费用不能为空");
					return;
				} else if (!SFRegexes.IsAreaNum(price, 8, 2)) {
					Utils.toast(mContext, "设计费用不符合规范");
					return;
				}
			}

			if (StringUtils.isNullOrEmpty(price)) {
				Utils.toast(mContext, "设计费用不能为空");
			} else if (StringUtils.isNullOrEmpty(price_work)) {
				Utils.toast(mContext, "施工费用不能为空");
			} else {
				// The design and construction fees are parsed before the zhucai fee is checked for
				// emptiness.
				double parse = Double.parseDouble(price);
				double parseDouble = Double.parseDouble(price_work);
				if(StringUtils.isNullOrEmpty(price_zhucai)){
					Utils.toast(mContext, "主材费用不能为空");
				}else{
					double parseDoublezhucai = Double.parseDouble(price_zhucai);
					// For example, "0", "0" and "0" are rejected here, while "0", "0" and "5" go
					// on to the format checks.
					if (parse == 0 && parseDouble == 0 && parseDoublezhucai ==0) {
						Utils.toast(mContext, "请输入费用");
					} else if (!SFRegexes.IsAreaNum(price_work, 8, 2)) {
						Utils.toast(mContext, "施工费用不符合规范");
					} else if (!SFRegexes.IsAreaNum(price_zhucai, 8, 2)) {
						Utils.toast(mContext, "主材费用不符合规范");
					} else {
						updateXY();
					}
				}
			}
		}
	}

	/**
	 * Only resultCode 1 counts as a selection, and any other code leaves the screen as it was. The
	 * "price" extra is a unit price that getPrice multiplies by area. If data is null, the first
	 * read throws and the catch block drops the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode == 1) {
				stylename = data.getStringExtra("stylename");
				styleid = data.getStringExtra("styleid");
				packegeid = data.getStringExtra("packegeid");
				packegename = data.getStringExtra("packegename");
				String myPrice = data.getStringExtra("price");

				UtilsLog.log("MainActivity", "添加客户：" + styleid);

				if (!StringUtils.isNullOrEmpty(stylename) && !StringUtils.isNullOrEmpty(packegename)) {
					// 有风格和设计包
					tv_style.setText(packegename + "-" + stylename);
					et_money_design.setEnabled(false);
					getPrice(myPrice);
					et_money_design.setText(price);
					if (packegename.contains("自定义设计")) {
						et_money_design.setEnabled(true);
					}
				} else if (!StringUtils.isNullOrEmpty(packegename) && StringUtils.isNullOrEmpty(stylename)) {
					// 有设计包 无风格
					if (packegename.contains("自定义设计")) {
						et_money_design.setEnabled(true);
						tv_style.setText(packegename);
					} else {
						tv_style.setText(packegename);
						et_money_design.setEnabled(false);
						getPrice(myPrice);
						et_money_design.setText(price);
					}
				} else {
					tv_style.setText("选择");
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets price to the unit price times area, with two decimal places. For example, "120" and
	 * "85.5" give "10260.00", and "0.5" and "3" give "1.50". If either value fails to parse, for
	 * instance when area is empty, price keeps its earlier value.
	 */
	private void getPrice(String strPrice) {
		try {
			float float_price = Float.parseFloat(strPrice);
			float float_area = Float.parseFloat(area);
			DecimalFormat fnum = new DecimalFormat("##0.00");
			price = fnum.format(float_price * float_area);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the save chain. The server update runs only after the location lookup finishes.
	 */
	private void updateXY() {
		new GetBusinesAsyncTask().execute();
	}

	/**
	 * Opens the progress dialog, asks the geocoder service for the business area at the stored
	 * position, and stores it in location. It then hands over to ConfirmAsyncTask and leaves the
	 * dialog open for it.
	 */
	class GetBusinesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext, "正在确认");
		}

		@Override
		protected String doInBackground(Void... params) {
			String data = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "geocoder");
			map.put("output", "xml");
			map.put("key", "YOUR_GEOCODER_KEY");

			// 较小的坐标值在前
			if (latitude < longitude) {
				// For example, latitude 39.9 and longitude 116.4 give "39.9,116.4".
				map.put("location", new StringBuilder().append(latitude).append(",").append(longitude).toString());
			} else {
				map.put("location", new StringBuilder().append(longitude).append(",").append(latitude).toString());
			}
			try {
				// If the request throws, null is returned and onPostExecute takes the
				// network-error branch.
				data = AgentApi.getString(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// An empty or missing business name becomes "", so the position parameter is
					// still sent. If parsing fails, the dialog is closed and the user sees the
					// network-error toast.
					Geocoder geocoder = XmlParserManager.getBean(result, "result", Geocoder.class);
					location = StringUtils.isNullOrEmpty(geocoder.business) ? "" : geocoder.business;
					new ConfirmAsyncTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
					if(dialog != null){
						dialog.dismiss();
					}
					Utils.toast(mContext, "网络连接异常，请稍候重试");
				}
			} else {
				if(dialog != null){
					dialog.dismiss();
				}
				Utils.toast(mContext, "网络连接异常，请稍候重试");
			}
		}
	}

	/**
	 * Sends the current package, style, three fees, order id, position and location, together with
	 * the logged-in user's soufunid.
	 */
	private class ConfirmAsyncTask extends AsyncTask<String, Void, String> {

		/**
		 * Set in onCancelled. When it is true at the start of doInBackground, no request is sent
		 * and the result is null.
		 */
		private boolean isCancel;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (!isCancel) {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("messagename", "OrderAmountUpdate");
					// posx carries longitude and posy carries latitude.
					map.put("posx", new StringBuilder().append(longitude).toString());
					map.put("posy", new StringBuilder().append(latitude).toString());
					map.put("postion", location);
					map.put("dpid", packegeid);
					map.put("dpname", packegename);
					map.put("zxstylename", stylename);
					map.put("ebsstyleId", styleid);
					map.put("designeamount", price);
					map.put("shigongamount", price_work);
					map.put("zhucaiamount", price_zhucai);
					map.put("orderid", orderid);
					map.put("gjsoufunid", mApp.getUserInfo().soufunid);
					result = AgentApi.getString(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// When issuccess is "1", addValue makes the backups match the saved values before the
			// screen closes. Otherwise the server's errormessage is shown, or a generic failure
			// message if it is empty. If the bean or issuccess is missing, the dialog closes with
			// no message.
			if (result != null) {
				try {
					if(dialog != null){
						dialog.dismiss();
					}
					OrderPicAddResult bean = XmlParserManager.getBean(result, OrderPicAddResult.class);
					if (bean != null && !StringUtils.isNullOrEmpty(bean.issuccess)) {
						if (bean.issuccess.equals("1")) {
							addValue();
							Utils.toast(mContext, "修改成功");
							finish();
						} else if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
							Utils.toast(mContext, bean.errormessage);
						} else{
							Utils.toast(mContext, "修改失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
				Utils.toast(mContext, "网络连接异常，请稍候重试");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancel(true);
			isCancel = true;
		}
	}
}
