package com.calderel.telvivel.activity;

import static com.pelmetro.homecloud.HcLogin.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.entity.TransmitContact;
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
import java.net.URLDecoder;

import standin.StandInServer;

/**
 * The message forward (选择联系人, from a chat message's 转发 with the message as "chat"): the stored
 * contacts are offered, and the message is sent over the chat socket to the chosen contact, who is
 * then among the recent contacts the chat server lists (getRecentContacts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatTransmitActivityTest {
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
	public void forwardsTheMessageToTheChosenContact() throws Exception {
		ImContact contact = new ImContact();
		contact.name = "j:tr_peer";
		contact.nickname = "转发测试人";
		contact.contact_group_id = "我的好友";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertContact(contact);
		TelviVel received = new TelviVel("{\"command\":\"chat\",\"form\":\"j:chat_src\",\"sendto\":\"h:hc_test\","
				+ "\"message\":\"三居室户型图已发\",\"messagetime\":\"2026-12-14 08:00:00\",\"messagekey\":\"k-tr-src\",\"type\":\"jc\"}");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatTransmitActivity.class);
		intent.putExtra("chat", received);
		final ChatTransmitActivity activity = Robolectric.buildActivity(ChatTransmitActivity.class, intent).setup().get();
		ListView contacts = (ListView) activity.findViewById(R.id.ulv_contact);
		int row = -1;
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			if ("j:tr_peer".equals(((TransmitContact) contacts.getAdapter().getItem(i)).imusername)) {
				row = i;
			}
		}
		assertTrue("the contact is offered", row >= 0);
		contacts.performItemClick(null, row, row);
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		((ChatCustomDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_chat_custom_dialog_right).performClick();

		waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		waitFor(() -> sentToPeer());
		assertTrue(sentToPeer());

		// the next forward offers the contact among the recent ones the server keeps (getRecentContacts)
		final ChatTransmitActivity again = Robolectric.buildActivity(ChatTransmitActivity.class, intent).setup().get();
		ListView recents = (ListView) again.findViewById(R.id.ulv_recent);
		boolean recent = false;
		for (int i = 0; i < recents.getAdapter().getCount(); i++) {
			recent |= "j:tr_peer".equals(((TransmitContact) recents.getAdapter().getItem(i)).imusername);
		}
		assertTrue("the contact is no recent one", recent);
	}

	private static boolean sentToPeer() throws Exception {
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/chat").openStream()) {
			kept = URLDecoder.decode(new String(in.readAllBytes(), "UTF-8"), "UTF-8");
		}
		for (String record : kept.split("\\},\\{")) {
			if (record.contains("j:tr_peer") && record.contains("三居室户型图已发")) {
				return true;
			}
		}
		return false;
	}
}
