package com.solvivo.jc.utils;

import android.text.InputFilter;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/** 为空或长度为0 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 同 isNullOrEmpty */
	public static boolean isEmpty(String str) {
		return isNullOrEmpty(str);
	}

	/** 同 isNullOrEmpty */
	public static boolean a(String str) {
		return isNullOrEmpty(str);
	}

	/** 手机号码 */
	public static boolean isMobileNumber(String mobile) {
		if (mobile == null) {
			return false;
		}
		return Pattern.compile("^1[3-9]\\d{9}$").matcher(mobile.trim()).matches();
	}

	/** MD5 摘要(32位小写) */
	public static String hash(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String h = Integer.toHexString(0xFF & b);
				if (h.length() == 1) {
					sb.append('0');
				}
				sb.append(h);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 编码GET请求的query: 已编码的query原样保留, 其中不能出现在URI query里的字符按UTF-8百分号编码
	 */
	public static String encodeQuery(String query) {
		if (query == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < query.length(); i++) {
			char c = query.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.~!$&'()*+,;=:@/?%".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				try {
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** RSA加密GET请求的query, 作为 param 参数传出 */
	public static String encryptQuery(String query) {
		try {
			String enc = RsaUtils.encrypt(query, RsaUtils.getPublicKey(com.pelmetro.homecloud.utils.CipherKeyUtil.getRSACipherKey(0), com.pelmetro.homecloud.utils.CipherKeyUtil.getRSACipherKey(1)));
			return "param=" + URLEncoder.encode(enc, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return query;
		}
	}

	/** DES加密校验值(ckkey) */
	public static String encodeKey(String value) {
		try {
			return PasswordUtils.encode(PasswordUtils.encrypt(value, com.pelmetro.homecloud.utils.CipherKeyUtil.getDESCipherKey()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 限制输入框最大长度 */
	public static void setMaxLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	/** map 转为 key=value&key=value 文本 */
	public static String mapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map == null) {
			return "";
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** 两个 yyyy-MM-dd 日期是否同一天 */
	public static boolean isSameDate(String date1, String date2) {
		if (isNullOrEmpty(date1) || isNullOrEmpty(date2)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.format(format.parse(date1)).equals(format.format(format.parse(date2)));
		} catch (ParseException e) {
			return date1.equals(date2);
		}
	}

	/** 图片地址加上尺寸: 把地址最后的扩展名前加 _宽x高 (crop 时加 c) */
	public static String getResizedImageUrl(String url, int width, int height, boolean crop) {
		if (isNullOrEmpty(url) || !url.startsWith("http")) {
			return url;
		}
		int dot = url.lastIndexOf('.');
		int slash = url.lastIndexOf('/');
		if (dot <= slash) {
			return url;
		}
		return url.substring(0, dot) + "_" + width + "x" + height + (crop ? "c" : "") + url.substring(dot);
	}

	/** 友好的时间描述: 刚刚, N分钟前, N小时前, 其余为日期 */
	public static String getFriendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}
}
