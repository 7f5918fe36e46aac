package com.pelmetro.homecloud.utils;

/**
 * 登录口令的RSA加密
 */
public class RsaUtils {
	/** 登录接口的公钥(十六进制模数;指数) */
	private static final String MODULUS = "A3C399B7230D277717917498A7AC0FCF73AFBDDFB61F499950B51C007EB6671C511B585BD7603CDF8AF873ED1EECEFA20502DC5605134C6B307CA1AC77E3F288FFFB28D85E698072007BB4F5ED018D3C90F650DFF8788D3463090353B56E257B41E08E331B505014427D08DBD2FCAABB7E892A03E941015F847F243C7E327A41";
	private static final String EXPONENT = "010001";

	/** 公钥加密(无填充，同一口令得同一密文)，Base64文本；失败返回null */
	public static String encrypt(String data) {
		try {
			java.security.interfaces.RSAPublicKey key = RSAUtil.getPublicKey(MODULUS, EXPONENT);
			javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
			return android.util.Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")),
					android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
