package com.solvivo.jc.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RsaUtils {

	/** 由十六进制的模数与指数得到公钥 */
	public static RSAPublicKey getPublicKey(String modulus, String exponent) {
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
			return (RSAPublicKey) factory.generatePublic(spec);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 公钥加密(PKCS1), 按密钥长度分段, Base64 文本 */
	public static String encrypt(String data, RSAPublicKey publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] bytes = data.getBytes("UTF-8");
		int block = publicKey.getModulus().bitLength() / 8 - 11;
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < bytes.length; i += block) {
			out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
