package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.calderel.telvivel.entity.ImContact;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.solvivo.home.R;
import com.telvivel.activity.ChatAddFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 添加群/好友 (from the chat list's more menu, no extras): 加入群聊 opens the group list; 添加好友 opens
 * HC's friend search, whose list shows the people the server finds for the keyword (IMsearchPerson).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatSearchChooseActivityTest {

	@Test
	public void joinAGroupOpensTheGroupList() throws Exception {
		LoginNewActivityTest.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSearchChooseActivity.class);
		ChatSearchChooseActivity activity = Robolectric.buildActivity(ChatSearchChooseActivity.class, intent).setup().get();
		ListView lv = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("加入群聊", lv.getAdapter().getItem(1));

		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(QChatListActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void addAFriendSearchesPeopleByName() throws Exception {
		LoginNewActivityTest.signIn();
		ChatSearchChooseActivity activity = Robolectric.buildActivity(ChatSearchChooseActivity.class).setup().get();
		ListView lv = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(lv).performItemClick(0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatAddFriendActivity.class.getName(), open.getComponent().getClassName());

		ChatAddFriendActivity search = Robolectric.buildActivity(ChatAddFriendActivity.class, open).setup().get();
		((EditText) search.findViewById(R.id.et_keyword)).setText("高");
		ListView friends = (ListView) search.findViewById(R.id.lv_friend);
		for (int i = 0; i < 200 && (friends.getCount() < 2 || friends.getAdapter().getItem(1) == null); i++) {   // 0: the header
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("高工长", ((ImContact) friends.getAdapter().getItem(1)).nickname);
	}
}
