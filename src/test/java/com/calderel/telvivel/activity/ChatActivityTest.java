package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvivo.jc.JcSession.texts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.solvivo.chat.comment.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Observer;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The chat screen, opened with the conversation as the contacts list opens it: it shows the
 * conversation's stored messages; the voice icon swaps the input for 按住说话 and back, the quick-reply icon
 * shows the replies and a tapped one fills the input, and a typed message
 * sent with a finger on 发送 goes over the chat socket to the relay, whose receipt marks it sent; a finger on
 * + and on 我的名片 in its grid sends HC's user's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatActivityTest {

	private static String base;
	private ServiceController<TelviVel_ChatService> service;
	private ActivityController<ChatActivity> screen;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Before
	public void signInAndConnect() throws Exception {
		LoginNewActivityTest.signIn();
		service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		long deadline = System.currentTimeMillis() + 10000;
		while ((service.get().client == null || !service.get().client.getConnectState())
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(service.get().client.getConnectState());
	}

	@After
	public void disconnect() {
		// the user leaves the conversation (it stops listening for messages)
		screen.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void aTypedMessageIsSentToTheRelayAndMarkedSent() throws Exception {
		TelviVel earlier = new TelviVel("{\"command\":\"chat\",\"form\":\"j:chat_peer\",\"sendto\":\"h:hc_test\","
				+ "\"message\":\"hi\",\"messagetime\":\"2026-12-14 08:00:00\",\"messagekey\":\"k-old\",\"type\":\"jc\"}");
		ChatManager.getInstance().getChatDbManager().insertToIM(earlier, true, true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("j:chat_peer", "lisi"));
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity activity = screen.get();
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		waitFor(lv, 1);
		assertEquals(1, lv.getAdapter().getCount());

		// the voice icon swaps the input for 按住说话 and back
		EditText typed = (EditText) activity.findViewById(R.id.et_keywored);
		com.solvivo.telvivel.activity.ChatActivityTest.voiceAndBack(activity);
		// the quick-reply icon shows the replies, a word a row; a finger on one puts it in the input
		HSession.tap(activity.findViewById(R.id.ib_chat_fastreply));
		ListView replies = (ListView) activity.findViewById(R.id.lv_chat_fastreply);
		HcLogin.waitFor(() -> replies.getChildCount() > 1);
		TextView reply = (TextView) replies.getChildAt(1);
		HSession.tap(reply);
		assertTrue(reply.length() > 0);
		assertEquals(reply.getText().toString(), typed.getText().toString());
		// a finger on the list's footer, 添加快捷回复, opens 常用语设置
		HSession.tap(replies.getChildAt(replies.getCount() - 1 - replies.getFirstVisiblePosition()));
		assertEquals(ChatFastReplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// a typed message and a finger on 发送, which shows with the text
		typed.setText("明天看房");
		HSession.tap(activity.findViewById(R.id.btn_sub));
		waitFor(lv, 2);
		assertEquals(2, lv.getAdapter().getCount());
		TelviVel sent = (TelviVel) lv.getAdapter().getItem(1);
		assertEquals("明天看房", sent.message);

		String kept = "";
		long deadline = System.currentTimeMillis() + 10000;
		while (!kept.contains(sent.messagekey) && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			kept = get(base + "/standin/store/chat");
		}
		assertTrue(kept.contains(sent.messagekey));
		assertTrue(kept.contains("明天看房"));
		// the relay's receipt "messagekey=KEY" marks the message sent (falg 1) in the chat database
		deadline = System.currentTimeMillis() + 10000;
		while (ChatManager.getInstance().getChatDbManager().isFail(sent.messagekey) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(!ChatManager.getInstance().getChatDbManager().isFail(sent.messagekey));
	}

	@Test
	public void myNameCardIsSentAndShown() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("j:card_peer", "lisi"));
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity activity = screen.get();
		HSession.tap(activity.findViewById(R.id.ib_chat_add));
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.my_mroe_type_view_pager)).getChildAt(0);
		HcLogin.waitFor(() -> grid.getChildCount() > 0);
		View card = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (texts(grid.getChildAt(i)).contains("我的名片")) {
				card = grid.getChildAt(i);
			}
		}
		assertTrue("no 我的名片 laid out in the more-grid", card != null);
		HSession.tap(card);
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		waitFor(lv, 1);
		View mine = lv.getAdapter().getView(0, null, lv);
		assertEquals("ID:30001", ((TextView) mine.findViewById(R.id.tv_mp_id)).getText().toString());
	}

	/**
	 * With the chat of j:chat_peer open, the notice that the user's message to j:other_peer was
	 * blocked (forbidden) arrives: a message typed next still goes to j:chat_peer.
	 */
	@Test
	public void aBlockedNoticeOfAnotherChatLeavesThisChatsPeer() throws Exception {
		int observers = ChatManager.getInstance().getChatMsgManager().countObservers();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("j:chat_peer", "lisi"));
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity activity = screen.get();
		HcLogin.waitFor(() -> ChatManager.getInstance().getChatMsgManager().countObservers() > observers);
		List<Object> notices = new CopyOnWriteArrayList<Object>();
		Observer seen = (o, data) -> notices.add(data);
		ChatManager.getInstance().getChatMsgManager().addObserver(seen);
		ChatTabCoustomerListActivityTest.Peer server = new ChatTabCoustomerListActivityTest.Peer("j:other_peer");
		assertTrue(server.connectBlocking(10, TimeUnit.SECONDS));
		server.send("{\"command\":\"forbidden\",\"form\":\"j:other_peer\",\"sendto\":\"h:hc_test\",\"message\":\"blocked\","
				+ "\"messagetime\":\"2026-12-14 09:00:00\",\"messagekey\":\"k-blocked\",\"type\":\"jc\"}");
		HcLogin.waitFor(() -> !notices.isEmpty());
		ChatManager.getInstance().getChatMsgManager().deleteObserver(seen);
		server.closeBlocking();

		((EditText) activity.findViewById(R.id.et_keywored)).setText("周六带看");
		HSession.tap(activity.findViewById(R.id.btn_sub));
		HcLogin.waitFor(() -> get(base + "/standin/store/chat").contains("周六带看"));
		for (JsonElement kept : JsonParser.parseString(get(base + "/standin/store/chat")).getAsJsonArray()) {
			if (kept.toString().contains("周六带看")) {
				assertEquals("j:chat_peer", kept.getAsJsonObject().get("sendto").getAsString());
			}
		}
	}

	@Test
	public void aMessageWithinAMinuteOfTheFirstShowsNoTime() throws Exception {
		for (String[] m : new String[][] { { "k-t1", "08:00:00" }, { "k-t2", "08:00:30" } }) {
			ChatManager.getInstance().getChatDbManager().insertToIM(new TelviVel("{\"command\":\"chat\",\"form\":\"j:time_peer\","
					+ "\"sendto\":\"h:hc_test\",\"message\":\"hi\",\"messagetime\":\"2026-12-14 " + m[1] + "\",\"messagekey\":\""
					+ m[0] + "\",\"type\":\"jc\"}"), true, true);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("j:time_peer", "lisi"));
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ListView lv = (ListView) screen.get().findViewById(R.id.lv);
		waitFor(lv, 2);
		// the second message came 30 s after the first: no time above it
		assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_sendtime).getVisibility());
	}

	private static void waitFor(ListView lv, int rows) {
		HcLogin.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= rows);
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return URLDecoder.decode(body, "UTF-8");
	}
}
