package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 添加群/好友 (from the chat list's more menu, no extras): 加入群聊 opens the group list.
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
}
