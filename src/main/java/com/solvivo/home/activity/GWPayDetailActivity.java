/*
 * Shows the amount and node of one payment node passed in by intent, and submits a payment note
 * for it to the server as online, cash or POS. fetchIntent reads orderid and a NodeInfo, and
 * initData fills the two labels only when that NodeInfo is present; myclick ignores both buttons
 * while it is null. Online payment goes through a confirm dialog, and offline payment goes through
 * a custom dialog that picks cash or POS. Both paths set chargetype, and POS also sets pospayno,
 * before starting AddAuditPayNoteAsyncTask, which builds its request from those fields, orderid
 * and info.auditid.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.jc.entity.NodeInfo;
import com.solvivo.jc.entity.RequestResult;
import com.solvivo.home.net.AgentApi;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.utils.UtilsLog;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 *  顾问定金详情
 *
 */
public class GWPayDetailActivity extends BaseActivity{
	@ViewInject(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInject(id = R.id.tv_node)
	private TextView tv_node;
	/**
	 * The click attribute on both buttons routes taps to myclick.
	 */
	@ViewInject(id = R.id.btn_payonline, click = "myclick")
	private Button btn_payonline;
	@ViewInject(id = R.id.btn_payoffline, click = "myclick")
	private Button btn_payoffline;
	
	/**
	 * Progress dialog shown by the task, kept in a field so onPostExecute can dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Offline dialog, kept in a field so the anonymous button listeners can dismiss it.
	 */
	private Dialog mydialog;
	
	private String orderid;
	private NodeInfo info;
	/**
	 * Read by the task at submit time; payOnline, showDialog and the radio listener each overwrite
	 * it before a submission.
	 */
	private String chargetype = "0";//0为线上，1为现金，2为POS
	/**
	 * Formatted amount, used for the label and both confirmation messages; stays empty when no
	 * NodeInfo arrived.
	 */
	private String curpayamount = "";
	/**
	 * Sent as posNum on every submission, even online and cash ones, so it keeps the last
	 * confirmed POS serial until replaced.
	 */
	private String pospayno = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.gwpaydetail_activity);
		setTitle("\u652f\u4ed8\u8be6\u60c5");
		setLeft1("\u8fd4\u56de");
		// Runs after setView, so the labels that initData fills already come from the layout.
		fetchIntent();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	private void fetchIntent(){
		orderid = getIntent().getStringExtra("orderid");
		info = (NodeInfo) getIntent().getSerializableExtra("NodeInfo");
		if (info != null) {
			initData();
		}
	}
	private void initData(){
		UtilsLog.e("ID",info.money + "\u94b1");
		UtilsLog.e("ID",info.auditname + "\u8282\u70b9");
		// info.money must be a numeric string, because parseDouble throws on anything else.
		curpayamount = StringUtils.formatNumberTow(Double.parseDouble(info.money));
		tv_money.setText(curpayamount);
		tv_node.setText(info.auditname);
		
	}
	/**
	 * Both branches need info because the task reads info.auditid.
	 */
	public void myclick(View v){
		switch (v.getId()) {
		case R.id.btn_payoffline://线下
			if (info != null) {
				showDialog();
			}
			break;
		case R.id.btn_payonline://线上
			if (info != null) {
				payOnline();
			}
			break;

		default:
			break;
		}
	}

