/*
 * Shown when identity verification has failed three or more times; its one action, tv_examine,
 * opens AuthenticationReviewActivity. findViews must run before bindListener, because bindListener
 * uses the view that findViews looks up.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;

public class AuthenticationError1Activity extends BaseActivity {
	TextView examineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_error1);
		setTitle("实名认证");
		setLeft1("返回");
		findViews();
		bindListener();
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_examine:
			Intent intent = new Intent(getApplicationContext(),AuthenticationReviewActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void bindListener() {
		examineView.setOnClickListener(this);
	}

	private void findViews() {
		examineView = (TextView) findViewById(R.id.tv_examine);
	}
	
}
