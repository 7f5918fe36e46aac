package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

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
 * A group's 聊天记录 (from the group settings' record row, extras groupid and chat_type): the group's
 * stored messages are listed, each drawn by its command's message item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatMessagesActivityTest {

	@Test
	public void listsTheGroupsStoredMessages() throws Exception {
		LoginNewActivityTest.signIn();
		ChatManager.getInstance().getChatDbManager().insertToIM(message("970002", "k-rec-1", "周五盘点库存", "08:00"), true, true);
		ChatManager.getInstance().getChatDbManager().insertToIM(message("970002", "k-rec-2", "收到", "09:00"), true, true);
		ChatManager.getInstance().getChatDbManager().insertToIM(message("970003", "k-rec-3", "别的群", "10:00"), true, true);

		ListView lv = records("970002");
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(text(lv.getAdapter().getView(0, null, lv)).contains("周五盘点库存"));
		assertTrue(text(lv.getAdapter().getView(1, null, lv)).contains("收到"));
	}

	@Test
	public void listsANameCardSentToTheGroup() throws Exception {
		LoginNewActivityTest.signIn();
		TelviVel card = message("970009", "k-rec-4", "", "11:00");
		card.command = "group_card"; // HC's name card, which follows commands without a record item
		ChatManager.getInstance().getChatDbManager().insertToIM(card, true, true);
		ListView lv = records("970009");
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(text(lv.getAdapter().getView(0, null, lv)).contains("[名片]"));
	}

	private static ListView records(String group) {
		// as ChatSettingGroupActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessagesActivity.class);
		intent.putExtra("groupid", group);
		intent.putExtra("chat_type", "chat_group");
		ChatMessagesActivity activity = Robolectric.buildActivity(ChatMessagesActivity.class, intent).setup().get();
		return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(View item) {
		StringBuilder all = new StringBuilder();
		collect(item, all);
		return all.toString();
	}

	private static void collect(View v, StringBuilder all) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			all.append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), all);
			}
		}
	}

	private static TelviVel message(String group, String key, String text, String time) throws Exception {
		return new TelviVel("{\"command\":\"group_chat\",\"form\":\"j:lisi\",\"sendto\":\"h:hc_test\",\"houseid\":\"" + group
				+ "\",\"message\":\"" + text + "\",\"messagetime\":\"2026-12-14 " + time + ":00\",\"messagekey\":\"" + key
				+ "\",\"type\":\"jc\"}");
	}
}
