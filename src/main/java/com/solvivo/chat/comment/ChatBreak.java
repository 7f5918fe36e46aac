/*
 * Handles the chat account being logged in on another device. It warns the user with a dialog when
 * the app is on screen, or with a status bar notification otherwise. It then marks the local login
 * state as logged out and sends a disconnect request to the chat server. Only when the server
 * answers "ok" does exitFromServer stop the background services, clear notifications and reset the
 * app's user session.
 */
package com.solvivo.chat.comment;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solvivo.chat.comment.manage.UtilsLog;
import com.solvivo.home.AgentApp;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.net.AfinalHttpApi;
import com.solvivo.home.service.ContactZxbService;
import com.solvivo.home.service.ListenNetStateService;
import com.solvivo.home.utils.ToastUtils;
import com.solvivo.telvivel.activity.DialogActivity;
import com.solvivo.telvivel.service.SynchImService;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class ChatBreak {
	/**
	 * 聊天消息中断
	 * 
	 * @param mContext
	 */
	public static void chatMessageBreak(final Context mContext) {
		// ChatInit.isFront is true only when an app activity is on top and the screen is not
		// locked, so the dialog is used only where the user can see it.
		if (ChatInit.isFront()) {
			MainActivity.allowFinish = true;
			Intent intent = new Intent(mContext, DialogActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// setFlags replaces the NEW_TASK and SINGLE_TOP flags set just above, and the next
			// line adds NEW_TASK back, so the activity starts with CLEAR_TOP and NEW_TASK only;
			// NEW_TASK is needed because mContext need not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message",
					"当前帐号被其它终端登录，这个设备将无法收到新的消息通知，如非本人操作请联系客服");
			mContext.startActivity(intent);
		} else {
			MainActivity.allowFinish = true;
			// getInstance is called before each read of the static notifiManager field.
			ChatNotifyManager.getInstance(mContext);
			// Clears the chat notifications before posting the single break notice.
			ChatNotifyManager.notifiManager.cancelAll();
			ChatInit.LogOut();
			Notification noti = new Notification(R.drawable.telvivel_icon, "装修帮",
					System.currentTimeMillis());
			noti.flags = Notification.FLAG_AUTO_CANCEL;
			Intent openintent = new Intent();
			openintent.setAction("com.solvivo.intent.loginactivity.home");
			openintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			openintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent, and notify id 1
			// below means a repeated break replaces the earlier notice instead of adding another.
			PendingIntent chatPending = PendingIntent.getActivity(mContext, 1,
					openintent, PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(mContext, "装修帮", "当前帐号被其它终端登录，这个设备将无法收到新的消息通知，如非本人操作请联系客服", chatPending);
			ChatNotifyManager.getInstance(mContext);
			ChatNotifyManager.notifiManager.notify(1, noti);
		}
		// Runs in both branches: the stored login state for the current soufunname is set to false
		// before the server is told to disconnect.
		AgentApp.getInstance().getLoginManager()
				.setLoginState(AgentApp.getInstance().getUserInfo().soufunname, null, false);
		exitFromServer(mContext);
		UtilsLog.e("message", "handle在此处关闭的");
	}

	/**
	 * Sends an HttpDisconnect request for the IM user name "h:" plus soufunname, e.g. soufunname
	 * "abc" gives "h:abc"; the local session is torn down only in onSuccess, when the reply is
	 * exactly "ok".
	 */
	public static void exitFromServer(final Context mContext) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ChatConstants.MWSSAGE_NAME, "HttpDisconnect");
		map.put("username", "h:" + ChatInit.getUserInfo().soufunname);
		AfinalHttpApi.getInstance().request(map, new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable throwable, int errorNo,
					String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
				ToastUtils.showToast(mContext, "退出失败");
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					// Any other reply shows the failure toast and leaves services and user info in
					// place.
					if (result.equals("ok")) {
						MainActivity.allowFinish = true;
						// The four services are stopped 500 ms later, on a handler bound to the
						// thread running onSuccess, while the notification and user-info cleanup
						// below runs at once.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								mContext.stopService(new Intent(mContext,
										ListenNetStateService.class));
								mContext.stopService(new Intent(mContext,
										ContactZxbService.class));
								mContext.stopService(new Intent(mContext,
										TelviVel_ChatService.class)); // 退出时停掉聊天的后台service
								mContext.stopService(new Intent(mContext,
										SynchImService.class)); // 注销时停用SynchImService
								SharedPreferences preferences = mContext
										.getSharedPreferences("register_city",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.commit();
							}
						}, 500);
						AgentApp.getInstance().getNotificationManager()
								.cancelAll();// 清空所有推送
						ChatInit.getMyapp().resetUserInfo();
						ChatInit.getMyapp().logout();

						ChatNotifyManager.getInstance(mContext);
						ChatNotifyManager.notifiManager.cancelAll();
					} else {
						ToastUtils.showToast(mContext, "退出失败");
					}
				} catch (Exception e) {
				}
			}
		}, true);
	}
}
