package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.activity.ChatListActivity;
import com.solvivo.home.activity.LoginActivity;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.manager.database.ChatDatabaseHelper;
import com.solvivo.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.HSession;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTabHost;

import java.net.URI;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * H's message box (MainActivity's 消息 tab, no extras): its 消息 tab lists the conversations that
 * the chat service started by the login stored (and, with the app in the background, a 通知 it receives
 * raises a notice whose tap opens ChatNotifyDetailActivity); its 通讯录 tab shows the friends the chat server syncs in pinyin
 * order under their first letters. Robolectric's TabHost records the tabs without
 * starting them and has no current view for the screen to animate; the shadow below gives it the
 * host itself, and the test opens the contacts tab's screen with the intent the tab holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class ChatTabCoustomerListActivityTest {

	@Implements(TabHost.class)
	public static class AnimatedTabHost extends ShadowTabHost {
		@RealObject
		TabHost host;

		@Implementation
		protected View getCurrentView() {
			return host;
		}
	}

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Lets the main screen's requests answer before the next test's fresh application. */
	@After
	public void settle() {
		HSession.settle();
	}

	/** The chat service the login started (Robolectric only records the start), once connected as imUser. */
	static ServiceController<TelviVel_ChatService> chat(String imUser) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (started != null && !TelviVel_ChatService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		ServiceController<TelviVel_ChatService> service = Robolectric.buildService(TelviVel_ChatService.class, started)
				.create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect && imUser.equals(TelviVel_ChatService.userName));
		return service;
	}

	/** The main screen's 消息 tab (the message box). */
	static ChatTabCoustomerListActivity box(MainActivity home) {
		((ViewGroup) home.findViewById(R.id.tab)).getChildAt(2).performClick();
		return Robolectric.buildActivity(ChatTabCoustomerListActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	/** The box's 通讯录 tab's screen, whose list asks the chat server for the friends and stores them. */
	static ChatCustomerListActivity contacts(ChatTabCoustomerListActivity box) {
		return contactsTab(box).get();
	}

	static ActivityController<ChatCustomerListActivity> contactsTab(ChatTabCoustomerListActivity box) {
		((RadioButton) box.findViewById(R.id.rbtn_haoyou_list)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTabHost host = Shadow.extract(box.getTabHost());
		return Robolectric.buildActivity(ChatCustomerListActivity.class,
				shadowOf(host.getCurrentTabSpec()).getContentAsIntent()).setup();
	}

	@Test
	public void theContactsTabListsTheSyncedFriendsByPinyin() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity home = HSession.openMain();
		ServiceController<TelviVel_ChatService> service = chat("h:h_test");
		ChatTabCoustomerListActivity activity = box(home);
		ActivityController<ChatCustomerListActivity> tab = contactsTab(activity);
		assertEquals("通讯录", ((TextView) activity.findViewById(R.id.tv_header_middle)).getText().toString());
		// the friends the chat server lists, stored once their profiles answered
		ImDbManager db = new ImDbManager(tab.get());
		HSession.waitFor(() -> db.getListContact().size() == 2 && db.getListContact().get(1).nickname != null);
		service.destroy();
		// back on the tab (the screen resumes), it shows what was stored
		tab.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) tab.get().findViewById(R.id.elv_haoyou_menu);
		assertEquals(2, list.getAdapter().getCount());
		// the rows laid out on screen, beside the letter bar
		HSession.waitFor(() -> list.getChildCount() == 2);
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		assertTrue(first.getHeight() > 0 && first.getWidth() > tab.get().findViewById(R.id.sideBar).getWidth());
		assertTrue(second.isShown() && second.getHeight() > 0);
		assertEquals("陈设计师", ((TextView) first.findViewById(R.id.tv_menu_child)).getText().toString());
		assertEquals("C", ((TextView) first.findViewById(R.id.tv_category_for_search)).getText().toString());
		assertEquals("王师傅", ((TextView) second.findViewById(R.id.tv_menu_child)).getText().toString());
		assertEquals("W", ((TextView) second.findViewById(R.id.tv_category_for_search)).getText().toString());
	}

	@Test
	public void theChatDatabaseThePreviousVersionMadeOpensAfterTheUpdate() {
		Application app = RuntimeEnvironment.getApplication();
		// the chat database as version 7 left it: the same tables, RemarksName included
		SQLiteDatabase old = new ChatDatabaseHelper(app).getWritableDatabase();
		old.setVersion(7);
		old.close();
		SQLiteDatabase db = new ChatDatabaseHelper(app).getWritableDatabase();
		assertEquals(ChatDatabaseHelper.DB_VERSION, db.getVersion());
		db.close();
	}

	@Test
	public void theMessagesTabListsAMessageTheChatServiceReceivedAfterLoginAndANoticeOpensItsDetail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
				.setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("h_test");
		((EditText) login.findViewById(R.id.et_password)).setText("h_pass123");
		HSession.tap(login.findViewById(R.id.btn_login));
		HSession.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent main = shadowOf(login).getNextStartedActivity();
		// the main screen the login opens (it holds the chat observers before the service connects)
		MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// the main screen is in front (Robolectric keeps no task list)
		ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
		front.topActivity = new ComponentName(app, MainActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
		// the chat service the login started (Robolectric only records the start)
		Intent started = shadowOf(app).getNextStartedService();
		while (!TelviVel_ChatService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		ServiceController<TelviVel_ChatService> service = Robolectric.buildService(TelviVel_ChatService.class, started)
				.create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect);
		WebSocketClient peer = new WebSocketClient(new URI(StandInServer.chatUrl() + "?username=h%3Ahct_peer")) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String m) {
			}

			public void onClose(int c, String r, boolean remote) {
			}

			public void onError(Exception e) {
			}
		};
		assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));
		peer.send("{\"command\":\"chat\",\"form\":\"h:hct_peer\",\"sendto\":\"h:h_test\",\"message\":\"hello box\","
				+ "\"messagetime\":\"2026-12-14 10:00:00\",\"messagekey\":\"hct-1\",\"type\":\"home\"}");

		((ViewGroup) home.findViewById(R.id.tab)).getChildAt(2).performClick();
		ChatTabCoustomerListActivity box = Robolectric
				.buildActivity(ChatTabCoustomerListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ShadowTabHost host = Shadow.extract(box.getTabHost());
		Intent messages = shadowOf(host.getCurrentTabSpec()).getContentAsIntent();
		String row = "";
		long deadline = System.currentTimeMillis() + 10000;
		while (!row.contains("hello box") && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, messages).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			ListView lv = (ListView) list.findViewById(R.id.lv);
			// the login's 通知 entry stays pinned first
			row = lv.getAdapter().getCount() < 2 ? ""
					: ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_name)).getText() + "|"
							+ ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_message)).getText();
		}
		assertEquals("h:hct_peer|hello box", row);

		// with the app in the background, a 通知 (notice, tongzhi) raises a notice whose tap opens its detail
		front.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		peer.send("{\"command\":\"notice\",\"purpose\":\"tongzhi\",\"form\":\"h:hct_peer\",\"sendto\":\"h:h_test\","
				+ "\"housetitle\":\"停电通知\",\"message\":\"周三全天停电\",\"msgContent\":\"{\\\"UserTitle\\\":\\\"物业部\\\"}\","
				+ "\"messagetime\":\"2026-12-14 11:00:00\",\"messagekey\":\"hct-2\",\"type\":\"home\"}");
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Intent tap = null;
		deadline = System.currentTimeMillis() + 10000;
		while (tap == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (Notification n : notices.getAllNotifications()) {
				Intent saved = shadowOf(n.contentIntent).getSavedIntent();
				tap = saved.getSerializableExtra("message") instanceof Chat
						&& "停电通知".equals(((Chat) saved.getSerializableExtra("message")).housetitle) ? saved : tap;
			}
		}
		peer.closeBlocking();
		service.destroy();
		assertNotNull("no notice of the 通知", tap);
		ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
		assertNotNull("the notice opens nothing", opens);
		assertEquals(ChatNotifyDetailActivity.class.getName(), opens.activityInfo.name);
		ChatNotifyDetailActivity detail = Robolectric.buildActivity(ChatNotifyDetailActivity.class, tap).setup().get();
		assertEquals("物业部", ((TextView) detail.findViewById(R.id.tv_notify_sender)).getText().toString());
		assertEquals("停电通知", ((TextView) detail.findViewById(R.id.tv_notify_theme)).getText().toString());
		assertEquals("周三全天停电", ((TextView) detail.findViewById(R.id.tv_notify_content)).getText().toString());
	}
}
