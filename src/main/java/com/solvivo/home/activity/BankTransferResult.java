/*
 * Shows the outcome of a bank transfer using values passed in the launching Intent's extras.
 * onCreate sets the back label and title, finds the views, and then initDatas fills in the payee,
 * the bank with its tail number, the amount and an optional note. When the "result" extra is
 * "false", the available-balance text and the time row are hidden.
 */
package com.solvivo.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.StringUtils;

public class BankTransferResult extends BaseActivity {

	private TextView tv_keyong;
	private TextView tv_shijian;
	private TextView tv_shoukuanren;
	private TextView tv_yinhang;
	private TextView tv_fy;
	private TextView tv_zhuanzhang;
	private RelativeLayout rl_time;
	private RelativeLayout rl_fuyan;

	private String orderNo;
	private String num;
	private String z_result; // 转账结果
	private String jine;
	private String shoukuanren;
	private String yinhang;
	private String fuyan;
	private String time;
	private String keyong;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.zhuanzhang_result);
		baseLayout.setLeft1("返回");
		baseLayout.setTitle("转账付款结果");

		initViews();
		initDatas();
	}

	private void initViews() {
		tv_keyong = (TextView)findViewById(R.id.tv_keyong);
		tv_shijian = (TextView)findViewById(R.id.tv_shijian);
		tv_shoukuanren = (TextView)findViewById(R.id.tv_shoukuanren);
		rl_time = (RelativeLayout)findViewById(R.id.rl_time);
		rl_fuyan = (RelativeLayout)findViewById(R.id.rl_fuyan);
		tv_yinhang = (TextView)findViewById(R.id.tv_yinhang);
		tv_fy = (TextView)findViewById(R.id.tv_fy);
		tv_zhuanzhang = (TextView)findViewById(R.id.tv_zhuanzhang);
	}

	private void initDatas() {
		// Every value comes from an Intent extra read once at creation.
		orderNo = getIntent().getStringExtra("contentOrder");
		num = getIntent().getStringExtra("num");
		z_result = getIntent().getStringExtra("result");
		jine = getIntent().getStringExtra("jine");
		shoukuanren = getIntent().getStringExtra("shoukuan");
		yinhang = getIntent().getStringExtra("yinhang");
		fuyan = getIntent().getStringExtra("fuyan");
		tv_shoukuanren.setText(shoukuanren);
		// For example, yinhang "X" with num "1234" shows "X(尾号1234)".
		tv_yinhang.setText(yinhang+"(尾号"+num+")");
		// A null or empty amount shows "0元"; an amount of "50" shows "50元".
		if(StringUtils.isNullOrEmpty(jine)){
			tv_zhuanzhang.setText("0"+"元");
		}else{
			tv_zhuanzhang.setText(jine+"元");
		}

		// The note row is hidden when there is no note, so no blank row is left.
		if(StringUtils.isNullOrEmpty(fuyan)){
			rl_fuyan.setVisibility(View.GONE);
		}else{
			tv_fy.setText(fuyan);
		}
		// equals is called on the extra itself, so the launching Intent must include "result".
		if(z_result.equals("false")){
			tv_keyong.setVisibility(View.GONE);
			rl_time.setVisibility(View.GONE);
		}else if(z_result.equals("true")){
		}

	}

}
