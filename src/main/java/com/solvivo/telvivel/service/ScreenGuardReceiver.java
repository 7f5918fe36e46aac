/*
 * Starts TelviVel_ChatService on any received broadcast unless Utils.isServiceRunning reports it
 * already running; the intent's action is not inspected, so every registered broadcast has the
 * same effect.
 */
package com.solvivo.telvivel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.telvivel.utils.Utils;

/**
 * 监听锁屏广播
 */
public class ScreenGuardReceiver extends BroadcastReceiver {
	private final String TAG = "ScreenGuardReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		UtilsLog.e("chatdebug", "锁屏解锁开启");
		if(!Utils.isServiceRunning(context,TelviVel_ChatService.class.getName())){
			context.startService(new Intent(context, TelviVel_ChatService.class));
		}
	}
}
