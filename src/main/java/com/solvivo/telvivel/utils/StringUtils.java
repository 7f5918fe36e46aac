package com.solvivo.telvivel.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String helpers of the H chat (the same rules as the J chat's TelviVelStringUtils): empty checks,
 * display lengths (a Chinese character counts 2), the chat's date formats, JSON node values.
 */
public class StringUtils {

	/** Null, blank or the text "null". */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean equals(String str1, String str2) {
		return str1 == str2 || str1 != null && str1.equals(str2);
	}

	/** The text after the first colon (the sender's name and colon removed). */
	public static String deleteMH(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return str.substring(str.indexOf(":") + 1);
	}

	/** Length in display units: a Chinese character counts 2, any other character 1. */
	public static int getCharCount(String input) {
		int result = 0;
		for (int i = 0; i < input.length(); i++) {
			result += isChinese(input.charAt(i)) ? 2 : 1;
		}
		return result;
	}

	private static boolean isChinese(char c) {
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/** At most length (+1) display units of the text, with "..." when isOmit and something was cut. */
	public static String getSubString(String input, int length, boolean isOmit) {
		if (isNullOrEmpty(input)) {
			return "";
		}
		if (getCharCount(input) <= length + 1) {
			return input;
		}
		StringBuilder sb = new StringBuilder();
		int result = 0;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			result += isChinese(c) ? 2 : 1;
			if (result <= length + 1) {
				sb.append(c);
			} else {
				if (isOmit) {
					sb.append("...");
				}
				break;
			}
		}
		return sb.toString();
	}

	/** A GMT date text ("EEE MMM dd HH:mm:ss z yyyy") as "yyyy-MM-dd HH:mm"; the text itself if it does not parse. */
	public static String getGeLinNiTime(String timestr) {
		try {
			SimpleDateFormat sdf;
			if (timestr.contains("格林尼治标准时间")) {
				sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", Locale.ENGLISH);
			} else {
				sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
			}
			Date d = sdf.parse(timestr);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		} catch (Exception e) {
			return timestr;
		}
	}

	/** A notice's time as "yyyy-MM-dd HH:mm". */
	public static String getNoticeDateTime(String dateTime) {
		try {
			SimpleDateFormat formatter = null;
			if (dateTime.contains("-")) {
				formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			} else if (dateTime.contains("/")) {
				formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			}
			Date d = new Date();
			try {
				d = formatter.parse(dateTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		} catch (Exception e) {
			return dateTime;
		}
	}

	/** The URL-decoded value of a JSON node, "" when missing or empty. */
	public static String getJsonNodeString(JSONObject info, String key) {
		String value;
		try {
			value = info.getString(key);
			try {
				value = URLDecoder.decode(value, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isNullOrEmpty(value)) {
				value = "";
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	/** The number with thousands separators and one decimal, e.g. 1,234.5. */
	public static String formatNumber(double number) {
		try {
			return new java.text.DecimalFormat("#,##0.0").format(number);
		} catch (Exception e) {
			return "";
		}
	}

	/** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits. */
	public static String getMD5Str(String str) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Shows the text's links without underline. */
	public static void removeUnderlines(Spannable p_Text, Context context) {
		URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = p_Text.getSpanStart(span);
			int end = p_Text.getSpanEnd(span);
			p_Text.removeSpan(span);
			p_Text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
		}
	}

	private static class URLSpanNoUnderline extends URLSpan {
		URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}
}
