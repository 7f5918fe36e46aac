package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import standin.StandInServer;

/**
 * H's group rename (修改群名称, from the group chat settings' 群名称 with the group as "groupinfo"):
 * the new name goes to the chat server over the socket (modifygroup); on its "id,1" answer the
 * group's stored name changes and the screen hands the name back with result 300. h_rename renames its
 * group 970102.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatGroupChangeNameActivityTest {
	private ServiceController<TelviVel_ChatService> service;

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void connect() throws Exception {
		HSession.login("h_rename", "h_pass346");
		// the chat service the login started
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (chat != null && !TelviVel_ChatService.class.getName().equals(chat.getComponent().getClassName())) {
			chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		service = Robolectric.buildService(TelviVel_ChatService.class, chat).create().startCommand(0, 1);
		HSession.waitFor(() -> TelviVel_ChatService.isConnect && "h:h_rename".equals(TelviVel_ChatService.userName));
		assertTrue(TelviVel_ChatService.isConnect);
	}

	@After
	public void stop() {
		service.destroy();
	}

	@Test
	public void renamesTheGroupOnTheServerAndInTheStore() throws Exception {
		ImChatGroup group = new ImChatGroup();
		group.serverid = "970102";
		group.name = "水电班组群";
		group.grouphost_agentid = "h:h_rename";
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.deleteChatGroup("970102");
		db.insertChatGroup(group);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupChangeNameActivity.class);
		intent.putExtra("groupinfo", group);
		final ChatGroupChangeNameActivity activity = Robolectric.buildActivity(ChatGroupChangeNameActivity.class, intent)
				.setup().get();
		// the screen is the task's top (the chat service asks for it when the answer comes)
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));

		((EditText) activity.findViewById(R.id.chat_group_change_name_et_changename)).setText("水电验收群");
		HSession.tap(activity.findViewById(R.id.btn_qd));
		HSession.waitFor(() -> activity.isFinishing());

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(ChatGroupChangeNameActivity.CHANGE_GROUPNAME_SUCCES, shadow.getResultCode());
		assertEquals("水电验收群", shadow.getResultIntent().getStringExtra("groupname"));
		assertEquals("水电验收群", db.getChatGroupByID("970102").name);
		assertTrue(kept().contains("水电验收群"));
	}

	@Test
	public void aGroupNameOfMoreThanTenCharactersOpensCutToTen() {
		ImChatGroup group = new ImChatGroup();
		group.serverid = "970102";
		group.name = "水电班组验收整改沟通群";
		group.grouphost_agentid = "h:h_rename";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatGroupChangeNameActivity.class);
		intent.putExtra("groupinfo", group);
		ChatGroupChangeNameActivity activity = Robolectric.buildActivity(ChatGroupChangeNameActivity.class, intent)
				.setup().get();
		EditText name = (EditText) activity.findViewById(R.id.chat_group_change_name_et_changename);
		assertEquals("水电班组验收整改沟通", name.getText().toString());
		assertEquals(10, name.getSelectionEnd());
	}

	private static String kept() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/socket:modifygroup").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
