/*
 * Shows the text from the "Stands" extra under the title from the "type" extra, or "暂无" plus the
 * type when that text is null or empty.
 */
package com.solvivo.jc.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.StringUtils;

/**
 * 查看全部标准
 */
public class AllStandardActivity extends BaseActivity {
	private String type, stands;
	private TextView standardsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.all_standard);
		setLeft1("返回");
		initViews();
	}

	private void initViews() {
		type = getIntent().getStringExtra("type");
		stands = getIntent().getStringExtra("Stands");
		setTitle(type);
		standardsView = (TextView) findViewById(R.id.allstands_tv);
		if (!StringUtils.isNullOrEmpty(stands)) {
			standardsView.setText(stands);
		} else {
			standardsView.setText("暂无" + type);
		}

	}

}
