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

	/** DES text of data with this key (the key also serving as IV, as H's other DES calls do). */
	public static String encrypt(String data, String key) throws Exception {
		return CryptoUtils.encrypt(data, key, key);
	}

	/** The text made safe to send as a request value (URL-encoded UTF-8). */
	public static String encode(String text) throws java.io.UnsupportedEncodingException {
		return java.net.URLEncoder.encode(text, "UTF-8");
	}
}
