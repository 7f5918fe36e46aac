/*
 * Lets a registering user pick one of three roles and opens the matching form screen. It forwards
 * the phone number, name and id it received in its own intent. onCreate reads those extras, binds
 * the three layouts to this click listener and clears stored auth records through AuthDBManager.
 * On a click it first checks the network, then gates each role on the ishas4s extra. A blocked
 * role shows an "already opened" toast, and an allowed one logs an analytics event and starts its
 * form screen with isEdit 0.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solvivo.home.R;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.jc.utils.NetworkUtils;
import com.solvivo.home.utils.ToastUtils;

/**
 * 选择完善注册信息页面
 *
 */
public class SelectIdentityActivity extends BaseActivity implements View.OnClickListener{

	private String phoneNumber;
	private String solvivoName;
	private String solvivoId;
	/**
	 * Text code from the caller that decides which roles can still be opened; onClick compares it
	 * only as a string, so a missing extra (null) blocks all three roles.
	 */
	private String ishas4s;
	private LinearLayout designerLayout;
	private LinearLayout foremanLayout;
	private LinearLayout stewardLayout;
	private int identityType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_identity_layout);
		setTitle("选择身份");
		setLeft1("返回");
		
		phoneNumber = getIntent().getStringExtra("phonenumber");
		solvivoName = getIntent().getStringExtra("soufunname");
		solvivoId = getIntent().getStringExtra("soufunid");
		ishas4s = getIntent().getStringExtra("ishas4s");
		initViews();
		bindClickListeners();
		
		// Stored auth entries are wiped every time this screen is created, before the user has
		// chosen anything.
		AuthDBManager dbm = new AuthDBManager(this);
		dbm.clearAllAuths();
		
	}
	
	private void initViews (){
		designerLayout = (LinearLayout)findViewById(R.id.ll_designer);
		foremanLayout = (LinearLayout)findViewById(R.id.ll_foreman);
		stewardLayout = (LinearLayout)findViewById(R.id.ll_steward);
	}
	
	private void bindClickListeners (){
		designerLayout.setOnClickListener(this);
		foremanLayout.setOnClickListener(this);
		stewardLayout.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		// The base class sees every click first, including clicks on views this switch does not
		// handle.
		super.onClick(v);
		// The network check wraps the whole switch, so no role screen opens while offline and one
		// toast covers all three cases.
		if(ToastUtils.isNetworkAvailable(this)) {
			Intent sIntent = new Intent();
			switch (v.getId()) {
				case R.id.ll_steward:
					//判断是否可开通装修管家身份
					if("-1".equals(ishas4s)||"1".equals(ishas4s)){
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-注册", "点击","我是装修管家");
						sIntent.setClass(context, AddGuanjia.class);
						sIntent.putExtra("phonenumber", phoneNumber);
						sIntent.putExtra("soufunname", solvivoName);
						sIntent.putExtra("soufunid", solvivoId);
						sIntent.putExtra("isEdit", 0);//标记是否为编辑状态
						startActivity(sIntent);
					}else{
						ToastUtils.showToast(context, "抱歉，您已开通该类身份");
					}
					break;
				case R.id.ll_designer:
					// Designer and foreman share the same gate, so the same ishas4s values allow
					// or block both.
					if("-1".equals(ishas4s)||"2".equals(ishas4s)){
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-注册", "点击","我是设计师");
						sIntent.setClass(context, ImproveRegistrationActivity.class);
						sIntent.putExtra("phonenumber", phoneNumber);
						sIntent.putExtra("soufunname", solvivoName);
						sIntent.putExtra("soufunid", solvivoId);
						sIntent.putExtra("isEdit", 0);//标记是否为编辑状态
						startActivity(sIntent);
					}else{
						ToastUtils.showToast(context, "抱歉，您已开通该类身份");
					}
					break;
				case R.id.ll_foreman:
					if("-1".equals(ishas4s)||"2".equals(ishas4s)){
						Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName+"-注册", "点击","我是工长");
						sIntent.setClass(context, ImproveRegistrationForemanActivity.class);
						sIntent.putExtra("phonenumber", phoneNumber);
						sIntent.putExtra("soufunname", solvivoName);
						sIntent.putExtra("soufunid", solvivoId);
						sIntent.putExtra("isEdit", 0);//标记是否为编辑状态
						startActivity(sIntent);
					}else{
						ToastUtils.showToast(context, "抱歉，您已开通该类身份");
					}
					break;
				default:
					break;
			}
		}else{
			ToastUtils.showToast(this, "网络连接失败，请稍后重试！");
		}
	}

	@Override
	protected void onHeaderLeftClick() {
		super.onHeaderLeftClick();
		
	}
}
