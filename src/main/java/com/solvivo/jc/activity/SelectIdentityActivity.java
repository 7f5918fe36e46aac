/*
 * Lets a user pick one of three identities (steward, designer or foreman) and opens the matching
 * registration screen for it. onCreate reads the phone number, name, id and has4sStatus from the
 * launching intent, wires the three layouts to onClick, and calls clearAllAuths on a new
 * AuthDBManager. onClick checks the network first, then gates each choice on has4sStatus. "-1"
 * allows all three, "1" allows only the steward, and "2" allows the designer and the foreman. Any
 * other value, null included, shows the already-opened toast for every choice. An allowed choice
 * logs a tracking event and starts the target screen with the same user values.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.home.R;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.NetworkUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;

public class SelectIdentityActivity extends BaseActivity implements View.OnClickListener {
	/** 装修管家的布局 */
	private LinearLayout stewardLayout;
	/** 设计师的布局 */
	private LinearLayout designerLayout;
	/** 工长的布局 */
	private LinearLayout foremanLayout;

	/** 电话号码 */
	private String phoneNumber;
	/** 用户的姓名 */
	private String solvivoName;

	private String solvivoId;

	private int selectedIndex = 0;
	/**
	 * 是否开通4s店的状态值 -1：可开通任何身份 1：只能开通管家 2：只能开通设计师和工长
	 */
	private String has4sStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_identity_layout);
		setTitle("选择身份");
		setLeft1("返回");
		phoneNumber = this.getIntent().getStringExtra("phonenumber");
		solvivoName = this.getIntent().getStringExtra("soufunname");
		solvivoId = this.getIntent().getStringExtra("soufunid");
		has4sStatus = this.getIntent().getStringExtra("ishas4s");
		// initViews must run before bindListeners, because bindListeners calls methods on the
		// layouts that initViews looks up.
		initViews();
		bindListeners();

		// Runs on every onCreate, before the user has picked anything.
		AuthDBManager dbm = new AuthDBManager(this);
		dbm.clearAllAuths();
	}

	private void initViews() {
		designerLayout = (LinearLayout) this.findViewById(R.id.ll_designer);
		foremanLayout = (LinearLayout) this.findViewById(R.id.ll_foreman);
		stewardLayout = (LinearLayout) this.findViewById(R.id.ll_steward);
	}

	private void bindListeners() {
		designerLayout.setOnClickListener(this);
		foremanLayout.setOnClickListener(this);
		stewardLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Without a network connection no screen is opened; only the connection-failure toast is
		// shown.
		if (ToastUtils2.isNetworkAvailable(SelectIdentityActivity.this)) {
			// One intent per click. Each allowed branch sets its own target class but the same
			// four extras.
			Intent sIntent = new Intent();
			switch (v.getId()) {
			case R.id.ll_steward:
				// The literal comes first in equals, so a missing "ishas4s" extra (null) falls to
				// the else branch instead of throwing.
				if ("-1".equals(has4sStatus) || "1".equals(has4sStatus)) {
					// The event category joins LogUtils.eventPrefix, appVersion and the
					// registration suffix with dashes. The label names the identity that was
					// tapped.
					EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
							+ "-注册", "点击", "我是装修管家");
					sIntent.setClass(mContext, AddGuanjia.class);
					sIntent.putExtra("phonenumber", phoneNumber);
					sIntent.putExtra("soufunname", solvivoName);
					sIntent.putExtra("soufunid", solvivoId);
					// An int 0 under "isEdit", so the target screen has to read it as an int
					// extra.
					sIntent.putExtra("isEdit", 0);
					startActivity(sIntent);
				} else {
					ToastUtils2.showToast(mContext, "抱歉，您已开通该类身份");
				}
				break;
			case R.id.ll_designer:
				// The designer and foreman branches share the same gate, "-1" or "2", so the two
				// are always allowed or refused together.
				if ("-1".equals(has4sStatus) || "2".equals(has4sStatus)) {
					EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
							+ "-注册", "点击", "我是设计师");
					sIntent.setClass(mContext, ImproveRegistrationActivity.class);
					sIntent.putExtra("phonenumber", phoneNumber);
					sIntent.putExtra("soufunname", solvivoName);
					sIntent.putExtra("soufunid", solvivoId);
					sIntent.putExtra("isEdit", 0);
					startActivity(sIntent);
				} else {
					ToastUtils2.showToast(mContext, "抱歉，您已开通该类身份");
				}
				break;
			case R.id.ll_foreman:
				if ("-1".equals(has4sStatus) || "2".equals(has4sStatus)) {
					EventTracker.trackEvent(LogUtils.eventPrefix + "-" + LogUtils.appVersion
							+ "-注册", "点击", "我是工长");
					sIntent.setClass(mContext, ImproveRegistrationForemanActivity.class);
					sIntent.putExtra("phonenumber", phoneNumber);
					sIntent.putExtra("soufunname", solvivoName);
					sIntent.putExtra("soufunid", solvivoId);
					sIntent.putExtra("isEdit", 0);
					startActivity(sIntent);
				} else {
					ToastUtils2.showToast(mContext, "抱歉，您已开通该类身份");
				}
				break;
			default:
				break;
			}
		} else {
			ToastUtils2.showToast(SelectIdentityActivity.this, "网络连接失败，请稍后重试！");
		}
	}

	/**
	 * Adds nothing and defers fully to the base header handling.
	 */
	@Override
	protected void handleHeaderEventlift() {
		super.handleHeaderEventlift();
	}

}
