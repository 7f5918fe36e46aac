package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.calderel.telvivel.entity.ImContact;
import com.calderel.telvivel.manager.ImDbManager;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;
import com.solvivo.chat.comment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 通讯录 (from the chat list's contacts button, no extras): 群聊 and then the friends of the contact
 * database; a tapped friend opens the chat with him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatCustomerListActivityTest {

	@Test
	public void listsTheFriendsAndOpensAChat() throws Exception {
		LoginNewActivityTest.signIn();
		ImDbManager db = new ImDbManager(RuntimeEnvironment.getApplication());
		db.insertContact(new ImContact("j:lisi", "李四", "1", "0", "我的好友"));
		db.insertContact(new ImContact("j:wangwu", "王五", "1", "0", "同事"));

		// as ChatTabCoustomerListActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatCustomerListActivity.class);
		ChatCustomerListActivity activity = Robolectric.buildActivity(ChatCustomerListActivity.class, intent).setup().get();
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		long deadline = System.currentTimeMillis() + 10000;
		int lisi = -1;
		while (lisi < 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				Object row = lv.getAdapter().getItem(i);
				assertFalse("a contact of another group is listed",
						row instanceof ImContact && "j:wangwu".equals(((ImContact) row).name));
				if (row instanceof ImContact && "j:lisi".equals(((ImContact) row).name)) {
					lisi = i;
				}
			}
		}
		assertTrue("the friend is not listed", lisi > 0);   // after the 群聊 row

		shadowOf(lv).performItemClick(lisi);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("j:lisi", ((TelviVel) open.getSerializableExtra("chat")).tousername);
	}
}
