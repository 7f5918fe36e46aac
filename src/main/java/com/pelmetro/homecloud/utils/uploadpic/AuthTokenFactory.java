package com.pelmetro.homecloud.utils.uploadpic;

import com.pelmetro.homecloud.utils.DES;

import java.net.URLEncoder;

/**
 * 生成图片上传接口的身份验证Token：AuthToken 的文本("^1.0^uid^uip^时间戳")经DES加密后URL编码。
 */
public class AuthTokenFactory {

	public static String createAuthToken(String uid, String uip, String key, String iv) {
		String plain = AuthToken.FIELD_SEPERATOR + "1.0" + AuthToken.FIELD_SEPERATOR + uid + AuthToken.FIELD_SEPERATOR
				+ uip + AuthToken.FIELD_SEPERATOR + (System.currentTimeMillis() / 1000);
		try {
			return URLEncoder.encode(DES.encodeDES(plain, key, iv), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
