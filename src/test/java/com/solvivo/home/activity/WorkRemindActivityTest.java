package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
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
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 工作提醒 (the tap on a work alert's notification opens it): a second after it opens, the
 * logged-in user's screen asks the server for the pending reminders (MsgSequeueList) and lists them.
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
		HSession.openMain();
		// the assistant's work alert to the user; its notification's tap opens the reminders
		Notification alert = HSession.notification("zxb_workAlert", "\"command\":\"decoration_notice\",\"purpose\":\"zxb_workAlert\","
				+ "\"form\":\"zxb_workAlert\",\"message\":\"明天上午水电验收\",\"messagetime\":\"2026-12-14 10:20:00\"");
		Intent open = shadowOf(alert.contentIntent).getSavedIntent();
		assertEquals(WorkRemindActivity.class.getName(),
				AgentApp.getInstance().getPackageManager().resolveActivity(open, 0).activityInfo.name);
		WorkRemindActivity activity = Robolectric.buildActivity(WorkRemindActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ListView list = (ListView) activity.findViewById(R.id.xList);
		HSession.waitFor(() -> rows(list.getAdapter()) > 0);
		assertEquals(2, rows(list.getAdapter()));
	}

	private static int rows(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}
}
