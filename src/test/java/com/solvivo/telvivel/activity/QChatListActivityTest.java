package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.manager.ImDbManager;
import com.solvivo.telvivel.service.TelviVel_ChatService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * H's group chats: the list asks the chat server over the socket for the user's groups
 * (getgrouplist, then getgroupinfo for each new one), shows them, and a row opens that group's chat;
 * the group chat's settings show the group's members as the server lists them (getgroupuserlist), and
 * their 聊天记录 the group's messages the server kept (getGroupChatMsgHistory). The user logs in as
 * h_qunliao, a member of two groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class QChatListActivityTest {
	private ServiceController<TelviVel_ChatService> service;
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void connect() throws Exception {
		HSession.login("h_qunliao", "h_pass345");
		// The chat database is one open instance for the whole run: a fresh start holds none of
		// these groups.
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		for (String id : new String[] { "970001", "970002" }) {
			db.deleteChatGroupMy(id);
			db.deleteChatGroup(id);
		}
		// the chat service the login started
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (chat != null && !TelviVel_ChatService.class.getName().equals(chat.getComponent().getClassName())) {
			chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		service = Robolectric.buildService(TelviVel_ChatService.class, chat).create().startCommand(0, 1);
		waitFor(() -> TelviVel_ChatService.isConnect && "h:h_qunliao".equals(TelviVel_ChatService.userName));
		assertTrue(TelviVel_ChatService.isConnect);
	}

	@After
	public void stop() {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		if (service != null)
			service.destroy();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String rowName(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void listsTheUsersGroupsAndARowOpensTheGroupChat() throws Exception {
		// As the chat box's 群聊 button opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QChatListActivity.class);
		ActivityController<QChatListActivity> c = Robolectric.buildActivity(QChatListActivity.class, intent).setup();
		screens.add(c);
		QChatListActivity<?> activity = c.get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		assertEquals(2, list.getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		names.add(rowName(list, 0));
		names.add(rowName(list, 1));
		assertTrue(names.toString(), names.contains("工地协调群") && names.contains("材料采购群"));

		int row = names.indexOf("工地协调群");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("970001", open.getStringExtra("group_id"));

		// the group chat it opens is headed with the group's name
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		screens.add(chat);
		shadowOf(Looper.getMainLooper()).idle();
		String head = ((TextView) chat.get().findViewById(R.id.tv_head)).getText().toString();
		assertTrue(head, head.startsWith("工地协调群"));
	}

	@Test
	public void theGroupChatsSettingsShowTheMembersTheServerLists() throws Exception {
		// the group as the list's sync stores it
		ImChatGroup group = new ImChatGroup();
		group.serverid = "970001";
		group.name = "工地协调群";
		group.grouphost_agentid = "h:h_qunliao";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertChatGroup(group);
		// the group chat as the list's row opens it; its header button opens the settings
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("group_id", "970001");
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		screens.add(chat);
		chat.get().findViewById(R.id.ll_header_right).performClick();
		Intent open = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ChatGroupDetailActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<ChatGroupDetailActivity> c = Robolectric.buildActivity(ChatGroupDetailActivity.class, open).setup();
		screens.add(c);
		ChatGroupDetailActivity detail = c.get();
		final GridView members = (GridView) detail.findViewById(R.id.chat_group_chat_detail_gv);
		waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2);

		// the host first, then the other member, then the add and (for the host) delete tiles
		assertEquals(4, members.getAdapter().getCount());
		assertEquals("h_qunliao", memberName(members, 0));
		assertEquals("r2_peer", memberName(members, 1));
		assertEquals("工地协调群",
				((TextView) detail.findViewById(R.id.chat_group_chat_detail_tv_groupname)).getText().toString());

		// 聊天记录: the group's messages the chat server kept (getGroupChatMsgHistory), oldest first
		detail.findViewById(R.id.chat_group_chat_message_rl).performClick();
		ActivityController<ChatMessagesActivity> history = Robolectric.buildActivity(ChatMessagesActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		screens.add(history);
		final ListView messages = (ListView) history.get().findViewById(R.id.chatmessage_lv);
		waitFor(() -> messages.getAdapter().getCount() == 2);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("明早八点开工", messageText(messages, 0));
		assertEquals("水电下午验收", messageText(messages, 1));
	}

	private static String messageText(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.chatmessage_content_tv)).getText()
				.toString();
	}

	private static String memberName(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.chat_group_chat_detail_gvitem_name))
				.getText().toString();
	}
}
