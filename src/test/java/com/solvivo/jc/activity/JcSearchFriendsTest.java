package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.solvivo.home.HSession;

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

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 添加搜房好友 (SearchFriendsActivity; nothing in J starts it, the host opens it with ChatNO as H's
 * ChatInstallActivity does): the typed name is searched (SearchUserInfo), the found user is listed,
 * and 添加 adds the user to the chat as a visitor (AddVisitor) and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSearchFriendsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void findsTheUserAndAddsHimToTheChat() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), SearchFriendsActivity.class);
		intent.putExtra("ChatNO", "G5091");
		final SearchFriendsActivity activity = Robolectric.buildActivity(SearchFriendsActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.searchf_search)).setText("jc_friend_wu");
		HSession.tap(activity.findViewById(R.id.searchf_sure));
		final ListView list = (ListView) activity.findViewById(R.id.searchfriend_lv);
		JcSession.waitFor(() -> list.getVisibility() == View.VISIBLE && JcSession.count(list) == 1);
		assertEquals(1, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, new FrameLayout(activity));
		assertEquals("吴设计师", ((TextView) row.findViewById(R.id.searchfriends_item_company)).getText().toString());

		row.findViewById(R.id.searchfriends_item_add).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue("the friend was not added", activity.isFinishing());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/hChatGroupMembers").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(kept, kept.contains("\"chatno\":\"G5091\"") && kept.contains("\"soufunid\":\"58501\""));
	}
}
