package com.calderel.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvivo.jc.JcSession.texts;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.chat.comment.R;
import com.solvivo.home.HSession;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.net.URLDecoder;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * HC's chat tab (MainTabActivity's 消息 tab, ChatTabCoustomerListActivity): after a login on
 * LoginNewActivity, a message another user sends over the relay shows as a conversation; tapping it
 * opens ChatActivity, whose answer reaches that user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
public class ChatTabCoustomerListActivityTest {

	@Test
	public void aMessageFromAnotherUserShowsAndTheAnswerReachesHim() throws Exception {
		Intent tabs = LoginNewActivityTest.signIn();
		ServiceController<TelviVel_ChatService> service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		assertEquals("h:hc_test", ChatInit.getImusername());
		Peer peer = new Peer("h:tab_peer");
		assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		Intent messageTab = shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent();
		ActivityController<ChatTabCoustomerListActivity> tab = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				messageTab).setup();
		ChatTabCoustomerListActivity list = tab.get();
		peer.send("{\"command\":\"chat\",\"form\":\"h:tab_peer\",\"sendto\":\"h:hc_test\",\"message\":\"%E4%BD%A0%E5%A5%BD\","
				+ "\"messagetime\":\"2026-12-14 09:00:00\",\"messagekey\":\"k-tab-1\",\"agentname\":\"lisi\",\"type\":\"home\"}");
		ListView lv = (ListView) list.findViewById(R.id.lv);
		int row = rowOf(lv, "你好");
		assertTrue("the message is not in the tab", row > 0);

		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		((EditText) chat.findViewById(R.id.et_keywored)).setText("明天看房");
		HSession.tap(chat.findViewById(R.id.btn_sub));
		waitFor(() -> peer.got("明天看房"));
		assertTrue("the answer did not reach the other user", peer.got("明天看房"));
		peer.closeBlocking();
		service.destroy();
		// 更多: the popup shows its four choices, and a finger on 发起群聊 reaches the menu's listener
		list.findViewById(R.id.ll_header_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View pop = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
		ListView menu = (ListView) pop.findViewById(R.id.lv_refresh_pop);
		assertEquals(4, menu.getChildCount());
		TextView word = (TextView) menu.getChildAt(1).findViewById(R.id.iv_pop_add_title);
		assertEquals("发起群聊", word.getText().toString());
		int[] at = new int[2];
		word.getLocationInWindow(at);
		float x = at[0] + word.getWidth() / 2f, y = at[1] + word.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pop.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pop.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ChatGroupMemberAddActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// the user leaves the chat tab, whose list no later message redraws
		tab.pause().stop().destroy();
	}

	@Test
	public void aLostChatSocketShowsTheFailureBanner() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, LoginNewActivityTest.signIn()).setup().get();
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		ActivityController<ChatTabCoustomerListActivity> tab = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent()).setup();
		ChatTabCoustomerListActivity activity = tab.get();
		// the chat service reports the socket state: 2 failed, 1 connected
		ChatManager.getInstance().getChatNetManager().notifyObservers(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_netstate).getVisibility());
		assertEquals("消息获取失败，请确认网络连接", ((TextView) activity.findViewById(R.id.tv_net)).getText().toString());
		ChatManager.getInstance().getChatNetManager().notifyObservers(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_netstate).getVisibility());
		tab.pause().stop().destroy();
	}

	@Test
	public void theNotRemindChoiceIsLoggedInTheAppsOwnStorage() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, LoginNewActivityTest.signIn()).setup().get();
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		// the app's notifications are off: the chat tab asks to turn them on
		shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		ActivityController<ChatTabCoustomerListActivity> tab = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent()).setup();
		HSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_custom_dialog_left));
		// the choice (不再提醒) goes into the chat's log, in the app's own storage and not in shared storage
		File log = new File(main.getFilesDir(), "Solvivo_imsdk/log_cache/messagelog");
		waitFor(() -> log.list() != null && log.list().length > 0);
		assertTrue("no log in the app's own storage", log.list() != null && log.list().length == 1
				&& new String(Files.readAllBytes(log.listFiles()[0].toPath()), "UTF-8").contains("NotMind"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Solvivo_imsdk/log_cache/messagelog").exists());
		tab.pause().stop().destroy();
	}

	/** The other user, on the relay with his own socket; keeps what reaches him. */
	/** The row of the 消息 tab's list (0 is the search header) that shows that text, once it shows. */
	public static int rowOf(ListView lv, String shown) {
		int[] row = { -1 };
		waitFor(() -> {
			for (int i = 1; i < lv.getAdapter().getCount(); i++) {
				if (texts(lv.getAdapter().getView(i, null, lv)).contains(shown)) {
					row[0] = i;
				}
			}
			return row[0] > 0;
		});
		return row[0];
	}

	public static class Peer extends WebSocketClient {
		final CopyOnWriteArrayList<String> received = new CopyOnWriteArrayList<String>();

		public Peer(String user) throws Exception {
			super(new URI(StandInServer.chatUrl() + "?username=" + java.net.URLEncoder.encode(user, "UTF-8")));
		}

		public boolean got(String text) throws Exception {
			for (String m : received) {
				if (URLDecoder.decode(m, "UTF-8").contains(text)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
		}

		@Override
		public void onMessage(String message) {
			received.add(message);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
