package com.calderel.telvivel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The chat service: the transit (command=login) gives the socket address, the socket connects to
 * the relay, and a message another user sends lands in the chat database as a conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class TelviVelChatServiceTest {

	private ServiceController<TelviVel_ChatService> controller;
	private Peer peer;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void connect() throws Exception {
		LoginNewActivityTest.signIn();
		controller = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		TelviVel_ChatService service = controller.get();
		long deadline = System.currentTimeMillis() + 10000;
		while ((service.client == null || !service.client.getConnectState()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(service.client);
		assertTrue(service.client.getConnectState());
		assertTrue(ChatManager.getInstance().getChatService() == service);
		peer = new Peer(StandInServer.chatUrl(), "j:svc_peer");
		assertTrue(peer.connectBlocking(10, TimeUnit.SECONDS));
	}

	@After
	public void close() throws Exception {
		peer.closeBlocking();
		controller.destroy();
	}

	@Test
	public void aMessageFromTheOtherUserIsStored() throws Exception {
		peer.send("{\"command\":\"chat\",\"form\":\"j:svc_peer\",\"sendto\":\"h:hc_test\",\"message\":\"hello\","
				+ "\"messagetime\":\"2026-12-14 10:00:00\",\"messagekey\":\"k-in-1\",\"type\":\"jc\",\"clienttype\":\"phone\"}");
		TelviVel stored = null;
		long deadline = System.currentTimeMillis() + 10000;
		while (stored == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (TelviVel t : ChatManager.getInstance().getChatDbManager().getMessageList()) {
				if ("k-in-1".equals(t.messagekey)) {
					stored = t;
				}
			}
		}
		// the conversation with svc_peer, in the chat list of hc_test
		assertNotNull(stored);
		assertEquals("hello", stored.message);
		assertEquals("j:svc_peer", stored.tousername);
		assertEquals("h:hc_test_j:svc_peerchat_", stored.user_key);
	}

	/** The other user, on the relay with his own socket. */
	private static class Peer extends WebSocketClient {
		Peer(String url, String user) throws Exception {
			super(new URI(url + "?username=" + java.net.URLEncoder.encode(user, "UTF-8")));
		}

		@Override
		public void onOpen(ServerHandshake handshakedata) {
		}

		@Override
		public void onMessage(String message) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}
}
