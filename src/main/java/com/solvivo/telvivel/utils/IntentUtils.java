package com.solvivo.telvivel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the chat starts.
 */
public class IntentUtils {

	/**
	 * Dials a phone number: with showDialer the dial pad opens with the number, otherwise the call is placed.
	 */
	public static void dialPhone(Context context, String phone, boolean showDialer) {
		Intent intent = new Intent(showDialer ? Intent.ACTION_DIAL : Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
