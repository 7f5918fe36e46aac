package com.solvivo.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's chat history (聊天记录, from a chat's settings): the messages between the two users that the
 * chat server kept (getChatMsgHistory) are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ChatMessagesActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheKeptMessagesOfTheConversation() throws Exception {
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.username = "h_test";
		info.cityname = "北京";
		AgentApp.getInstance().setUserInfo(info);
		// as LoginActivity does after a login
		com.solvivo.home.utils.AppSettings.cityName = info.cityname;
		// as ChatSettingActivity's 聊天记录 row builds it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessagesActivity.class);
		intent.putExtra("from", "h:h_test");
		intent.putExtra("sendto", "h:hist_wang");
		intent.putExtra("chat_type", "chat_single");
		ChatMessagesActivity activity = Robolectric.buildActivity(ChatMessagesActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.chatmessage_lv);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, list.getAdapter().getCount());
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.chatmessage_content_tv))
				.getText().toString();
		String second = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chatmessage_content_tv))
				.getText().toString();
		assertEquals("明天几点量房？|上午十点到", first + "|" + second);
	}
}
