package com.solvivo.home.utils;

import com.solvivo.jc.utils.CardNumberValidator;

/**
 * The identity card number check of H's forms: J's CardNumberValidator (18 digits, the last the
 * check code).
 */
public class IdCardUtils {

	/** An 18-character identity card number whose last character is its check code. */
	public static boolean isValidIdCard(String id) {
		return CardNumberValidator.isValidIdCard(id);
	}
}
