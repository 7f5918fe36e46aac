package com.solvivo.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Small UI helpers of H's screens.
 */
public class Utils {

	/** dp to pixels on this screen. */
	public static int dip2px(Context context, int dpValue) {
		return com.pelmetro.homecloud.utils.Utils.dip2px(context, dpValue);
	}

	/** Whether the device has a GPS provider at all. */
	public static boolean hasGPSDevice(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager != null && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/** Whether the GPS provider is switched on. */
	public static boolean isGPSEnable(Context context) {
		return com.pelmetro.homecloud.utils.Utils.isGPSEnable(context);
	}

	/** A short toast of the text. */
	public static void toast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** A toast of the text for the duration (Toast.LENGTH_SHORT/LENGTH_LONG). */
	public static void toast(Context context, String text, int duration) {
		com.pelmetro.homecloud.utils.Utils.toast(context, text, duration);
	}

	/** Hides the soft keyboard of the activity. */
	public static void hideSoftKeyBoard(android.app.Activity activity) {
		com.pelmetro.homecloud.utils.Utils.hideSoftKeyBoard(activity);
	}

	/** The type of the active network (ConnectivityManager.TYPE_*), -1 when none is connected. */
	public static int getNetWorkType(Context context) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null || !info.isConnected() ? -1 : info.getType();
	}

	/** Shows a progress dialog with the message; the caller dismisses it. */
	public static Dialog showProcessDialog(Context context, String message) {
		return ToastUtils.showProgressDialog(context, message);
	}

	/**
	 * Unzips the asset zip of that name into the app's databases directory, where the callers
	 * look for the database files it holds.
	 */
	public static void UnZipFolder(String assetName, Context context) throws Exception {
		File dir = context.getDatabasePath(assetName).getParentFile();
		dir.mkdirs();
		InputStream in = context.getAssets().open(assetName);
		ZipInputStream zip = new ZipInputStream(in);
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
					continue;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				try {
					int n;
					while ((n = zip.read(buffer)) != -1) {
						fos.write(buffer, 0, n);
					}
				} finally {
					fos.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	/** Copies the asset of that name into the folder path, under the same name. */
	public static void retrieveApkFromAssets(String fileName, String path, Context context) throws Exception {
		File dir = new File(path);
		dir.mkdirs();
		InputStream in = context.getAssets().open(fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			in.close();
		}
	}
}
