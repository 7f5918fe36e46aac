package com.solvivo.jc.utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 由 yyyy-MM-dd 日期算出星期几
 */
public class WeekdayUtil {
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private String date;
	private String weekday;

	/** 设置日期(yyyy-MM-dd) */
	public void setDate(String date) throws IOException {
		if (date == null || date.length() == 0) {
			throw new IOException("empty date");
		}
		this.date = date;
	}

	/** 计算星期几 */
	public void calculate() throws IOException {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			weekday = WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			throw new IOException("bad date: " + date, e);
		}
	}

	public String getWeekday() {
		return weekday;
	}
}
