package com.calderel.telvivel.comment;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.solvivo.chat.comment.bean.SettingNotityBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the chat's notifications: one per conversation (its id from resetAndGetI), titled with the
 * sender, with the user's sound and vibration settings.
 */
public class NotificationUtils {

	private static final String CHANNEL_ID = "telvivel_chat";
	private static final Map<String, Integer> ids = new HashMap<String, Integer>();
	private static int nextId = 1000;

	private final Context context;
	private String name;
	private PendingIntent chatPending;
	private NotificationCompat.Builder builder;

	public NotificationUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NotificationManager getNotifiManager() {
		NotificationManager nm = (NotificationManager) ChatManager.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
		return nm;
	}

	/** The notification id of the chat's conversation (the same for every message of it). */
	public static synchronized int resetAndGetI(TelviVel chat) {
		String key = chat.user_key == null ? "" : chat.user_key;
		Integer id = ids.get(key);
		if (id == null) {
			id = nextId++;
			ids.put(key, id);
		}
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setChatPending(PendingIntent chatPending) {
		this.chatPending = chatPending;
	}

	/** Whether the user lets the chat notify at all. */
	public boolean notice() {
		return ChatManager.getInstance().getSettingNotityManager().isOpen;
	}

	/** The notification of one message, ready to build. */
	public NotificationCompat.Builder setMessage(String message, String messagetime) {
		SettingNotityBean setting = ChatManager.getInstance().getSettingNotityManager();
		int defaults = 0;
		if (setting.isSoundOn) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (setting.isVibrateOn) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		int icon = ChatManager.getInstance().getChatConfigs().getSmallIcon();
		builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(name)
				.setContentText(message)
				.setTicker(message)
				.setDefaults(defaults)
				.setAutoCancel(true)
				.setWhen(System.currentTimeMillis());
		if (chatPending != null) {
			builder.setContentIntent(chatPending);
		}
		return builder;
	}
}