	private void payOnline() {
		chargetype = "0";
		
		// The positive button only dismisses; the submission starts from the negative button.
		new SolvivoDialog.Builder(GWPayDetailActivity.this).setTitle("\u63d0\u793a").setMessage("\u60a8\u53d1\u8d77\u4e86\u4e00\u7b14\u5e94\u4ed8\u91d1\u989d\u4e3a" +  curpayamount + "\u5143\u7684\u7ebf\u4e0a\u4ed8\u6b3e\uff0c\u662f\u5426\u7ee7\u7eed\uff1f")
		.setPositiveButton("\u5426", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setNegativeButton("\u662f", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				new AddAuditPayNoteAsyncTask().execute();
			}
		}).show();
	}
	
	private void showDialog() {
		// Reset on every opening, so the dialog always starts with cash checked, even after an
		// earlier POS choice.
		chargetype = "1";
		mydialog = new Dialog(this);
		mydialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mydialog.show();
		Window window = mydialog.getWindow();
		window.setContentView(R.layout.paydialog);
		RadioGroup rg_choose = (RadioGroup) window
				.findViewById(R.id.rg_choose);
		RadioButton rb_money = (RadioButton) window
				.findViewById(R.id.rb_money);
		RadioButton rb_pos = (RadioButton) window.findViewById(R.id.rb_pos);
		final EditText et_code = (EditText) window.findViewById(R.id.et_code);
		et_code.setGravity(Gravity.TOP);
		et_code.setSingleLine(false);
		et_code.setHorizontallyScrolling(false);
		final TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText("\u60a8\u53d1\u8d77\u4e86\u4e00\u7b14\u5e94\u4ed8\u91d1\u989d\u4e3a" +  curpayamount + "\u5143\u7684\u7ebf\u4e0b\u4ed8\u6b3e\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
		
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
				// chargetype holds the latest radio choice here; POS refuses to submit with an
				// empty serial number, and cash submits at once.
				if(chargetype.equals("2")){
					pospayno = et_code.getText().toString();
					if(StringUtils.isNullOrEmpty(pospayno)){
						Utils.toast(mContext, "\u8bf7\u8f93\u5165\u5237\u5361\u6d41\u6c34\u53f7");
					}else{
						mydialog.dismiss();
						new AddAuditPayNoteAsyncTask().execute();
					}
				}else{
					mydialog.dismiss();
					new AddAuditPayNoteAsyncTask().execute();
				}
				
			}
		});

		// Registered before the setChecked call below, so that call also runs this listener and
		// sets chargetype and the field visibility.
		rg_choose
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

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

						default:
							break;
						}
					}
				});
		// Always true here, because chargetype was set to "1" at the start of this method.
		if(chargetype.equals("1")){
			rb_money.setChecked(true);
			et_code.setVisibility(View.GONE);
		}else if(chargetype.equals("2")){
			rb_pos.setChecked(true);
			et_code.setVisibility(View.VISIBLE);
			et_code.setText(pospayno);
		}
		
	}
	/* 添加定金支付 */
	private class AddAuditPayNoteAsyncTask extends AsyncTask<String, Void, RequestResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ToastUtils.showProgressDialog(mContext, "\u6b63\u5728\u4fdd\u5b58");

		}

		@Override
		protected RequestResult doInBackground(String... params) {
			RequestResult result = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("messagename", "AddAuditPayNote");
			map.put("JLsoufunid", mApp.getUserInfo().soufunid);
			map.put("OrderID", orderid);
			map.put("AuditID", info.auditid);
			map.put("Chargetype", chargetype);
			map.put("posNum", pospayno);
			// Any exception is only logged and leaves result null, which onPostExecute reports as
			// a connection failure.
			try {
				result = AgentApi.getBeanByPullXml(map,RequestResult.class);
			} catch (Exception e) {
				UtilsLog.e("AddAuditPayNote", e.toString());
			}

			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result != null) {
				// Only issuccess "1" closes the screen; otherwise the server's errormessage is
				// shown, or a generic message when it is empty.
				if ("1".equals(result.issuccess)) {
					finish();
				} else {
					String toast = StringUtils.isNullOrEmpty(result.errormessage) ? "\u53d1\u8d77\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" : result.errormessage;
					Utils.toast(GWPayDetailActivity.this, toast);
				}
			} else {
				Utils.toast(GWPayDetailActivity.this, "\u62b1\u6b49\uff0c\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5!");
			}

		}
	}
}
