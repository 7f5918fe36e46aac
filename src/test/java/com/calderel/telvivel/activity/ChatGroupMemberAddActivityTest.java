package com.calderel.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.solvivo.chat.comment.R;

import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * The group member invite (选择联系人, from the group member list's add button with the group as
 * "groupinfo"): the stored contacts are offered, the chosen one is invited over the chat socket
 * (batchInvite), and the screen closes when the server answers that the contact joined; started with
 * no group, the chosen contacts (shown in the strip below the list) make a new group with the user as its host (batchInviteCreate), whose
 * chat opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatGroupMemberAddActivityTest {
	private ServiceController<TelviVel_ChatService> service;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void signInAndConnect() throws Exception {
		LoginNewActivityTest.signIn();
		service = Robolectric.buildService(TelviVel_ChatService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		assertTrue(service.get().client.getConnectState());
	}

	@After
	public void disconnect() {
		service.destroy();
	}

	@Test
	public void invitesTheChosenContactIntoTheGroup() throws Exception {
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.insertContact(new ImContact("j:ga_xu", "小许", "1", "0", "我的好友"));
		db.deleteChatGroup("980006");
		ImChatGroupMember host = new ImChatGroupMember();
		host.chat_group_id = "980006";
		host.name = "h:hc_test";
		db.insertChatGroupMember(host);
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980006";
		group.name = "水电班";
		group.grouphost_agentid = "h:hc_test";

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberAddActivity.class);
		intent.putExtra("groupinfo", group);
		final ChatGroupMemberAddActivity activity = Robolectric.buildActivity(ChatGroupMemberAddActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.elv_groupmembers);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("j:ga_xu".equals(((ImContact) list.getAdapter().getItem(i)).name)) {
				row = i;
			}
		}
		assertTrue("the contact is offered", row >= 0);
		tapRow(list, row);
		HSession.tap(activity.findViewById(R.id.ll_header_right));

		waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String kept = kept();
		assertTrue(kept, kept.contains("980006") && kept.contains("j:ga_xu"));
	}

	@Test
	public void createsAGroupWithTheChosenContacts() throws Exception {
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		for (String[] c : new String[][] { { "j:ga_li", "小李" }, { "j:ga_wu", "小吴" } }) {
			db.insertContact(new ImContact(c[0], c[1], "1", "0", "我的好友"));
		}
		// QChatListActivity's 发起群聊 starts it with no group
		final ChatGroupMemberAddActivity activity = Robolectric.buildActivity(ChatGroupMemberAddActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberAddActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.elv_groupmembers);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String name = ((ImContact) list.getAdapter().getItem(i)).name;
			if ("j:ga_li".equals(name) || "j:ga_wu".equals(name)) {
				tapRow(list, i);
			}
		}
		// both chosen contacts stand in the strip below the list, side by side
		RecyclerView strip = (RecyclerView) activity.findViewById(R.id.hlv_bottom);
		waitFor(() -> strip.getChildCount() == 2);
		View second = strip.getChildAt(1).findViewById(R.id.iv_ico);
		assertTrue(second.isShown() && second.getWidth() > 0 && strip.getChildAt(1).getLeft() > 0);
		HSession.tap(activity.findViewById(R.id.ll_header_right));

		// batchInviteCreate: the server makes the group and the group chat opens
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertTrue("no group chat opened", chat != null && ChatActivity.class.getName().equals(chat.getComponent().getClassName()));
		String group = chat.getStringExtra("group_id");
		assertTrue(chat.getStringExtra("group_name"), chat.getStringExtra("group_name").startsWith("测试顾问 "));
		String members;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chatGroupMembers").openStream()) {
			members = new String(in.readAllBytes(), "UTF-8");
		}
		// the user who made it is its host (role 1), the chosen contacts members (role 3)
		assertTrue(members, members.contains("\"groupid\":\"" + group + "\",\"member\":\"h:hc_test\",\"role\":\"1\""));
		for (String member : new String[] { "j:ga_li", "j:ga_wu" }) {
			assertTrue(members, members.contains("\"groupid\":\"" + group + "\",\"member\":\"" + member + "\",\"role\":\"3\""));
		}
	}

	@Test
	public void aSecondConfirmInvitesTheChatPartnerOnce() throws Exception {
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.insertContact(new ImContact("j:ga_zhou", "小周", "1", "0", "我的好友"));
		// opened from the one-on-one chat with j:ga_zheng, who joins the new group too
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberAddActivity.class);
		intent.putExtra("username", "j:ga_zheng");
		final ChatGroupMemberAddActivity activity = Robolectric.buildActivity(ChatGroupMemberAddActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.elv_groupmembers);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("j:ga_zhou".equals(((ImContact) list.getAdapter().getItem(i)).name)) {
				tapRow(list, i);
			}
		}
		// the chat link is down: the first confirm reaches no server, and the user leaves its spinner with back
		service.destroy();
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		ShadowDialog.getLatestDialog().onBackPressed();
		// the link is back and the user confirms again
		service = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		waitFor(() -> service.get().client != null && service.get().client.getConnectState());
		HSession.tap(activity.findViewById(R.id.ll_header_right));

		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		String group = shadowOf(activity).getNextStartedActivity().getStringExtra("group_id");
		String members;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chatGroupMembers").openStream()) {
			members = new String(in.readAllBytes(), "UTF-8");
		}
		String partner = "\"groupid\":\"" + group + "\",\"member\":\"j:ga_zheng\"";
		assertEquals(members, members.indexOf(partner), members.lastIndexOf(partner));
		assertTrue(members, members.contains(partner) && members.contains("\"groupid\":\"" + group + "\",\"member\":\"j:ga_zhou\""));
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/socket:batchInvite").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * A finger on the contact's row as laid out on screen, beside the letter bar; the list is scrolled on to
	 * the row first where it is not shown whole (more contacts than the screen holds), as a user does.
	 */
	private static void tapRow(ListView list, int row) {
		waitFor(() -> {
			View shown = list.getChildAt(row - list.getFirstVisiblePosition());
			if (shown == null || shown.getTop() < 0 || shown.getBottom() > list.getHeight()) {
				list.setSelection(row);
				return false;
			}
			return true;
		});
		HSession.tap(list.getChildAt(row - list.getFirstVisiblePosition()));
	}
}
