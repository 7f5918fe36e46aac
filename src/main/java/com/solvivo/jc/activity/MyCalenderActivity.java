package com.solvivo.jc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import java.util.Locale;

/**
 * 选日期范围: 以 startdate/enddate(yyyy-MM-dd)开始, 确定时以 start_time/end_time 交回。
 */
public class MyCalenderActivity extends BaseActivity {

	private DatePicker startPicker;
	private DatePicker endPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		startPicker = new DatePicker(this);
		endPicker = new DatePicker(this);
		init(startPicker, getIntent().getStringExtra("startdate"));
		init(endPicker, getIntent().getStringExtra("enddate"));
		Button ok = new Button(this);
		ok.setText("确定");
		root.addView(startPicker);
		root.addView(endPicker);
		root.addView(ok);
		setContentView(root);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("start_time", format(startPicker));
				data.putExtra("end_time", format(endPicker));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private static void init(DatePicker picker, String date) {
		if (date != null && date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
			String[] p = date.split("-");
			picker.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		}
	}

	private static String format(DatePicker picker) {
		return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}
}
