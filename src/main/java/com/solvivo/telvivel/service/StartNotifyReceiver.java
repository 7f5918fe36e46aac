/*
 * Starts TelviVel_ChatService on every received broadcast, without checking whether it is already
 * running; the intent is ignored.
 */
package com.solvivo.telvivel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvivo.chat.comment.manage.UtilsLog;

public class StartNotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		UtilsLog.e("chatdebug", "开机启动");
		context.startService(new Intent(context,TelviVel_ChatService.class));
	}
}
