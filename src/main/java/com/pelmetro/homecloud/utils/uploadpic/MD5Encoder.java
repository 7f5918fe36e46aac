package com.pelmetro.homecloud.utils.uploadpic;

import com.pelmetro.homecloud.utils.StringUtils;

/**
 * 带密钥的MD5签名：内容后接密钥取MD5
 */
public class MD5Encoder {

	public static String encode(String content, String secretKey) {
		return StringUtils.getMD5Str(content + secretKey);
	}
}
