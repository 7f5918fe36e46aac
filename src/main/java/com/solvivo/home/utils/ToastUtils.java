package com.solvivo.home.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Toasts, the progress dialog, the soft keyboard and the running-service check of H's screens.
 */
public class ToastUtils {

	/** The status bar's height in pixels. */
	public static int getStatusBarHeight(Context context) {
		return com.pelmetro.homecloud.utils.Utils.getStatusBarHeight(context);
	}

	/** Whether location (GPS) is switched on. */
	public static boolean isLocationEnabled(Context context) {
		return Utils.isGPSEnable(context);
	}

	public static void showToast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, String text, int duration) {
		if (context != null && text != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	/** A non-cancelable progress dialog showing the message; the caller shows and dismisses it. */
	public static Dialog createProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideInput(Activity activity) {
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Hides the soft keyboard of the activity's focused view (hideInput). */
	public static void hideSoftInput(Activity activity) {
		hideInput(activity);
	}

	/** Opens the soft keyboard for this view. */
	public static void showSoftInput(Context context, View view) {
		com.solvivo.jc.utils.ToastUtils2.showSoftInput(context, view);
	}

	/** Whether this click comes within 500 ms of the last one. */
	public static boolean isFastClick() {
		return isFastDoubleClick();
	}

	/** A loading dialog with the message, not yet shown. */
	public static Dialog createLoadingDialog(Context context, String message) {
		return com.solvivo.jc.utils.ToastUtils2.createLoadingDialog(context, message);
	}

	/** Shows a loading dialog with the default message; the caller dismisses it. */
	public static Dialog showLoadingDialog(Context context) {
		return com.solvivo.jc.utils.ToastUtils2.showLoadingDialog(context);
	}

	/** Hides the soft keyboard opened for this view. */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** Whether a service of this class name is running in the system. */
	public static boolean isServiceRunning(Context context, String className) {
		return com.solvivo.jc.utils.ToastUtils2.isServiceRunning(context, className);
	}

	public static void show(Context context, String text) {
		showToast(context, text);
	}

	public static void toast(Context context, String text) {
		showToast(context, text);
	}

	/** A toast shown for duration (Toast.LENGTH_SHORT/LONG, or milliseconds above 2000 as long). */
	public static void showTimedToast(Context context, String text, int duration) {
		showToast(context, text, duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public static void showToastWithDuration(Context context, String text, int duration) {
		showTimedToast(context, text, duration);
	}

	/** Creates and shows the progress dialog with the message; the caller dismisses it. */
	public static Dialog showProgressDialog(Context context, String message) {
		Dialog dialog = createProgressDialog(context, message);
		dialog.show();
		return dialog;
	}

	public static Dialog showLoadingDialog(Context context, String message) {
		return showProgressDialog(context, message);
	}

	/** Whether the context is an activity that is finishing or gone (its dialogs must not be touched). */
	public static boolean isContextInvalid(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			return activity.isFinishing() || activity.isDestroyed();
		}
		return context == null;
	}

	private static long lastClickTime;

	/** Whether this click comes within 500 ms of the last one (a double tap to ignore). */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** Whether a network connection is up. */
	public static boolean isNetworkAvailable(Context context) {
		return com.solvivo.jc.utils.ToastUtils2.isNetworkAvailable(context);
	}

	/** Density-independent pixels to pixels. */
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Whether a network connection is up (isNetworkAvailable). */
	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	/** Density-independent pixels to pixels (dip2px). */
	public static int dipToPx(Context context, float dip) {
		return dip2px(context, dip);
	}

	/** Shows the text as a short toast (showToast). */
	public static void showMessage(Context context, String text) {
		showToast(context, text);
	}

	/** Focuses the text box and opens the soft keyboard for it after delayMillis. */
	public static void showSoftInputDelayed(final Context context, final EditText editText, long delayMillis) {
		editText.requestFocus();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, delayMillis);
	}
}
