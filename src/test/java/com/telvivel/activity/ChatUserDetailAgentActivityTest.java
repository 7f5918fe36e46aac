package com.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.calderel.telvivel.service.TelviVel_ChatService;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.solvivo.home.R;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * A contact's page (ChatUserDetailAgentActivity): 加为好友 asks the chat server over the socket
 * (addbuddy), which answers it and keeps the friendship; a friend's remark is saved with setRemark
 * (success is ret_code 0).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatUserDetailAgentActivityTest {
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
		ShadowToast.reset();
	}

	@After
	public void disconnect() {
		service.destroy();
	}

	private static ChatUserDetailAgentActivity open(String agentName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserDetailAgentActivity.class)
				.putExtra(ChatUserDetailAgentActivity.INTENT_AGENTNAME, agentName)
				.putExtra(ChatUserDetailAgentActivity.INTENT_ONLINE, "1");
		return Robolectric.buildActivity(ChatUserDetailAgentActivity.class, intent).setup().get();
	}

	@Test
	public void addingAFriendIsAnsweredByTheServer() throws Exception {
		open("j:ud_new").findViewById(R.id.btn_addFriend).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new ImDbManager(RuntimeEnvironment.getApplication()).isMyContact("j:ud_new", "我的好友"));
		String friends = store("chatFriends");
		assertTrue(friends, friends.contains("\"username\":\"h:hc_test\",\"friend\":\"j:ud_new\""));
	}

	@Test
	public void aFriendsRemarkIsSaved() throws Exception {
		ImContact friend = new ImContact();
		friend.name = "j:ud_friend";
		friend.imusername = "j:ud_friend";
		friend.contact_group_id = "我的好友";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertContact(friend);
		ChatUserDetailAgentActivity activity = open("j:ud_friend");
		activity.findViewById(R.id.edit_info_ll).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.dialog_info_et)).setText("老周");
		edit.findViewById(R.id.dialog_confirm_btn).performClick();
		TextView name = (TextView) activity.findViewById(R.id.chat_user_userdetail_info_friends_tv_username);
		waitFor(() -> "老周".equals(name.getText().toString()));
		assertEquals("老周", name.getText().toString());
		assertTrue(store("chatFriends").contains("\"friend\":\"j:ud_friend\",\"groupname\":\"我的好友\",\"remark\":\"老周\""));
	}

	private static String store(String name) throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/" + name).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
