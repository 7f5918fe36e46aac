package com.solvivo.home.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A scrolling list of month grids from a first date (inclusive) to a last date (exclusive); a tap
 * on a day of that range selects it and tells the listener (onDateUnselected for the day selected
 * before).
 */
public class CalendarPickerView extends ListView {

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/** Sets up the range: init(min, max).withSelectedDate(date). */
	public class FluentInitializer {
		public FluentInitializer withSelectedDate(Date date) {
			if (date != null && !date.before(minDate) && date.before(maxDate)) {
				selectedDate = dayStart(date);
				Calendar c = Calendar.getInstance();
				c.setTime(selectedDate);
				int index = monthIndex(c);
				if (index >= 0) {
					setSelection(index);
				}
			}
			adapter.notifyDataSetChanged();
			return this;
		}
	}

	private final MonthAdapter adapter = new MonthAdapter();
	private final List<Calendar> months = new ArrayList<Calendar>();
	private Date minDate = new Date(0);
	private Date maxDate = new Date(Long.MAX_VALUE);
	private Date selectedDate;
	private OnDateSelectedListener listener;

	public CalendarPickerView(Context context) {
		super(context);
		setAdapter(adapter);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(adapter);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** The selectable days: from minDate (inclusive) to maxDate (exclusive). */
	public FluentInitializer init(Date minDate, Date maxDate) {
		if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
			throw new IllegalArgumentException("minDate must be before maxDate: " + minDate + ", " + maxDate);
		}
		this.minDate = dayStart(minDate);
		this.maxDate = maxDate;
		this.selectedDate = null;
		months.clear();
		Calendar month = Calendar.getInstance();
		month.setTime(this.minDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar last = Calendar.getInstance();
		last.setTime(maxDate);
		while (month.get(Calendar.YEAR) < last.get(Calendar.YEAR)
				|| (month.get(Calendar.YEAR) == last.get(Calendar.YEAR) && month.get(Calendar.MONTH) <= last.get(Calendar.MONTH))) {
			months.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		adapter.notifyDataSetChanged();
		return new FluentInitializer();
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	private int monthIndex(Calendar c) {
		for (int i = 0; i < months.size(); i++) {
			Calendar m = months.get(i);
			if (m.get(Calendar.YEAR) == c.get(Calendar.YEAR) && m.get(Calendar.MONTH) == c.get(Calendar.MONTH)) {
				return i;
			}
		}
		return -1;
	}

	private static Date dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private void onDayClicked(Date date) {
		if (date.before(minDate) || !date.before(maxDate)) {
			return;
		}
		Date old = selectedDate;
		selectedDate = date;
		adapter.notifyDataSetChanged();
		if (listener != null) {
			if (old != null && !old.equals(date)) {
				listener.onDateUnselected(old);
			}
			listener.onDateSelected(date);
		}
	}

	private class MonthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return months.size();
		}

		@Override
		public Object getItem(int position) {
			return months.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			LinearLayout monthView = new LinearLayout(context);
			monthView.setOrientation(LinearLayout.VERTICAL);
			Calendar month = months.get(position);
			TextView title = new TextView(context);
			title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
			title.setGravity(Gravity.CENTER);
			monthView.addView(title);

			Calendar day = (Calendar) month.clone();
			int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			day.add(Calendar.DAY_OF_MONTH, -offset);
			for (int week = 0; week < 6; week++) {
				LinearLayout row = new LinearLayout(context);
				for (int d = 0; d < 7; d++) {
					TextView cell = new TextView(context);
					cell.setGravity(Gravity.CENTER);
					cell.setPadding(0, 16, 0, 16);
					if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
						final Date date = day.getTime();
						cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
						boolean selectable = !date.before(minDate) && date.before(maxDate);
						cell.setTextColor(selectable ? Color.BLACK : Color.LTGRAY);
						if (date.equals(selectedDate)) {
							cell.setBackgroundColor(0xff3d8ee3);
							cell.setTextColor(Color.WHITE);
						}
						cell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onDayClicked(date);
							}
						});
					}
					row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					day.add(Calendar.DAY_OF_MONTH, 1);
				}
				monthView.addView(row);
			}
			return monthView;
		}
	}
}
