/*
 * Shown after a failed identity check that can still be retried. It reads the attempt count from
 * the counter extra and offers AuthenticationReviewActivity through tv_examine.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvivo.home.R;

public class AuthenticationErrorActivity extends BaseActivity {
	TextView examineView;
	TextView timesView;
	private int counter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_error);
		setTitle("实名认证");
		setLeft1("返回");
		findViews();
		bindListener();
		
		// A missing extra defaults to 0, which shows 3 chances. The launcher passes only counters
		// below 3, so a counter of 1 shows 2 chances left.
		counter = getIntent().getIntExtra("counter", 0);
		int time = 3 - counter;
		
		timesView.setText("您也可以返回重新提交（还有"+time+"次机会）");
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_examine:
			mApp.trackActivity(this);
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
		timesView = (TextView) findViewById(R.id.tv_times);
	}
}
