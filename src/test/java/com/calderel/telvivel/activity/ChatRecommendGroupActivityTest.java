package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.SynchImService;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.HcLogin;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.MainTabActivity;
import com.pelmetro.homecloud.activity.MainTabActivityTest;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * J's recommended groups (群聊推荐, from the chat list's recommend row): the groups the chat server
 * recommends (recommendGroup) are listed with 进入 for joined ones and 加入 for the others; 进入 on a
 * joined group not yet stored syncs it (getGroupInfo) and opens its group chat; 加入 joins the group
 * over the chat socket (joingroup) and opens its chat, and the chat sync its answer starts keeps the group on the
 * phone. Whether a group is joined is the caller's own: HC's
 * hc_test, in 瓷砖团购群 but not 门店材料群, is offered the recommend row on his 消息 list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatRecommendGroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ServiceController<TelviVel_ChatService> chat;
	private ActivityController<ChatTabCoustomerListActivity> hcTab;

	@After
	public void settle() {
		if (chat != null) {
			chat.destroy();
		}
		if (hcTab != null) {
			hcTab.pause().stop().destroy();
		}
		JcSession.settle();
	}

	@Test
	public void listsTheRecommendedGroupsAndEntersAJoinedOne() {
		JcSession.login();
		final ImDbManager db = new ImDbManager(AgentApp.getInstance());
		// the joined group is not stored yet
		db.deleteChatGroupMy("980001");
		// as CommandRecommendGroup.jumpChatListActivityItem opens it: no extras
		Intent intent = new Intent(AgentApp.getInstance(), ChatRecommendGroupActivity.class);
		ChatRecommendGroupActivity activity = Robolectric.buildActivity(ChatRecommendGroupActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		JcSession.waitFor(() -> JcSession.count(list) == 2);
		assertEquals(2, JcSession.count(list));

		View joined = list.getAdapter().getView(0, null, list);
		assertEquals("门店材料群", ((TextView) joined.findViewById(R.id.tv_name)).getText().toString());
		Button enter = (Button) joined.findViewById(R.id.btn_join);
		assertEquals("进入", enter.getText().toString()); // his own group; 瓷砖团购群 (980003), which he is not in, says 加入

		HSession.tap(JcSession.row(list, R.id.tv_name, "门店材料群").findViewById(R.id.btn_join));
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("980001", chat.getStringExtra("group_id"));
		assertEquals("门店材料群", db.getChatGroupByID("980001").name);
	}

	@Test
	public void joiningARecommendedGroupOpensItsChat() throws Exception {
		JcSession.login("j_rank", "jpass112"); // in no group: j_demo's groups stay the group-list tests' own
		chat = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
		new ImDbManager(AgentApp.getInstance()).deleteChatGroupMy("980003");
		ChatRecommendGroupActivity activity = Robolectric.buildActivity(ChatRecommendGroupActivity.class,
				new Intent(AgentApp.getInstance(), ChatRecommendGroupActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_list);
		JcSession.waitFor(() -> JcSession.count(list) == 2);

		// 加入 (joingroup over the chat socket): the server adds the user to the group's members
		HSession.tap(JcSession.row(list, R.id.tv_name, "瓷砖团购群").findViewById(R.id.btn_join));
		JcSession.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent group = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("980003", group.getStringExtra("group_id"));
		String members;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chatGroupMembers").openStream()) {
			members = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(members, members.contains("\"groupid\":\"980003\",\"member\":\"" + ChatInit.getImusername() + "\""));
		// the chat sync the join's answer started keeps the group on his phone
		SynchImService sync = QChatListActivityTest.startSync(activity);
		JcSession.waitFor(() -> shadowOf(sync).isStoppedBySelf());
		assertEquals("瓷砖团购群", new ImDbManager(AgentApp.getInstance()).getChatGroupByID("980003").name);
	}

	/**
	 * hc_test's 消息 list offers 群聊推荐 (he is not in the first recommended group, 门店材料群); a finger on it lists
	 * 门店材料群 to 加入 and 瓷砖团购群, his, to 进入; 加入 opens 门店材料群's chat, and back from it the list the server
	 * answers again says 进入; once the chat sync that the join's answer starts has run, 进入 opens the group's chat.
	 */
	@Test
	@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
	public void hcIsOfferedTheGroupsHeIsNotInAndJoinsOne() {
		ActivityController<ChatRecommendGroupActivity> groups = hcGroups();
		ListView list = (ListView) groups.get().findViewById(R.id.lv_list);
		assertEquals("进入", ((Button) JcSession.row(list, R.id.tv_name, "瓷砖团购群").findViewById(R.id.btn_join)).getText().toString());
		Button join = (Button) JcSession.row(list, R.id.tv_name, "门店材料群").findViewById(R.id.btn_join);
		assertEquals("加入", join.getText().toString());

		HSession.tap(join);
		Intent opened = HcLogin.next(groups.get());
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("980001", opened.getStringExtra("group_id"));
		HSession.awaitAnswers(); // 加入成功: the screen's own mark, before it is left for the chat
		AtomicInteger loads = new AtomicInteger();
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				loads.incrementAndGet();
			}
		});
		groups.pause().stop().restart().resume(); // back from the chat: the list is asked for again
		JcSession.waitFor(() -> loads.get() > 0);
		Button enter = (Button) JcSession.row(list, R.id.tv_name, "门店材料群").findViewById(R.id.btn_join);
		assertEquals("进入", enter.getText().toString());

		// the chat sync the join's answer started keeps the group on his phone: 进入 opens its chat at the first finger
		SynchImService sync = QChatListActivityTest.startSync(groups.get());
		JcSession.waitFor(() -> shadowOf(sync).isStoppedBySelf());
		assertEquals("门店材料群", new ImDbManager(groups.get()).getChatGroupByID("980001").name);
		HSession.tap(enter);
		assertEquals("980001", HcLogin.next(groups.get()).getStringExtra("group_id"));
		groups.pause().stop().destroy();
	}

	/** hc_test, freshly logged in (his chat connected), on his 消息 list: the row 群聊推荐, offered, and a finger on it; the groups it opens. */
	private ActivityController<ChatRecommendGroupActivity> hcGroups() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
		for (Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); chat == null && s != null;
				s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
			chat = TelviVel_ChatService.class.getName().equals(s.getComponent().getClassName())
					? Robolectric.buildService(TelviVel_ChatService.class, s).create().startCommand(0, 1) : null;
		}
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		hcTab = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent()).setup();
		View offer = JcSession.row((ListView) hcTab.get().findViewById(R.id.lv), R.id.tv_name, "群聊推荐");
		assertTrue(JcSession.texts(offer), JcSession.texts(offer).contains("|为您推荐本市优质房聊群|"));
		HSession.tap(offer);
		return Robolectric.buildActivity(ChatRecommendGroupActivity.class, HcLogin.next(hcTab.get())).setup();
	}

	/**
	 * A finger on 进入 of hc_test's own 瓷砖团购群, which his phone does not hold yet: the group synced from the server
	 * (getGroupInfo, getGroupUserList), its chat opens at once and takes a message. (JUnit runs it before
	 * hcIsOfferedTheGroupsHeIsNotInAndJoinsOne, whose join of 门店材料群 ends the offer.)
	 */
	@Test
	@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
	public void hcEntersHisOwnGroupAtTheFirstFinger() {
		ActivityController<ChatRecommendGroupActivity> groups = hcGroups();
		HSession.tap(JcSession.row((ListView) groups.get().findViewById(R.id.lv_list), R.id.tv_name, "瓷砖团购群").findViewById(R.id.btn_join));
		ChatActivity group = HcLogin.open(ChatActivity.class, HcLogin.next(groups.get()));
		assertEquals("980003", group.getIntent().getStringExtra("group_id"));
		((EditText) group.findViewById(R.id.et_keywored)).setText("样砖明天到店");
		HSession.tap(group.findViewById(R.id.btn_sub));
		JcSession.waitFor(() -> JcSession.store("chat").contains("样砖明天到店"));
		groups.pause().stop().destroy();
	}
}
