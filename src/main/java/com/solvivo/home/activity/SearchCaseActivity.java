/*
 * Presents a search form for cases that collects a case number, an estate name and a date range,
 * then hands them back to the calling screen as result extras. initViews wires the widgets, and
 * initDates then fills the two date labels with a default range running from one year ago to
 * today. Tapping the date row opens MyCalenderActivity for a result, and onActivityResult writes
 * the picked range back into the labels. Confirm checks the two text lengths and then finishes
 * with four extras. Back and the header's left button finish with the same result code and no
 * data.
 */
package com.solvivo.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.home.utils.LogUtils;
import com.solvivo.home.utils.analytics.Analytics;
import com.solvivo.jc.activity.MyCalenderActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SearchCaseActivity extends BaseActivity {
	public static String startTimeLabel = "开始时间";
	public static String endTimeLabel = "结束时间";
	RelativeLayout chooseDataLayout;
	private TextView startTimeView, endTimeView;
	/**
	 * Always set to 0 before the calendar is launched, which is the only request code that
	 * onActivityResult acts on.
	 */
	private int dataRequestCode;
	private EditText caseIdEdit, estateNameEdit;
	private String caseIdText, estateNameText, beginTimeText, endTimeText;
	private Button confirmButton;
	Intent resultIntent;
	/**
	 * Set once in initDates. onActivityResult falls back to these when the calendar returns an
	 * empty start or end.
	 */
	Date currentDate, startDate;
	SimpleDateFormat dateFormat;
	/**
	 * Every exit passes this same code, so the caller can tell a confirmed search from a cancel
	 * only by whether the returned Intent is null.
	 */
	int resultCode = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_case);
		setTitle("搜索案例");
		setLeft1("返回");
		// initViews has to run first, because initDates writes into startTimeView and endTimeView.
		initViews();
		initDates();
		// Created once and reused, so each confirm overwrites the same four extras before
		// setResult.
		resultIntent = new Intent(getApplicationContext(), ManageCaseIndexActivity.class);
	}

	private void initDates() {
		Date curDate = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(curDate);
		currentDate = calendar.getTime();// 当前时间
		// Steps back to the same day and month of the previous year; Calendar clamps a leap day to
		// the 28th.
		calendar.add(Calendar.YEAR, -1);
		startDate = calendar.getTime();// 上一年的时间
		// The pattern has no zero padding, so a single-digit month or day appears without a
		// leading zero. The labels, the onActivityResult fallbacks and the extras sent out all use
		// this text form.
		dateFormat = new SimpleDateFormat("yyyy-M-d");
		startTimeView.setText(dateFormat.format(startDate));
		endTimeView.setText(dateFormat.format(currentDate));
	}

	private void initViews() {
		caseIdEdit = (EditText) findViewById(R.id.et_caseId);
		estateNameEdit = (EditText) findViewById(R.id.et_estateName);
		chooseDataLayout = (RelativeLayout) findViewById(R.id.choose_data);
		startTimeView = (TextView) findViewById(R.id.tv_time_start);
		endTimeView = (TextView) findViewById(R.id.tv_time_end);
		chooseDataLayout.setOnClickListener(clickListener);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(clickListener);
		baseLayout.ll_header_left.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_header_left:
				setResult(resultCode, null);
				finish();
				break;
			case R.id.choose_data:
				dataRequestCode = 0;
				Intent intent = new Intent(SearchCaseActivity.this, MyCalenderActivity.class);
				// The currently shown range goes to the calendar as "startdate" and "enddate",
				// trimmed exactly as it is displayed.
				intent.putExtra("startdate", startTimeView.getText().toString().trim());
				intent.putExtra("enddate", endTimeView.getText().toString().trim());
				startActivityForResult(intent, dataRequestCode);
				break;
			case R.id.bt_confirm:
				Analytics.AnalyticsTracker.trackEvent(LogUtils.appName + "-" + LogUtils.versionName + "-搜索", "点击", "确定");
				ManageCaseIndexActivity.isOnresume = false;
				caseIdText = caseIdEdit.getText().toString().trim();
				estateNameText = estateNameEdit.getText().toString().trim();
				beginTimeText = startTimeView.getText().toString().trim();
				endTimeText = endTimeView.getText().toString().trim();
				// Lengths come from StringUtils.getCharLength, with limits of 11 for the case
				// number and 30 for the estate name. If both are too long, one combined toast is
				// shown. Each failing branch breaks out of the switch and leaves the screen open,
				// so a case number of length 12 with a valid name lands in the second branch.
				int _caseId_length = StringUtils.getCharLength(caseIdText);// 案例编号
				int _estateName_length = StringUtils.getCharLength(estateNameText);// 楼盘名称
				if (_caseId_length > 11 && _estateName_length > 30) {
					ToastUtils.showToast(SearchCaseActivity.this, "案例编号/楼盘名称格式不正确，请重新输入");
					break;
				} else if (_caseId_length > 11) {
					ToastUtils.showToast(SearchCaseActivity.this, "案例编号格式不正确，请重新输入");
					caseIdEdit.setHint("请输入案例编号");
					break;
				} else if (_estateName_length > 30) {
					ToastUtils.showToast(SearchCaseActivity.this, "楼盘名称格式不正确，请重新输入");
					break;
				}
				// Text that equals the placeholder wording is treated as no filter and sent as an
				// empty string.
				if ("请输入案例编号".equals(caseIdText)) {
					caseIdText = "";
				}
				if ("请输入楼盘名".equals(estateNameText)) {
					estateNameText = "";
				}
				resultIntent.putExtra("_caseId", caseIdText);
				resultIntent.putExtra("_estateName", estateNameText);
				resultIntent.putExtra("_beginTime", beginTimeText);
				resultIntent.putExtra("_endTime", endTimeText);
				setResult(resultCode, resultIntent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A calendar screen that finishes without a result Intent ends up here with null, and the
		// current range is kept.
		if (data == null) {
			return;
		}
		String start_time = data.getStringExtra("start_time");
		String end_time = data.getStringExtra("end_time");
		// An empty or missing value falls back to the initDates defaults rather than to what the
		// label showed before.
		if (StringUtils.isEmpty(start_time)) {
			start_time = dateFormat.format(startDate);
		}
		if (StringUtils.isEmpty(end_time)) {
			end_time = dateFormat.format(currentDate);
		}
		switch (requestCode) {
		case 0:
			startTimeView.setText(start_time.trim());
			endTimeView.setText(end_time);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(resultCode, null);
		finish();
	}
}
