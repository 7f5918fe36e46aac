/*
 * Parses an upload auth token string of caret-separated fields into its version, uid, IP and
 * timestamp, throwing ParserException when the string doesn't fit the only accepted version.
 */
package com.pelmetro.homecloud.utils.uploadpic;

import java.util.regex.Pattern;

/**
 * 图片上传接口身份验证Token对象。
 */
public class AuthToken {
	static final String FIELD_SEPERATOR = "^";
	static final Pattern SEPERATOR_PATTERN = Pattern.compile("[\\^]");
	
	/**
	 * 当前版本号。
	 */
	public String version;
	
	/**
	 * 用户永久标识。
	 */
	public String uid;
	
	/**
	 * 用户IP地址。
	 */
	public String uip;
	
	/**
	 * 本Token的生成时间。unix时间戳格式。
	 */
	public long timestamp;
	
	public static AuthToken parse(String authTokenString) throws ParserException{
		String[] fields = SEPERATOR_PATTERN.split(authTokenString);
		if (fields.length > 4) {
			String version = fields[1];
			if ("1.0".equals(version)) {
				AuthToken token = new AuthToken();
				token.version = version;
				token.uid = fields[2];
				token.uip = fields[3];
				token.timestamp = Long.parseLong(fields[4]);
				return token;
			}
		}
		throw new ParserException("failed to parse AuthToken from '"+authTokenString+"'");
	}
}
