package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.fragment.MessageAndListFragment;
import com.calderel.telvivel.service.SynchImService;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Set;

import standin.StandInServer;

/**
 * J's group search (after j_demo's login: 天下聊, its 通讯录, the 群聊 row and the group list's search bar, which
 * passes the groups the chat sync stored from the chat server's getGroupInfoByUserName): a typed word keeps the
 * user's groups whose names hold it, one that none holds shows 无结果, and a found group's row opens its group chat.
 * (Nothing calls ChatHttpApi.searchGroup; SearchGroupAdapter lists the recommended groups, ChatRecommendGroupActivityTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class QSearchResultActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ActivityController<MainActivity> home;

	@After
	public void settle() {
		// the user leaves the main screen, whose chat tab no later message redraws (a later test's, under its app's commands)
		if (home != null) {
			home.pause().stop().destroy();
		}
		JcSession.settle();
	}

	@Test
	public void findsTheUsersGroupByNameAndOpensItsChat() throws Exception {
		QSearchResultActivity search = search();
		EditText words = (EditText) search.findViewById(R.id.et_keyword);
		TextView none = (TextView) search.findViewById(R.id.tv_no_result);
		words.setText("水电"); // only another user's group (j_qunliao's 水电协调群) holds it
		JcSession.waitFor(() -> none.isShown());
		assertEquals("无结果", none.getText().toString());

		words.setText("团购");
		final ListView result = (ListView) search.findViewById(R.id.lv_result);
		JcSession.waitFor(() -> result.getAdapter() != null && result.getChildCount() > 0);
		assertFalse(none.isShown());
		assertEquals(1, result.getAdapter().getCount());
		assertEquals("瓷砖团购群", ((ImChatGroup) result.getAdapter().getItem(0)).name);

		HSession.tap(result.getChildAt(0));
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("980007", open.getStringExtra("group_id"));
	}

	@Test
	public void wordsErasedBeforeTheSearchEndsShowNoResult() throws Exception {
		QSearchResultActivity search = search();
		EditText words = (EditText) search.findViewById(R.id.et_keyword);
		words.setText("团购");
		words.setText(""); // erased before the search for 团购 ends
		HSession.awaitAnswers();
		assertFalse(search.findViewById(R.id.fl_result).isShown());
	}

	private QSearchResultActivity search() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		QChatListActivity groups = QChatListActivityTest.groupsOf(home.get());
		SynchImService synced = QChatListActivityTest.startSync(groups);
		final ListView list = (ListView) groups.findViewById(R.id.lv_list);
		// once synced (the chat database keeps groups an earlier test stored), his groups the server lists, not the
		// recommended ones
		Set<String> his = QChatListActivityTest.serverGroups("h:j_demo");
		JcSession.waitFor(() -> shadowOf(synced).isStoppedBySelf() && QChatListActivityTest.listed(list).equals(his));

		HSession.tap(groups.findViewById(R.id.et_keyword));
		Intent find = shadowOf(groups).getNextStartedActivity();
		assertNotNull("the search bar opened nothing", find);
		assertEquals(QSearchResultActivity.class.getName(), find.getComponent().getClassName());
		return Robolectric.buildActivity(QSearchResultActivity.class, find).setup().get();
	}
}
