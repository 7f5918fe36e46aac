package com.solvivo.home.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers of H's screens.
 */
public class Utils {

	/** A short toast of the text. */
	public static void toast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/** Shows a progress dialog with the message; the caller dismisses it. */
	public static Dialog showProcessDialog(Context context, String message) {
		return ToastUtils.showProgressDialog(context, message);
	}
}
