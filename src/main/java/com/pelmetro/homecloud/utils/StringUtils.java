package com.pelmetro.homecloud.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import com.calderel.telvivel.utils.TelviVelStringUtils;
import com.pelmetro.homecloud.SolviVoApplication;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串、日期、数字的常用处理。
 */
public class StringUtils {

	/** null、空白和文字"null"都算空 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 两个字符串是否相等(都为null也算相等) */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/** 获取字符串的MD5值(32位小写) */
	public static String getMD5Str(String str) {
		return TelviVelStringUtils.getMD5Str(str);
	}

	/** 读出流的全部文字(UTF-8)，流为null时返回null */
	public static String getStringByStream(InputStream inputStream) {
		if (inputStream == null)
			return null;
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/** 按英文字符个数计长度，汉字算2 */
	public static int getCharCount(String input) {
		return TelviVelStringUtils.getCharCount(input);
	}

	/**
	 * 截取字符串
	 *
	 * @param length 可显示的字节长度
	 * @param isOmit 是否需要加...
	 */
	public static String getSubString(String input, int length, boolean isOmit) {
		return TelviVelStringUtils.getSubString(input, length, isOmit);
	}

	/** 按字符数截取，超出时可加... */
	public static String subString(String input, int length, boolean isOmit) {
		if (isNullOrEmpty(input)) {
			return "";
		}
		if (input.length() <= length) {
			return input;
		}
		return input.substring(0, length) + (isOmit ? "..." : "");
	}

	/** 去除前面的姓名和冒号 */
	public static String deleteMH(String str) {
		if (isNullOrEmpty(str)) {
			return "";
		}
		int i = str.indexOf(":");
		return str.substring(i + 1);
	}

	/** 中间部分用*代替，如 getMiddlStarStr("13812345678",3,4) 得 138****5678 */
	public static String getMiddlStarStr(String str, int start, int end) {
		if (isNullOrEmpty(str) || str.length() <= start + end) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, start));
		for (int i = start; i < str.length() - end; i++) {
			sb.append("*");
		}
		sb.append(str.substring(str.length() - end));
		return sb.toString();
	}

	/** 通过节点名获得json节点值 */
	public static String getJsonNodeString(JSONObject info, String key) {
		return TelviVelStringUtils.getJsonNodeString(info, key);
	}

	/** map转成json字符串 */
	public static String getJsonStr(HashMap<String, String> map) {
		return new JSONObject(map).toString();
	}

	// ------------------------------ 手机号 ------------------------------

	public static boolean isMobileNO(String mobiles) {
		if (isNullOrEmpty(mobiles))
			return false;
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/** 校验电话号码(手机或带区号的固话) */
	public static boolean validatePhoneNumber(String phone) {
		if (isNullOrEmpty(phone))
			return false;
		return isMobileNO(phone) || phone.matches("^0\\d{2,3}-?\\d{7,8}$");
	}

	// ------------------------------ 数字 ------------------------------

	/** 字节数转成kb/M显示 */
	public static String bytes2kb(long bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
		if (returnValue > 1)
			return (returnValue + "M");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
		return (returnValue + "K");
	}

	/** 保留小数点后两位 */
	public static String getleavePointBehindTwo(String num) {
		try {
			return new DecimalFormat("0.00").format(Double.parseDouble(num));
		} catch (Exception e) {
			return num;
		}
	}

	/** 四舍五入保留scale位小数 */
	public static String numRound(String num, int scale) {
		try {
			return new BigDecimal(num).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return num;
		}
	}

	/** 价格为空或为0 */
	public static boolean isPriceZero(String price) {
		return isNullOrEmpty(price) || parseDouble(price) == 0;
	}

	/** 解析失败返回0 */
	public static double parseDouble(String num) {
		try {
			return Double.parseDouble(num);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 去掉月份前面的0，如 "05" 得 "5" */
	public static String getMonthNum(String month) {
		if (isNullOrEmpty(month))
			return month;
		return String.valueOf(Integer.parseInt(month));
	}

	public static int dip2px(float dpValue) {
		final float scale = SolviVoApplication.getSelf().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(int dpValue) {
		return dip2px((float) dpValue);
	}

	/** 限制输入框的最大长度 */
	public static void controlLength(EditText editText, int maxLength) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	// ------------------------------ 日期 ------------------------------

	/** 格林尼治时间转换成一般格式 yyyy-MM-dd HH:mm */
	public static String getGeLinNiTime(String timestr) {
		return TelviVelStringUtils.getGeLinNiTime(timestr);
	}

	/** 格式化为 yyyy-MM-dd HH:mm */
	public static String getNoticeDateTime(String dateTime) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime);
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		} catch (Exception e) {
			return dateTime;
		}
	}

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 日期时间取日期部分 yyyy-MM-dd */
	public static String getStringDate(String dateTime) {
		if (isNullOrEmpty(dateTime))
			return "";
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime.replace("/", "-"));
			return new SimpleDateFormat("yyyy-MM-dd").format(d);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getStringDate1() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** 当前日期 yyyyMMdd */
	public static String getStringDate2() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** 日期时间显示为 MM-dd HH:mm */
	public static String getStringForDate(String dateTime) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime.replace("/", "-"));
			return new SimpleDateFormat("MM-dd HH:mm").format(d);
		} catch (Exception e) {
			return dateTime;
		}
	}

	/** 刷新时间 yyyy-MM-dd HH:mm */
	public static String getCreateString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** 距今 days 天的日期，按 format 格式 */
	public static String getOldDate(int days, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	/** 比较两个 yyyy-MM-dd 日期：前者晚于后者返回1，早于返回-1，相同返回0 */
	public static int comparToDate(String date1, String date2) {
		return compare_date(date1, date2);
	}

	public static int compare_date(String date1, String date2) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(date1);
			Date dt2 = df.parse(date2);
			if (dt1.getTime() > dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return -1;
			} else {
				return 0;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		if (date1 == null || date2 == null)
			return date1 == date2 ? 0 : (date1 == null ? -1 : 1);
		return Integer.signum(date1.compareTo(date2));
	}

	/** 两个日期是否同一天 */
	public static boolean compareForDate(String date1, String date2) {
		return compare_date(date1, date2) == 0;
	}

	/** 开始日期加 months 个月的前一天 */
	public static String endtimeForMonth(String beginDate, Integer months) {
		return endtimeForMonth(beginDate, months.intValue());
	}

	public static String endtimeForMonth(String beginDate, int months) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(df.parse(beginDate));
			c.add(Calendar.MONTH, months);
			c.add(Calendar.DATE, -1);
			return df.format(c.getTime());
		} catch (ParseException e) {
			return beginDate;
		}
	}

	/** 开始日期加一周的前一天 */
	public static String endtimeForWeek(String beginDate) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(df.parse(beginDate));
			c.add(Calendar.DATE, 6);
			return df.format(c.getTime());
		} catch (ParseException e) {
			return beginDate;
		}
	}

	// ------------------------------ 链接与图片 ------------------------------

	/** 是否本站链接 */
	public static boolean isSolvivoUrl(String url) {
		if (isNullOrEmpty(url))
			return false;
		return url.contains(UtilsLog.HTTP_HOST_Z) || url.contains("solvivo");
	}

	/** 图片地址加尺寸，宽或高为-1时原图 */
	public static String getImgPath(String url, int width, int height) {
		if (isNullOrEmpty(url) || width < 0 || height < 0)
			return url;
		return zoomImageView(url, width, height, true);
	}

	/** 图片地址改成指定尺寸的缩略图地址：a.jpg -> a_100x100c.jpg */
	public static String zoomImageView(String url, int width, int height, boolean isCut) {
		if (isNullOrEmpty(url))
			return url;
		int dot = url.lastIndexOf('.');
		if (dot <= url.lastIndexOf('/'))
			return url;
		return url.substring(0, dot) + "_" + width + "x" + height + (isCut ? "c" : "") + url.substring(dot);
	}

	// ------------------------------ 加密参数 ------------------------------

	/** DES加密的参数串 */
	public static String getDesUrl(String query) {
		return "param=" + DESLogin.toHexString(DESLogin.encrypt(query, CipherKeyUtil.getDESCipherKey()));
	}

	/** RSA加密的参数串 */
	public static String getRsaUrl(String query) {
		return "param=" + RsaUtils.encrypt(query);
	}

	/** 参数整体DES加密，放在 param 里 */
	public static Map<String, String> getDesMap(Map<String, String> map) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("param", DESLogin.toHexString(DESLogin.encrypt(buildQuery(map), CipherKeyUtil.getDESCipherKey())));
		return result;
	}

	/** 参数整体RSA加密，放在 param 里 */
	public static Map<String, String> getRsaMap(Map<String, String> map) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("param", RsaUtils.encrypt(buildQuery(map)));
		return result;
	}

	private static String buildQuery(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (isNullOrEmpty(entry.getValue()))
				continue;
			if (sb.length() > 0)
				sb.append("&");
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
