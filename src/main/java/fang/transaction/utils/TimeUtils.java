/*
 * Date helpers based on the device clock and the default locale: formatting the current time,
 * finding the last day of a month, and a week number one below the calendar's week of year.
 */
package fang.transaction.utils;

import com.pelmetro.homecloud.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	/**
	 * Formats the current time and parses it back, so this fails only if the pattern does not
	 * round-trip. In the first calendar week, 1 - 1 = 0 falls below 1, so the week of the previous
	 * year's last day, minus one, is used instead.
	 */
	public static int getWeek() throws Exception {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date d = null;
		d = simpleDateFormat.parse(getStringDate());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR) - 1;
		if (weekOfYear < 1) {
			int lastYear = calendar.get(Calendar.YEAR) - 1;
			calendar.set(lastYear, Calendar.DECEMBER,
					Integer.parseInt(getLastDayOfMonth(lastYear, Calendar.DECEMBER)));
			weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR) - 1;
		}
		return weekOfYear;
	}

	public static String getStringDate() {
		return getStringDate(null);
	}

	public static String getStringDate(String pattern) {
		String parttern = "yyyy-MM-dd HH:mm:ss";
		if (!StringUtils.isNullOrEmpty(pattern)) {
			parttern = pattern;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(parttern,
				Locale.getDefault());
		String dateString = formatter.format(new Date());
		return dateString;
	}

	/**
	 * The day is set to 1 before the year and month, so a current day such as 31 cannot roll the
	 * date into the next month. The month uses Calendar constants, so February of a leap year
	 * gives "29".
	 */
	public static String getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 设置年份
		cal.set(Calendar.YEAR, year);
		// 设置月份
		cal.set(Calendar.MONTH, month);
		// 获取某月最大天数
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 设置日历中月份的最大天数
		cal.set(Calendar.DAY_OF_MONTH, lastDay);
		// 格式化日期
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		String lastDayOfMonth = sdf.format(cal.getTime());

		return lastDayOfMonth;
	}

}
