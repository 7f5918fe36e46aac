package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** J's 我的招标 (BidRecordActivity): the logged-in user's own pending tasks (AppTaskList, status 0). */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class BidRecordActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheUsersPendingTasks() {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts BidRecordActivity.
		BidRecordActivity activity = Robolectric.buildActivity(BidRecordActivity.class,
				new Intent(AgentApp.getInstance(), BidRecordActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_iwbid);
		JcSession.waitFor(() -> JcSession.count(list) == 1);
		assertEquals(1, JcSession.count(list));
		assertEquals("两居室半包装修招标", ((TextView) JcSession.rows(list).getView(0, null, list)
				.findViewById(R.id.tv_bid_title)).getText().toString());
	}
}
