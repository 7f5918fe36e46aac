package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.entity.ImChatGroup;
import com.solvivo.telvivel.entity.ImContact;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * H's group member invite (选择联系人, from the group chat settings' add tile with the group as
 * "groupinfo"): the chosen contact is invited over the chat socket (batchInvite); on the server's
 * "joined" answer the contact is stored as a member and the screen closes with result 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatGroupMemberAddActivityTest {
	private ServiceController<TelviVel_ChatService> service;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void connect() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		UserInfo info = new UserInfo();
		// a user of its own: the chat database is shared by the run's tests
		info.soufunid = "10043";
		info.username = "h_invite";
		info.password = "h_pass123";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// as LoginActivity does after a login
		com.solvivo.home.utils.AppSettings.cityName = info.cityname;
		service = Robolectric.buildService(TelviVel_ChatService.class).create().startCommand(0, 1);
		waitFor(() -> TelviVel_ChatService.isConnect && "h:h_invite".equals(TelviVel_ChatService.userName));
		assertTrue(TelviVel_ChatService.isConnect);
	}

	@After
	public void stop() {
		service.destroy();
	}

	@Test
	public void invitesTheChosenContactIntoTheGroup() throws Exception {
		final ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		ImContact contact = new ImContact();
		contact.name = "h:hga_xu";
		contact.nickname = "小许师傅";
		contact.contact_group_id = "我的好友";
		db.insertContact(contact);
		db.deleteChatGroup("970301");
		ImChatGroup group = new ImChatGroup();
		group.serverid = "970301";
		group.name = "油漆班";
		group.grouphost_agentid = "h:h_invite";
		group.count = "1";

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupMemberAddActivity.class);
		intent.putExtra("groupinfo", group);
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
		list.performItemClick(null, row, row);
		activity.findViewById(R.id.ll_header_right).performClick();

		waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(db.searchImChatGroupMember("小许师傅", "970301"));
		// one invitation, sent once
		String kept = kept();
		assertEquals(kept, 1, kept.split("\"groupid\":\"970301\"", -1).length - 1);
		assertTrue(kept, kept.contains("h:hga_xu"));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/socket:batchInvite").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
