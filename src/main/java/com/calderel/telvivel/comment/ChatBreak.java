/*
 * Handles a lost chat connection. It broadcasts "finish" and cancels all notifications, then tells
 * the user one of two ways. If `CommandZChat.isNotify()` is false, it starts `DialogActivity` with
 * `chatUrl` as the "message" extra. Otherwise it posts a notification whose icons, ticker and
 * target activity come from the `ChatManager` configs. In both cases it then calls
 * `chatSocketBreak` on the registered chat interfaces.
 */
package com.calderel.telvivel.comment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.calderel.telvivel.activity.DialogActivity;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.zxchatz.command.CommandZChat;

public class ChatBreak {
	public void chatMessageBreak(Context mContext, String chatUrl) {
		mContext.sendBroadcast(new Intent("finish"));
		Notification.Builder builder;
		new CommandZChat();
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		if (!CommandZChat.isNotify()) {//如果未开启推送，弹出掉线对话框
			Intent dialogIntent = new Intent(mContext, DialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// `NEW_TASK` is required by Android when starting an activity from a context that may
			// not be an activity.
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.putExtra("message", chatUrl);
			mContext.startActivity(dialogIntent);
		} else {//如果开启了推送，弹出推送掉线通知
			builder = new Notification.Builder(mContext);// 新建通知
			builder.setSmallIcon(ChatManager.getInstance().getChatConfigs().getSmallIcon());// 设置图标
			builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), ChatManager.getInstance().getChatConfigs().getChatIcon()));// 设置下拉图标
			builder.setTicker(ChatManager.getInstance().getChatConfigs().getAppName());// 设置状态栏提示文字
			builder.setWhen(System.currentTimeMillis());// 设置时间
			builder.setAutoCancel(true);// 设置点击后取消Notification
			Intent openintent = new Intent();
			openintent.setClass(mContext, ChatManager.getInstance().getChatConfigs().getBreakActivity());
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 1 with `FLAG_UPDATE_CURRENT` means a repeated break reuses the same
			// pending intent and refreshes it.
			PendingIntent chatPending = PendingIntent.getActivity(mContext, 1, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(chatPending);
			// The fixed id 110 makes a later break replace this notification rather than stack a
			// second one.
			manager.notify(110, builder.build());// 向系统发出通知
		}
		ChatManager.getInstance().getChatInterFaces().chatSocketBreak();
	}
}
