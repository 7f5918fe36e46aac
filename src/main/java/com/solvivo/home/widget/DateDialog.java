/*
 * Wraps the platform DatePickerDialog to pick a date and report it to a DateDialogListener as
 * zero-padded yyyy-MM-dd text. The constructor seeds the year, month and day from the initial
 * string when StringUtils.isTimeFormat accepts it, otherwise from today. show() opens a new dialog
 * at that date. Picking a date updates the fields and stime and reports the date, and every
 * dismiss reports stime again, so the listener can be called twice for one pick. setTimelisenter
 * must be called before show.
 */
package com.solvivo.home.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.solvivo.home.utils.StringUtils;
import com.solvivo.home.utils.UtilsLog;

import java.util.Calendar;

/*
 * 选择时间的窗口
 */
public class DateDialog {
	private Context c;
	private DatePickerDialog dialog;
	private Calendar calendar = Calendar.getInstance();
	private int mYear;
	private int mMonth;
	private int mDay;
	private String time;
	private String stime;
	private String preTime;
	public DateDialogListener tlistener;

	public DateDialog(Context c, String initDateTime) {
		this.c = c;
		this.stime = initDateTime;
		if (StringUtils.isTimeFormat(initDateTime)) {
			setTime(initDateTime);
		} else {
			mYear = calendar.get(Calendar.YEAR);
			mMonth = calendar.get(Calendar.MONTH);
			mDay = calendar.get(Calendar.DAY_OF_MONTH);
		}
		preTime = initDateTime;
	}

	private void setTime(String timeStr) {
		// Reads fixed positions, e.g. "2021-07-09" gives 2021, month 6 (zero-based) and day 9; it
		// is called only when isTimeFormat accepted the string.
		mYear = Integer.parseInt(timeStr.substring(0, 4));
		mMonth = Integer.parseInt(timeStr.substring(5, 7)) - 1;
		mDay = Integer.parseInt(timeStr.substring(8, 10));
	}

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Pads month and day to two digits, e.g. 2021, monthOfYear 6 and day 9 give
			// "2021-07-09".
			time = mYear + "-"
					+ (mMonth + 1 < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1))
					+ "-" + (mDay < 10 ? "0" + mDay : mDay);
			stime = time;
			tlistener.setListener(time);
			UtilsLog.d("time", time + "time");
		}
	};

	public void setTimelisenter(DateDialogListener ttlistener) {
		this.tlistener = ttlistener;
	}

	public interface DateDialogListener {
		public void setListener(String date);
	}

	/** 显示日期控件 */
	public void show() {
		// mMonth is zero-based, as DatePickerDialog expects.
		dialog = new DatePickerDialog(c, listener, mYear, mMonth, mDay);
		dialog.updateDate(mYear, mMonth, mDay);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel puts stime back to the initial string, so a dismiss that follows
				// reports that string instead of a changed one.
				stime = preTime;
				UtilsLog.d("time", "onCancel");
				UtilsLog.d("time", "onCancel" + time);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				UtilsLog.d("time", "onDismiss");
				UtilsLog.d("time", "onDismiss" + time);
				tlistener.setListener(stime);
			}
		});
		dialog.show();
	}
}
