/*
 * Shows a fixed information screen whose single button logs an analytics event and then opens
 * ContactActivity.
 */
package com.solvivo.home.activity;

import com.solvivo.jc.activity.ContactActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvivo.home.R;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.analytics.AnalyticsTracker;

public class AuthenticationZbjActivity extends BaseActivity {
	Button consultationButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.authentication_zbj);
		setTitle("质保金认证");
		setLeft1("返回");
		consultationButton = (Button) findViewById(R.id.btn_consultation);
		consultationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event name is the app name and the version joined by "-", followed by a
				// fixed screen suffix. The action and the label are also fixed.
				AnalyticsTracker.execute(LogUtils.appName+"-"+LogUtils.versionName+"-质保金认证", "点击", "立即咨询");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ContactActivity.class);
				AuthenticationZbjActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Both lifecycle overrides only call super.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
