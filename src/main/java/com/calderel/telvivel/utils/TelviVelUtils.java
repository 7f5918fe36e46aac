package com.calderel.telvivel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.calderel.telvivel.adapter.ChatGroupMembersAdapter;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.SolviVoIMTempContact;
import com.solvivo.telvivel.manager.image.ImageUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The chat's small helpers: toasts, dialogs, network state, avatars, and the pinyin grouping of
 * the contact lists.
 */
public class TelviVelUtils {

	public static void showToast(Context context, String text) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static Dialog showProcessDialog(Context context) {
		return showProcessDialog(context, "正在加载...");
	}

	public static Dialog showProcessDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Whether a network is connected. */
	public static boolean isNetConn(Context context) {
		return com.solvivo.jc.utils.ToastUtils2.isNetworkAvailable(context);
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetConn(context);
	}

	/** Whether the service of that class name is running. */
	public static boolean isServiceRunning(Context context, String className) {
		return com.solvivo.jc.utils.ToastUtils2.isServiceRunning(context, className);
	}

	/** Whether the app's notifications are on. */
	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Whether the notification reminder was shown within the last day; when not, the time is
	 * recorded now and false is returned (so the reminder shows again).
	 */
	public static boolean JudgeTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("chat_notify_remind", Context.MODE_PRIVATE);
		long last = sp.getLong("remind_time", 0);
		long now = System.currentTimeMillis();
		if (now - last < 24L * 60 * 60 * 1000) {
			return true;
		}
		sp.edit().putLong("remind_time", now).commit();
		return false;
	}

	/** 秒 -> "mm:ss" */
	public static String convertDuration(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static boolean isOnlyUrl(String str) {
		return Tools.isOnlyUrl(str);
	}

	public static String toJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	public static void hideSoftKeyBoard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Opens the keyboard on the view once it has been laid out. */
	public static void showKeyBoardLater(final Context context, final View view) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);
	}

	/** Shows an avatar from its URL, the default picture while loading or when there is none. */
	public static void showAvatar(Context context, String url, int defaultRes, ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(defaultRes);
			return;
		}
		ImageUtils.setImage(url, defaultRes, imageView);
	}

	// ---------------------------------------------------------------- pinyin grouping

	/** The upper-case pinyin initial of a name, '#' for anything that is no letter. */
	public static char getFirstLetter(String name) {
		if (TextUtils.isEmpty(name)) {
			return '#';
		}
		char c = name.charAt(0);
		if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
			return Character.toUpperCase(c);
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		try {
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (py != null && py.length > 0 && py[0].length() > 0) {
				return Character.toUpperCase(py[0].charAt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return '#';
	}

	private interface Namer<T> {
		String name(T t);
	}

	/** Sorts by initial ('#' last) and returns the initials, one per item at the same index. */
	private static <T> List<Character> sortByInitial(List<T> list, final Namer<T> namer) {
		List<Character> letters = new ArrayList<Character>();
		if (list == null) {
			return letters;
		}
		Collections.sort(list, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				char ca = getFirstLetter(namer.name(a));
				char cb = getFirstLetter(namer.name(b));
				if (ca == cb) {
					return 0;
				}
				if (ca == '#') {
					return 1;
				}
				if (cb == '#') {
					return -1;
				}
				return ca - cb;
			}
		});
		for (T t : list) {
			letters.add(getFirstLetter(namer.name(t)));
		}
		return letters;
	}

	/** 通讯录：按备注名/昵称的拼音首字母排序 */
	public static List<Character> sortGroupItem(List<ImContact> list) {
		List<Character> letters = sortByInitial(list, new Namer<ImContact>() {
			@Override
			public String name(ImContact c) {
				return Tools.getNickName(c, null);
			}
		});
		for (int i = 0; list != null && i < list.size(); i++) {
			list.get(i).FirstLetter = String.valueOf(letters.get(i));
		}
		return letters;
	}

	/** 群聊列表：按群名的拼音首字母排序 */
	public static List<Character> sortGroupChatItem(List<ImChatGroup> list) {
		return sortByInitial(list, new Namer<ImChatGroup>() {
			@Override
			public String name(ImChatGroup g) {
				return g.name;
			}
		});
	}

	/** 群成员：按群名片/昵称的拼音首字母排序 */
	public static List<Character> sortGroupMemberItem(List<ChatGroupMembersAdapter.Member> list) {
		List<Character> letters = sortByInitial(list, new Namer<ChatGroupMembersAdapter.Member>() {
			@Override
			public String name(ChatGroupMembersAdapter.Member m) {
				if (!TextUtils.isEmpty(m.imChatGroupMember.chat_group_name_card)) {
					return m.imChatGroupMember.chat_group_name_card;
				}
				return m.imChatGroupMember.nickname;
			}
		});
		for (int i = 0; list != null && i < list.size(); i++) {
			list.get(i).imChatGroupMember.FirstLetter = letters.get(i);
		}
		return letters;
	}

	/**
	 * 最近联系人：按时间排序（新的在前），并把时间戳换成显示的分类（今天/昨天/日期）。
	 */
	public static void getTimeCategory(List<SolviVoIMTempContact> list) {
		Collections.sort(list, new Comparator<SolviVoIMTempContact>() {
			@Override
			public int compare(SolviVoIMTempContact a, SolviVoIMTempContact b) {
				long ta = parseLong(a.timestamp);
				long tb = parseLong(b.timestamp);
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long start = today.getTimeInMillis();
		for (SolviVoIMTempContact c : list) {
			long t = parseLong(c.timestamp);
			if (t >= start) {
				c.contactGroupName = "今天";
			} else if (t >= start - 24L * 60 * 60 * 1000) {
				c.contactGroupName = "昨天";
			} else {
				c.contactGroupName = new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
			}
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
