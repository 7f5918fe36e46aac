package com.solvivo.jc.widget;

import android.content.Context;

import com.pelmetro.homecloud.view.PickWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * J's name for the picker popup: the tree's PickWindow (date, list, multi-column and time pickers).
 */
public class DatePickerPopup extends PickWindow {

	public interface DateSelectListener extends PickWindow.PickListener {
	}

	public interface OnTypePickedListener {
		void onTypePicked(String[] types);
	}

	public DatePickerPopup(Context context, DateSelectListener listener) {
		super(context, listener);
	}

	public DatePickerPopup(Context context, String defaultDate, DateSelectListener listener) {
		super(context, defaultDate, listener);
	}

	public DatePickerPopup(Context context, int state, String defaultDate, DateSelectListener listener) {
		super(context, state, defaultDate, listener);
	}

	public DatePickerPopup(Context context, int state, DateSelectListener listener) {
		super(context, state, listener);
	}

	public DatePickerPopup(Context context, String defaultText, ArrayList<String> texts, DateSelectListener listener) {
		super(context, defaultText, texts, listener);
	}

	public DatePickerPopup(Context context, ArrayList<String> hours, ArrayList<String> minutes, DateSelectListener listener) {
		super(context, hours, minutes, listener);
	}

	public DatePickerPopup(Context context, String defaultTexts, LinkedHashMap<Integer, ArrayList<String>> texts,
			final OnTypePickedListener listener) {
		super(context, defaultTexts, texts, new PickWindow.ArrayPickListener() {
			@Override
			public void confirmClick(String[] date) {
				listener.onTypePicked(date);
			}
		});
	}
}
