/*
 * Shows a calendar limited to one year either side of today and returns the chosen date as a
 * "yyyy-MM-dd" string in the "date" extra with result code 11. onCreate sets a result at once,
 * using the incoming "date" extra or today, so leaving without a tap still returns that value.
 * Tapping a date replaces the result and finishes.
 */
package com.solvivo.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.solvivo.home.R;
import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.widget.calendar.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateCalendar extends BaseActivity implements
		CalendarPickerView.OnDateSelectedListener {
	CalendarPickerView calendar_view;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.calendar_main_layout);
		setLeft1("返回");
		setTitle("请选择日期");
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		
		calendar_view = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar_view.setOnDateSelectedListener(this);
		// Expected as "yyyy-MM-dd", the same pattern used to parse it below and to format every
		// returned date.
		String selectDateStr=getIntent().getStringExtra("date");
		Intent data=new Intent(this, NoneChuQinActivity.class);
		if(StringUtils.isNullOrEmpty(selectDateStr)){
			data.putExtra("date",getToday());
			setResult(11, data);	
		}else{
			data.putExtra("date",selectDateStr);
			setResult(11, data);	
		}
		// If the incoming string fails to parse, the error is printed and init is never called, so
		// the calendar shows no range or selection; the preset result still carries the unparsed
		// string.
		if(StringUtils.isNullOrEmpty(selectDateStr)){
			calendar_view.init(lastYear.getTime(), nextYear.getTime())
			.withSelectedDate(new Date());
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date selectDate=sdf.parse(selectDateStr);
				calendar_view.init(lastYear.getTime(), nextYear.getTime())
				.withSelectedDate(selectDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	@SuppressLint("SimpleDateFormat")
	private String getToday(){
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String dateStr=sdf.format(date);
		return dateStr;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onDateSelected(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr=sdf.format(date);
		Intent data=new Intent(this, NoneChuQinActivity.class);
		data.putExtra("date",dateStr);
		setResult(11, data);	
		finish();
	}

	@Override
	public void onDateUnselected(Date date) {
	}
}
