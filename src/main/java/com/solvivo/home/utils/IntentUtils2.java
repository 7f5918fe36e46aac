package com.solvivo.home.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents of H's screens that leave the app (the dialer).
 */
public class IntentUtils2 {

	/** Opens the dialer with the number filled in. */
	public static void dial(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Opens the dialer with the number filled in (dial). */
	public static void callPhone(Context context, String phoneNumber) {
		dial(context, phoneNumber);
	}

	/** Whether an app with the package name is installed. */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The camera intent that saves the picture into file. */
	public static Intent getCameraIntent(java.io.File file) {
		return com.solvivo.jc.utils.CameraIntentUtils.getCameraIntent(file);
	}

	/** Opens the dialer with the number (dial), or calls it straight away when dial is false. */
	public static void call(Context context, String phoneNumber, boolean dial) {
		if (dial) {
			dial(context, phoneNumber);
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Opens the SMS editor to the number with body filled in. */
	public static void sendSms(Context context, String phoneNumber, String body) {
		com.solvivo.jc.utils.CameraIntentUtils.sendSms(context, phoneNumber, body);
	}

	/** Hides the soft keyboard of the activity's focused view. */
	public static void hideKeyboard(android.app.Activity activity) {
		ToastUtils.hideSoftInput(activity);
	}
}
