package com.pelmetro.homecloud.utils;

import com.solvivo.jc.utils.RsaUtils;

import java.security.interfaces.RSAPublicKey;

/**
 * RSA 公钥加密（即 RsaUtils 的加密）
 */
public class RSAUtil extends RsaUtils {

	/** 公钥加密(PKCS1)，按密钥长度分段，Base64文本；失败返回null */
	public static String encryptByPublicKey(String data, RSAPublicKey publicKey) {
		try {
			return encrypt(data, publicKey);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
