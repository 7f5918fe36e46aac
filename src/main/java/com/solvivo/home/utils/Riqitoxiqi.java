package com.solvivo.home.utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期转星期: takes a date as "yyyy-MM-dd" (input), works out its day of the week (CalcDay) and
 * gives its name (output).
 */
public class Riqitoxiqi {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private Calendar date;
	private int day = -1;

	public void input(String text) throws IOException {
		try {
			date = Calendar.getInstance();
			date.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text));
		} catch (ParseException e) {
			date = null;
			throw new IOException(e);
		}
	}

	public void CalcDay() {
		if (date != null) {
			day = date.get(Calendar.DAY_OF_WEEK) - 1;
		}
	}

	public String output() {
		return day < 0 ? "" : WEEK[day];
	}
}
