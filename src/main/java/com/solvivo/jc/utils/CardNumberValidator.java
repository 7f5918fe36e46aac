package com.solvivo.jc.utils;

/**
 * 银行卡号(Luhn 校验)与 18 位身份证号(末位校验码)的校验
 */
public class CardNumberValidator {

	/** 银行卡号: 12 到 19 位数字且通过 Luhn 校验 */
	public static boolean isValid(String cardNumber) {
		if (cardNumber == null) {
			return false;
		}
		String number = cardNumber.replace(" ", "");
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int d = number.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	/** 18 位身份证号: 前 17 位数字, 末位为校验码(0-9 或 x, 不分大小写) */
	public static boolean isValidIdCard(String id) {
		if (id == null || !id.matches("\\d{17}[0-9xX]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		char[] codes = { '1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2' };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return Character.toLowerCase(id.charAt(17)) == codes[sum % 11];
	}
}
