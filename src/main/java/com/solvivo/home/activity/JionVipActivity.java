/*
 * Shows the join-membership screen under a header with a back label. Tapping the apply button
 * records an analytics event and opens ContactActivity. The onResume and onStart overrides only
 * call through to the superclass.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.home.R;
import com.solvivo.jc.activity.ContactActivity;
import com.solvivo.home.utils.Analytics;
import com.solvivo.home.utils.LogUtils;

public class JionVipActivity extends BaseActivity {

	Button applyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.jionvip);
		setHeaderTitle("加入会员");
		setLeft1("返回");
		applyButton=(Button)findViewById(R.id.btn_apply);
		applyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event category joins the app name and platform from LogUtils, so the same
				// tap is reported separately for each app and platform.
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-"
						+ LogUtils.platform + "-装修帮-3.0.0-成为会员", "点击", "立即咨询");
				Intent intent=new Intent();
				// The intent is built against the application context, not this activity.
				intent.setClass(JionVipActivity.this.getApplicationContext(), ContactActivity.class);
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
