package com.solvivo.home.utils;

import android.text.InputFilter;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers used by H's screens: empty checks and the map dump used in request logs.
 */
public class StringUtils {

	/** True for null, "" and the literal "null" the server sends for absent values. */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/**
	 * The user's chat role code as a number string ("0" when unknown): the EBS type for a user whose
	 * knowcurrent is 0, the 4S type otherwise (as the comment type is chosen).
	 */
	public static String getuserType(int knowcurrent, String ebsType, String is4sType) {
		String type = knowcurrent == 0 ? ebsType : is4sType;
		return type != null && type.trim().matches("\\d+") ? type.trim() : "0";
	}

	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** key=value pairs joined with '&', for logging request parameters. */
	public static String mapToString(Map<String, String> map) {
		if (map == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** The MD5 digest of the UTF-8 text, as 32 lower-case hex digits. */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** A mainland mobile number: 11 digits starting with 1[3-9]. */
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && Pattern.compile("^1[3-9]\\d{9}$").matcher(mobile.trim()).matches();
	}

	/**
	 * The picture url of the given size: "_WxH" (plus "c" when cropped) before the extension of an
	 * http url; other values are returned as they are.
	 */
	public static String getResizedImageUrl(String url, int width, int height, boolean crop) {
		if (isNullOrEmpty(url) || !url.startsWith("http")) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		int slash = url.lastIndexOf('/');
		if (dot <= slash) {
			return url;
		}
		return url.substring(0, dot) + "_" + width + "x" + height + (crop ? "c" : "") + url.substring(dot);
	}

	/**
	 * 1, -1 or 0 as the first "yyyy-MM-dd HH:mm" time is after, before or the same as the second;
	 * 0 when either is unreadable.
	 */
	public static int compareDateTime(String first, String second) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date d1 = df.parse(first);
			Date d2 = df.parse(second);
			return d1.after(d2) ? 1 : (d1.before(d2) ? -1 : 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Whether first is later than second (J's StringUtils.isLaterThan). */
	public static boolean isLaterThan(String first, String second) {
		return com.solvivo.jc.utils.StringUtils.isLaterThan(first, second);
	}

	/** The text without the trailing suffix, e.g. "a,b," -> "a,b". */
	public static String trimEnd(String str, String suffix) {
		return com.solvivo.jc.utils.StringUtils.trimEnd(str, suffix);
	}

	/** The date part (before the first space) of a "yyyy-MM-dd HH:mm:ss" text. */
	public static String getStringDate(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		int space = dateTime.indexOf(' ');
		return space < 0 ? dateTime : dateTime.substring(0, space);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss.SSS" (three decimals of the seconds). */
	public static String getStringDateFor3Decimal() {
		return getCurrentTime();
	}

	/** The map as a JSON object text (toJson). */
	public static String getJsonStr(Map<String, String> map) {
		return toJson(map);
	}

	/** A number (integer or decimal), e.g. "12" or "12.5" (J's StringUtils.isNumber). */
	public static boolean isNumber(String str) {
		return com.solvivo.jc.utils.StringUtils.isNumber(str);
	}

	/** A quantity such as an area: a number with at most two decimals, e.g. "12" or "3.25". */
	public static boolean isArea(String str) {
		return str != null && str.matches("\\d+(\\.\\d{1,2})?");
	}

	/** The number with two decimals, the rest cut off rather than rounded: 12.349 -> "12.34". */
	public static String formatNumberNoDoneTow(double number) {
		return new java.math.BigDecimal(String.valueOf(number)).setScale(2, java.math.BigDecimal.ROUND_DOWN).toPlainString();
	}

	/** Whether the text holds only digits, letters, Chinese characters or underscores (J's TextUtil.isValidName). */
	public static boolean validateLegalString(String str) {
		return com.solvivo.jc.utils.TextUtil.isValidName(str);
	}

	/** The picture url of the given size (getResizedImageUrl). */
	public static String getImgPath(String url, int width, int height, boolean crop) {
		return getResizedImageUrl(url, width, height, crop);
	}

	public static String getImageUrl(String url, int width, int height, boolean crop) {
		return getResizedImageUrl(url, width, height, crop);
	}

	/** The picture url of the given size (getResizedImageUrl). */
	public static String resizeImageUrl(String url, int width, int height, boolean crop) {
		return getResizedImageUrl(url, width, height, crop);
	}

	/** Limits the text box to maxLength characters (setMaxLength). */
	public static void limitLength(EditText editText, int maxLength) {
		setMaxLength(editText, maxLength);
	}

	/** Whether the text is all digits. */
	public static boolean isAllNumber(String str) {
		return str != null && str.matches("\\d+");
	}

	/** The middle of the text as '*', keeping start characters before and end after. */
	public static String getMiddlStarStr(String str, int start, int end) {
		return com.pelmetro.homecloud.utils.StringUtils.getMiddlStarStr(str, start, end);
	}

	/** A mobile number or a fixed line with its area code. */
	public static boolean validatePhoneNumber(String phone) {
		return com.pelmetro.homecloud.utils.StringUtils.validatePhoneNumber(phone);
	}

	/** 1, -1 or 0 as the first "yyyy-MM-dd" date is after, before or the same as the second. */
	public static int compare_date(String date1, String date2) {
		return com.pelmetro.homecloud.utils.StringUtils.compare_date(date1, date2);
	}

	/** Whether the two "yyyy-MM-dd" dates are the same day. */
	public static boolean compareForDate(String date1, String date2) {
		return com.pelmetro.homecloud.utils.StringUtils.compareForDate(date1, date2);
	}

	/** Today as "yyyy-MM-dd". */
	public static String formatDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Limits the text box to maxLength characters. */
	public static void setMaxLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public static void controlLength(EditText editText, int maxLength) {
		setMaxLength(editText, maxLength);
	}

	/** The length counting a Chinese (non-ASCII) character as 2. */
	public static int getCharLength(String str) {
		return com.solvivo.jc.utils.StringUtils.getCharLength(str);
	}

	/** The first maxLength characters, with "..." when cut and ellipsis is set. */
	public static String truncate(String str, int maxLength, boolean ellipsis) {
		return com.solvivo.jc.utils.StringUtils.truncate(str, maxLength, ellipsis);
	}

	/** "yyyy-MM-dd HH:mm:ss" (or its date part) as a Date; null when unreadable. */
	public static Date changeStr2Date(String str) {
		if (isNullOrEmpty(str)) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str.trim());
		} catch (ParseException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd").parse(str.trim());
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	/**
	 * Compares two yyyy-MM-dd dates: -1 when the second is earlier than the first, 1 when it is
	 * later, 0 when equal or unreadable.
	 */
	public static int compareDate(String first, String second) {
		Date d1 = changeStr2Date(first);
		Date d2 = changeStr2Date(second);
		if (d1 == null || d2 == null) {
			return 0;
		}
		return d2.before(d1) ? -1 : (d2.after(d1) ? 1 : 0);
	}

	/** The map as a JSON object text. */
	public static String toJson(Map<String, String> map) {
		return JSON.toJSONString(map);
	}

	/** The text with all but the first keepStart and last keepEnd characters shown as '*'. */
	public static String hide(String str, int keepStart, int keepEnd) {
		return com.solvivo.jc.utils.StringUtils.hide(str, keepStart, keepEnd);
	}

	/** hide: all but the first keepStart and last keepEnd characters as '*'. */
	public static String hideMiddle(String str, int keepStart, int keepEnd) {
		return hide(str, keepStart, keepEnd);
	}

	/** An amount with two decimals; the text itself when no number. */
	public static String formatAmount(String amount) {
		return com.solvivo.jc.utils.StringUtils.formatAmount(amount);
	}

	/** The picture url of the given size (getResizedImageUrl). */
	public static String getThumbnailUrl(String url, int width, int height, boolean crop) {
		return getResizedImageUrl(url, width, height, crop);
	}

	/** The length counting a Chinese (non-ASCII) character as 2 (getCharLength). */
	public static int getLength(String str) {
		return getCharLength(str);
	}

	/** One Calendar field (e.g. Calendar.YEAR) of a server time text; "" when unreadable. */
	public static String getDateField(String str, int field) {
		Date date = changeStr2Date(str);
		if (date == null) {
			return "";
		}
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		return String.valueOf(calendar.get(field));
	}

	/** The text with the characters from index start to end (both included) shown as '*'. */
	public static String getStarStr(String str, int start, int end) {
		StringBuilder sb = new StringBuilder(str);
		for (int i = start; i <= end && i < str.length(); i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	private static String reformat(String str, String pattern) {
		Date date = changeStr2Date(str);
		return date == null ? (str == null ? "" : str) : new SimpleDateFormat(pattern).format(date);
	}

	/** "yyyy-MM-dd" of a server time text. */
	public static String formatDate(String str) {
		return reformat(str, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd HH:mm" of a server time text. */
	public static String formatDateTime(String str) {
		return reformat(str, "yyyy-MM-dd HH:mm");
	}

	/** "MM-dd" of a server time text. */
	public static String formatMonthDay(String str) {
		return reformat(str, "MM-dd");
	}

	/** The CallTime of a pay interface request: now as "yyyy-MM-dd HH:mm:ss.SSS". */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/** The amount with two decimals, e.g. 1234.5 -> "1234.50". */
	public static String formatNumberTow(double number) {
		return new java.text.DecimalFormat("0.00").format(number);
	}

	/** A number text (e.g. an area) without trailing zeros, "89.50" -> "89.5"; the text itself when no number. */
	public static String formatNumber(String number) {
		try {
			return new java.text.DecimalFormat("#0.##").format(Double.parseDouble(number));
		} catch (Exception e) {
			return number;
		}
	}

	/** A mobile number sent longer than 11 characters: its digits, without a leading 86 country code. */
	public static String formatMobile(String mobile) {
		return com.solvivo.jc.utils.StringUtils.formatMobile(mobile);
	}

	/** The check key sent with a user's requests: MD5 of the id and the request salt. */
	public static String getCheckKey(String id) {
		return getMD5Str(id + "soufunhttp");
	}

	/** The parameters of an interface request as sent (POST form), without empty keys or values. */
	public static Map<String, String> toRequestParams(Map<String, String> params) {
		return com.solvivo.jc.utils.StringUtils.toRequestParams(params);
	}

	/** The parameters of an interface request as sent (query), without empty keys or values. */
	public static Map<String, String> toRequestParamsV2(Map<String, String> params) {
		return toRequestParams(params);
	}

	/** The signature of a chat interface request: the MD5 of the signed text. */
	public static String computeSign(String text) {
		return getMD5Str(text);
	}

	/** The signature of a chat interface request: the MD5 of the signed text. */
	public static String getSign(String text) {
		return getMD5Str(text);
	}

	/** A number without trailing zeros (at most 2 decimals), 1.50 -> "1.5". */
	public static String formatNumber(double number) {
		return new java.text.DecimalFormat("#0.##").format(number);
	}

	/** Whether the text starts with a yyyy-MM-dd date. */
	public static boolean isTimeFormat(String str) {
		return str != null && Pattern.compile("^\\d{4}-\\d{2}-\\d{2}").matcher(str).find();
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String getContentByString(java.io.InputStream is) throws java.io.IOException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/** Limits the text box to maxLength characters (setMaxLength). */
	public static void limitInputLength(EditText editText, int maxLength) {
		setMaxLength(editText, maxLength);
	}

	/** A price with two decimals (formatAmount). */
	public static String formatPrice(String price) {
		return formatAmount(price);
	}

	/** The time of day, HH:mm (J's formatTime). */
	public static String formatTime(String str) {
		return com.solvivo.jc.utils.StringUtils.formatTime(str);
	}

	/** The time of day, HH:mm (formatTime). */
	public static String formatHour(String str) {
		return formatTime(str);
	}

	/** Whether the text is a number equal to 0. */
	public static boolean isZero(String str) {
		try {
			return Double.parseDouble(str.trim()) == 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** A date time as "yyyy-MM-dd HH:mm" (J's formatDateTime). */
	public static String getStringForDate(String str) {
		return com.solvivo.jc.utils.StringUtils.formatDateTime(str);
	}

	/** hide: all but the first keepStart and last keepEnd characters as '*'. */
	public static String mask(String str, int keepStart, int keepEnd) {
		return hide(str, keepStart, keepEnd);
	}

	/** Whether the first date (or milliseconds text) is later than the second (J's isLaterThan). */
	public static boolean isLater(String first, String second) {
		return com.solvivo.jc.utils.StringUtils.isLaterThan(first, second);
	}

	/** The picture url of the given size (getResizedImageUrl). */
	public static String getResizedUrl(String url, int width, int height, boolean crop) {
		return getResizedImageUrl(url, width, height, crop);
	}
}
