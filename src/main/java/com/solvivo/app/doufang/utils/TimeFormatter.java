/*
 * Formats whole-second counts as clock strings and converts between seconds, microseconds and
 * rounded longs.
 */
package com.solvivo.app.doufang.utils;

public class TimeFormatter {

	//非四舍五入，按位直接返回
	public static String formatMinutesSeconds(int millisecond) {
		// The argument is divided by 60, so it is read as seconds: 125 gives 02:05, and minutes
		// past 99 print all their digits.
		int minutes, seconds;
		StringBuilder text = new StringBuilder();
		int timeSecond = millisecond;
		minutes = timeSecond / 60;
		if (minutes > 9) {
			text.append(minutes + ":");
		} else if (minutes >= 0) {
			text.append("0" + minutes + ":");
		} else {
			text.append("00:");
		}
		seconds = timeSecond % 60;
		if (seconds > 9) {
			text.append(seconds);
		} else if (seconds >= 0) {
			text.append("0" + seconds);
		}
		return text.toString();
	}

	/**
	 * Hours appear only when nonzero, and minutes are zero-padded only after an hour: 3725 gives
	 * 1:02:05 and 125 gives 2:05.
	 */
	public static String formatHoursMinutesSeconds(int millisecond) {
		int hours, minutes, seconds;
		StringBuilder text = new StringBuilder();
		hours = millisecond / 3600;
		if (hours > 9) {
			text.append(hours + ":");
		} else if (hours > 0) {
			text.append(hours + ":");
		}
		int timeSecond = millisecond % 3600;
		minutes = timeSecond / 60;
		if (minutes > 9) {
			text.append(minutes + ":");
		} else if (minutes >= 0) {
			text.append((hours > 0 ? "0" : "") + minutes + ":");
		} else {
			text.append("0:");
		}
		seconds = timeSecond % 60;
		if (seconds > 9) {
			text.append(seconds);
		} else if (seconds > 0) {
			text.append("0" + seconds);
		} else {
			// A zero seconds part is shown as 00, so 60 prints 1:00.
			text.append("00");
		}
		return text.toString();
	}

	public static long toMicroseconds(int seconds) {
		return (long) (seconds * 1000000.f);
	}

	public static float microsToSeconds(long microseconds) {
		return microseconds / 1000000.f;
	}

	public static long roundToLong(double value) {
		// Rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
		return (long) Math.floor(value + 0.5);
	}
}
