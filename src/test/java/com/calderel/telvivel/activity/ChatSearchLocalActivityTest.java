package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.SearchLocalResult;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's chat search (搜索, from the chat box's search button): a typed word finds the stored chat
 * messages that hold it, listed under 聊天记录, and the one-message row opens that conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatSearchLocalActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void findsTheStoredMessageAndOpensItsConversation() throws Exception {
		JcSession.login();
		TelviVel stored = new TelviVel("{\"command\":\"chat\",\"form\":\"h:jsl_peer\",\"sendto\":\"" + ChatInit.getImusername()
				+ "\",\"message\":\"瓷砖明天送到工地\",\"messagetime\":\"2026-12-14 08:00:00\",\"messagekey\":\"k-search-1\",\"type\":\"jc\"}");
		ChatManager.getInstance().getChatDbManager().insertToIM(stored, true, true);

		// as the chat box's search button opens it: no extras
		Intent intent = new Intent(AgentApp.getInstance(), ChatSearchLocalActivity.class);
		ChatSearchLocalActivity activity = Robolectric.buildActivity(ChatSearchLocalActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_keyword)).setText("瓷砖");
		final ListView result = (ListView) activity.findViewById(R.id.lv_result);
		JcSession.waitFor(() -> result.getAdapter().getCount() >= 2);

		assertEquals(2, result.getAdapter().getCount());
		assertEquals("聊天记录", ((SearchLocalResult) result.getAdapter().getItem(0)).name);
		SearchLocalResult row = (SearchLocalResult) result.getAdapter().getItem(1);
		assertEquals("瓷砖明天送到工地", row.message);

		result.performItemClick(null, 1, 1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("k-search-1", ((TelviVel) open.getSerializableExtra("chat")).messagekey);
		assertEquals("searchLocal", open.getStringExtra("fromwhere"));
	}
}
