package com.solvivo.home.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * The date picker dialog of H's forms (a DatePickerDialog with the date to start from).
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
