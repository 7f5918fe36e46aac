package com.solvivo.jc.utils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solvivo.jc.AgentApp;

import java.util.List;

/**
 * 提示、对话框、网络与输入法等常用工具
 */
public class ToastUtils2 {

	private static long lastClickTime;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void toast(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		showToast(context, msg);
	}

	/** 显示指定时长(毫秒)的提示 */
	public static void showToastWithDuration(Context context, String msg, int duration) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}

	/** 网络是否可用 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int spToPx(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/** 500毫秒内的第二次点击算作快速重复点击 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 加载中对话框(未显示) */
	public static Dialog createLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}

	public static Dialog createProgressDialog(Context context, String msg) {
		return createLoadingDialog(context, msg);
	}

	/** 创建并显示加载中对话框 */
	public static Dialog showLoadingDialog(Context context, String msg) {
		Dialog dialog = createLoadingDialog(context, msg);
		dialog.show();
		return dialog;
	}

	public static void showSoftInput(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void showKeyboardDelayed(final Context context, final View view, long delay) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(context, view);
			}
		}, delay);
	}

	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftKeyboard(android.app.Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			hideSoftInput(activity, focus);
		}
	}

	/** 启动指定包名的应用 */
	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 服务是否在运行 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** 是否有存储卡 */
	public static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 路径所在分区的可用空间(字节) */
	public static long getAvailableSpace(String path) {
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** 用颜色资源给文字着色 */
	public static CharSequence colorText(String text, int colorRes) {
		SpannableString span = new SpannableString(text);
		int color = AgentApp.getInstance().getResources().getColor(colorRes);
		span.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/** 创建并显示加载中对话框(无文字) */
	public static Dialog showLoadingDialog(Context context) {
		return showLoadingDialog(context, null);
	}

	/** 是否开着定位(GPS 或网络定位) */
	public static boolean isLocationEnabled(Context context) {
		android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
	}

	/** 状态栏高度(px) */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 清单里 application 的 meta-data "DISPLAY_FLAG"(渠道是否显示附加说明), 没有时为 null */
	public static String getDisplayFlag(android.app.Application application) {
		try {
			android.os.Bundle meta = application.getPackageManager().getApplicationInfo(application.getPackageName(),
					android.content.pm.PackageManager.GET_META_DATA).metaData;
			Object flag = meta == null ? null : meta.get("DISPLAY_FLAG");
			return flag == null ? null : String.valueOf(flag);
		} catch (Exception e) {
			return null;
		}
	}

	/** 以 roundPx 的圆角显示图片 */
	public static void showBitmap(android.graphics.Bitmap bitmap, android.widget.ImageView imageView, int roundPx) {
		imageView.setImageBitmap(com.pelmetro.homecloud.utils.ImageUtils.getRoundedCornerBitmap(bitmap, roundPx));
	}

	/** 用户选过的城市 id(保存在 SharedPreferences "cityid_" + soufunid), 没有时为 null */
	public static String getCityId(Context context, String soufunid) {
		return context.getSharedPreferences("solvivo_jc_prefs", Context.MODE_PRIVATE).getString("cityid_" + soufunid, null);
	}
}
