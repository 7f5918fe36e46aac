/*
 * Static helpers for a chat app's text. They reformat date strings between a few fixed patterns
 * and build short chat time labels. They also measure or cut strings with each CJK ideograph
 * counted as two, strip spans and HTML tags, split and count substrings, hash text to MD5 hex, and
 * fill a TelviVel from a string map by reflection. Most date helpers go through timeTotimeNew,
 * which picks its input pattern by the separator it finds, and getChatImDate uses TimeDiff and
 * getCurrentDate to count whole days. The only fields are constant regex strings; the date methods
 * create a new SimpleDateFormat on every call.
 */
package com.calderel.telvivel.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.widget.URLSpanNoUnderline;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 字符串工具类
 *
 */
public class TelviVelStringUtils {
    public static boolean isNullOrEmpty(String str) {
        // Null, whitespace-only text and the word null after trimming all count as empty, so "
        // null " returns true.
        return str == null || "".equals(str.trim()) || str.trim().length() == 0 || "null".equals(str.trim());
    }

    /**
     * 格拉尼治时间转换成一般格式
     */
    public static String getGeLinNiTime(String timestr) {
        try {
            SimpleDateFormat sdf;
            // The pattern letters are ASCII only, so the Chinese zone name and +0800 in the first
            // pattern are matched as literal text and the offset is not parsed; other input is
            // parsed with a real time-zone token.
            if (timestr.contains("格林尼治标准时间")) {
                sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy", Locale.ENGLISH);
            } else {
                sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
            }
            // A null input throws at contains above, and it or any unparseable text lands in the
            // catch and is returned unchanged.
            Date d = sdf.parse(timestr);
            //得到的日期再结合SimpleDateFormat类重新格式化为所需的格式
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Output is in the device's default time zone, so the printed hour can differ from the
            // one in the input.
            String dateStr = sdf2.format(d);
            return dateStr;
        } catch (Exception e) {
            return timestr;
        }
    }

    /*****
     * 消息盒子详情时间
     */
    public static String getNoticeDetailTime(String time) {
        try {

            // Example: 2016-01-20 07:24 becomes 01月20日 07:24.
            String createTime = timeTotimeNew(time, "MM月dd日 HH:mm");
            return createTime;

        } catch (Exception e) {
            return time;
        }
    }

    /******
     * 去除前面的姓名和冒号
     */
    public static String deleteMH(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Without a colon indexOf gives -1, so substring(0) keeps the whole string; only text up
        // to the first colon is cut, so a:b:c becomes b:c.
        int i = str.indexOf(":");
        str = str.substring(i + 1);
        return str;
    }

