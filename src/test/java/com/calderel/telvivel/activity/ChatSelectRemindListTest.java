package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calderel.telvivel.comment.ChatInit;
import com.calderel.telvivel.entity.ImChatGroupMember;
import com.calderel.telvivel.manager.ImDbManager;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The @ picker of a group chat (from ChatActivity with extra serverid): the group's stored members
 * but the user are listed, and the chosen one goes back as remindresult / remindresult_nickname.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatSelectRemindListTest {

	@Test
	public void listsTheOtherMembersAndReturnsTheChosenOne() throws Exception {
		LoginNewActivityTest.signIn();
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.insertChatGroupMember(member(ChatInit.getImusername(), "演示店长"));
		db.insertChatGroupMember(member("j:wangshifu", "王师傅"));
		db.insertChatGroupMember(member("j:lisi", "李四"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSelectRemindList.class);
		intent.putExtra("serverid", "970001");
		ChatSelectRemindList activity = Robolectric.buildActivity(ChatSelectRemindList.class, intent).setup().get();
		ListView lv = (ListView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("王师傅", lv.getAdapter().getItem(0));
		assertEquals("李四", lv.getAdapter().getItem(1));

		shadowOf(lv).performItemClick(1);
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("j:lisi", shadow.getResultIntent().getStringExtra("remindresult"));
		assertEquals("李四", shadow.getResultIntent().getStringExtra("remindresult_nickname"));
	}

	private static ImChatGroupMember member(String name, String nickname) {
		ImChatGroupMember m = new ImChatGroupMember();
		m.chat_group_id = "970001";
		m.name = name;
		m.nickname = nickname;
		return m;
	}
}
