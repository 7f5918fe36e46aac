package com.solvivo.jc.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加密: 请求参数的加密(密钥即向量)与登录密码的加密
 */
public class PasswordUtils {

	/** DES(CBC, PKCS5)加密, 密钥同时作向量 */
	public static byte[] encrypt(String data, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher.doFinal(data.getBytes("UTF-8"));
	}

	/** 字节转为十六进制文本(大写) */
	public static String encode(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			String h = Integer.toHexString(0xFF & b);
			if (h.length() == 1) {
				sb.append('0');
			}
			sb.append(h);
		}
		return sb.toString().toUpperCase();
	}

	/** 登录请求的 userpwd: 密码以 CryptoUtils 的密钥和向量做 DES 加密后的文本, 不发送明文 */
	public static String encodePassword(String userName, String password) {
		try {
			return CryptoUtils.encrypt(password);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
