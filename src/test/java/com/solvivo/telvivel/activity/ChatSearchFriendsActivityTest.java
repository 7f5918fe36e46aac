package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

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
 * H's friend search (搜索好友, from the chat contacts' search button): a typed name finds the stored
 * contacts whose names hold it, and a found contact's row opens the chat with that contact ("form").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatSearchFriendsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void findsTheStoredContactAndOpensItsChat() {
		UserInfo info = new UserInfo();
		// a user of its own: the chat database is shared by the run's tests
		info.soufunid = "10041";
		info.username = "h_searchfriends";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		for (String[] c : new String[][] { { "h:hsf_liu", "刘工长" }, { "h:hsf_chen", "陈设计师" } }) {
			ImContact contact = new ImContact();
			contact.name = c[0];
			contact.nickname = c[1];
			contact.contact_group_id = "我的好友";
			db.insertContact(contact);
		}

		// as the chat contacts' search button opens it: no extras
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSearchFriendsActivity.class);
		ChatSearchFriendsActivity activity = Robolectric.buildActivity(ChatSearchFriendsActivity.class, intent)
				.setup().get();
		((EditText) activity.findViewById(R.id.et_search)).setText("工长");
		ListView list = (ListView) activity.findViewById(R.id.lv_search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("h:hsf_liu", ((ImContact) list.getAdapter().getItem(0)).name);

		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("h:hsf_liu", chat.getStringExtra("form"));
	}
}
