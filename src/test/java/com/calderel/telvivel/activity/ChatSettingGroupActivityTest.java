package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.chatmanager.tools.Tools;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.fragment.MessageAndListFragment;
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
import com.solvivo.jc.activity.MainActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * J's group chat settings (聊天设置, from a group chat's header button with extra groupid; the chat
 * from the row of 群聊, whose chat sync lists the user's groups and contacts): the group is synced
 * from the chat server (getGroupInfo, getGroupUserList) into the chat database and shown: its name,
 * notice, the user's own card name, and the members with the host first, then the add and (for the
 * host) delete tiles; the user's own card name is changed on the server (updategroupcard), and his
 * card in his other group stays. A group the user makes of two contacts (batchInviteCreate, 发起群聊)
 * counts its three members in its
 * chat's title; a message sent to it reaches both other members, a member's reply (sent without a
 * time, which the server gives it) shows in the open group chat; its settings show it as the others.
 * 消息免打扰 (the picture iv_ignore, setGroupFlag): J's j_demo and HC's hc_test each mute their 瓷砖团购群, which
 * stays muted when the settings are left and opened again (meanwhile a message to it shows its row on 消息 with the mute
 * mark drawn, and J's to his other group none), and unmute it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatSettingGroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ServiceController<TelviVel_ChatService> chat;
	private ActivityController<MainActivity> home;
	private ActivityController<ChatTabCoustomerListActivity> hcTab;

	@After
	public void settle() {
		if (chat != null) {
			chat.destroy();
		}
		// the user leaves the main screen, whose chat tab no later message redraws
		if (home != null) {
			home.pause().stop().destroy();
		}
		if (hcTab != null) {
			hcTab.pause().stop().destroy();
		}
		JcSession.settle();
	}

	/**
	 * Logs j_qunliao in (the main screen starts the chat service) and opens 消息 → 通讯录 → 群聊, whose
	 * chat sync (the service it starts) stores his groups and contacts; returns the group list once
	 * it shows the synced groups.
	 */
	private QChatListActivity groups() {
		home = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_qunliao", "jpass642")).setup();
		MainActivity main = home.get();
		JcSession.awaitHome(main);
		((ViewGroup) main.findViewById(R.id.tab)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MessageAndListFragment chats = (MessageAndListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		chats.getView().findViewById(R.id.rbtn_haoyou_list).performClick();
		ListView[] address = { null };
		JcSession.waitFor(() -> {
			for (int i = 0; i < chats.getView_pager().getChildCount(); i++) {
				ListView lv = (ListView) chats.getView_pager().getChildAt(i).findViewById(R.id.lv);
				for (int j = 0; j < lv.getAdapter().getCount(); j++) {
					if (lv.getAdapter().getItem(j) instanceof Map && "群聊".equals(((Map<?, ?>) lv.getAdapter().getItem(j)).get("title"))) {
						lv.performItemClick(lv.getAdapter().getView(j, null, lv), j, j);
						address[0] = lv;
					}
				}
			}
			return address[0] != null;
		});
		QChatListActivity list = Robolectric.buildActivity(QChatListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ServiceController<SynchImService> sync = null;
		for (Intent s = shadowOf(list).getNextStartedService(); s != null; s = shadowOf(list).getNextStartedService()) {
			if (TelviVel_ChatService.class.getName().equals(s.getComponent().getClassName())) {
				chat = Robolectric.buildService(TelviVel_ChatService.class, s).create().startCommand(0, 1);
			} else if (SynchImService.class.getName().equals(s.getComponent().getClassName())) {
				sync = Robolectric.buildService(SynchImService.class, s).create().startCommand(0, 1);
			}
		}
		// the list shows his groups once the chat sync has stored them (it stops itself when done),
		// not the recommended groups it shows while the chat database holds none
		SynchImService synced = sync.get();
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		JcSession.waitFor(() -> shadowOf(synced).isStoppedBySelf() && rows.getAdapter() != null && shows(rows, "门店材料群") && shows(rows, "水电协调群"));
		return list;
	}

	/**
	 * Taps the group list's row of that group, then 聊天设置 in its chat; returns the settings once they
	 * have loaded twice: from the chat database on resume, and again after the screen's own sync of the
	 * group (SynchSingleGroupManager), which would otherwise write the server's earlier card name over
	 * a change made meanwhile.
	 */
	private static ChatSettingGroupActivity settings(QChatListActivity list, String name) {
		ListView rows = (ListView) list.findViewById(R.id.lv_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (name.equals(((ImChatGroup) rows.getAdapter().getItem(i)).name)) {
				rows.performItemClick(null, i, i);
			}
		}
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		group.findViewById(R.id.iv_header).performClick();
		ActivityController<ChatSettingGroupActivity> settings = Robolectric.buildActivity(ChatSettingGroupActivity.class,
				shadowOf(group).getNextStartedActivity()).create();
		AtomicInteger loads = new AtomicInteger();
		((GridView) settings.get().findViewById(R.id.gv_member)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				loads.incrementAndGet();
			}
		});
		settings.start().postCreate(null).resume().visible();
		JcSession.waitFor(() -> loads.get() >= 2);
		return settings.get();
	}

	@Test
	public void showsTheGroupAndMembersTheServerHas() throws Exception {
		ChatSettingGroupActivity activity = settings(groups(), "门店材料群");
		final TextView name = (TextView) activity.findViewById(R.id.tv_groupname);
		final GridView members = (GridView) activity.findViewById(R.id.gv_member);
		// its three members and the add tile, and any member a test before joined (ChatRecommendGroupActivityTest's hc_test)
		int tiles = JcSession.store("chatGroupMembers").split("\"groupid\":\"980001\"", -1).length;
		JcSession.waitFor(() -> "门店材料群".equals(name.getText().toString()) && members.getAdapter().getCount() == tiles);

		assertEquals("门店材料群", name.getText().toString());
		assertEquals("周五盘点库存", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
		assertEquals("材料员小秦", ((TextView) activity.findViewById(R.id.tv_namecard)).getText().toString());
		assertEquals(tiles, members.getAdapter().getCount());
		assertEquals("店长老张", memberName(members, 0));
		assertEquals("王师傅", memberName(members, 1));
	}

	/** Each row's words name what it shows, laid out beside them: the mute picture in the row 消息免打扰, each value not over its label. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachRowShowsItsWordsBesideItsValue() {
		ChatSettingGroupActivity activity = settings(groups(), "门店材料群");
		TextView name = (TextView) activity.findViewById(R.id.tv_groupname);
		JcSession.waitFor(() -> "门店材料群".equals(name.getText().toString()));
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		View screen = activity.getWindow().getDecorView();
		Object[][] rows = { { "消息免打扰", R.id.iv_ignore }, { "群名称", R.id.tv_groupname }, { "我在本群的昵称", R.id.tv_namecard }, { "群公告", R.id.tv_notice } };
		for (Object[] row : rows) {
			ArrayList<View> found = new ArrayList<View>();
			screen.findViewsWithText(found, (String) row[0], View.FIND_VIEWS_WITH_TEXT);
			found.removeIf(v -> !row[0].equals(((TextView) v).getText().toString()));
			assertEquals(row[0] + " shown once", 1, found.size());
			View value = ((View) found.get(0).getParent()).findViewById((Integer) row[1]);
			Rect label = new Rect(), shown = new Rect();
			assertTrue(row[0] + ": its value not in its row", value != null && found.get(0).getGlobalVisibleRect(label) && value.getGlobalVisibleRect(shown));
			assertTrue(row[0] + " " + label + " covered by its value " + shown, shown.left >= label.right);
		}
	}

	@Test
	public void theOwnCardNameIsChanged() throws Exception {
		QChatListActivity list = groups();
		ChatSettingGroupActivity activity = settings(list, "水电协调群");
		final TextView card = (TextView) activity.findViewById(R.id.tv_namecard);
		JcSession.waitFor(() -> "张店长".equals(card.getText().toString()));

		// 我在本群的昵称 (updategroupcard)
		HSession.tap(activity.findViewById(R.id.rl_namecard));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_chat_custom_dialog_content)).setText("水电张");
		HSession.tap(edit.findViewById(R.id.tv_chat_custom_dialog_right));
		JcSession.waitFor(() -> "水电张".equals(card.getText().toString()));
		assertEquals("水电张", card.getText().toString());
		String members;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chatGroupMembers").openStream()) {
			members = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(members, members.contains("\"groupid\":\"980004\",\"member\":\"" + ChatInit.getImusername()
				+ "\",\"role\":\"1\",\"cardname\":\"水电张\""));

		// his other group's card name stays (the syncs of one group write his card into that group's row only):
		// his own message in 门店材料群 goes under 材料员小秦
		HSession.tap(JcSession.row((ListView) list.findViewById(R.id.lv_list), R.id.tv_name, "门店材料群"));
		ChatActivity other = Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) other.findViewById(R.id.et_keywored)).setText("盘点表已发");
		HSession.tap(other.findViewById(R.id.btn_sub));
		ListView rows = (ListView) other.findViewById(R.id.lv);
		JcSession.waitFor(() -> shows(rows, "盘点表已发"));
		assertTrue(JcSession.texts(rows), shows(rows, "材料员小秦"));
	}

	@Test
	public void aNewGroupTakesMessagesAndShowsItsSettings() throws Exception {
		QChatListActivity list = groups();
		JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
		List<String> received = new CopyOnWriteArrayList<String>();
		List<WebSocketClient> online = Arrays.asList(member("h:jq_li", received), member("h:jq_wu", received));
		// the chat sync names the contacts (GetUserInfoByUsername) in a thread of its own, which 发起群聊 lists
		ImDbManager contacts = new ImDbManager(list);
		JcSession.waitFor(() -> contacts.getListContact().stream().filter(c -> c.nickname != null && c.nickname.endsWith("师傅")).count() == 2);
		// 发起群聊 with the two contacts: the server makes the group (batchInviteCreate) and its chat opens
		HSession.tap(list.findViewById(R.id.ll_header_right));
		ChatGroupMemberAddActivity add = Robolectric.buildActivity(ChatGroupMemberAddActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		ListView friends = (ListView) add.findViewById(R.id.elv_groupmembers);
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			if (((ImContact) friends.getAdapter().getItem(i)).name.startsWith("h:jq_")) {
				friends.performItemClick(null, i, i);
			}
		}
		// the app sends it over the chat its ChatManager holds, and not at all while that socket is not open (no word, and
		// no reconnect in a test: its 5 s retry waits on the paused looper): still his and open at the finger, not only
		// before the members' sockets and the contacts' names
		JcSession.waitFor(() -> ChatManager.getInstance().getChatService() == chat.get() && chat.get().client.getConnectState());
		add.findViewById(R.id.ll_header_right).performClick();
		JcSession.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent opened = shadowOf(add).getNextStartedActivity();
		ChatActivity group = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		TextView title = (TextView) group.findViewById(R.id.tv_head);
		JcSession.waitFor(() -> title.getText().toString().contains("人)"));
		assertTrue(title.getText().toString(), title.getText().toString().endsWith("(3人)"));

		// a message typed and sent to the group (no recipient, the group's id) reaches both other members
		((EditText) group.findViewById(R.id.et_keywored)).setText("明早八点工地见");
		group.findViewById(R.id.btn_sub).performClick();
		JcSession.waitFor(() -> received.size() == 2);
		assertEquals(2, received.size());
		for (String m : received) {
			assertTrue(m, m.contains("明早八点工地见") && m.contains("\"form\":\"h:j_qunliao\""));
		}
		// a member's reply, sent as J's app sends it (no time), shows in the open group chat, which shows the
		// rows newer than its last (the message sent, timed to the second): the reply comes a second later
		ListView rows = (ListView) group.findViewById(R.id.lv);
		String sentAt = ((TelviVel) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).messagetime;
		JcSession.waitFor(() -> Tools.getDate().compareTo(sentAt) > 0);
		online.get(0).send("{\"command\":\"group_chat\",\"form\":\"h:jq_li\",\"houseid\":\"" + opened.getStringExtra("group_id")
				+ "\",\"message\":\"%E6%94%B6%E5%88%B0\",\"messagekey\":\"jq-li-1\",\"type\":\"home\",\"clienttype\":\"phone\"}");
		JcSession.waitFor(() -> shows(rows, "收到"));
		for (WebSocketClient m : online) {
			m.closeBlocking();
		}
		assertTrue("the reply does not show", shows(rows, "收到"));

		// 聊天设置: the group as the server made it: its host first (getGroupInfo), then its members,
		// then the add and (for the host) delete tiles
		group.findViewById(R.id.iv_header).performClick();
		Intent settings = shadowOf(group).getNextStartedActivity();
		ChatSettingGroupActivity activity = Robolectric.buildActivity(ChatSettingGroupActivity.class, settings).setup().get();
		final GridView members = (GridView) activity.findViewById(R.id.gv_member);
		JcSession.waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 5);
		assertEquals(5, members.getAdapter().getCount());
		assertEquals("群聊店长 李师傅", ((TextView) activity.findViewById(R.id.tv_groupname)).getText().toString());
		assertEquals("j_qunliao", memberName(members, 0));
	}

	/**
	 * While muted, a message to 瓷砖团购群 shows its row on 消息 with the mark drawn; a later one to his other group shows its
	 * row first, without it; once unmuted, a message to 瓷砖团购群 shows its row without it.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void jMutesItsGroupAndUnmutesIt() throws Exception {
		home = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_demo", "jpass123")).setup();
		QChatListActivity groups = QChatListActivityTest.groupsOf(home.get());
		MessageAndListFragment chats = (MessageAndListFragment) home.get().getSupportFragmentManager().findFragmentByTag("message");
		ListView messages = (ListView) chats.getView_pager().getChildAt(0).findViewById(R.id.lv);
		mutesAndUnmutes(groups, "980007", () -> {
			HSession.tap(chats.getView().findViewById(R.id.rbtn_xiaoxi_list));
			HSession.assertSeen(messaged(messages, "980007", "瓷砖团购群", "10:10").findViewById(R.id.iv_ignore_groupmsg));
			// his other group, his own, a later message: its row comes first
			assertFalse(messaged(messages, "980001", "门店材料群", "10:20").findViewById(R.id.iv_ignore_groupmsg).isShown());
			return null;
		});
		assertFalse(messaged(messages, "980007", "瓷砖团购群", "10:30").findViewById(R.id.iv_ignore_groupmsg).isShown());
	}

	@Test
	@Config(application = SolviVoApplication.class, shadows = MainTabActivityTest.ClearableTabHost.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hcMutesItsGroupAndUnmutesIt() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, HcLogin.login()).setup().get();
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		hcTab = Robolectric.buildActivity(ChatTabCoustomerListActivity.class,
				shadowOf(host.getSpecByTag(MainTabActivity.TAB_MESSAGE)).getContentAsIntent()).setup();
		HSession.tap(hcTab.get().findViewById(R.id.ll_header_contact)); // 通讯录
		ChatCustomerListActivity address = HcLogin.open(ChatCustomerListActivity.class, HcLogin.next(hcTab.get()));
		HSession.tap(JcSession.row((ListView) address.findViewById(R.id.lv), R.id.tv_name, "群聊"));
		mutesAndUnmutes(HcLogin.open(QChatListActivity.class, HcLogin.next(address)), "980003", () -> {
			HSession.assertSeen(messaged((ListView) hcTab.get().findViewById(R.id.lv), "980003", "瓷砖团购群", "10:10").findViewById(R.id.iv_ignore_groupmsg));
			return null;
		});
		assertFalse(messaged((ListView) hcTab.get().findViewById(R.id.lv), "980003", "瓷砖团购群", "10:30").findViewById(R.id.iv_ignore_groupmsg).isShown());
	}

	/**
	 * On the group list, once the chat sync it starts has stored the user's groups: a finger on 瓷砖团购群, its chat's
	 * 聊天设置 and there on 消息免打扰's picture mutes the group (the picture on); the settings left and opened again
	 * still show it on (the muted group's rows checked meanwhile); a finger on it again unmutes it (off).
	 */
	private static void mutesAndUnmutes(QChatListActivity groups, String id, Callable<?> whileMuted) throws Exception {
		HSession.awaitAnswers(); // the list's first load from the chat database, before the sync
		SynchImService sync = QChatListActivityTest.startSync(groups);
		ListView rows = (ListView) groups.findViewById(R.id.lv_list);
		Set<String> his = QChatListActivityTest.serverGroups(ChatInit.getImusername()); // the list the sync made, not the database's before it
		JcSession.waitFor(() -> shadowOf(sync).isStoppedBySelf() && QChatListActivityTest.listed(rows).equals(his));
		HSession.awaitAnswers(); // each of the sync's broadcasts reloads the list (a new adapter): the last one shown
		HSession.tap(JcSession.row(rows, R.id.tv_name, "瓷砖团购群"));
		Intent opened = shadowOf(groups).getNextStartedActivity();
		assertEquals(id, opened.getStringExtra("group_id"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();

		ActivityController<ChatSettingGroupActivity> settings = openSettings(chat);
		ImageView ignore = (ImageView) settings.get().findViewById(R.id.iv_ignore);
		assertFalse(on(ignore));
		HSession.tap(ignore);
		HSession.awaitAnswers();
		assertTrue(ShadowToast.getTextOfLatestToast(), on(ignore));
		whileMuted.call();

		// left (the header's back) and opened again from the chat
		HSession.tap(settings.get().findViewById(R.id.ll_header_left));
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		ImageView again = (ImageView) openSettings(chat).get().findViewById(R.id.iv_ignore);
		assertTrue(on(again));
		HSession.tap(again);
		HSession.awaitAnswers();
		assertFalse(ShadowToast.getTextOfLatestToast(), on(again));
	}

	/**
	 * 王师傅's message of that time to that group of the user's, over the relay to his chat (the service the login
	 * started); its row laid out on the 消息 list once it shows that message (到货 and its time).
	 */
	private View messaged(ListView messages, String id, String name, String at) throws Exception {
		if (chat == null) {
			chat = Robolectric.buildService(TelviVel_ChatService.class, new Intent(messages.getContext(), TelviVel_ChatService.class)).create().startCommand(0, 1);
			JcSession.waitFor(() -> chat.get().client != null && chat.get().client.getConnectState());
		}
		WebSocketClient wang = member("h:jgm_wang", new CopyOnWriteArrayList<String>());
		wang.send("{\"command\":\"group_chat\",\"form\":\"h:jgm_wang\",\"sendto\":\"" + ChatInit.getImusername() + "\",\"houseid\":\"" + id
				+ "\",\"message\":\"%E5%88%B0%E8%B4%A7" + at + "\",\"messagetime\":\"2026-12-14 " + at + ":00\",\"messagekey\":\"mute-" + id + at + "\",\"type\":\"home\"}");
		JcSession.waitFor(() -> JcSession.texts(messages).contains("到货" + at));
		View row = JcSession.row(messages, R.id.tv_name, name);
		wang.closeBlocking();
		return row;
	}

	/** A finger on the chat's 聊天设置; the settings once they show the group's 消息免打扰 state. */
	private static ActivityController<ChatSettingGroupActivity> openSettings(ChatActivity chat) {
		HSession.tap(chat.findViewById(R.id.iv_header));
		ActivityController<ChatSettingGroupActivity> settings = Robolectric.buildActivity(ChatSettingGroupActivity.class,
				HcLogin.next(chat)).setup();
		ImageView ignore = (ImageView) settings.get().findViewById(R.id.iv_ignore);
		JcSession.waitFor(() -> ignore.getDrawable() != null);
		HSession.awaitAnswers();
		return settings;
	}

	/** Whether the picture shows 消息免打扰 on. */
	private static boolean on(ImageView ignore) {
		return shadowOf(ignore.getDrawable()).getCreatedFromResId() == R.drawable.qchat_message_on;
	}

	/** A member of the group, online, keeping the group messages it receives (decoded). */
	private static WebSocketClient member(String user, List<String> received) throws Exception {
		WebSocketClient m = new WebSocketClient(new URI(StandInServer.chatUrl() + "?username=" + user.replace(":", "%3A"))) {
			public void onOpen(ServerHandshake h) {
			}

			public void onMessage(String message) {
				try {
					if (message.contains("group_chat")) {
						received.add(URLDecoder.decode(message, "UTF-8"));
					}
				} catch (Exception e) {
					// not a message
				}
			}

			public void onClose(int code, String reason, boolean remote) {
			}

			public void onError(Exception ex) {
			}
		};
		assertTrue(m.connectBlocking(10, TimeUnit.SECONDS));
		return m;
	}

	/** Whether a row of the chat shows that text. */
	private static boolean shows(ListView rows, String text) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (("|" + JcSession.texts(rows.getAdapter().getView(i, null, rows))).contains("|" + text + "|")) {
				return true;
			}
		}
		return false;
	}

	private static String memberName(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString();
	}
}
