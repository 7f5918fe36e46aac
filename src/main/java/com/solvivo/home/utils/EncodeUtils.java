package com.solvivo.home.utils;

/**
 * Text of H's forms as it is sent to the interface: typed text without the characters outside the
 * basic plane (emoji), which the server does not store; and the mobile number check.
 */
public class EncodeUtils {

	/** The text without emoji (characters outside the basic plane); "" for null. */
	public static String encodeText(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isSurrogate(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The text as it is sent (encodeText). */
	public static String encode(String text) {
		return encodeText(text);
	}

	/** A number of at most intDigits integer and fracDigits decimal digits (J's TextUtil.isValidDecimal). */
	public static boolean isValidNumber(String text, int intDigits, int fracDigits) {
		return com.solvivo.jc.utils.TextUtil.isValidDecimal(text, intDigits, fracDigits);
	}

	/** A mainland mobile number (StringUtils.isMobileNumber). */
	public static boolean isMobileNumber(String mobile) {
		return StringUtils.isMobileNumber(mobile);
	}

	/** The text as a UTF-8 URL-encoded parameter value (J's TextUtil.encodeParam); "" for null. */
	public static String urlEncode(String text) {
		return com.solvivo.jc.utils.TextUtil.encodeParam(text);
	}

	/** Whether the text is Chinese characters only (J's TextUtil.isChinese). */
	public static boolean isChinese(String text) {
		return com.solvivo.jc.utils.TextUtil.isChinese(text);
	}
}
