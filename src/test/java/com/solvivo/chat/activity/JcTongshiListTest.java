package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's colleague list (同事列表, the chat address list's header item that AgentApp registers): the
 * colleagues the server answers (MyColleaguesList) are listed under their shown name, and a row
 * opens the colleague's detail under the IM name "h:" + IMUserName.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcTongshiListTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheColleaguesAndOpensTheDetailOfARow() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), TongshiListActivity.class);
		TongshiListActivity activity = Robolectric.buildActivity(TongshiListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_tongshi);
		JcSession.waitFor(() -> JcSession.count(list) >= 2);
		assertEquals(2, JcSession.count(list));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("周工长", ((TextView) first.findViewById(R.id.tv_menu_child)).getText().toString());
		// no shown name: the nickname
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("小吴", ((TextView) second.findViewById(R.id.tv_menu_child)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("h:jts_zhou", detail.getStringExtra("agentName"));
		assertEquals("TongshiListActivity", detail.getStringExtra("fromActivity"));
	}
}
