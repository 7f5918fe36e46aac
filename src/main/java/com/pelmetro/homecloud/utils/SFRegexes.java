package com.pelmetro.homecloud.utils;

import java.util.regex.Pattern;

/**
 * 常用正则
 */
public class SFRegexes {

	/** 去掉空白(空格、制表、换行) */
	public static String delSpan(String str) {
		if (str == null)
			return "";
		return str.replaceAll("\\s", "");
	}

	/** 数字(整数或小数)，如 "12"、"12.5" */
	public static boolean IsFloatNumber(String str) {
		return str != null && Pattern.matches("^\\d+(\\.\\d+)?$", str);
	}

	/** 手机号 */
	public static boolean IsPhone(String str) {
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}

	/** 数字，整数部分最多 intLen 位，小数最多 decLen 位 */
	public static boolean IsAreaNum(String str, int intLen, int decLen) {
		if (str == null)
			return false;
		return Pattern.matches("^\\d{1," + intLen + "}(\\.\\d{0," + decLen + "})?$", str);
	}
}
