package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * J's group chat (ChatActivity with a group, as 发起群聊 opens the group the server made of the
 * user and two contacts): its title counts the group's three members, and a message typed and sent
 * (a group message, naming the group and no recipient) reaches both other members and is kept in
 * the group's history (getGroupChatMsgHistory).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatActivityGroupTest {
	private static String base;
	private ServiceController<TelviVel_ChatService> chat;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@After
	public void settle() {
		if (chat != null) {
			chat.destroy();
		}
		JcSession.settle();
	}

	@Test
	public void aGroupMessageReachesTheMembersAndItsHistory() throws Exception {
		JcSession.login("j_qunfa", "jpass646");
		chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
		ImDbManager db = new ImDbManager(AgentApp.getInstance());
		List<String> received = new CopyOnWriteArrayList<String>();
		List<WebSocketClient> members = new CopyOnWriteArrayList<WebSocketClient>();
		for (String[] c : new String[][] { { "h:jq_zhao", "赵师傅" }, { "h:jq_qian", "钱师傅" } }) {
			ImContact contact = new ImContact();
			contact.name = c[0];
			contact.nickname = c[1];
			contact.contact_group_id = "我的好友";
			db.insertContact(contact);
			members.add(member(c[0], received));
		}
		try {
			// 发起群聊 with the two contacts: the server makes the group (batchInviteCreate) and its chat opens
			ChatGroupMemberAddActivity add = Robolectric.buildActivity(ChatGroupMemberAddActivity.class,
					new Intent(AgentApp.getInstance(), ChatGroupMemberAddActivity.class)).setup().get();
			ListView contacts = (ListView) add.findViewById(R.id.elv_groupmembers);
			for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
				if (((ImContact) contacts.getAdapter().getItem(i)).name.startsWith("h:jq_")) {
					contacts.performItemClick(null, i, i);
				}
			}
			add.findViewById(R.id.ll_header_right).performClick();
			JcSession.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
			Intent opened = shadowOf(add).getNextStartedActivity();
			ChatActivity group = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
			TextView title = (TextView) group.findViewById(R.id.tv_head);
			JcSession.waitFor(() -> title.getText().toString().contains("人)"));
			assertTrue(title.getText().toString(), title.getText().toString().endsWith("(3人)"));

			((EditText) group.findViewById(R.id.et_keywored)).setText("明早八点工地见");
			group.findViewById(R.id.btn_sub).performClick();
			JcSession.waitFor(() -> received.size() == 2);
			assertEquals(2, received.size());
			for (String m : received) {
				assertTrue(m, m.contains("明早八点工地见") && m.contains("\"form\":\"h:j_qunfa\""));
			}
			String history = get("/?command=getGroupChatMsgHistory&groupid=" + opened.getStringExtra("group_id"));
			assertTrue(history, history.contains("明早八点工地见"));
		} finally {
			for (WebSocketClient m : members) {
				m.closeBlocking();
			}
		}
	}

	/** A member of the group, online, keeping the group messages it receives (decoded). */
	private static WebSocketClient member(String user, List<String> received) throws Exception {
		WebSocketClient m = new WebSocketClient(new URI(StandInServer.chatUrl() + "?username=" + user.replace(":", "%3A"))) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String message) {
				try {
					if (message.contains("group_chat")) {
						received.add(URLDecoder.decode(message, "UTF-8"));
					}
				} catch (Exception e) {
					// not a message
				}
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		assertTrue(m.connectBlocking(10, TimeUnit.SECONDS));
		return m;
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(base + path).openStream()) {
			return URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8");
		}
	}
}
