package com.calderel.telvivel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calderel.telvivel.chatmanager.tools.TelviVel;
import com.pelmetro.homecloud.SolviVoApplication;
import com.pelmetro.homecloud.activity.LoginNewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The matches of one conversation (from the local search's 多条记录 row, extras list, name, avatar,
 * keyword): each matching message is listed, and a tapped one opens the chat at that message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SolviVoApplication.class)
public class ChatSearchMultiShowActivityTest {

	@Test
	public void listsTheMatchesAndOpensTheChatAtTheTappedOne() throws Exception {
		LoginNewActivityTest.signIn();
		ArrayList<TelviVel> found = new ArrayList<TelviVel>();
		found.add(message("k-multi-1", "瓷砖明天送到", "2026-12-14 08:00:00"));
		found.add(message("k-multi-2", "瓷砖到了", "2026-12-14 09:00:00"));

		// as ChatSearchLocalActivity opens it for a one-to-one conversation
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSearchMultiShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", found);
		bundle.putString("avatar", "");
		bundle.putString("name", "李四");
		bundle.putString("keyword", "瓷砖");
		intent.putExtras(bundle);
		ChatSearchMultiShowActivity activity = Robolectric.buildActivity(ChatSearchMultiShowActivity.class, intent).setup().get();
		ListView lv = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("瓷砖到了\n2026-12-14 09:00:00", lv.getAdapter().getItem(1));

		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("k-multi-2", ((TelviVel) open.getSerializableExtra("chat")).messagekey);
		assertEquals("searchLocal", open.getStringExtra("fromwhere"));
	}

	private static TelviVel message(String key, String text, String time) throws Exception {
		return new TelviVel("{\"command\":\"chat\",\"form\":\"j:lisi\",\"sendto\":\"h:hc_test\",\"message\":\"" + text
				+ "\",\"messagetime\":\"" + time + "\",\"messagekey\":\"" + key + "\",\"type\":\"jc\"}");
	}
}
