package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.comment.manage.ChatManager;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A one-to-one chat's settings (聊天设置, from the chat's header picture with the contact as
 * agentName): 清空聊天记录 deletes that conversation's stored messages and no other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatSettingActivityTest {

	@Test
	public void clearingRemovesTheContactsMessages() throws Exception {
		LoginNewActivityTest.signIn();
		ChatManager.getInstance().getChatDbManager().insertToIM(message("j:lisi", "k-set-1"), true, true);
		ChatManager.getInstance().getChatDbManager().insertToIM(message("j:wangwu", "k-set-2"), true, true);

		// as ChatActivity opens it for a friend's chat
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSettingActivity.class);
		intent.putExtra("agentName", "j:lisi");
		intent.putExtra("form", "j:lisi");
		intent.putExtra("formwhere", "j:lisi");
		intent.putExtra("sendtowhere", "h:hc_test");
		intent.putExtra("group_name", "我的好友");
		ChatSettingActivity activity = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
		ListView lv = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("清空聊天记录", lv.getAdapter().getItem(1));
		shadowOf(lv).performItemClick(1);

		assertEquals(0, ChatManager.getInstance().getChatDbManager().getChatList("h:hc_test_j:lisichat_", 0).size());
		assertEquals(1, ChatManager.getInstance().getChatDbManager().getChatList("h:hc_test_j:wangwuchat_", 0).size());
	}

	private static TelviVel message(String peer, String key) throws Exception {
		return new TelviVel("{\"command\":\"chat\",\"form\":\"" + peer + "\",\"sendto\":\"h:hc_test\",\"message\":\"hi\","
				+ "\"messagetime\":\"2026-12-14 08:00:00\",\"messagekey\":\"" + key + "\",\"type\":\"jc\"}");
	}
}
