/*
 * Collects case search criteria, namely case id, estate name and a date range, and returns them to
 * the calling screen as an activity result. The range starts as one year ago through today;
 * tapping the date row opens MyCalenderActivity with the current range, and its reply replaces the
 * range in onActivityResult. Confirm checks field lengths, puts the four values into an intent
 * addressed to ManageCaseIndexActivity and finishes. The header back button and the Back key both
 * finish with the same result code and no data.
 */
package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.utils.Analytics;
import com.solvivo.jc.utils.LogUtils;
import com.solvivo.jc.utils.StringUtils;
import com.solvivo.jc.utils.ToastUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 搜索案例
 */
public class SearchCaseActivity extends BaseActivity {
	/**
	 * The same code is used for confirm and for cancel; the two differ only in whether a result
	 * intent is attached.
	 */
	int resultCode = 1;
	public static String startTimeLabel = "开始时间";
	public static String endTimeLabel = "结束时间";

	private TextView startTimeView, endTimeView;

	RelativeLayout chooseDateLayout;

	Intent resultIntent;

	private int requestCode;

	private EditText caseIdEdit;
	private EditText estateNameEdit;

	private String caseId, estateName, beginTime, endTime;

	private Button confirmButton;

	Date currentDate;
	Date yearAgoDate;
	SimpleDateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.search_case);
		setTitle("搜索案例");
		baseLayout.setLeft1("返回");

		bindViews();

		initDefaultDates();

		resultIntent = new Intent(getApplicationContext(),
				ManageCaseIndexActivity.class);
	}

	/**
	 * 设置默认日期(当前日期、一年前日期）
	 */
	private void initDefaultDates() {
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		Calendar ca = Calendar.getInstance();
		ca.setTime(curDate);
		currentDate = ca.getTime();

		// currentDate is read before the calendar moves back, so the two fields hold different
		// instants one year apart.
		ca.add(Calendar.YEAR, -1);// 一年前

		yearAgoDate = ca.getTime();

		// The pattern has no zero padding, so March 2 is written with month 3 and day 2; these
		// strings are both shown and returned.
		dateFormat = new SimpleDateFormat("yyyy-M-d");
		startTimeView.setText(dateFormat.format(yearAgoDate));
		endTimeView.setText(dateFormat.format(currentDate));
	}

	private void bindViews() {

		caseIdEdit = (EditText) findViewById(R.id.et_caseId);
		estateNameEdit = (EditText) findViewById(R.id.et_estateName);

		chooseDateLayout = (RelativeLayout) findViewById(R.id.choose_data);
		startTimeView = (TextView) findViewById(R.id.tv_time_start);
		endTimeView = (TextView) findViewById(R.id.tv_time_end);
		chooseDateLayout.setOnClickListener(clickListener);

		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(clickListener);

		baseLayout.ll_header_left.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.choose_data:
				// 0 is the only request code onActivityResult acts on.
				requestCode = 0;
				Intent intent = new Intent(SearchCaseActivity.this,
						MyCalenderActivity.class);
				intent.putExtra("startdate", startTimeView.getText()
						.toString().trim());
				intent.putExtra("enddate", endTimeView.getText().toString()
						.trim());

				startActivityForResult(intent, requestCode);

				break;
			case R.id.bt_confirm:
				Analytics.EventTracker.trackEvent(LogUtils.appName + "-" + LogUtils.appVersion
						+ "-搜索", "点击", "确定");
				// This flag is cleared on every confirm tap, including taps that then fail
				// validation.
				ManageCaseIndexActivity.reloadOnResume = false;
				caseId = caseIdEdit.getText().toString().trim();
				estateName = estateNameEdit.getText().toString().trim();
				beginTime = startTimeView.getText().toString().trim();
				endTime = endTimeView.getText().toString().trim();
				int caseIdLength = StringUtils.getCharLength(caseId);
				int estateNameLength = StringUtils.getCharLength(estateName);

				// Limits are counted with StringUtils.getCharLength: case id over 11, estate name
				// over 30; when both fail a single combined message is shown.
				if (caseIdLength > 11 && estateNameLength > 30) {
					ToastUtils2.showToast(SearchCaseActivity.this,"案例编号/楼盘名称格式不正确，请重新输入");
				} else if (caseIdLength > 11) {
					ToastUtils2.showToast(SearchCaseActivity.this,"案例编号格式不正确，请重新输入");
					caseIdEdit.setHint("请输入案例编号");
				} else if (estateNameLength > 30) {
					ToastUtils2.showToast(SearchCaseActivity.this,"楼盘名称格式不正确，请重新输入");
				} else {
					// Text equal to the hint strings counts as an empty criterion.
					if ("请输入案例编号".equals(caseId)) {
						caseId = "";
					}
					if ("请输入楼盘名".equals(estateName)) {
						estateName = "";
					}
					resultIntent.putExtra("_caseId", caseId);
					resultIntent.putExtra("_estateName", estateName);
					resultIntent.putExtra("_beginTime", beginTime);
					resultIntent.putExtra("_endTime", endTime);

					SearchCaseActivity.this.setResult(resultCode, resultIntent);

					SearchCaseActivity.this.finish();
				}
				break;
			case R.id.ll_header_left:
				SearchCaseActivity.this.setResult(resultCode, null);
				SearchCaseActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the calendar without a result intent keeps the current range.
		if (data == null)
			return;
		String start_time = data.getStringExtra("start_time");
		String end_time = data.getStringExtra("end_time");
		// Missing or empty extras fall back to the default year-ago and today values, not to the
		// range currently displayed.
		if (StringUtils.isNullOrEmpty(start_time))
			start_time = dateFormat.format(yearAgoDate);
		if (StringUtils.isNullOrEmpty(end_time))
			end_time = dateFormat.format(currentDate);

		switch (requestCode) {
		case 0:
			startTimeView.setText(start_time.trim());
			endTimeView.setText(end_time);
			break;

		}

	}

	@Override
	public void onBackPressed() {
		// The superclass is not called; finishing with the shared code and null data matches the
		// header back button.
		SearchCaseActivity.this.setResult(SearchCaseActivity.this.resultCode,
				null);
		SearchCaseActivity.this.finish();

	}
}
