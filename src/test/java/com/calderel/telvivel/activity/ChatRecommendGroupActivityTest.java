package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.manager.ImDbManager;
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
 * J's recommended groups (群聊推荐, from the chat list's recommend row): the groups the chat server
 * recommends (recommendGroup) are listed with 进入 for joined ones and 加入 for the others; 进入 on a
 * joined group not yet stored syncs it (getGroupInfo) and opens its group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatRecommendGroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheRecommendedGroupsAndEntersAJoinedOne() {
		JcSession.login();
		final ImDbManager db = new ImDbManager(AgentApp.getInstance());
		// the joined group is not stored yet
		db.deleteChatGroupMy("980001");
		// as CommandRecommendGroup.jumpChatListActivityItem opens it: no extras
		Intent intent = new Intent(AgentApp.getInstance(), ChatRecommendGroupActivity.class);
		ChatRecommendGroupActivity activity = Robolectric.buildActivity(ChatRecommendGroupActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));

		View joined = list.getAdapter().getView(0, null, list);
		assertEquals("门店材料群", ((TextView) joined.findViewById(R.id.tv_name)).getText().toString());
		Button enter = (Button) joined.findViewById(R.id.btn_join);
		assertEquals("进入", enter.getText().toString());
		assertEquals("加入",
				((Button) list.getAdapter().getView(1, null, list).findViewById(R.id.btn_join)).getText().toString());

		enter.performClick();
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("980001", chat.getStringExtra("group_id"));
		assertEquals("门店材料群", db.getChatGroupByID("980001").name);
	}
}
