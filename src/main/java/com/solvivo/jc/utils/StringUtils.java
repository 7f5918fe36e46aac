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
				int end = (Character.isHighSurrogate(c) && i + 1 < query.length()
						&& Character.isLowSurrogate(query.charAt(i + 1))) ? i + 2 : i + 1;
				String part = query.substring(i, end);
				i = end - 1;
				try {
					sb.append(URLEncoder.encode(part, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(part);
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

	/** 长度: 汉字等非 ASCII 字符算 2 */
	public static int getCharLength(String str) {
		if (str == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) < 128 ? 1 : 2;
		}
		return length;
	}

	/** 前 maxLength 个字符, 截断且 ellipsis 时加 "..." */
	public static String truncate(String str, int maxLength, boolean ellipsis) {
		if (str == null || str.length() <= maxLength) {
			return str;
		}
		return str.substring(0, maxLength) + (ellipsis ? "..." : "");
	}

	/** 服务器时间文本(yyyy-MM-dd HH:mm:ss / yyyy-MM-dd HH:mm / yyyy-MM-dd)转为 Date, 读不出为 null */
	public static Date toDate(String str) {
		if (isNullOrEmpty(str)) {
			return null;
		}
		// 毫秒数(System.currentTimeMillis() 的文本)
		if (str.trim().matches("\\d{10,}")) {
			return new Date(Long.parseLong(str.trim()));
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(str.trim());
			} catch (ParseException e) {
				// next pattern
			}
		}
		return null;
	}

	/** 比较两个时间: 第二个早于第一个为 -1, 晚于为 1, 相同或读不出为 0 */
	public static int compareDate(String first, String second) {
		Date d1 = toDate(first);
		Date d2 = toDate(second);
		if (d1 == null || d2 == null) {
			return 0;
		}
		return d2.before(d1) ? -1 : (d2.after(d1) ? 1 : 0);
	}

	/** 比较两个时间: 第一个晚于第二个为 1, 早于为 -1, 相同或读不出为 0 */
	public static int compareTime(String first, String second) {
		return compareDate(second, first);
	}

	/** first 晚于 second */
	public static boolean isLaterThan(String first, String second) {
		return compareDate(second, first) == 1;
	}

	/** map 转为 json 对象文本 */
	public static String toJson(Map<String, String> map) {
		return com.alibaba.fastjson.JSON.toJSONString(map);
	}

	/** 只显示前 keepStart 和后 keepEnd 个字符, 其余为 '*' */
	public static String hide(String str, int keepStart, int keepEnd) {
		if (str == null || str.length() <= keepStart + keepEnd) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, keepStart));
		for (int i = keepStart; i < str.length() - keepEnd; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(str.length() - keepEnd)).toString();
	}

	/** 服务器时间文本按 pattern 显示; 读不出时原样(null 为 "") */
	public static String formatDate(String pattern, String str) {
		Date date = toDate(str);
		return date == null ? (str == null ? "" : str) : new SimpleDateFormat(pattern).format(date);
	}

	/** yyyy-MM-dd */
	public static String formatDate(String str) {
		return formatDate("yyyy-MM-dd", str);
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatDateTime(String str) {
		return formatDate("yyyy-MM-dd HH:mm", str);
	}

	/** yyyy-MM-dd HH:mm (the time of day after the space: AppointmentActivity splits it off) */
	public static String formatTime(String str) {
		return formatDate("yyyy-MM-dd HH:mm", str);
	}

	/** 今天(base 为空时)或 base 之后 years 年 months 月的日期, yyyy-MM-dd */
	public static String getDate(String base, int years, int months) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		Date date = toDate(base);
		if (date != null) {
			calendar.setTime(date);
		}
		calendar.add(java.util.Calendar.YEAR, years);
		calendar.add(java.util.Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** 支付接口的 CallTime: 现在, yyyy-MM-dd HH:mm:ss.SSS */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	/** 金额两位小数, 非数字时原样 */
	public static String formatAmount(String amount) {
		try {
			return new java.text.DecimalFormat("0.00").format(Double.parseDouble(amount));
		} catch (Exception e) {
			return amount;
		}
	}

	/** 面积等数字去掉末尾的 0 ("89.50" -> "89.5"), 非数字时原样 */
	public static String formatArea(String number) {
		try {
			return new java.text.DecimalFormat("#0.##").format(Double.parseDouble(number));
		} catch (Exception e) {
			return number;
		}
	}

	/** 文件大小: B/K/M */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return new java.text.DecimalFormat("0.00").format(size / 1024.0) + "K";
		}
		return new java.text.DecimalFormat("0.00").format(size / 1024.0 / 1024.0) + "M";
	}

	/** 手机号只留数字, 去掉开头的国家码 86 */
	public static String formatMobile(String mobile) {
		String digits = mobile.replaceAll("\\D", "");
		return digits.length() > 11 && digits.startsWith("86") ? digits.substring(2) : digits;
	}

	/** 只含数字、字母、汉字或下划线 */
	public static boolean isNormalText(String str) {
		return str != null && str.matches("[0-9a-zA-Z_\\u4e00-\\u9fa5]*");
	}

	/** 只含数字和字母 */
	public static boolean isAlphanumeric(String str) {
		return str != null && str.matches("[0-9a-zA-Z]+");
	}

	/** 是数字(可带小数) */
	public static boolean isNumber(String str) {
		return str != null && str.matches("\\d+(\\.\\d+)?");
	}

	/** 固定电话(区号可带 -) */
	public static boolean isPhone(String str) {
		return str != null && str.matches("(0\\d{2,3}-?)?\\d{7,8}");
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 去掉末尾的 suffix */
	public static String trimEnd(String str, String suffix) {
		if (str != null && suffix != null && str.endsWith(suffix)) {
			return str.substring(0, str.length() - suffix.length());
		}
		return str;
	}

	/** 案例页地址的 MessageFormat 格式: {4} 城市拼音, {5} 案例编号 */
	public static String getCaseUrlFormat() {
		return LogUtils.serverUrl + "/{0}{1}{2}{3}{4}/case/{5}.htm";
	}

	/** 去掉 IM 名前缀(第一个冒号及之前的部分), 例如 "j:zhangsan" 为 "zhangsan" */
	public static String stripImPrefix(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		return name.substring(name.indexOf(":") + 1);
	}

	/** 显示用的用户名: 去掉 IM 名前缀 */
	public static String formatName(String name) {
		return stripImPrefix(name);
	}

	/** json 节点的值(URL 解码), 没有或为空时为 "" */
	public static String getJsonValue(org.json.JSONObject json, String key) {
		String value;
		try {
			value = json.getString(key);
			try {
				value = java.net.URLDecoder.decode(value, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isNullOrEmpty(value) || "null".equals(value.trim())) {
				value = "";
			}
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	/** json 节点的值(URL 解码), 没有或为空时为 "" */
	public static String getJsonString(org.json.JSONObject json, String key) {
		return getJsonValue(json, key);
	}

	/** 聊天接口的签名: 待签名串的 MD5 */
	public static String getSignature(String text) {
		return hash(text);
	}

	/** 格林尼治时间串("EEE MMM dd HH:mm:ss z yyyy")转为 "yyyy-MM-dd HH:mm", 解析不了时原样返回 */
	public static String toCreateTime(String time) {
		try {
			SimpleDateFormat sdf;
			if (time.contains("格林尼治标准时间")) {
				sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", java.util.Locale.ENGLISH);
			} else {
				sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", java.util.Locale.ENGLISH);
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(sdf.parse(time));
		} catch (Exception e) {
			return time;
		}
	}

	/** 通知的显示时间 "yyyy-MM-dd HH:mm"(时间串含 "-" 或 "/"), 解析不了时为当前时间 */
	public static String toDisplayTime(String time) {
		try {
			SimpleDateFormat in = time.contains("/") && !time.contains("-") ? new SimpleDateFormat("yyyy/MM/dd HH:mm")
					: new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date d = new Date();
			try {
				d = in.parse(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		} catch (Exception e) {
			return time;
		}
	}

	/** 接口请求的参数(POST 表单), 去掉空的键和值 */
	public static Map<String, String> toRequestParams(Map<String, String> params) {
		Map<String, String> out = new java.util.LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					out.put(e.getKey(), e.getValue());
				}
			}
		}
		return out;
	}

	/** 接口请求的参数(GET query), 去掉空的键和值 */
	public static Map<String, String> toEncodedParams(Map<String, String> params) {
		return toRequestParams(params);
	}

	/** 时间文本的一个 Calendar 字段(如 Calendar.YEAR), 读不出为 null */
	public static String getDatePart(String str, int calendarField) {
		Date date = toDate(str);
		if (date == null) {
			return null;
		}
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(date);
		return String.valueOf(calendar.get(calendarField));
	}
}
