package com.calderel.telvivel.comment.manage;

import android.util.Log;

import com.calderel.telvivel.comment.ChatConstants;

/**
 * The chat's log, written only while ChatConstants.isLog is on.
 */
public class TelviVelUtilsLog {

	public static void e(String tag, String msg) {
		if (ChatConstants.isLog && msg != null) {
			Log.e(tag, msg);
		}
	}
}
