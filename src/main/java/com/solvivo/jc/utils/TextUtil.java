package com.solvivo.jc.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 输入文字的检查与处理 */
public class TextUtil {

	/** 去掉表情等基本平面以外的字符和首尾空白 */
	public static String filterText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isSurrogate(c)) {
				sb.append(c);
			}
		}
		return sb.toString().trim();
	}

	/** 比较用: null 为 "", 去掉首尾空白 */
	public static String normalize(String text) {
		return text == null ? "" : text.trim();
	}

	/** 只含数字、字母、汉字或下划线 */
	public static boolean isValidName(String text) {
		return text != null && text.matches("[0-9a-zA-Z_\\u4e00-\\u9fa5]+");
	}

	/** 只含汉字 */
	public static boolean isChinese(String text) {
		return text != null && text.matches("[\\u4e00-\\u9fa5]+");
	}

	/** 整数部分至多 intDigits 位, 小数至多 fracDigits 位 */
	public static boolean isValidDecimal(String text, int intDigits, int fracDigits) {
		return text != null && text.matches("\\d{0," + intDigits + "}(\\.\\d{0," + fracDigits + "})?");
	}

	/** 作为参数值: UTF-8 URL 编码 */
	public static String encodeParam(String text) {
		if (text == null) {
			return "";
		}
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
