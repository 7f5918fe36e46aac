/*
 * Shows the log entries of an AppealDetailInfo received as the "appealdetailinfo" extra in a
 * vertical RecyclerView. If the extra is missing or has no logs, it shows the empty layout
 * instead.
 */
package com.solvivo.jc.appeal.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.appeal.adapter.AppealLogAdapter;
import com.solvivo.jc.appeal.view.AppealRecordView;
import com.solvivo.jc.entity.AppealDetailInfo;

public class AppealRecordActivity extends Activity implements
		AppealRecordView {

	private TextView backButton; // 返回键
	private RecyclerView logRecycler; // 申诉记录列表
	private LinearLayout emptyLayout; // 无记录时布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appeal_record);
		// initViews must run first, because showAppealLogs and showNoData use the views it looks
		// up.
		initViews();

		showAppealLogs();// 显示申诉跟踪记录
	}

	private void showAppealLogs() {
		// The key matches the one CheckAppealActivity uses. There, detailInfo is still null until
		// the detail has loaded, which leads to the empty view here.
		AppealDetailInfo appealdetailinfo = (AppealDetailInfo) getIntent()
				.getSerializableExtra("appealdetailinfo");
		if (appealdetailinfo != null && appealdetailinfo.getLogsList() != null
				&& appealdetailinfo.getLogsList().size() > 0) {// 有申诉记录
			logRecycler.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			AppealLogAdapter appealLogAdapter = new AppealLogAdapter(
					AppealRecordActivity.this, appealdetailinfo.getLogsList());
			logRecycler.setAdapter(appealLogAdapter);
		} else {// 无申诉记录
			showNoData();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (TextView) findViewById(R.id.tv_header_back);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_nodata);
		logRecycler = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		logRecycler.setLayoutManager(layoutManager);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void showNoData() {
		logRecycler.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
	}

}
