package com.pelmetro.homecloud.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES(CBC, PKCS5，向量同密钥)加解密，密文以十六进制文本传输。
 */
public class DESLogin {

	/** 加密，失败返回null */
	public static byte[] encrypt(String message, String key) {
		try {
			return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(message.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解密十六进制密文，失败返回原文 */
	public static String decrypt(String message, String key) {
		try {
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(toByteArray(message)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return message;
		}
	}

	/** 以 key 加密口令，得十六进制文本 */
	public static String encryptpwd(String pwd, String key) {
		return toHexString(encrypt(pwd, key));
	}

	public static String toHexString(byte[] b) {
		if (b == null) {
			return "";
		}
		StringBuilder hexString = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String plainText = Integer.toHexString(0xff & b[i]);
			if (plainText.length() < 2)
				plainText = "0" + plainText;
			hexString.append(plainText);
		}
		return hexString.toString();
	}

	private static byte[] toByteArray(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	/** 密钥取前8字节，不足补0 */
	private static Cipher getCipher(int mode, String key) throws Exception {
		byte[] k = new byte[8];
		byte[] src = (key == null ? "" : key).getBytes("UTF-8");
		System.arraycopy(src, 0, k, 0, Math.min(8, src.length));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, keyFactory.generateSecret(new DESKeySpec(k)), new IvParameterSpec(k));
		return cipher;
	}
}
