package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandInServer;

/**
 * H's friend search (搜索好友, the message box's search button, after the login): a typed name finds the
 * contacts the box's 通讯录 synced from the chat server (getbuddyV2), and a found contact's row opens the
 * chat with that contact ("form").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class ChatSearchFriendsActivityTest {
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
	public void findsTheSyncedContactAndOpensItsChat() {
		MainActivity home = HSession.openMain();
		// the chat service the login started (Robolectric only records the start)
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (chat != null && !TelviVel_ChatService.class.getName().equals(chat.getComponent().getClassName())) {
			chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		service = Robolectric.buildService(TelviVel_ChatService.class, chat).create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect && "h:h_test".equals(TelviVel_ChatService.userName));

		// 消息, then its 通讯录, whose list asks the chat server for the friends and stores them
		HSession.tap(((ViewGroup) home.findViewById(R.id.tab)).getChildAt(2));
		ChatTabCoustomerListActivity box = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		((RadioButton) box.findViewById(R.id.rbtn_haoyou_list)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowTabHost host = Shadow.extract(box.getTabHost());
		ChatCustomerListActivity contacts = Robolectric.buildActivity(ChatCustomerListActivity.class,
				shadowOf(host.getCurrentTabSpec()).getContentAsIntent()).setup().get();
		ImDbManager db = new ImDbManager(contacts);
		HSession.waitFor(() -> !db.getListContact().isEmpty());

		box.findViewById(R.id.ll_header_right2).performClick();
		ChatSearchFriendsActivity activity = Robolectric.buildActivity(ChatSearchFriendsActivity.class,
				shadowOf(box).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.et_search)).setText("王");
		ListView list = (ListView) activity.findViewById(R.id.lv_search);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("h:jgm_wang", ((ImContact) list.getAdapter().getItem(0)).name);

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("h:jgm_wang", open.getStringExtra("form"));
	}
}
