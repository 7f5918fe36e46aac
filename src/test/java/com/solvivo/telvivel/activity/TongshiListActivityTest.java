package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's colleague list (同事, from the chat box's contacts header): the colleagues the server answers
 * (MyColleaguesList) are listed, and a row opens the colleague's details under "h:" + IMUserName.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TongshiListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheColleaguesAndOpensTheDetailOfARow() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// as ChatCustomerListActivity's 同事 row opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TongshiListActivity.class);
		TongshiListActivity activity = Robolectric.buildActivity(TongshiListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_tongshi);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("周工长", ((TextView) first.findViewById(R.id.tv_menu_child)).getText().toString());

		list.performItemClick(first, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatUserDetailAgentActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("h:jts_zhou", detail.getStringExtra("agentName"));
		// let the list's requests end before the next test
		deadline = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
