/*
 * Sets up a transfer-and-payment screen. It inflates the layout, sets the header text, zeroes the
 * field-state array and looks up the input, radio and layout views. The bank and place name arrays
 * and the selection indexes are declared here with their starting values, and the submit button is
 * enabled after the lookup.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;

public class BankTransfer extends BaseActivity {
	/**
	 * Transfer-type constants; currentIndex starts at TYPE_SELF.
	 */
	public static final int TYPE_SELF = 0;
	public static final int TYPE_COMPANY = 1;
	/**
	 * Request code held as hex, 0x6d, which is 109 in decimal.
	 */
	private static final int REQUEST_CODE_BANK = 0x6d;

	private TextView tvTransferable;//可转账余额
	private TextView tvBank, tvBankPlace;
	private EditText etAmount, etName, etCompanyName, etCardNum, etTelNum,
			etPassword, etSettlementNum;
	private Button btnSubmit;
	private LinearLayout llName, llCompanyName;
	private RelativeLayout rlBank, rlBankPlace;
	private RadioGroup rgTransferType;
	private RadioButton rbSelf, rbCompany;
	private String[] bankNames;
	private String[] placeNames;
	/**
	 * Seven per-field state slots; clearStates sets each of them to 0.
	 */
	int[] fieldStates = new int[7];
	private int selectedIndex = 0;
	private int pendingIndex = 0;
	private int currentIndex = TYPE_SELF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zhuanzhang);
		setLeft1("返回");
		setTitle("转账付款");
		// clearStates touches only the array, so it can run before the views are looked up.
		clearStates();
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		tvBankPlace = (TextView) findViewById(R.id.tv_yinhangplace);
		tvTransferable = (TextView) findViewById(R.id.tv_kezhuan);
		tvBank = (TextView) findViewById(R.id.tv_yinhang);
		etSettlementNum = (EditText) findViewById(R.id.et_shaojuhua);
		etAmount = (EditText) findViewById(R.id.et_zz);
		etName = (EditText) findViewById(R.id.et_name);
		etCompanyName = (EditText) findViewById(R.id.et_gongsiname);
		etCardNum = (EditText) findViewById(R.id.et_cardnum);
		etTelNum = (EditText) findViewById(R.id.et_telnum);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnSubmit = (Button) findViewById(R.id.btn_makesure);
		rgTransferType = (RadioGroup) findViewById(R.id.rg_zz);

		rbSelf = (RadioButton) findViewById(R.id.rb_ziji);
		rbCompany = (RadioButton) findViewById(R.id.rb_gs);

		llName = (LinearLayout) findViewById(R.id.ll_name);
		llCompanyName = (LinearLayout) findViewById(R.id.ll_gsname);
		rlBank = (RelativeLayout) findViewById(R.id.rl_yinhang);
		rlBankPlace = (RelativeLayout) findViewById(R.id.rl_yinhangplace);
		// The submit button is enabled as soon as the views are bound.
		btnSubmit.setEnabled(true);
	}

	private void clearStates() {
		// The loop bound comes from the array's length, so it follows any change to the number of
		// slots.
		for (int i = 0; i < fieldStates.length; i++) {
			fieldStates[i] = 0;
		}
	}
}
