/*
 * Shows the join-membership page, whose single button records a click event and then opens
 * ContactActivity.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.home.R;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;

public class JionVipActivity extends BaseActivity {
	Button applyBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.jionvip);
		setTitle("加入会员");
		setLeft1("返回");
		applyBtn = (Button) findViewById(R.id.btn_apply);
		applyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.EventTracker.trackEvent(LogUtils.eventPrefix+"-"+LogUtils.appVersion+"-建材帮-3.0.0-成为会员", "点击", "立即咨询");
				Intent intent = new Intent();
				// The contact screen is started from the application context, and the intent
				// carries no extras.
				intent.setClass(getApplicationContext(), ContactActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
