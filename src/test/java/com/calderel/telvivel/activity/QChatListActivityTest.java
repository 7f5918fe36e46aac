package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.fragment.MessageAndListFragment;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.SynchImService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

/**
 * J's group list (群聊列表, from the address list's 群聊 row): the screen starts the chat sync, which
 * stores the user's groups the chat server lists (getGroupInfoByUserName) and friends with their
 * remarks (getFriends); its broadcast makes the list show the groups, and a row opens that group's chat,
 * which shows the group's history from the chat server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class QChatListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ActivityController<MainActivity> home;

	@After
	public void settle() {
		// the user leaves the main screen, whose chat tab no later message redraws (a later test's, under its app's commands)
		if (home != null) {
			home.pause().stop().destroy();
		}
		JcSession.settle();
	}

	@Test
	public void showsTheSyncedGroupsAndOpensOne() throws Exception {
		JcSession.login();
		// as the address list's 群聊 row opens it: no extras
		Intent intent = new Intent(AgentApp.getInstance(), QChatListActivity.class);
		QChatListActivity activity = Robolectric.buildActivity(QChatListActivity.class, intent).setup().get();
		Intent sync = shadowOf(activity).getNextStartedService();
		assertNotNull(sync);
		assertEquals(SynchImService.class.getName(), sync.getComponent().getClassName());
		SynchImService synced = Robolectric.buildService(SynchImService.class, sync).create().startCommand(0, 1).get();

		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		// the list the sync made (the chat database keeps groups of earlier tests): his groups the server lists, 瓷砖团购群 first
		Set<String> his = serverGroups("h:j_demo");
		JcSession.waitFor(() -> shadowOf(synced).isStoppedBySelf() && listed(list).equals(his));
		assertEquals("瓷砖团购群", ((ImChatGroup) list.getAdapter().getItem(0)).name);

		// the sync stored the user's friends with their remarks too (getFriends)
		ImDbManager db = new ImDbManager(AgentApp.getInstance());
		assertTrue(db.isMyContact("h:jgm_wang", "我的好友"));
		assertEquals("王师傅", db.getContact("h:jgm_wang").RemarksName);

		// a finger on the group's row as laid out, beside the letter bar
		HSession.awaitAnswers(); // each of the sync's broadcasts reloads the list: the last one shown
		HSession.tap(groupRow(list, "980007"));
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("980007", chat.getStringExtra("group_id"));

		// the group's chat shows the group's history from the chat server (getGroupChatHistoryByPage)
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		final ListView messages = (ListView) group.findViewById(R.id.lv);
		// its two first messages, and any a test before sent it (ChatSettingGroupActivityTest's)
		int stored = JcSession.store("chat").split("\"houseid\":\"980007\"", -1).length - 1;
		JcSession.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == stored);
		assertEquals(stored, messages.getAdapter().getCount());
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < stored; i++) {
			shown.add(((TelviVel) messages.getAdapter().getItem(i)).message);
		}
		assertEquals(shown.toString(), shown.indexOf("团购群建好了，欢迎大家") + 1, shown.indexOf("本周瓷砖团购价已更新"));
	}

	/** j_demo's 消息 → 通讯录 → 群聊 by finger from his login: once synced, the groups he is in, 瓷砖团购群 and his own 门店材料群. */
	@Test
	public void listsTheGroupsTheUserIsInAndHosts() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class, JcSession.login()).setup();
		QChatListActivity groups = groupsOf(home.get());
		SynchImService synced = startSync(groups);
		ListView list = (ListView) groups.findViewById(R.id.lv_list);
		Set<String> his = serverGroups("h:j_demo");
		JcSession.waitFor(() -> shadowOf(synced).isStoppedBySelf() && listed(list).equals(his));
		HSession.awaitAnswers(); // each of the sync's broadcasts reloads the list: the last one shown
		List<String> shown = JcSession.shown(list, R.id.tv_name);
		assertTrue(shown.toString(), shown.contains("瓷砖团购群") && shown.contains("门店材料群"));
	}

	/** j_demo's 消息 → 通讯录 → 群聊 by finger on his main screen: the group list it opens. */
	static QChatListActivity groupsOf(MainActivity main) {
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2));
		MessageAndListFragment chat = (MessageAndListFragment) main.getSupportFragmentManager().findFragmentByTag("message");
		HSession.tap(chat.getView().findViewById(R.id.rbtn_haoyou_list));
		HSession.tap(JcSession.row((ListView) chat.getView_pager().getChildAt(1).findViewById(R.id.lv), R.id.tv_name, "群聊"));
		return Robolectric.buildActivity(QChatListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The chat sync the screen (or an answer on it) started, run (the chat service the login started comes first). */
	static SynchImService startSync(Activity groups) {
		Intent started = shadowOf(groups).getNextStartedService();
		while (started != null && !SynchImService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(groups).getNextStartedService();
		}
		assertNotNull("the group list started no chat sync", started);
		return Robolectric.buildService(SynchImService.class, started).create().startCommand(0, 1).get();
	}

	/** The ids of the groups the server lists the member in (j_demo: 瓷砖团购群, his own 门店材料群, and any a test before made with him). */
	static Set<String> serverGroups(String member) throws Exception {
		Set<String> ids = new HashSet<>();
		for (JsonElement group : JsonParser.parseString(JcSession.store("chatUserGroups")).getAsJsonArray()) {
			if (member.equals(group.getAsJsonObject().get("member").getAsString())) {
				ids.add(group.getAsJsonObject().get("groupid").getAsString());
			}
		}
		return ids;
	}

	/** The ids of the groups the list shows. */
	static Set<String> listed(ListView list) {
		Set<String> ids = new HashSet<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ImChatGroup) {
				ids.add(((ImChatGroup) list.getAdapter().getItem(i)).serverid);
			}
		}
		return ids;
	}

	/** The laid-out row of the group with that id (two groups may share a name). */
	static View groupRow(ListView list, String id) {
		return JcSession.rowWhere(list, r -> list.getItemAtPosition(list.getPositionForView(r)) instanceof ImChatGroup
				&& id.equals(((ImChatGroup) list.getItemAtPosition(list.getPositionForView(r))).serverid));
	}
}
