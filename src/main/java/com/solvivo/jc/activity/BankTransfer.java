/*
 * Sets up the bank transfer form: it inflates the zhuanzhang layout inside the base header layout,
 * titles it and sets the back label, zeroes the flags array, then looks up every input, radio and
 * layout view and enables the confirm button. setView must run before bindViews, because the
 * lookups only work once the content view is set.
 */
package com.solvivo.jc.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;

/**
 * 银行转账
 */
public class BankTransfer extends BaseActivity {
	private TextView transferableText, bankText, bankPlaceText;
	private EditText transferEdit, nameEdit, companyNameEdit, cardNumEdit, phoneEdit, passwordEdit,
			remarkEdit;
	private Button confirmButton;
	private LinearLayout nameLayout, companyNameLayout;
	private RelativeLayout bankLayout, bankPlaceLayout;
	private RadioGroup transferGroup;
	private RadioButton selfRadio, companyRadio;
	private String[] firstOptions;
	private String[] secondOptions;

	/**
	 * Seven int slots, all zero at start and set back to zero by resetFlags in onCreate.
	 */
	int[] flags = { 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Public type codes, 0 for self and 1 for company; selectedType starts at TYPE_SELF.
	 */
	public static final int TYPE_SELF = 0, TYPE_COMPANY = 1;
	private static final int REQUEST_CODE = 109;
	/**
	 * pendingState and errorState both start at 0.
	 */
	private int selectedType = TYPE_SELF, pendingState = 0, errorState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zhuanzhang);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("转账付款");
		resetFlags();
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindViews() {
		bankPlaceText = (TextView) findViewById(R.id.tv_yinhangplace);
		transferableText = (TextView) findViewById(R.id.tv_kezhuan);
		bankText = (TextView) findViewById(R.id.tv_yinhang);
		remarkEdit = (EditText) findViewById(R.id.et_shaojuhua);
		transferEdit = (EditText) findViewById(R.id.et_zz);
		nameEdit = (EditText) findViewById(R.id.et_name);
		companyNameEdit = (EditText) findViewById(R.id.et_gongsiname);
		cardNumEdit = (EditText) findViewById(R.id.et_cardnum);
		phoneEdit = (EditText) findViewById(R.id.et_telnum);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		confirmButton = (Button) findViewById(R.id.btn_makesure);
		transferGroup = (RadioGroup) findViewById(R.id.rg_zz);
		selfRadio = (RadioButton) findViewById(R.id.rb_ziji);
		companyRadio = (RadioButton) findViewById(R.id.rb_gs);
		nameLayout = (LinearLayout) findViewById(R.id.ll_name);
		companyNameLayout = (LinearLayout) findViewById(R.id.ll_gsname);
		bankLayout = (RelativeLayout) findViewById(R.id.rl_yinhang);
		bankPlaceLayout = (RelativeLayout) findViewById(R.id.rl_yinhangplace);

		// The confirm button is enabled as soon as the views are bound, before any field is
		// filled.
		confirmButton.setEnabled(true);
	}

	

	
	
	/**
	 * Writes 0 into each slot of flags, whatever its length.
	 */
	private void resetFlags()
	{
		for (int i = 0; i < flags.length; i++) {
			flags[i] = 0 ;
		}
	}
}
