package com.solvivo.home.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) with Base64 text, as H stores saved accounts: the same key and IV
 * always give the same text, so a stored value can be found again by encrypting the plain one.
 */
public class CryptoUtils {
	public static final String KEY = "YOUR_KEY";
	private static final String IV = "YOUR_IV_";
	/** The key (and IV) of the DES call parameters of the interfaces (the same placeholder key). */
	public static final String DES_KEY = KEY;

	/** Encrypts with the default key and IV, the pair that decrypt is called with. */
	public static String encrypt(String data) throws Exception {
		return encrypt(data, KEY, IV);
	}

	public static String encrypt(String data, String key, String iv) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** DES of the text with the key and IV (encrypt). */
	public static String encryptDES(String data, String key, String iv) throws Exception {
		return encrypt(data, key, iv);
	}

	public static String decrypt(String data, String key, String iv) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, String iv) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
