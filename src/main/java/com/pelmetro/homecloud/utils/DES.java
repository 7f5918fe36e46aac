package com.pelmetro.homecloud.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES(CBC, PKCS5)加解密，密文为Base64文本。
 */
public class DES {

	/** The DES key and iv the H pay/order parameters are encrypted with (same as HC's login key). */
	public static final String password = "CHANGEME";

	public static String encodeDES(String text, String key, String iv) throws Exception {
		Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key, iv);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String decodeDES(String text, String key, String iv) throws Exception {
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE, key, iv);
		return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
	}

	private static Cipher getCipher(int mode, String key, String iv) throws Exception {
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
				new IvParameterSpec(iv.getBytes("UTF-8"), 0, 8));
		return cipher;
	}
}
