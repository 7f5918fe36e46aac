package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.chat.comment.ChatInit;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.telvivel.chatmanager.tools.Chat;
import com.solvivo.telvivel.entity.ImContact;
import com.solvivo.telvivel.manager.ChatDbManager;
import com.solvivo.telvivel.manager.ImDbManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * Forwarding a chat picture (ChatActivity's / LargePicActivity's 转发): the recent conversations are
 * listed by the contact's name; picking one and confirming uploads the picture to the chat photo
 * server and opens the chat with that contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class RecentContactActivityTest {
	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	@Test
	public void aPictureForwardedToARecentContactIsUploadedAndOpensTheirChat() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10031";
		info.username = "h_r2chat";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// as LoginActivity does after a login
		com.solvivo.home.utils.AppSettings.cityName = info.cityname;
		// a friend and a conversation with him, as the chat stores them
		ImContact friend = new ImContact();
		friend.name = "h:r2_peer";
		friend.nickname = "王小工";
		new ImDbManager(RuntimeEnvironment.getApplication()).insertContact(friend);
		Chat chat = new Chat();
		chat.command = "chat";
		chat.username = ChatInit.getImusername();
		chat.form = ChatInit.getImusername();
		chat.sendto = "h:r2_peer";
		chat.tousername = "h:r2_peer";
		chat.user_key = ChatInit.getImusername() + "_h:r2_peerchat_";
		chat.message = "明天验收";
		chat.messagetime = "2026-12-14 10:00:00";
		chat.datetime = "2026-12-14 10:00:00";
		new ChatDbManager(RuntimeEnvironment.getApplication()).insert(chat);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "r2_forward_site.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, 6, 7, 8 });
		}

		// As the chat's picture menu opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecentContactActivity.class);
		intent.putExtra("imgPath", picture.getAbsolutePath());
		ActivityController<RecentContactActivity> c = Robolectric.buildActivity(RecentContactActivity.class, intent).setup();
		RecentContactActivity activity = c.get();
		ListView list = (ListView) activity.findViewById(R.id.lv);
		assertEquals("王小工", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("王小工", ((TextView) dialog.findViewById(R.id.send_to_user)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm_btn).performClick();

		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("h:r2_peer", open.getStringExtra("sendtowhere"));
		long deadline = System.currentTimeMillis() + 10000;
		String uploaded = get(base + "/standin/store/ChatPhoto");
		while (!uploaded.contains("r2_forward_site.jpg") && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			uploaded = get(base + "/standin/store/ChatPhoto");
		}
		assertTrue(uploaded, uploaded.contains("r2_forward_site.jpg"));
		c.pause().stop().destroy();
	}
}