    /**
     * 去除超链接的下划线
     */
    public static void removeUnderlines(Spannable p_Text, Context context) {
        // Each URLSpan is swapped for a URLSpanNoUnderline with the same URL over the same range,
        // set with flags 0 rather than the old span's flags.
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL(), context);
            p_Text.setSpan(span, start, end, 0);
        }
    }


    /**
     * 移除所有的span 得到只有文字的内容
     */
    public static String removeAllSpanned(Spannable text) {
        if (text == null)
            return null;
        // The plain copy is taken before any span is removed, so image placeholder text is still
        // in it and can be cut below.
        String str = text.subSequence(0, text.length()).toString();
        Object[] obj = text.getSpans(0, text.length(), Object.class);
        for (Object span : obj) {
            if (span instanceof ImageSpan) {
                // All occurrences of the text an ImageSpan covers are removed from the copy, not
                // just the one at the span's range.
                CharSequence alt = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span));
                str = str.replace(alt,"");
            }
            // Every span of every type is removed from the passed Spannable itself, so the
            // caller's object is changed as well.
            text.removeSpan(span);
        }

        return str;
    }

    /**
     * 比较两个字符串是否相等
     */
    public static boolean equals(String str1, String str2) {
        // The same reference, including two nulls, is equal; otherwise a non-null str1 decides
        // through String.equals, and a null str1 with a non-null str2 gives false.
        return str1 == str2 || str1 != null && str1.equals(str2);
    }

    /**
     * 获得字符串长度 按英文字符个数算
     */
    public static int getCharCount(String input) {
        // Matches one char from U+4E00 to U+9FA5; such chars weigh 2 and every other char weighs
        // 1, so "ab中" gives 4. A null input throws.
        String Reg = "^[\u4e00-\u9fa5]{1}$";
        int result = 0;
        for (int i = 0; i < input.length(); i++) {
            String b = Character.toString(input.charAt(i));
            if (b.matches(Reg)) {
                result = result + 2;
            } else {
                result++;
            }
        }
        return result;
    }

    /**
     * 截取字符串
     *
     * @param length 可显示的字节长度
     * @param isOmit 是否需要加...
     */
    public static String getSubString(String input, int length, boolean isOmit) {
        if (isNullOrEmpty(input)) {
            return "";
        }
        // The budget is length plus one, e.g. length 4 returns any whole string of weight 5 or
        // less.
        if (getCharCount(input) <= length + 1) {// 加一个字节 胜于没有
            return input;
        }

        StringBuffer sb = new StringBuffer();
        String Reg = "^[\u4e00-\u9fa5]{1}$";
        int result = 0;
        for (int i = 0; i < input.length(); i++) {
            String b = Character.toString(input.charAt(i));
            if (b.matches(Reg)) {
                result = result + 2;
            } else {
                result++;
            }
            // Trace for "中文ab" with length 3: weights run 2, 4, 5; 4 still fits the budget of 4,
            // so the result is 中文 plus "..." when isOmit is set. The dots are not counted in the
            // weight.
            if (result <= length + 1) {// 加一个字节 胜于没有
                sb.append(b);
            } else {
                if (isOmit) {
                    sb.append("...");
                }
                break;
            }
        }
        return sb.toString();
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        // Unlike equals, a null str1 gives false even when str2 is null too.
        return str1 != null && str1.equalsIgnoreCase(str2);
    }

    public static String getChatImDate(String date) {
        try {
            String createTime = "";
            // TimeDiff parses only the yyyy-MM-dd prefix, because DateFormat.parse ignores
            // trailing text, so this yields whole days back from today. If it fails it returns
            // today's date, which matches neither case and falls to the date branch.
            String timeDiif = TimeDiff(date, getCurrentDate());
            if ("0".equals(timeDiif)) {
                createTime = timeTotimeNew(date, "HH:mm");
            } else if ("1".equals(timeDiif)) {
                createTime = "昨天";
            } else {
                createTime = timeTotimeNew(date, "yyyy-MM-dd");
            }
            return createTime;
        } catch (Exception e) {
            return date;
        }
    }

    public static String getCurrentDate() {
        // Date part only, in the default time zone, used as TimeDiff's end point.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * 相差几天
     */
    public static String TimeDiff(String pBeginTime, String pEndTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Long beginL = format.parse(pBeginTime).getTime();
            Long endL = format.parse(pEndTime).getTime();
            // Whole days are the millisecond gap divided by 86,400,000 and truncated, so
            // 2016-01-18 to 2016-01-20 gives 2.
            Long day = (endL - beginL) / (24 * 60 * 60 * 1000);
            Long hour = (endL - beginL) % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
            Long min = ((endL - beginL) % (24 * 60 * 60 * 1000) % (60 * 60 * 1000) / (60 * 1000));
            // The end-date parameter doubles as the result, so if either parse fails the caller
            // gets the end date back rather than a number.
            pEndTime = day + "";
        } catch (Exception e) {
        }


        return pEndTime;
    }

    public static String timeTotimeNew(String datatime, String form) {
        SimpleDateFormat formatter = null;
        // A dash selects yyyy-MM-dd HH:mm and a slash selects yyyy/MM/dd HH:mm; seconds after the
        // minutes are ignored by parse.
        if (datatime.contains("-")) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else if (datatime.contains("/")) {
            formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        }

        SimpleDateFormat f = new SimpleDateFormat(form);
        // On any failure in parse, including text with neither separator, d keeps the current
        // time, so the output shows now instead of throwing.
        Date d = new Date();
        try {
            d = formatter.parse(datatime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dateString = f.format(d);
        return dateString;
    }

    public static String messageTimeToTimeStamp(String messagetime) {
        // Returns epoch milliseconds as a decimal string, read in the default time zone; a
        // ParseException leaves s null and null is returned.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        String s = null;
        try {
            d = formatter.parse(messagetime);
            s = String.valueOf(d.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 通过节点名获得json节点值
     */
    public static String getJsonNodeString(JSONObject info, String key) {
        String value;
        try {
            // A missing key makes getString throw, which the outer catch turns into empty text.
            // The value is then URL-decoded as UTF-8, so + becomes a space and %XX escapes expand,
            // and blank or null text ends up empty.
            value = info.getString(key);
            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNullOrEmpty(value)) {
                value = "";
            }
        } catch (Exception e) {
            value = "";
        }
        return value;
    }

    /***
     * 格式化数字
     */
    public static String formatNumber(double double1) {
        String d = "";
        try {
            // Groups thousands and always keeps one decimal, rounding half-even, so 12345.67 gives
            // 12,345.7 and 0 gives 0.0; symbols follow the default locale.
            DecimalFormat df = new DecimalFormat("#,##0.0");
            d = df.format(double1);
        } catch (Exception e) {

        }
        return d;
    }

    /**
     * 格式化后的时间字符串  "yyyy-MM-dd HH:mm"( 2016-01-20 07:24)
     */
    public static String getNoticeDateTime(String dateTime) {
        try {

            // Normalizes to dash form, e.g. 2016/01/20 07:24 returns 2016-01-20 07:24.
            String createTime = timeTotimeNew(dateTime, "yyyy-MM-dd HH:mm");
            return createTime;

        } catch (Exception e) {
            return dateTime;
        }
    }


    /**
     * 获取字符串的MD5值
     *
     * @param str 待加密的字符串
     */
    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            // The UTF-8 bytes of str are hashed, so equal text always gives an equal digest.
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to 0-255 and written as two lowercase hex digits with a leading
            // zero when needed, so 0x0A gives 0a and the 16 bytes give 32 chars.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(
                        Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff
                        .append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }


    /**
     * 把一个hashmap对象转换成ZxChat对象
     */
    public static TelviVel getChatForMap(HashMap<String, String> map) {
        // An empty map returns the object from the no-argument constructor with nothing set.
        TelviVel telviVel = new TelviVel();
        Set<Entry<String, String>> set = map.entrySet();
        for (Entry<String, String> entry : set) {
            try {
                // Map keys must match TelviVel's declared field names exactly and values are set as
                // strings; keys with no field, or fields of another type, are silently skipped.
                Field fd = TelviVel.class.getDeclaredField(entry.getKey());
                // Lets private fields of TelviVel be written.
                fd.setAccessible(true);
                fd.set(telviVel, entry.getValue());
            } catch (Exception e) {

            }
        }
        return telviVel;
    }

    public static String getShowDate(String currentTime, String lastTime) {
        String time = currentTime;
        try {
            if (isNullOrEmpty(currentTime)) {
                return null;
            }

            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currentDate = f.parse(currentTime);
            Calendar curr = Calendar.getInstance();
            curr.setTime(currentDate);
            Calendar now = Calendar.getInstance();
            boolean isToday = false;
            // isToday compares year, month and day of currentTime with the device clock.
            if (curr.get(Calendar.YEAR) == now.get(Calendar.YEAR) && curr.get(Calendar.MONTH) == now.get(Calendar.MONTH) && curr.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
                isToday = true;
            }

            int showtype = 2;
            if (isNullOrEmpty(lastTime)) {
                if (isToday) {
                    showtype = 2;
                } else {
                    showtype = 1;
                }
            } else {
                Date lastDate = f.parse(lastTime);
                // Seconds from lastTime to currentTime; if lastTime is later the gap is negative
                // and takes the under-a-minute branch, hiding the label.
                int second = (int) ((currentDate.getTime() - lastDate.getTime()) / 1000);//两者差多少秒
                if (second > 24 * 60 * 60) {//大于24个小时显示年月日
                    showtype = 1;
                } else if (second < 60) {//小于一分钟不显示
                    showtype = 0;
                } else if (isToday) {
                    showtype = 2;
                } else {
                    showtype = 1;
                }
            }

            // 0 gives null (no label); 1 drops the seconds and keeps the date, 2016-01-20 07:24:30
            // becomes 2016-01-20 07:24; 2 keeps hour and minute only, 07:24.
            if (showtype == 0) {
                time = null;
            } else if (showtype == 1) {
                int i = time.lastIndexOf(":");
                if (i > -1) {
                    time = time.substring(0, i);
                }
            } else {
                String[] s = time.split(" ");
                if (s.length >= 2) {
                    int i = s[1].lastIndexOf(':');
                    if (i > -1) {
                        time = s[1].substring(0, i);
                    }
                }
            }
        } catch (Exception e) {
            // If parsing fails, time is returned as the unchanged currentTime.
            e.printStackTrace();
        }
        return time;
    }

    public static void spanStringWithColor(TextView textView, String string, int start, int end, int color, ClickableSpan callback) {
        SpannableString spannableString = new SpannableString(string);
        // start and end are char offsets into string, with end exclusive; the click span and the
        // color share one range.
        spannableString.setSpan(callback, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
    private static final String REGEX_HTML = "<[^>]+>"; // 定义HTML标签的正则表达式
    /**
     * The \s* branch already covers tab, CR and LF, so every whitespace char is deleted, including
     * spaces between words, rather than collapsed.
     */
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";// 定义空格回车换行符


    /**
     * 删除Html标签
     */
    public static String delHTMLTag(String htmlStr) {
        // Script and style blocks go first with their bodies, since the generic tag pattern would
        // strip only their tags and leave the code as text; the lazy [\s\S]*? stops at the first
        // closing tag.
        Pattern pattern = Pattern.compile(REGEX_SCRIPT, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(htmlStr);
        String new1 = matcher.replaceAll(""); // 过滤script标签


        pattern = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(new1);
        new1 = matcher.replaceAll(""); // 过滤style标签


        // Any remaining tag is dropped, so <b>hi</b> gives hi.
        pattern = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(new1);
        new1 = matcher.replaceAll(""); // 过滤html标签


        pattern = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(new1);
        new1 = matcher.replaceAll(""); // 过滤空格回车标签


        // Only &nbsp; is removed, after whitespace; other entities such as &amp; stay.
        pattern = Pattern.compile("&nbsp;", Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(new1);
        new1 = matcher.replaceAll(""); // 过滤&nbsp;

        return new1.trim(); // 返回文本字符串
    }

    /**
     * 字符(串)是字母(不区分大小写)或数字(阿拉伯数字)或汉字
     *
     * @param str 待检测字符
     * @return 判断结果
     */
    public static boolean isLetterDigitOrChinese(String str) {
        String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
        // The whole string must be ASCII letters, digits or chars from U+4E00 to U+9FA5; an empty
        // string fails because + needs one char, and null throws.
        return str.matches(regex);
    }

    /**
     * 按指定字符截取字符串
     *
     * @param resource 源字符串
     * @param regx     指定字符，如"|","."
     * @return 返回截取后的字符串数组
     */
    public static String[] specialSplit(String resource, String regx) {
        // A null resource or regx returns this empty array.
        String[] result = new String[0];
        if (resource != null && regx != null) {
            int fromIndex = 0;
            // regx is quoted so it is counted as plain text, the same way indexOf finds it.
            int count = pattern(resource, Pattern.quote(regx));
            // count separators give count plus one slots, so a|b|c split on | gives 3.
            result = new String[count + 1];
            int toindex = resource.indexOf(regx);
            for (int i = 0; i < result.length; i++) {
                if (fromIndex < resource.length()) {
                    if (toindex < 0) {
                        toindex = resource.length();
                    }
                    // A piece that would be empty stays null: a||b gives a, null, b, and a
                    // trailing separator as in a| leaves the last slot null.
                    if (fromIndex < toindex) {
                        result[i] = resource.substring(fromIndex, toindex);
                    }
                    // The step of toindex plus one expects a one-char separator, such as | or a
                    // dot.
                    fromIndex = toindex + 1;
                    toindex = resource.indexOf(regx, fromIndex);
                }
            }
        }
        return result;
    }

    /**
     * 统计匹配子串的个数
     *
     * @param resource 源字符串
     * @param regx     字符
     * @return 匹配的次数
     */
    public static int pattern(String resource, String regx) {
        // regx is compiled as a regex, so literal text must be quoted; find counts non-overlapping
        // matches left to right, so aa in aaaa counts 2.
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(resource);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
