package com.solvivo.home.utils;

/**
 * Password encryption for H's login request: the password goes to the server only as
 * DES text (CryptoUtils' key and IV), never in plain form.
 */
public class CipherUtils {

	/** The "userpwd" value of a login for this user name and password. */
	public static String encryptCredentials(String userName, String password) {
		try {
			return CryptoUtils.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
