package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's add-friend search (添加好友, the chat's add-by-search screen that AgentApp registers): the typed
 * keyword searches the chat users (IMsearchPerson), the hits are listed, and a hit opens the user's
 * details as a search result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcChatAddFriendTest {
	private ActivityController<ChatAddFriendActivity> screen;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		if (screen != null)
			screen.pause().stop().destroy(); // its observer on the chat's callbacks goes with it
		JcSession.settle();
	}

	@Test
	public void aKeywordListsTheMatchingUsersAndAHitOpensTheDetails() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ChatAddFriendActivity.class);
		screen = Robolectric.buildActivity(ChatAddFriendActivity.class, intent).setup();
		ChatAddFriendActivity activity = screen.get();
		((EditText) activity.findViewById(R.id.et_keyword)).setText("高");
		final ListView list = (ListView) activity.findViewById(R.id.lv_friend);
		JcSession.waitFor(() -> JcSession.count(list) > 0 && activity.count >= 0);
		assertEquals(1, JcSession.count(list));
		// the list's own header comes first
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("jc-高工长", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		list.performItemClick(row, first, first);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("j:jsearch_gao", detail.getStringExtra("agentName"));
		assertEquals("ChatAddFriendBySearchActivity", detail.getStringExtra("fromActivity"));
	}
}
