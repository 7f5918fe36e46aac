/*
 * Shows an about screen whose texts are built from LogUtils.appName and LogUtils.appVersion filled
 * into string resource templates. onCreate binds the views, attaches the two row click handlers
 * and then fills the texts. Tapping the recommend row opens CommendApplicationsActivity. Tapping
 * the update row first checks the network; if it is up, a toast is shown and the upgrade manager
 * of the AgentApp singleton is put into its downloading state.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.ToastUtils2;
import com.solvivo.jc.utils.Analytics.EventTracker;

public class ZXBAboutActivity extends BaseActivity {
	private TextView descTextView;
	private RelativeLayout commendLayout;
	private RelativeLayout updateLayout;

	private TextView versionTextView;// 版本号
	private TextView desc01TextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseView(R.layout.aboutactivity_layout);
		setBaseTitle("关于装修帮");
		descTextView = (TextView) findViewById(R.id.tv_about_desc);
		commendLayout = (RelativeLayout) findViewById(R.id.rl_commend_app);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_updata);
		versionTextView = (TextView) findViewById(R.id.tv_version);
		desc01TextView = (TextView) findViewById(R.id.tv_about_desc01);
		// Listeners are attached right after the views are found, because setClickListeners
		// dereferences commendLayout and updateLayout.
		setClickListeners();
		String desc = getResources().getString(R.string.about_desc);
		// about_desc is filled with the app name only, while about_desc01 below gets the name and
		// then the version, in that order.
		desc = String.format(desc, LogUtils.appName);
		descTextView.setText(desc);

		desc = getResources().getString(R.string.about_desc01);
		desc = String.format(desc, LogUtils.appName, LogUtils.appVersion);
		desc01TextView.setText(desc);
		EventTracker.trackPage(LogUtils.appName + "-" + LogUtils.appVersion + "-关于装修帮");
		// The version gets a "v" prefix, e.g. "2.3.1" shows as "v2.3.1".
		versionTextView.setText("v" + LogUtils.appVersion);
	}

	private void setClickListeners() {
		commendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-个人中心", "点击", "推荐应用");
				Intent commendIntent = new Intent(mContext, CommendApplicationsActivity.class);
				// FLAG_ACTIVITY_SINGLE_TOP keeps a repeated tap from stacking a second copy when
				// that activity is already on top.
				commendIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(commendIntent);
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only the warning toast shows: no event is tracked and the
				// upgrade manager is left untouched.
				if (ToastUtils2.isNetworkAvailable(ZXBAboutActivity.this)) {
					EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion + "-个人中心", "点击", "检查升级");
					ToastUtils2.showToast(ZXBAboutActivity.this, "正在检测新版本...");
					AgentApp.getInstance().getUpgradeManager().setDownloading(true);
				} else {
					ToastUtils2.showToast(mContext, "网络异常，请检查！");
				}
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
