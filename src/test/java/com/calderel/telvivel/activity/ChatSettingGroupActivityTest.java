package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.entity.ImChatGroup;
import com.calderel.telvivel.manager.ImDbManager;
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

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's group chat settings (聊天设置, from a group chat's header button with extra groupid): the
 * group is synced from the chat server (getGroupInfo, getGroupUserList) into the chat database and
 * shown: its name, notice, the user's own card name, and the members with the host first, then the
 * add and (for the host) delete tiles; the user's own card name is changed on the server
 * (updategroupcard).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatSettingGroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheGroupAndMembersTheServerHas() {
		JcSession.login();
		// the group as the group list's sync stored it earlier, under an old name
		ImDbManager db = new ImDbManager(AgentApp.getInstance());
		db.deleteChatGroupMy("980001");
		db.deleteChatGroup("980001");
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980001";
		group.name = "旧群名";
		group.grouphost_agentid = ChatInit.getImusername();
		db.insertChatGroup(group);

		Intent intent = new Intent(AgentApp.getInstance(), ChatSettingGroupActivity.class);
		intent.putExtra("groupid", "980001");
		ChatSettingGroupActivity activity = Robolectric.buildActivity(ChatSettingGroupActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_groupname);
		final GridView members = (GridView) activity.findViewById(R.id.gv_member);
		JcSession.waitFor(() -> "门店材料群".equals(name.getText().toString()) && members.getAdapter().getCount() == 4);

		assertEquals("门店材料群", name.getText().toString());
		assertEquals("周五盘点库存", ((TextView) activity.findViewById(R.id.tv_notice)).getText().toString());
		assertEquals("店长老张", ((TextView) activity.findViewById(R.id.tv_namecard)).getText().toString());
		assertEquals(4, members.getAdapter().getCount());
		assertEquals("店长老张", memberName(members, 0));
		assertEquals("王师傅", memberName(members, 1));
	}

	@Test
	public void theOwnCardNameIsChanged() throws Exception {
		JcSession.login();
		ImDbManager db = new ImDbManager(AgentApp.getInstance());
		db.deleteChatGroup("980004");
		ImChatGroup group = new ImChatGroup();
		group.serverid = "980004";
		group.name = "水电协调群";
		group.grouphost_agentid = ChatInit.getImusername();
		db.insertChatGroup(group);
		Intent intent = new Intent(AgentApp.getInstance(), ChatSettingGroupActivity.class).putExtra("groupid", "980004");
		ChatSettingGroupActivity activity = Robolectric.buildActivity(ChatSettingGroupActivity.class, intent).setup().get();
		final TextView card = (TextView) activity.findViewById(R.id.tv_namecard);
		JcSession.waitFor(() -> "张店长".equals(card.getText().toString()));

		// 我在本群的昵称 (updategroupcard)
		activity.findViewById(R.id.rl_namecard).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.et_chat_custom_dialog_content)).setText("水电张");
		edit.findViewById(R.id.tv_chat_custom_dialog_right).performClick();
		JcSession.waitFor(() -> "水电张".equals(card.getText().toString()));
		assertEquals("水电张", card.getText().toString());
		String members;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chatGroupMembers").openStream()) {
			members = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(members, members.contains("\"groupid\":\"980004\",\"member\":\"" + ChatInit.getImusername()
				+ "\",\"role\":\"1\",\"cardname\":\"水电张\""));
	}

	private static String memberName(GridView grid, int i) {
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString();
	}
}
