/*
 * Shows the activity_integral_rule layout with a back button and its title, and does nothing else.
 */
package com.solvivo.home.activity;

import android.os.Bundle;

import com.solvivo.home.R;

public class IntegralRuleActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.activity_integral_rule);
		setLeft1("返回");
		setTitle("积分规则");
	}
}
