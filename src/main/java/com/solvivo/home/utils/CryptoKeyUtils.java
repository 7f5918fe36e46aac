package com.solvivo.home.utils;

/** The key H's requests are encrypted with: the DES key of CryptoUtils. */
public class CryptoKeyUtils {

	public static String getKey() {
		return CryptoUtils.KEY;
	}
}
