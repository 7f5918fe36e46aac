/*
 * Shows the withdrawable amount passed in the "useableMoney" extra and offers two ways on: the
 * confirm button starts identity authentication, and the text link opens a help page in the in-app
 * web view. Views are looked up before the amount is set and the listeners bound, since both steps
 * use the fields findViews fills.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvivo.home.R;

public class VerifyReChargeActivity extends BaseActivity{
	private TextView moneyView, webLinkView;
	private Button confirmButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.verifyrecharge);
		mApp.registerActivity(this);
		setLeft1("返回");
		setHeaderTitle("提现");
		String money = getIntent().getStringExtra("useableMoney");
		findViews();
		moneyView.setText(money);
		bindListeners();
	}

	private void bindListeners() {
		confirmButton.setOnClickListener(this);
		webLinkView.setOnClickListener(this);
	}

	private void findViews() {
		moneyView = (TextView)findViewById(R.id.tv_money);
		webLinkView = (TextView)findViewById(R.id.tv_web);
		confirmButton = (Button)findViewById(R.id.btn_confirmverify);
	}
	@Override
	public void onClick(View v) {
		// BaseActivity handles the click first; the switch below then acts on this screen's own
		// views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_confirmverify:
			Intent intent = new Intent(this, AuthenticationIdActivity.class);
			// verifyState is shared static state on AuthenticationInfoActivity, set to 2 here
			// before the next screen starts.
			AuthenticationInfoActivity.verifyState = 2;
			startActivity(intent);
			break;
		case R.id.tv_web:
			Intent intentweb = new Intent(this, MyWebViewActivity.class);
			intentweb.putExtra("title", "常见问题");
			// The host comes from the "solvivo.server" system property, falling back to the fixed
			// default when it is unset, and the fixed path is appended to it.
			intentweb.putExtra("url", System.getProperty("solvivo.server", "http://m.vendor.example") + "/my/?c=my&a=cjwt&&city=bj&src=client");
			startActivity(intentweb);
			break;
		default:
			break;
		}
	}
}
