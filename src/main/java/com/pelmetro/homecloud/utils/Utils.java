package com.pelmetro.homecloud.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmetro.homecloud.SolviVoApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 常用工具：提示、进度框、网络、软键盘、尺寸换算。
 */
public class Utils {

	private static long lastClickTime;

	public static void toast(Context context, String msg) {
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toast(Context context, String msg, int duration) {
		if (context == null || msg == null)
			return;
		Toast.makeText(context, msg, duration).show();
	}

	/** 显示进度框 */
	public static Dialog showProcessDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	public static Dialog showProcessDialog(Context context) {
		return showProcessDialog(context, "正在加载...");
	}

	/** 生成进度框，由调用者决定何时显示 */
	public static Dialog createProcessDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** 带进度的进度框 */
	public static Dialog showProcessPicDialog(Context context, String msg, int max) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(msg);
		dialog.setMax(max);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/** 是否有可用网络 */
	public static boolean isNetConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetConn(context);
	}

	/** GPS是否打开 */
	public static boolean isGPSEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** 服务是否在运行，className 为服务的完整类名 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
		if (list == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : list) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** 防止连续点击：两次点击间隔不到0.5秒返回true */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 日期是否在 [begin, end) 之间 */
	public static boolean belongCalendar(Date time, Date begin, Date end) {
		Calendar date = Calendar.getInstance();
		date.setTime(time);
		Calendar after = Calendar.getInstance();
		after.setTime(begin);
		Calendar before = Calendar.getInstance();
		before.setTime(end);
		return !date.before(after) && date.before(before);
	}

	public static boolean checkSDCardPresent() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 路径所在分区的可用空间(字节) */
	public static long getFreeSpace(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dip2px(int dpValue) {
		return dip2px(SolviVoApplication.getSelf(), dpValue);
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	public static void hideSoftKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyBroad(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public static void showSoftKeyBroad(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 延时 delay 毫秒弹出软键盘 */
	public static void showKeyBoardLater(final Activity activity, final EditText editText, int delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftKeyBroad(activity, editText);
			}
		}, delay);
	}
	/** 日期(yyyy-MM-dd)距今天的天数：今天以后为正，以前为负；解析失败为0 */
	public static long getDistanceDays(String date) {
		try {
			java.text.SimpleDateFormat df = new java.text.SimpleDateFormat("yyyy-MM-dd");
			long target = df.parse(date).getTime();
			long today = df.parse(df.format(new Date())).getTime();
			return (target - today) / (24L * 60 * 60 * 1000);
		} catch (Exception e) {
			return 0;
		}
	}
	/** 获取验证码前检查手机号：为空或格式不对时提示并返回false */
	public static boolean isGetVerifiCode(Context context, String phone) {
		if (StringUtils.isNullOrEmpty(phone)) {
			toast(context, "请输入手机号");
			return false;
		}
		if (!StringUtils.isMobileNO(phone.replace(" ", ""))) {
			toast(context, "请输入正确的手机号");
			return false;
		}
		return true;
	}
	/** 网络错误提示 */
	public static void toastFailNet(Context context) {
		toast(context, "网络连接失败，请稍后重试");
	}

	/** 带图标文字(如"✔")的提示 */
	public static void showToast2(Context context, String icon, String msg) {
		toast(context, icon + " " + msg);
	}

	/** 日期文字(yyyy-MM-dd)转成日期，解析失败返回null */
	public static Date StringToDate(String date) {
		try {
			return new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 在 anchor 下方弹出选项列表，返回列表(由调用者设置点击)
	 *
	 * @param popWindow 显示用的弹窗，为null时新建
	 */
	public static android.widget.ListView showPop(Context context, List<String> items, android.widget.TextView anchor,
			android.widget.PopupWindow popWindow) {
		android.widget.ListView listView = new android.widget.ListView(context);
		listView.setAdapter(new android.widget.ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		if (popWindow == null) {
			popWindow = new android.widget.PopupWindow(context);
		}
		popWindow.setContentView(listView);
		popWindow.setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0xffffffff));
		popWindow.showAsDropDown(anchor);
		return listView;
	}
}
