package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The chat box's contacts tab after H's login: it asks the chat server for the user's friends
 * (getbuddyV2 over the chat socket), fetches their details (IM_BlockUser) and stores them; back on the
 * tab, it lists them under their names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.solvivo.home.AgentApp.class)
public class ChatCustomerListActivityTest {
	private ServiceController<TelviVel_ChatService> service;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		HSession.settle();
	}

	@Test
	public void listsTheFriendsTheChatServerKeeps() {
		HSession.login();
		// the chat service the login started
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (chat != null && !TelviVel_ChatService.class.getName().equals(chat.getComponent().getClassName())) {
			chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		service = Robolectric.buildService(TelviVel_ChatService.class, chat).create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect && "h:h_test".equals(TelviVel_ChatService.userName));
		assertTrue(TelviVel_ChatService.isConnect);

		// as the chat box's contacts tab opens it: it asks for the friends and stores them
		ActivityController<ChatCustomerListActivity> tab = Robolectric.buildActivity(ChatCustomerListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatCustomerListActivity.class)).setup();
		ImDbManager contacts = new ImDbManager(tab.get());
		HSession.waitFor(() -> !contacts.getListContact().isEmpty());
		// back on the tab, it lists what it stored
		tab.pause().resume();
		ListView list = (ListView) tab.get().findViewById(R.id.elv_haoyou_menu);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王师傅", ((TextView) row.findViewById(R.id.tv_menu_child)).getText().toString());
	}
}
