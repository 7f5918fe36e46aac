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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * H's group chats (after h_qunliao's login: 消息, its 通讯录 and the 群聊 row): the list asks the chat server over the
 * socket for the user's groups (getgrouplist, then getgroupinfo for each new one), shows them, and a row opens that
 * group's chat; the group chat's settings show the group's members as the server lists them (getgroupuserlist), and
 * their 聊天记录 the group's messages the server kept (getGroupChatMsgHistory). h_qunliao is a member of two groups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class, shadows = ChatTabCoustomerListActivityTest.AnimatedTabHost.class)
public class QChatListActivityTest {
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

	private static String rowName(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void listsTheUsersGroupsAndARowOpensTheGroupChatWithItsMembersAndHistory() throws Exception {
		ChatTabCoustomerListActivity box = ChatTabCoustomerListActivityTest.box(HSession.openMain("h_qunliao", "h_pass345"));
		// The chat database is one open instance for the whole run: a fresh start holds none of these groups.
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		for (String id : new String[] { "970001", "970002" }) {
			db.deleteChatGroupMy(id);
			db.deleteChatGroup(id);
		}
		service = ChatTabCoustomerListActivityTest.chat("h:h_qunliao");
		ChatCustomerListActivity contacts = ChatTabCoustomerListActivityTest.contacts(box);
		HSession.tap(contacts.findViewById(R.id.rl_function_icon_bg2));
		ActivityController<QChatListActivity> c = Robolectric.buildActivity(QChatListActivity.class,
				shadowOf(contacts).getNextStartedActivity()).setup();
		screens.add(c);
		QChatListActivity<?> activity = c.get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		HSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		assertEquals(2, list.getAdapter().getCount());
		List<String> names = new ArrayList<String>();
		names.add(rowName(list, 0));
		names.add(rowName(list, 1));
		assertTrue(names.toString(), names.contains("工地协调群") && names.contains("材料采购群"));

		int row = names.indexOf("工地协调群");
		HSession.waitFor(() -> list.getChildCount() == 2);
		HSession.tap(list.getChildAt(row));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("970001", open.getStringExtra("group_id"));

		// the group chat it opens is headed with the group's name; its header button opens the settings
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
		screens.add(chat);
		shadowOf(Looper.getMainLooper()).idle();
		String head = ((TextView) chat.get().findViewById(R.id.tv_head)).getText().toString();
		assertTrue(head, head.startsWith("工地协调群"));
		HSession.tap(chat.get().findViewById(R.id.ll_header_right));
		open = shadowOf(chat.get()).getNextStartedActivity();
		assertEquals(ChatGroupDetailActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<ChatGroupDetailActivity> settings = Robolectric.buildActivity(ChatGroupDetailActivity.class, open).setup();
		screens.add(settings);
		ChatGroupDetailActivity detail = settings.get();
		final GridView members = (GridView) detail.findViewById(R.id.chat_group_chat_detail_gv);
		HSession.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() >= 2);

		// the host first, then the other member, then the add and (for the host) delete tiles
		assertEquals(4, members.getAdapter().getCount());
		assertEquals("h_qunliao", memberName(members, 0));
		assertEquals("r2_peer", memberName(members, 1));
		assertEquals("工地协调群",
				((TextView) detail.findViewById(R.id.chat_group_chat_detail_tv_groupname)).getText().toString());

		// 聊天记录: the group's messages the chat server kept (getGroupChatMsgHistory), oldest first
		HSession.tap(detail.findViewById(R.id.chat_group_chat_message_rl));
		ActivityController<ChatMessagesActivity> history = Robolectric.buildActivity(ChatMessagesActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		screens.add(history);
		final ListView messages = (ListView) history.get().findViewById(R.id.chatmessage_lv);
		HSession.waitFor(() -> messages.getAdapter().getCount() == 2);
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
