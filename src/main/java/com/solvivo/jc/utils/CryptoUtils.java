package com.solvivo.jc.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES(CBC, PKCS5)加解密, Base64 文本; 本地保存的账号用默认的密钥和向量(与登录页解密时所用的相同)
 */
public class CryptoUtils {
	public static final String KEY = "r0ei8euo";
	private static final String IV = "a966g0g4";

	public static String encrypt(String data) throws Exception {
		return encrypt(data, KEY, IV);
	}

	public static String encrypt(String data, String key, String iv) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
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
