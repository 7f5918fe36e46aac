package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.ChatTestHost;
import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.pelmetro.homecloud.SolviVoApplication;
import com.solvivo.chat.comment.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * HC's chat tab (MainTabActivity's ChatTabCoustomerListActivity, extra "ishome"): the
 * conversations of the chat database, one row each with the last message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatTabCoustomerListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void signIn() {
		ChatTestHost.install(RuntimeEnvironment.getApplication(), "zhangsan");
	}

	@Test
	public void showsTheConversationsOfTheChatDatabase() throws Exception {
		// a message from lisi as the chat service stores it
		TelviVel received = new TelviVel("{\"command\":\"chat\",\"form\":\"j:tab_peer\",\"sendto\":\"j:zhangsan\","
				+ "\"message\":\"%E4%BD%A0%E5%A5%BD\",\"messagetime\":\"2026-12-14 09:00:00\",\"messageid\":\"m1\","
				+ "\"agentname\":\"lisi\",\"type\":\"jc\"}");
		ChatManager.getInstance().getChatDbManager().insertToIM(received, true, true);

		ChatTabCoustomerListActivity activity = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				new Intent().putExtra("ishome", "home")).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		long deadline = System.currentTimeMillis() + 10000;
		while (lv.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// the search header, then the conversations
		assertEquals(View.VISIBLE, lv.getVisibility());
		boolean shown = false;
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			shown |= texts(lv.getAdapter().getView(i, null, lv)).contains("你好");
		}
		assertTrue(shown);
	}

	@Test
	public void aLostChatSocketShowsTheFailureBanner() {
		ChatTabCoustomerListActivity activity = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				new Intent().putExtra("ishome", "home")).setup().get();
		// the chat service reports the socket state: 2 failed, 1 connected
		ChatManager.getInstance().getChatNetManager().notifyObservers(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_netstate).getVisibility());
		assertEquals("消息获取失败，请确认网络连接", ((TextView) activity.findViewById(R.id.tv_net)).getText().toString());
		ChatManager.getInstance().getChatNetManager().notifyObservers(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_netstate).getVisibility());
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				sb.append(texts(g.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
