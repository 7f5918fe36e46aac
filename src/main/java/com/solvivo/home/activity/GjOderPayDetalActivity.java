/*
 * Lets the user enter an earnest-money amount and a description for an order and submit them as an
 * online, cash or POS payment. onCreate reads the order and any earlier earnest record from the
 * intent, and earnesttype decides whether the fields are prefilled and whether they and the
 * buttons stay editable. Both buttons check the amount with SFRegexes.IsAreaNum(text, 8, 2), then
 * open either a confirm dialog (online) or a cash/POS picker (offline). Each path sets chargetype,
 * and POS also sets posText, before setDateToNet sends AddEarnestMoney through mHttpApi. A reply
 * whose issuccess is "1" closes the screen; anything else shows a toast.
 */
package com.solvivo.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.AddClientConfirm;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.net.XmlParserManager;
import com.pelmetro.homecloud.utils.SFRegexes;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.Utils;
import com.solvivo.home.widget.SolvivoDialog;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 定金支付
 */
public class GjOderPayDetalActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Assigned in initLisenter at the end of onCreate; the toasts and the progress dialog rely on
	 * it being set by then.
	 */
	private Context mContext;
	private UserInfo user;
	/**
	 * 付款方式（0，线上支付，1，现金支付，2，pos支付）
	 */
	private String chargetype = "";
	@ViewInject(id = R.id.tv_gjoderpaydetal)
	private TextView tv_gjoderpaydetal;
	@ViewInject(id = R.id.ed_gjoderpaydetal_m)
	private EditText ed_gjoderpaydetal_m;
	@ViewInject(id = R.id.ed_gjoderpaydetal_c)
	private EditText ed_gjoderpaydetal_c;
	@ViewInject(id = R.id.btn_gjoffline)
	private Button btn_gjoffline;
	@ViewInject(id = R.id.btn_gjonline)
	private Button btn_gjonline;
	/**
	 * Amount text captured when a dialog opens; it is used only in the dialog message.
	 */
	private String price = "";
	/**
	 * POS serial number taken from the offline dialog; it is sent only when chargetype is "2".
	 */
	private String posText = "";
	private String orderid = "";
	private String earnestmoney = "";
	private String earnestdes = "";
	/**
	 * Selects the screen mode in onCreate; posnum only prefills the serial field of the offline
	 * dialog.
	 */
	private String earnesttype = "";
	private String posnum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.gjoderpaydetal_layout);
		setTitle("\u5b9a\u91d1\u652f\u4ed8");
		setLeft1("\u8fd4\u56de");
		
		user = AgentApp.getInstance().getUserInfo();
		Intent intent = this.getIntent();
		orderid = intent.getStringExtra("orderid");
		earnestmoney = intent.getStringExtra("earnestmoney");
		earnestdes = intent.getStringExtra("earnestdes");
		earnesttype = intent.getStringExtra("earnesttype");
		posnum = intent.getStringExtra("posnum");
		// Any value other than "0", including a missing extra, prefills the amount and the
		// description from the earlier record.
		if(!"0".equals(earnesttype)){
			ed_gjoderpaydetal_m.setText(earnestmoney);
			ed_gjoderpaydetal_c.setText(earnestdes);
			// Types "2" and "3" lock both fields and both buttons; this is the only place the
			// online button's state is changed.
			if("2".equals(earnesttype)||"3".equals(earnesttype)){
				ed_gjoderpaydetal_m.setFocusable(false);
				ed_gjoderpaydetal_m.setEnabled(false);

				ed_gjoderpaydetal_c.setFocusable(false);
				ed_gjoderpaydetal_c.setEnabled(false);
				
				btn_gjoffline.setClickable(false);
				btn_gjoffline.setEnabled(false);
				btn_gjoffline.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
				
				btn_gjonline.setClickable(false);
				btn_gjonline.setEnabled(false);
				btn_gjonline.setBackgroundResource(R.drawable.btn_confirmcomoletion_selected);
			}else{
				ed_gjoderpaydetal_m.setFocusable(true);
				ed_gjoderpaydetal_m.setEnabled(true);
				
				ed_gjoderpaydetal_c.setFocusable(true);
				ed_gjoderpaydetal_c.setEnabled(true);
				
				btn_gjoffline.setClickable(true);
				btn_gjoffline.setEnabled(true);
				// Opens the keyboard on the amount field after 200 ms, only in the editable cases.
				ToastUtils.showSoftInputDelayed(this, ed_gjoderpaydetal_m, 200);
			}
			
		}else{
			ToastUtils.showSoftInputDelayed(this, ed_gjoderpaydetal_m, 200);
		}
		
		// Runs after the prefill, so the setSelection inside puts the caret after any prefilled
		// amount.
		initLisenter();
	}

	private void initLisenter() {
		mContext = GjOderPayDetalActivity.this;
		btn_gjoffline.setOnClickListener(this);
		btn_gjonline.setOnClickListener(this);

		ed_gjoderpaydetal_m.setSelection(ed_gjoderpaydetal_m.getText().toString().length());
		// beforeTextChanged stores the text as it was before each edit, and onTextChanged puts
		// that text back when the new non-empty text fails IsAreaNum(…, 8, 2). An empty field is
		// always accepted, so the amount can be cleared.
		ed_gjoderpaydetal_m.addTextChangedListener(new TextWatcher() {
			String valueOf = null;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (!StringUtils.isNullOrEmpty(s.toString())&& !SFRegexes.IsAreaNum(s.toString(), 8, 2)) {
					ed_gjoderpaydetal_m.setText(valueOf);
					valueOf = s.toString();
					// Moves the caret to the end after a revert.
					ed_gjoderpaydetal_m.setSelection(ed_gjoderpaydetal_m.getText().toString().length());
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

	}

	/**
	 * 数据提交到网络
	 */
	private void setDateToNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("messagename", "AddEarnestMoney");
		map.put("orderid", orderid);
		map.put("gjsoufunid", user.soufunid);
		// Amount and description are read from the fields at submit time, not from price.
		map.put("money", ed_gjoderpaydetal_m.getText().toString());
		map.put("des", ed_gjoderpaydetal_c.getText().toString());
		map.put("chargetype",chargetype);
		// Online and cash requests carry no posnum key.
		if("2".equals(chargetype)){
			map.put("posnum", posText);
		}
		mHttpApi.get(map, new AjaxCallBack<String>() {
			// Created when the callback object is built, so it exists before onStart shows it, and
			// onFailure and onSuccess can dismiss it.
			Dialog showDialog = ToastUtils.showProgressDialog(mContext,"\u6b63\u5728\u63d0\u4ea4...");

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.toast(mContext, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!");
				showDialog.dismiss();
			};

			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			};

			@Override
			public void onStart() {
				super.onStart();
				showDialog.show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (!StringUtils.isNullOrEmpty(t)) {
					try {
						// Dismissed before parsing, so a parse exception caught below still leaves
						// the dialog closed.
						showDialog.dismiss();
						AddClientConfirm bean = XmlParserManager.getBean(t,
								AddClientConfirm.class);
						// For example, issuccess "1" gives a success toast and finish; any other
						// value shows errormessage, or the generic network text when it is empty.
						if ("1".equals(bean.issuccess)) {
							Utils.toast(mContext, "\u53d1\u8d77\u6210\u529f!");
							GjOderPayDetalActivity.this.finish();
						} else {
							if (!StringUtils.isNullOrEmpty(bean.errormessage)) {
								Utils.toast(mContext, bean.errormessage);
							} else {
								Utils.toast(mContext, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!");
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.toast(mContext, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!");
					}
				} else {
					// An empty reply body is treated like a network error.
					showDialog.dismiss();
					Utils.toast(mContext, "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5!");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_gjoffline:// 线下
			// Both branches apply the same two checks, an empty amount first and the format
			// second, before opening their dialog.
			if (StringUtils.isNullOrEmpty(ed_gjoderpaydetal_m.getText().toString())) {
				Utils.toast(mContext, "\u8bf7\u586b\u5199\u91d1\u989d");
			} else if (!SFRegexes.IsAreaNum(ed_gjoderpaydetal_m.getText().toString(), 8, 2)) {
				Utils.toast(mContext, "\u91d1\u989d\u4e0d\u7b26\u5408\u89c4\u8303");
			} else {
				showDialog();
			}
			break;
		case R.id.btn_gjonline:// 线上
			if (StringUtils.isNullOrEmpty(ed_gjoderpaydetal_m.getText().toString())) {
				Utils.toast(mContext, "\u8bf7\u586b\u5199\u91d1\u989d");
			} else if (!SFRegexes.IsAreaNum(ed_gjoderpaydetal_m.getText().toString(), 8, 2)) {
				Utils.toast(mContext, "\u91d1\u989d\u4e0d\u7b26\u5408\u89c4\u8303");
			} else {
				showDialogOnline();
			}
			break;
		}
	}

	/**
	 * Unlike the offline path, chargetype is set only after the user confirms.
	 */
	private void showDialogOnline() {
		price =ed_gjoderpaydetal_m.getText().toString();
		new SolvivoDialog.Builder(GjOderPayDetalActivity.this).setTitle("\u63d0\u793a").setMessage("\u60a8\u53d1\u8d77\u4e86\u4e00\u7b14\u5e94\u4ed8\u91d1\u989d\u4e3a" +  price + "\u5143\u7684\u7ebf\u4e0a\u4ed8\u6b3e\uff0c\u662f\u5426\u7ee7\u7eed\uff1f")
		.setPositiveButton("\u5426", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).setNegativeButton("\u662f", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Set just before the request, so an earlier cash or POS choice cannot leak into
				// an online submission.
				chargetype = "0";
				setDateToNet();
			}
		}).show();
	}
	
	private void showDialog() {
		// Reset on every opening, so the picker always starts on cash.
		chargetype = "1";
		price =ed_gjoderpaydetal_m.getText().toString();
		// Local and final, so the anonymous listeners below can dismiss it.
		final Dialog mydialog = new Dialog(this);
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
		// Prefilled from the intent's posnum each time, not from the posText of an earlier
		// attempt.
		et_code.setText(posnum);
		  et_code.setGravity(Gravity.TOP);
         et_code.setSingleLine(false);
         et_code.setHorizontallyScrolling(false);
		String digits="0123456789,";
        // Only digits and commas can be typed into the serial field.
        et_code.setKeyListener(DigitsKeyListener.getInstance(digits));//设置输入的键盘限定为数字或符号

		final TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText("\u60a8\u53d1\u8d77\u4e86\u4e00\u7b14\u5b9a\u91d1\u91d1\u989d\u4e3a" +  price +  "\u5143\u7684\u7ebf\u4e0b\u4ed8\u6b3e\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
		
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
				// POS refuses an empty serial number, while cash submits directly; both dismiss
				// the dialog before sending.
				if(chargetype.equals("2")){
					posText = et_code.getText().toString();
					if(StringUtils.isNullOrEmpty(posText)){
						Utils.toast(mContext, "\u8bf7\u8f93\u5165\u5237\u5361\u6d41\u6c34\u53f7");
					}else{
						mydialog.dismiss();
						setDateToNet();
					}
				}else{
					mydialog.dismiss();
					setDateToNet();
				}
			}
		});

		// Registered before the setChecked call below, so that call runs this listener too.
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
		// Always true here, because chargetype was set to "1" at the top of this method.
		if(chargetype.equals("1")){
			rb_money.setChecked(true);
			et_code.setVisibility(View.GONE);
		}else if(chargetype.equals("2")){
			rb_pos.setChecked(true);
			et_code.setVisibility(View.VISIBLE);
		}
		
	}

}
