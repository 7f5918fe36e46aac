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
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ImDbManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The chat box's contacts tab: the friends the contact sync stored in the chat database are listed
 * under their nicknames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatCustomerListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheStoredFriends() {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// a friend as the contact sync stores it
		ImContact friend = new ImContact();
		friend.name = "h:wangwu";
		friend.nickname = "王五";
		friend.online = "1";
		friend.contact_group_id = "50";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertContact(friend);

		// As the chat box's contacts tab opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatCustomerListActivity.class);
		ChatCustomerListActivity activity = Robolectric.buildActivity(ChatCustomerListActivity.class, intent)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(R.id.elv_haoyou_menu);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王五", ((TextView) row.findViewById(R.id.tv_menu_child)).getText().toString());
	}
}
