package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.activity.MainActivity;
import com.solvivo.telvivel.entity.ImChatGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * H's group member invite (选择联系人: after h_invite's login, 消息, its 通讯录, 群聊, the group's chat, its settings'
 * add tile with the group as "groupinfo"): the chosen contact is invited over the chat socket (batchInvite); on the server's
 * "joined" answer the contact is stored as a member and the screen closes with result 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class ChatGroupMemberAddActivityTest {
	private ServiceController<TelviVel_ChatService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void stop() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		if (service != null)
			service.destroy();
		HSession.settle();
	}

	@Test
	public void invitesTheChosenContactIntoTheGroup() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the login, 消息, its 通讯录 (which syncs the friend hga_xu), the 群聊 row and the group's row
		MainActivity home = HSession.openMain("h_invite", "h_pass347");
		service = ChatTabCoustomerListActivityTest.chat("h:h_invite");
		ChatCustomerListActivity contacts = ChatTabCoustomerListActivityTest.contacts(ChatTabCoustomerListActivityTest.box(home));
		final ImDbManager db = new ImDbManager(contacts);
		HSession.waitFor(() -> db.getContact("h:hga_xu") != null);
		HSession.tap(contacts.findViewById(R.id.rl_function_icon_bg2));
		ActivityController<QChatListActivity> groups = Robolectric.buildActivity(QChatListActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup();
		screens.add(groups);
		final ListView rows = (ListView) groups.get().findViewById(R.id.lv_list);
		HSession.waitFor(() -> rows.getAdapter().getCount() == 1);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// the group chat, its settings (the members the server lists) and their add tile
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(groups.get()).getNextStartedActivity()).setup();
		screens.add(chat);
		HSession.tap(chat.get().findViewById(R.id.ll_header_right));
		ActivityController<ChatGroupDetailActivity> settings = Robolectric.buildActivity(ChatGroupDetailActivity.class,
				shadowOf(chat.get()).getNextStartedActivity()).setup();
		screens.add(settings);
		final GridView members = (GridView) settings.get().findViewById(R.id.chat_group_chat_detail_gv);
		HSession.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2);
		members.getAdapter().getView(1, null, members).findViewById(R.id.chat_group_chat_detail_gvitem_avater).performClick();
		Intent intent = shadowOf(settings.get()).getNextStartedActivity();
		assertEquals("970301", ((ImChatGroup) intent.getSerializableExtra("groupinfo")).serverid);

		final ChatGroupMemberAddActivity activity = Robolectric.buildActivity(ChatGroupMemberAddActivity.class, intent)
				.setup().get();
		// the screen is the task's top (the chat service asks for it when the answer comes)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		ListView list = (ListView) activity.findViewById(R.id.elv_groupmembers);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("h:hga_xu".equals(((ImContact) list.getAdapter().getItem(i)).name)) {
				row = i;
			}
		}
		assertTrue("the contact is offered", row >= 0);
		// a finger on his row as laid out, beside the letter bar
		final int shown = row;
		HSession.waitFor(() -> list.getChildCount() > shown);
		HSession.tap(list.getChildAt(shown));
		activity.findViewById(R.id.ll_header_right).performClick();

		HSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(db.searchImChatGroupMember("小许师傅", "970301"));
		// one invitation, sent once
		String kept = kept();
		assertEquals(kept, 1, kept.split("\"groupid\":\"970301\"", -1).length - 1);
		assertTrue(kept, kept.contains("h:hga_xu"));
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/socket:batchInvite").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
