package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * H's chat screen: a text typed to a colleague and sent goes over the chat socket to the relay, and
 * the relay's receipt marks the stored message as sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatActivityTest {
	private static String base;
	private ServiceController<TelviVel_ChatService> service;
	private ActivityController<ChatActivity> screen;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@After
	public void stop() {
		if (screen != null)
			screen.pause().stop().destroy();
		if (service != null)
			service.destroy();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	@Test
	public void aSentTextReachesTheRelayAndIsMarkedSent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.password = "h_pass123";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// as LoginActivity does after a login
		com.solvivo.home.utils.AppSettings.cityName = info.cityname;
		service = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		waitFor(() -> TelviVel_ChatService.isConnect);
		assertTrue(TelviVel_ChatService.isConnect);

		// As the colleague's detail screen opens the chat: the peer's IM name in "form".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("form", "h:peer");
		intent.putExtra("sendtowhere", "h:peer");
		screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity activity = screen.get();
		((EditText) activity.findViewById(R.id.et_keywored)).setText("今天下午看工地");
		activity.findViewById(R.id.btn_sub).performClick();

		final String userKey = ChatInit.getImusername() + "_h:peerchat_";
		final ChatDbManager db = new ChatDbManager(activity);
		waitFor(() -> {
			ArrayList<Chat> list = db.getChatList(userKey, Long.MAX_VALUE);
			return !list.isEmpty() && "1".equals(list.get(list.size() - 1).falg);
		});
		ArrayList<Chat> list = db.getChatList(userKey, Long.MAX_VALUE);
		assertEquals("今天下午看工地", list.get(list.size() - 1).message);
		assertEquals("1", list.get(list.size() - 1).falg);
		String kept = get(base + "/standin/store/chat");
		// The chat sends each value URL-encoded.
		assertTrue(kept, kept.contains(java.net.URLEncoder.encode("今天下午看工地", "UTF-8"))
				|| kept.contains("今天下午看工地"));
	}
}
