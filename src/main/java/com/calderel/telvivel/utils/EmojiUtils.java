package com.calderel.telvivel.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.solvivo.chat.comment.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat's emoji: a message holds them as "[名字]" tokens; for showing, each token becomes an
 * "<img src='RESID'/>" tag that the views cover with the emoji's picture.
 */
public class EmojiUtils {

	/** token -> drawable, in the order the emoji panel shows them */
	public static final Map<String, Integer> EMOJI = new LinkedHashMap<String, Integer>();

	static {
		EMOJI.put("[微笑]", R.drawable.telvivel_emoji_01);
		EMOJI.put("[大笑]", R.drawable.telvivel_emoji_02);
		EMOJI.put("[害羞]", R.drawable.telvivel_emoji_03);
		EMOJI.put("[爱心]", R.drawable.telvivel_emoji_04);
		EMOJI.put("[流泪]", R.drawable.telvivel_emoji_05);
		EMOJI.put("[OK]", R.drawable.telvivel_emoji_06);
		EMOJI.put("[疑问]", R.drawable.telvivel_emoji_07);
		EMOJI.put("[生气]", R.drawable.telvivel_emoji_08);
	}

	/** The text with each emoji token turned into its "<img src='RESID'/>" tag. */
	public static String replaceEmojiStr(String str) {
		if (TextUtils.isEmpty(str)) {
			return str == null ? "" : str;
		}
		String result = str;
		for (Map.Entry<String, Integer> e : EMOJI.entrySet()) {
			if (result.contains(e.getKey())) {
				result = result.replace(e.getKey(), "<img src='" + e.getValue() + "'/>");
			}
		}
		return result;
	}

	/** Whether the resource id is one of the emoji. */
	public static boolean isEmojiValid(int resourceId) {
		return EMOJI.containsValue(resourceId);
	}

	/** The size an emoji takes in the text view: its text height. */
	public static float measurePicWidth(TextView textView) {
		Paint.FontMetrics fm = textView.getPaint().getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * The prefix, name and message, cut to what fits in one line of the given width (an emoji tag
	 * counts as one emoji and is never cut in half).
	 */
	public static String getShowStrings(TextView textView, int width, String atmeStr, String name, String messageStr) {
		String head = (atmeStr == null ? "" : atmeStr) + (name == null ? "" : name);
		String msg = messageStr == null ? "" : messageStr;
		if (width <= 0) {
			return head + msg;
		}
		Paint paint = textView.getPaint();
		float emoji = measurePicWidth(textView);
		float used = paint.measureText(head);
		StringBuilder sb = new StringBuilder(head);
		int i = 0;
		while (i < msg.length()) {
			int end = i + 1;
			float w;
			if (msg.startsWith("<img src='", i) && msg.indexOf("'/>", i) > 0) {
				end = msg.indexOf("'/>", i) + 3;
				w = emoji;
			} else {
				w = paint.measureText(msg, i, end);
			}
			if (used + w > width) {
				break;
			}
			used += w;
			sb.append(msg, i, end);
			i = end;
		}
		return sb.toString();
	}
}
