package com.solvivo.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.ChatActivity;
import com.solvivo.home.activity.DialogActivity;
import com.solvivo.home.activity.LoginActivity;
import com.solvivo.home.activity.LoginOldActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.activity.NotificationActivity;
import com.solvivo.home.chatManager.tools.Chat;
import com.solvivo.home.manager.ChatDbManager;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;

/**
 * H's old chat service, started by the old login (LoginOldActivity) once the server accepts the
 * account: it asks the chat transit (CHAT_URL) for the socket address and connects to the chat
 * relay as "h:" + the user's name. A login of the account on another device ends the session: with
 * the app in front a dialog tells the user, with another app in front a notification does, and the
 * login info stays for the next login. A chat it receives from a new sender is stored with the
 * sender's photo (GetLogUrlBySolvivoID); a tap on its notice opens the chat with the sender's chats.
 * A 装修保 notice (decoration_notice) is stored with its time; a tap on its notice lists it with its day; once
 * deleted, the list shows 您暂时没有消息.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatServiceTest {
	private ServiceController<ChatService> controller;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		if (controller != null)
			controller.destroy();
	}

	@Test
	public void loginStartsItAndItConnectsToTheChatRelay() throws Exception {
		loginAndConnect(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(ChatService.isConnect);
		assertEquals("h:h_test", ChatService.userName);
	}

	@Test
	public void aLoginOnAnotherDeviceEndsTheSessionAndIsLogged() throws Exception {
		AgentApp app = loginAndConnect(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		assertTrue(ChatService.isConnect);
		WebSocketClient other = loginOnAnotherDevice();
		try {
			Intent dialog = null;
			String kicks = "";
			long deadline = System.currentTimeMillis() + 10000;
			while ((dialog == null || !kicks.contains("\"soufunid\":\"10001\"")) && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
					dialog = next;
				}
				try (InputStream in = new URL(StandInServer.start() + "/standin/store/path:KickLog.aspx").openStream()) {
					kicks = new String(in.readAllBytes(), "UTF-8");
				}
			}
			// the user is told, and the kick is logged with the server
			assertNotNull("the user was not told", dialog);
			assertTrue(kicks, kicks.contains("\"soufunid\":\"10001\"") && kicks.contains("\"soufunname\":\"h_test\""));
		} finally {
			other.closeBlocking();
		}
	}

	@Test
	public void aKickWhileAnotherAppIsInFrontIsNotifiedAndTheLoginKept() throws Exception {
		AgentApp app = loginAndConnect(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
		assertTrue(ChatService.isConnect);
		WebSocketClient other = loginOnAnotherDevice();
		try {
			ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			HSession.waitFor(() -> notices.getNotification(1) != null);
			Notification notice = notices.getNotification(1);
			assertNotNull("no notification", notice);
			assertEquals("当前帐号被其它终端登陆，这个设备将无法收到新的消息通知，如非本人操作请联系客服",
					shadowOf(notice).getContentText().toString());
			Intent open = shadowOf(notice.contentIntent).getSavedIntent();
			assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
			// the next login finds the account, without logging in by itself
			assertEquals("h_test", app.getSettingManager().getLoginInfo());
			assertFalse(app.getSettingManager().isAutoLogin());
		} finally {
			other.closeBlocking();
		}
	}

	@Test
	public void aReceivedChatIsStoredWithTheSendersPhoto() throws Exception {
		AgentApp app = loginAndConnect(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		// zhou_sheji, whom the phone has no photo of yet, writes to h_test
		WebSocketClient sender = new WebSocketClient(new URI(StandInServer.chatUrl()),
				Collections.singletonMap("username", URLEncoder.encode("h:zhou_sheji", "UTF-8"))) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		try {
			assertTrue(sender.connectBlocking(10, TimeUnit.SECONDS));
			sender.send("{\"command\":\"chat\",\"form\":\"h:zhou_sheji\",\"sendto\":\"h:h_test\",\"message\":\"明天几点量房？\","
					+ "\"messagekey\":\"k-hist\",\"agentname\":\"周先生\",\"type\":\"home\",\"clienttype\":\"phone\"}");
			// the service asks the sender's photo (GetLogUrlBySolvivoID), then stores the chat and the photo
			ChatDbManager db = new ChatDbManager(app);
			HSession.waitFor(() -> db.getChatFriends("zhou_sheji") != null);
			assertNotNull("the chat was not stored", db.getChatFriends("zhou_sheji"));
			assertEquals(StandInServer.start() + "/files/avatar/avatar.png", db.getChatFriends("zhou_sheji").getLogo());
			sender.send("{\"command\":\"chat\",\"form\":\"h:zhou_sheji\",\"sendto\":\"h:h_test\",\"message\":\"我下午三点到\","
					+ "\"messagekey\":\"k-hist2\",\"agentname\":\"周先生\",\"type\":\"home\",\"clienttype\":\"phone\"}");
			// the sender is known now: the service stores it without asking again
			HSession.waitFor(() -> db.getAllNewCount() == 2);
			assertEquals(2, (int) db.getAllNewCount());
			// a tap on the notice opens the screen its action names, with both chats
			ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			Intent tap = shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
			ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
			assertNotNull("the notice opens nothing", opens);
			assertEquals(ChatActivity.class.getName(), opens.activityInfo.name);
			ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, tap).setup();
			ListView rows = (ListView) screen.get().findViewById(R.id.prflv);
			HSession.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() > 1);
			assertEquals(2, rows.getCount() - rows.getHeaderViewsCount());
			assertEquals("我下午三点到", ((Chat) rows.getItemAtPosition(rows.getCount() - 1)).message);
			screen.pause().stop().destroy();
		} finally {
			sender.closeBlocking();
		}
	}

	@Test
	public void aDecorationNoticesTapListsItWithItsTime() throws Exception {
		AgentApp app = loginAndConnect(new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
		// 装修保's secretary sends h_test a notice
		WebSocketClient sender = connect("h:zxb_mishu", "860000000000003");
		try {
			sender.send("{\"command\":\"decoration_notice\",\"purpose\":\"zxb_secretary\",\"form\":\"h:zxb_mishu\",\"sendto\":\"h:h_test\","
					+ "\"agentname\":\"装修保小秘书\",\"message\":\"您的装修保已生效\",\"messagetime\":\"2026-12-14 09:30:00\",\"messagekey\":\"k-zxb\",\"type\":\"home\"}");
			ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			HSession.waitFor(() -> !notices.getAllNotifications().isEmpty());
			assertFalse("no notice", notices.getAllNotifications().isEmpty());
			// its tap opens the screen the manifest gives its action, which lists the notice with its day
			Intent tap = shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
			ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
			assertNotNull("the notice opens nothing", opens);
			assertEquals(NotificationActivity.class.getName(), opens.activityInfo.name);
			NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
			ListView rows = (ListView) list.findViewById(R.id.xlv);
			View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
			assertEquals("您的装修保已生效", ((TextView) row.findViewById(R.id.tv_notification)).getText().toString());
			assertEquals("2026-12-14", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
			// a finger held on the laid-out notice offers 删除, whose tap leaves the list with no notice and its word
			HSession.waitFor(() -> rows.getChildCount() > rows.getHeaderViewsCount());
			View held = rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.tv_notification);
			int[] at = new int[2];
			held.getLocationInWindow(at);
			long t = SystemClock.uptimeMillis();
			held.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
			held.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
			HSession.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.telvivel_chat_pop_pic_reverse));
			View none = list.findViewById(R.id.rl_none);
			assertTrue(none.isShown() && none.getHeight() > 0);
			assertEquals("您暂时没有消息", ((TextView) ((ViewGroup) none).getChildAt(0)).getText().toString());
		} finally {
			sender.closeBlocking();
		}
	}

	/**
	 * The same account connects from another phone whose chat sends no device id (H's old ChatService,
	 * J's, HC's): the chat server tells this one "break".
	 */
	private static WebSocketClient loginOnAnotherDevice() throws Exception {
		return connect("h:h_test", null);
	}

	/** A chat user connected to the relay from a device of its own (with that device id, if any). */
	private static WebSocketClient connect(String user, String device) throws Exception {
		java.util.Map<String, String> headers = new java.util.HashMap<String, String>();
		headers.put("username", URLEncoder.encode(user, "UTF-8"));
		if (device != null) {
			headers.put("imeinew", device);
		}
		WebSocketClient other = new WebSocketClient(new URI(StandInServer.chatUrl()), headers) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String message) {
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		assertTrue(other.connectBlocking(10, TimeUnit.SECONDS));
		return other;
	}

	/**
	 * h_test logs in through the old login, whose chat service (started as the login asks)
	 * connects while the given activity is in front.
	 */
	private AgentApp loginAndConnect(ComponentName frontActivity) throws Exception {
		AgentApp app = AgentApp.getInstance();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginOldActivity login = Robolectric.buildActivity(LoginOldActivity.class,
				new Intent(app, LoginOldActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_test");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
		login.findViewById(R.id.btn_login).performClick();
		Intent start = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (start == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			start = shadowOf(app).getNextStartedService();
		}
		assertNotNull("the login started no service", start);
		assertEquals(ChatService.class.getName(), start.getComponent().getClassName());

		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = frontActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		controller = Robolectric.buildService(ChatService.class, start).create().startCommand(0, 1);
		HSession.waitFor(() -> ChatService.isConnect);
		return app;
	}
}
