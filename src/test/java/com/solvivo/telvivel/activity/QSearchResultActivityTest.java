package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.entity.ImChatGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.StandInServer;

/**
 * H's group search (群聊 search, from the group list's search bar with the user's groups as "data"):
 * a typed word keeps the groups whose names hold it, and a found group's row opens its group chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class QSearchResultActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void findsTheGroupByNameAndOpensItsChat() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		ArrayList<ImChatGroup> groups = new ArrayList<ImChatGroup>();
		for (String[] g : new String[][] { { "970201", "工地协调群" }, { "970202", "材料采购群" } }) {
			ImChatGroup group = new ImChatGroup();
			group.serverid = g[0];
			group.name = g[1];
			groups.add(group);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QSearchResultActivity.class);
		intent.putExtra("data", groups);
		QSearchResultActivity activity = Robolectric.buildActivity(QSearchResultActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.et_keyword)).setText("采购");
		final ListView result = (ListView) activity.findViewById(R.id.lv_result);
		long deadline = System.currentTimeMillis() + 10000;
		while ((result.getAdapter() == null || result.getAdapter().getCount() == 0) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, result.getAdapter().getCount());
		assertEquals("材料采购群", ((ImChatGroup) result.getAdapter().getItem(0)).name);

		result.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("970202", chat.getStringExtra("group_id"));
	}
}
