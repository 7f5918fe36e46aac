package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calderel.telvivel.adapter.ChatGroupMembersAdapter;
import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.manager.ImDbManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * J's group member list (群成员, from the group chat settings' 群成员 row with the group as
 * "groupinfo"): the group's stored members are listed, the host apart in the header under its card
 * name, and a member's row opens that member's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatGroupMemberListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheMembersWithTheHostApartAndOpensAMember() {
		JcSession.login();
		ImDbManager db = new ImDbManager(AgentApp.getInstance());
		String[][] members = { { "h:jgl_boss", "老板" }, { "h:jgl_li", "李工" }, { "h:jgl_zhao", "赵工" } };
		for (String[] m : members) {
			db.deleteMemeberFromChatGroup("980002", m[0]);
			ImChatGroupMember member = new ImChatGroupMember();
			member.chat_group_id = "980002";
			member.name = m[0];
			member.chat_group_name_card = m[1];
			member.role = "3";
			db.insertChatGroupMember(member);
		}
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980002";
		group.name = "工长群";
		group.grouphost_agentid = "h:jgl_boss";

		Intent intent = new Intent(AgentApp.getInstance(), ChatGroupMemberListActivity.class);
		intent.putExtra("groupinfo", group);
		ChatGroupMemberListActivity activity = Robolectric.buildActivity(ChatGroupMemberListActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_groupmembers);
		JcSession.waitFor(() -> JcSession.count(list) == 2);

		assertEquals(2, JcSession.count(list));
		assertEquals("老板", ((TextView) activity.findViewById(R.id.tv_menu_child)).getText().toString());

		// position 0 is the host's header; a finger on the first member's row as laid out, beside the letter bar
		JcSession.waitFor(() -> list.getChildCount() > 1);
		HSession.tap(list.getChildAt(1));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		String first = ((ChatGroupMembersAdapter.Member) JcSession.rows(list).getItem(0)).imChatGroupMember.name;
		assertEquals(first, detail.getStringExtra("agentName"));
		assertEquals("群聊天信息", detail.getStringExtra("fromActivity"));
	}

	/** The host's long press on a member's row offers to make that member a manager. */
	@Test
	public void theHostsLongPressOnAMemberOffersToMakeHimAManager() {
		JcSession.login();
		ImDbManager db = new ImDbManager(AgentApp.getInstance());
		for (String name : new String[] { ChatInit.getImusername(), "h:jgl_li" }) {
			db.deleteMemeberFromChatGroup("980012", name);
			ImChatGroupMember member = new ImChatGroupMember();
			member.chat_group_id = "980012";
			member.name = name;
			member.role = "h:jgl_li".equals(name) ? "3" : "1";
			db.insertChatGroupMember(member);
		}
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980012";
		group.grouphost_agentid = ChatInit.getImusername();
		Intent intent = new Intent(AgentApp.getInstance(), ChatGroupMemberListActivity.class);
		ChatGroupMemberListActivity activity = Robolectric.buildActivity(ChatGroupMemberListActivity.class,
				intent.putExtra("groupinfo", group)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_groupmembers);
		JcSession.waitFor(() -> JcSession.count(list) == 1 && list.getChildCount() > 1);

		list.getChildAt(1).performLongClick();
		String shown = JcSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("设为管理员？|"));
	}
}
