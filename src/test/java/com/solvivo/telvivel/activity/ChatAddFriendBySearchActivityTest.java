package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * H's add-friend search (after the login, the chat box's + and its 添加好友 menu item): the typed keyword searches the chat
 * users (IMsearchPerson), the hits are listed, and a hit opens the user's details as a search result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class ChatAddFriendBySearchActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Lets the main screen's requests answer before the next test's fresh application. */
	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void aKeywordListsTheMatchingUsersAndAHitOpensTheDetails() throws Exception {
		// the login, 消息, its header's + and the popup's 添加好友
		ChatTabCoustomerListActivity box = ChatTabCoustomerListActivityTest.box(HSession.openMain());
		HSession.tap(box.findViewById(R.id.ll_header_right));
		ListView menu = (ListView) shadowOf(box.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop);
		assertEquals("添加好友", ((java.util.Map<?, ?>) menu.getAdapter().getItem(1)).get("title"));
		menu.performItemClick(null, 1, 1);
		ChatAddFriendBySearchActivity activity = Robolectric.buildActivity(ChatAddFriendBySearchActivity.class,
				shadowOf(box).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_keyword)).setText("何");
		ListView list = (ListView) activity.findViewById(R.id.lv_friend);
		long deadline = System.currentTimeMillis() + 10000;
		while (JcSession.count(list) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, JcSession.count(list));
		int first = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(first, null, list);
		assertEquals("jc-何设计", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		list.performItemClick(row, first, first);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("j:jsearch_he", detail.getStringExtra("agentName"));
		assertEquals("ChatAddFriendBySearchActivity", detail.getStringExtra("fromActivity"));
	}

	@Test
	public void anAddTheChatCannotSendClosesItsSpinnerAndSaysSo() throws Exception {
		// the same path, with the chat connection not up (its service not running)
		ChatTabCoustomerListActivity box = ChatTabCoustomerListActivityTest.box(HSession.openMain());
		HSession.tap(box.findViewById(R.id.ll_header_right));
		((ListView) shadowOf(box.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_refresh_pop))
				.performItemClick(null, 1, 1);
		ChatAddFriendBySearchActivity activity = Robolectric.buildActivity(ChatAddFriendBySearchActivity.class,
				shadowOf(box).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_keyword)).setText("何");
		ListView list = (ListView) activity.findViewById(R.id.lv_friend);
		HSession.waitFor(() -> JcSession.count(list) == 1 && list.getChildCount() > list.getHeaderViewsCount());

		HSession.tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_add_not));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("添加失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
