package com.calderel.telvivel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solvivo.jc.JcSession.texts;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.solvivo.chat.comment.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's chat tab (MessageAndListFragment, hosted by ChatFragmentActivity): the 消息 page lists the
 * conversations of the chat database; a new message reloads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MessageAndListFragmentTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void signIn() {
		JcSession.login();
	}

	@Test
	public void theMessagePageListsTheConversationsAndReloadsOnANewMessage() throws Exception {
		store("j:frag_peer1", "在吗");
		ActivityController<ChatFragmentActivity> screen = Robolectric.buildActivity(ChatFragmentActivity.class).setup();
		ChatFragmentActivity activity = screen.get();
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.menu);
		assertTrue(fragment instanceof MessageAndListFragment);
		ListView lv = (ListView) ((MessageAndListFragment) fragment).getView_pager().getChildAt(0).findViewById(R.id.lv);
		waitForRows(lv, 1);
		boolean shown = false, offered = false;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			shown |= texts(lv.getAdapter().getView(i, null, lv)).contains("在吗");
			offered |= texts(lv.getAdapter().getView(i, null, lv)).contains("为您推荐本市优质房聊群");
		}
		assertTrue(shown);
		assertFalse("j_demo hosts 门店材料群, the first recommended group: no 群聊推荐", offered);

		// the chat service stores a message from another user and tells the observers
		int before = lv.getAdapter().getCount();
		TelviVel second = store("j:frag_peer2", "看房");
		ChatManager.getInstance().getChatMsgManager().notifyObservers(second);
		waitForRows(lv, before + 1);
		assertEquals(before + 1, lv.getAdapter().getCount());
		// the user leaves the chat tab (its list stops observing the chat's messages)
		screen.pause().stop().destroy();
	}

	private static TelviVel store(String from, String message) throws Exception {
		TelviVel chat = new TelviVel("{\"command\":\"chat\",\"form\":\"" + from + "\",\"sendto\":\"" + ChatInit.getImusername() + "\","
				+ "\"message\":\"" + java.net.URLEncoder.encode(message, "UTF-8") + "\",\"messagetime\":\"2026-12-14 09:00:00\","
				+ "\"type\":\"jc\"}");
		ChatManager.getInstance().getChatDbManager().insertToIM(chat, true, true);
		return chat;
	}

	private static void waitForRows(ListView lv, int rows) {
		JcSession.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= rows);
	}
}
