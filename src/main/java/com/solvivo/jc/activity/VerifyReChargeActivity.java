/*
 * Shows the withdrawable balance passed in by the caller and offers two actions: a confirm button
 * that moves on to identity verification, and a link that opens the common-questions page in the
 * app's web view screen.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.Analytics.EventTracker;

/*
 * 我要提现界面 
 */
public class VerifyReChargeActivity extends BaseActivity {

	private TextView moneyText, webLink;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.verifyrecharge);
		mApp.trackActivity(this);
		setLeft1("返回");
		setTitle("提现");
		// The balance arrives as a string extra and is shown as given, without formatting; a
		// missing extra leaves the text empty.
		String balance = getIntent().getStringExtra("useableMoney");
		// findViews must run before setText and bindListeners, which use the fields it fills.
		findViews();
		moneyText.setText(balance);
		bindListeners();
		EventTracker.trackEvent("UtilsLog.APPNAME-" + LogUtils.appName + "-我要提现");
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		webLink.setOnClickListener(this);
	}
	

	private void findViews() {
		moneyText = (TextView) findViewById(R.id.tv_money);
		webLink = (TextView) findViewById(R.id.tv_web);
		confirmButton = (Button) findViewById(R.id.btn_confirmverify);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; the switch then acts only on the two ids bound
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirmverify:
			Intent intent = new Intent(VerifyReChargeActivity.this,
					AuthenticationIdActivity.class);
			AuthenticationInfoActivity.submitState = 2;
			startActivity(intent);
			break;
		case R.id.tv_web:
			// 调转至常见问题
			Intent intentweb = new Intent(this, MyWebViewActivity.class);
			intentweb.putExtra("title", "常见问题");
			// The host comes from the solvivo.server system property and falls back to the
			// built-in default when it is unset.
			intentweb.putExtra("url",
					System.getProperty("solvivo.server", "http://m.portal.example") + "/my/?c=my&a=cjwt&&city=bj&src=client");
			startActivity(intentweb);
			break;

		default:
			break;
		}
	}

}
