package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 工作提醒: a second after it opens, the logged-in user's screen asks the server for the pending
 * reminders (MsgSequeueList) and lists them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class WorkRemindActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsThePendingRemindersTheServerAnswers() throws Exception {
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();

		// Opened by Intent after the login: nothing in the program starts WorkRemindActivity.
		WorkRemindActivity activity = Robolectric
				.buildActivity(WorkRemindActivity.class, new Intent(app, WorkRemindActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ListView list = (ListView) activity.findViewById(R.id.xList);
		long deadline = System.currentTimeMillis() + 10000;
		while (rows(list.getAdapter()) == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, rows(list.getAdapter()));
	}

	private static int rows(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}
}
