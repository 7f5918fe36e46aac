/*
 * Shows the about screen, with the version text from UtilsLog.version.
 */
package com.pelmetro.homecloud.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pelmetro.homecloud.BaseActivity;
import com.pelmetro.homecloud.R;
import com.pelmetro.homecloud.utils.UtilsLog;

/**
 * 关于家居云
 *
 */
public class AboutUsActivity extends BaseActivity {

	private TextView version_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_about_us, true);
		setTitle("关于家居云");
		version_tv = (TextView) findViewById(R.id.about_us_version_tv);
		// The shown text is the version string followed by " for Android".
		version_tv.setText(UtilsLog.version + " for Android");
	}
	
}
