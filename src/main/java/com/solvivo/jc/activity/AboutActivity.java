/*
 * Shows the about screen: picks title, logo, phone text and analytics page name by the running
 * package, fills the description strings with LogUtils' app name and version, shows or hides a
 * third paragraph by a display flag, and wires two rows to open recommended apps or start an
 * update check.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;

public class AboutActivity extends BaseActivity {
	private TextView descText, versionText,descText01,descText02;
	private RelativeLayout commendLayout,updateLayout;
	private ImageView headImage;
	private TextView phoneText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.aboutactivity_layout);
		descText = (TextView) findViewById(R.id.tv_about_desc);
		commendLayout = (RelativeLayout) findViewById(R.id.rl_commend_app);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
		versionText = (TextView) findViewById(R.id.tv_version);
		descText01 = (TextView) findViewById(R.id.tv_about_desc01);
		descText02 = (TextView) findViewById(R.id.tv_about_desc02);
		headImage = (ImageView) findViewById(R.id.iv_head);
		phoneText = (TextView) findViewById(R.id.about_phone_tv);
		// If neither package name matches, title, logo and phone text keep their layout defaults
		// and no page view is tracked.
		if("com.solvivo.jc".equals(this.getPackageName())){
			setBaseTitle("关于建材帮");
			// 页面统计
			Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion
					+ "-关于建材帮");
			headImage.setImageResource(R.drawable.logo_jcb);
			
			phoneText.setText("400 555 0100");
		}else if("com.solvivo.home".equals(getPackageName())){
			setBaseTitle("关于装修帮");
			Analytics.EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-关于装修帮");
			headImage.setImageResource(R.drawable.about_head);
			phoneText.setText("400 555 0101 转 100000");
		}
		bindClickListeners();
		String en = getResources().getString(R.string.about_desc);
		// about_desc takes the app name as its one format argument; about_desc01 below takes name
		// and then version.
		descText.setText(String.format(en, LogUtils.appName));
		String en01 = getResources().getString(R.string.about_desc01);
		descText01.setText(String.format(en01, LogUtils.appName,LogUtils.appVersion));
		// Flag "0" shows the paragraph and "1" hides it; any other value leaves the layout's
		// visibility.
		if ("0".equals(ToastUtils2.getDisplayFlag(getApplication()))) {
			descText02.setVisibility(View.VISIBLE);
			String en02 = getResources().getString(R.string.about_desc02);
			descText02.setText(String.format(en02));
		} else if ("1".equals(ToastUtils2.getDisplayFlag(getApplication()))) {
			descText02.setVisibility(View.GONE);
		}
		versionText.setText("v" + LogUtils.appVersion);
	}

	private void bindClickListeners() {
		commendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
						+ "-个人中心", "点击", "推荐应用");
				Intent commendIntent = new Intent(mContext, CommendApplicationsActivity.class);
				// SINGLE_TOP reuses the screen if it is already on top instead of stacking a copy.
				commendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(commendIntent);
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The update check runs only with a network connection; without one just a toast
				// is shown.
				if(ToastUtils2.isNetworkAvailable(AboutActivity.this)){
					Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
							+ "-个人中心", "点击", "检查升级");
					ToastUtils2.showToast(AboutActivity.this, "正在检测新版本...");
					AgentApp.getInstance().getUpgradeManager().checkUpdate(true);
				}else{
					ToastUtils2.showToast(mContext, "网络异常，请检查！");
				}
			}
		});
	}
	/**
	 * onResume and onStart only call through to the base class.
	 */
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onStart(){
		super.onStart();
	}
	
}
