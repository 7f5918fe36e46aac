package com.pelmetro.homecloud;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 带 Fragment 的 HC 页面基类：Application、Context、页面栈与统计
 */
public class BaseFragActivity extends FragmentActivity {

	protected SolviVoApplication mApp;

	protected Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = SolviVoApplication.getSelf();
		mApp.push(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.pull(this);
	}
}
