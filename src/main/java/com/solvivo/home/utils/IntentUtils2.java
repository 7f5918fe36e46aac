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

	/** Whether an app with the package name is installed. */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
