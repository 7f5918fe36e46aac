package com.calderel.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calderel.telvivel.adapter.ChatGroupMembersAdapter;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.calderel.telvivel.widget.ChatCustomDialog;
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
 * The group member removal (删除成员, from the group chat settings' delete tile with the group as
 * "groupinfo"): the group's stored members but the host are offered, the chosen ones are sent to
 * the chat server over the socket (batchkickV2), and on its "id,1" answer they leave the stored
 * group and the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatGroupMemberDeleteActivityTest {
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
	public void removesTheChosenMemberOnTheServerAndFromTheGroup() throws Exception {
		final ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.deleteChatGroup("980005");
		for (String name : new String[] { "h:hc_test", "j:gd_a", "j:gd_b" }) {
			ImChatGroupMember m = new ImChatGroupMember();
			m.chat_group_id = "980005";
			m.name = name;
			m.role = "h:hc_test".equals(name) ? "1" : "3";
			db.insertChatGroupMember(m);
		}
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980005";
		group.name = "施工队";
		group.grouphost_agentid = "h:hc_test";
		group.count = "3";

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberDeleteActivity.class);
		intent.putExtra("groupinfo", group);
		ChatGroupMemberDeleteActivity activity = Robolectric.buildActivity(ChatGroupMemberDeleteActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_groupmembers);
		waitFor(() -> rows(list) == 2);
		assertEquals(2, rows(list));

		// position 0 is the header; a finger on the first member's row as laid out, beside the letter bar
		waitFor(() -> list.getChildCount() > 1);
		HSession.tap(list.getChildAt(1));
		final String chosen = ((ChatGroupMembersAdapter.Member) list.getAdapter().getItem(1)).imChatGroupMember.name;
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		ChatCustomDialog confirm = (ChatCustomDialog) ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.tv_chat_custom_dialog_right).performClick();

		waitFor(() -> rows(list) == 1);
		assertEquals(1, rows(list));
		assertTrue(db.searchChatGroupMembers("980005", chosen).isEmpty());
		String kept = kept();
		assertTrue(kept, kept.contains("980005") && kept.contains(chosen));
	}

	/** Two removals one after the other on the open screen: the stored count goes from 3 to 2, then to 1. */
	@Test
	public void aSecondRemovalCountsFromTheFirst() {
		final ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.deleteChatGroup("980005");
		db.deleteChatGroupMy("980005");
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980005";
		group.grouphost_agentid = "h:hc_test";
		group.count = "3";
		db.insertChatGroup(group);
		for (String name : new String[] { "h:hc_test", "j:gd_a", "j:gd_b" }) {
			ImChatGroupMember m = new ImChatGroupMember();
			m.chat_group_id = "980005";
			m.name = name;
			db.insertChatGroupMember(m);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberDeleteActivity.class);
		ChatGroupMemberDeleteActivity activity = Robolectric.buildActivity(ChatGroupMemberDeleteActivity.class,
				intent.putExtra("groupinfo", group)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_groupmembers);
		for (int left = 1; left >= 0; left--) {
			final int shown = left;
			waitFor(() -> list.getChildCount() > 1);
			HSession.tap(list.getChildAt(1));
			HSession.tap(activity.findViewById(R.id.ll_header_right));
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_chat_custom_dialog_right).performClick();
			waitFor(() -> rows(list) == shown);
		}
		assertEquals("1", db.getChatGroupByID("980005").count);
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/socket:batchkickV2").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
