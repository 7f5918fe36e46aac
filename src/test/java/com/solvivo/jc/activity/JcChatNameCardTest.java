package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.solvivo.jc.JcSession.texts;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.activity.ChatActivity;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * J's chat (ChatActivity, after a login that opens MainActivity): 我的名片 in the more-grid sends the
 * user's name card, which shows as the user's own row and reaches the other user; the other user's
 * card shows as his row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChatNameCardTest {
	private ServiceController<TelviVel_ChatService> service;
	private ActivityController<ChatActivity> screen;

	@After
	public void settle() {
		if (screen != null) {
			// the user leaves the conversation (it stops listening for messages)
			screen.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		JcSession.settle();
	}

	@Test
	public void aNameCardIsSentShownAndReceived() throws Exception {
		StandInServer.start();
		Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(AgentApp.getInstance()).getNextStartedService()).create().startCommand(0, 1);
		JcSession.waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		final CopyOnWriteArrayList<String> received = new CopyOnWriteArrayList<String>();
		WebSocketClient peer = new WebSocketClient(new URI(StandInServer.chatUrl() + "?username=" + URLEncoder.encode("h:card_peer", "UTF-8"))) {
			public void onOpen(ServerHandshake handshake) {
			}

			public void onMessage(String message) {
				received.add(message);
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));

		Intent intent = new Intent(AgentApp.getInstance(), ChatActivity.class);
		intent.putExtra("chat", Tools.getJumpChat("h:card_peer", "名片测试人"));
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity chat = screen.get();
		HSession.tap(chat.findViewById(R.id.ib_chat_add));
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) ((ViewGroup) chat.findViewById(R.id.my_mroe_type_view_pager)).getChildAt(0);
		int card = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (texts(grid.getAdapter().getView(i, null, grid)).contains("我的名片")) {
				card = i;
			}
		}
		assertTrue("no 我的名片 in the more-grid", card >= 0);
		grid.performItemClick(null, card, card);

		final ListView lv = (ListView) chat.findViewById(R.id.lv);
		JcSession.waitFor(() -> lv.getAdapter().getCount() == 1);
		View mine = lv.getAdapter().getView(0, null, lv);
		assertEquals("演示店长", ((TextView) mine.findViewById(R.id.tv_mp_mz)).getText().toString());
		assertEquals("ID:20002", ((TextView) mine.findViewById(R.id.tv_mp_id)).getText().toString());
		JcSession.waitFor(() -> received.toString().contains("\"command\":\"card\""));
		assertTrue(received.toString(), received.toString().contains("\"command\":\"card\""));
		assertTrue(received.toString(), received.toString().contains(ChatInit.getImusername()));

		// his card, a second after the user's (the conversation shows what is newer than its last row)
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000));
		peer.send("{\"command\":\"card\",\"form\":\"h:card_peer\",\"sendto\":\"" + ChatInit.getImusername()
				+ "\",\"message\":\";card_peer;h:card_peer;名片测试人;20099\",\"messagetime\":\"" + now + "\","
				+ "\"messagekey\":\"k-card-in\",\"type\":\"home\"}");
		JcSession.waitFor(() -> lv.getAdapter().getCount() == 2);
		View his = lv.getAdapter().getView(1, null, lv);
		assertEquals("名片测试人", ((TextView) his.findViewById(R.id.tv_mp_mz)).getText().toString());
		peer.closeBlocking();
	}
}
