package com.solvivo.home.activity;

import android.os.Bundle;

import com.solvivo.home.R;

/**
 * Static screen showing the points rules from its layout.
 */
public class IntegralRuleActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_integral_rule);
		setLeftButtonText("返回");
		setTitleText("积分规则");
	}
}
