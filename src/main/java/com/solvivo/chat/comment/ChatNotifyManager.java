/*
 * Posts Android status-bar notifications for incoming chat and business messages. getInstance has
 * to be called before chatNotify: it sets the static application context and, on first use only,
 * the NotificationManager. chatNotify drops operation-reply commands, picks a notification id from
 * a static map keyed by user_key, and asks notice() whether alerts are enabled. notice() reads the
 * shared SettingNotityManager settings to set sound and vibration and may start a short screen
 * wake. The title, body text and the Intent opened on tap are then chosen from the command and
 * purpose before the notification is posted.
 */
package com.solvivo.chat.comment;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.solvivo.chat.comment.bean.SettingNotityBean;
import com.solvivo.home.R;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 聊天消息提醒
 *
 */
public class ChatNotifyManager {

	/**
	 * Maps a conversation user_key to its notification id, which is also used as the PendingIntent
	 * request code. index starts at 1000 and nothing here changes it, so every entry holds 1000
	 * and each new notification reuses id 1000, replacing the one already shown.
	 */
	private static HashMap<String, Integer> map = new HashMap<String, Integer>();
	private static Context mContext;
	public static NotificationManager notifiManager = null;

	static ChatNotifyManager chatNotifyManager = null;
	/**
	 * mContext is reset to the application context on every call, but notifiManager is fetched
	 * only once, from whichever context the first caller passes.
	 */
	public static ChatNotifyManager getInstance(Context context) {
		mContext = ChatInit.getMyapp();
		if (chatNotifyManager == null) {
			chatNotifyManager = new ChatNotifyManager();
		}
		if (notifiManager == null)
			notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return chatNotifyManager;
	}
	public void chatNotify(Chat chat) {
		if ("batchInvite_ret".equals(chat.command)
				|| "batchInviteCreate_ret".equals(chat.command)
				|| "kick_ret".equals(chat.command)
				|| "exitgroup_ret".equals(chat.command)
				|| "addbuddy_ret".equals(chat.command)
				|| "deletegroup_ret".equals(chat.command)
				|| "modifygroup_ret".equals(chat.command)) {// 群操作、好友操作的返回消息，不需要处理
			return;
		} else if ("chat".equals(chat.command) || "img".equals(chat.command)
				|| "video".equals(chat.command)
				|| "voice".equals(chat.command)
				|| "group_chat".equals(chat.command)
				|| "group_img".equals(chat.command)
				|| "group_voice".equals(chat.command)
				|| "group_video".equals(chat.command)
				|| "exitgroup_ret".equals(chat.command)
				|| "decoration_notice".equals(chat.command)
				|| "notice".equals(chat.command)) {// 单聊、群聊、业务消息提醒
			// For "notice" the key gets the index appended and is always stored, e.g. user_key
			// "abc" is stored as "abc1000". Other commands reuse the id already stored for their
			// user_key, or store a new one.
			int index = 1000;
			if (!"notice".equals(chat.command)
					&& map.containsKey(chat.user_key)) {
				index = map.get(chat.user_key);
			} else {
				String key = chat.user_key;
				if ("notice".equals(chat.command)) {
					key += index;
				}
				map.put(key, index);
			}
			String name = chat.agentname;
			// Falls back to the sender field when agentname is null or empty.
			if (StringUtils.isNullOrEmpty(chat.agentname))
				name = chat.form;
			Notification notifiChat = new Notification(R.drawable.icon, name, System.currentTimeMillis());
			// When notifications are switched off, nothing is posted and no wake lock is taken,
			// although the map entry above has already been written.
			boolean isNotice = notice(notifiChat);
			if (isNotice) {
				String message = "";
				String title="装修帮";
				message = chat.message;
				// The default tap action refreshes the chat; the business branches below swap in a
				// new Intent with a different action.
				Intent openintent = new Intent();
				openintent.setAction("com.solvivo.intent.chat.refreshs");
				if ("group_chat".equals(chat.command)) {
					message = name + ":" + chat.message;
				} else if ("group_img".equals(chat.command) || "img".equals(chat.command)) {
					message = name + "发来一张图片";
				} else if ("group_voice".equals(chat.command) || "voice".equals(chat.command)) {
					message = name + "发来一段语音";
				} else if ("group_video".equals(chat.command) || "video".equals(chat.command)) {
					message = name + "发来一条视频";
				} else {
					// Purpose is compared with String.valueOf of the ChatDbManager enum constants,
					// so chat.purpose has to carry exactly that text.
					if ("decoration_notice".equals(chat.command) && String.valueOf(ChatDbManager.NotifyTypeEnum.zxb_secretary).equals(chat.purpose)) {
						title+="--系统消息";
						openintent = new Intent();
						openintent.setAction("com.solvivo.intent.notifincation.refresh.home");
						openintent.putExtra("orderId", chat.msgContent);
					} else if ("decoration_notice".equals(chat.command) && String.valueOf(ChatDbManager.NotifyTypeEnum.zxb_workAlert).equals(chat.purpose)) {
						title+="--提醒";
						openintent = new Intent();
						openintent.setAction("com.solvivo.intent.workremind.refresh.home");
					} else if ("notice".equals(chat.command) && String.valueOf(ChatDbManager.NotifyTypeEnum.tongzhi).equals(chat.purpose)) {
						title+="--通知";
						openintent = new Intent();
						openintent.setAction("com.solvivo.intent.notifincation.details.home");
						// putExtra accepts an object only as Serializable or Parcelable, so Chat
						// has to be one of those for this call to compile.
						openintent.putExtra("chat", chat);
						if (chat != null) {
							try {
								// msgContent is read as JSON only to pull out UserTitle; if
								// parsing fails the error is printed and the intent is still sent
								// without that extra.
								JSONObject object = new JSONObject(chat.msgContent);
								String usertitle = StringUtils.getJsonNodeString(object, "UserTitle");
								openintent.putExtra("usertitle", usertitle);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						// Any other command or purpose is shown as "name:message", the same text
						// as a group chat line.
						message = name + ":" + chat.message;
					}
				}
				// Every path, including the replaced business intents, also carries the Chat under
				// "message".
				openintent.putExtra("message", chat);
				// FLAG_UPDATE_CURRENT together with the fixed request code means a later
				// notification overwrites the extras of the pending intent already shown.
				// getActivity needs each action above to resolve to an activity.
				PendingIntent chatPending = PendingIntent.getActivity(mContext, index, openintent, PendingIntent.FLAG_UPDATE_CURRENT);
				notifiChat.setLatestEventInfo(mContext, title, message, chatPending);
				notifiManager.notify(index, notifiChat);
			}
		}
	}

	/**
	 * 根据提醒设置控制声音、震动与唤醒
	 * @return 是否开启提醒
	 */
	private boolean notice(Notification notification) {
		// Reads the cached settings bean, which SettingNotityManager loads from preferences on
		// first use.
		SettingNotityBean snb = SettingNotityManager.getInstance().getSettingNotityManager();
		if(snb.isOpen){
			if(snb.isSoundOn && snb.isVibrateOn){
				// When both sound and vibration are off, no branch matches and defaults keeps its
				// initial value.
				notification.defaults = Notification.DEFAULT_ALL;
			}else if(snb.isSoundOn && !snb.isVibrateOn){
				notification.defaults = Notification.DEFAULT_SOUND;
			}else if(!snb.isSoundOn && snb.isVibrateOn){
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
			 // Assigned rather than OR-ed, so FLAG_AUTO_CANCEL replaces any flags already set;
			 // tapping the notification dismisses it.
			 notification.flags = notification.FLAG_AUTO_CANCEL;
			 if(snb.isWakeLockOn){
				 wakeLock();
			 }
		}
		return snb.isOpen;
	}
	private void wakeLock(){
		// Runs on its own thread because it sleeps for two seconds, which would otherwise block
		// the caller delivering the message.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					KeyguardManager km = (KeyguardManager) mContext.getSystemService(mContext.KEYGUARD_SERVICE);
			        WakeLock mWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
			        		PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "agent");
			        // The screen is woken only while the keyguard restricts input; otherwise the
			        // lock is never acquired, isHeld is false and release is skipped.
			        if(km.inKeyguardRestrictedInputMode()){
			        	// With reference counting off, the single release below frees the lock no
			        	// matter how many acquires were made.
			        	mWakeLock.setReferenceCounted(false);
			            mWakeLock.acquire();
			        }
			        // Keeps the screen lit for about 2000 ms before releasing the lock.
			        long time = 2000;
			        try { Thread.sleep(time); } catch (Exception e) {}
		            if (mWakeLock != null && mWakeLock.isHeld()) {
		            	mWakeLock.release(); 
		            }
				}catch(Exception e){
					
				}
			}
		}).start();
	}

}
