package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 工作提醒 (the tap on a work alert's notification opens it) lists the pending reminders (MsgSequeueList);
 * the row of WarnType 1 opens 提醒详情 with its sourceid: the reminder the server answers (WarnDetail) is shown under the user's name, and 完成 posts Type 0 for it (UpdateWarn) and closes;
 * 已处理 (OverSequeueList) then lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class RemindDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheReminderAndMarksItDone() throws Exception {
		String base = StandInServer.start();
		HSession.openMain();
		// the assistant's work alert to the user; its notification's tap opens 工作提醒
		Notification alert = HSession.notification("zxb_workAlert", "\"command\":\"decoration_notice\",\"purpose\":\"zxb_workAlert\","
				+ "\"form\":\"zxb_workAlert\",\"message\":\"明天上午水电验收\",\"messagetime\":\"2026-12-14 10:20:00\"");
		WorkRemindActivity remind = Robolectric.buildActivity(WorkRemindActivity.class,
				shadowOf(alert.contentIntent).getSavedIntent()).setup().visible().get();
		// the list is asked for one second after the screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ListView list = (ListView) remind.findViewById(R.id.xList);
		HSession.waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
		assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// the first reminder (WarnType 1, 望京花园3-1201; the list's pull header is row 0) opens its details
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		final RemindDetailsActivity activity = Robolectric.buildActivity(RemindDetailsActivity.class,
				shadowOf(remind).getNextStartedActivity()).setup().get();
		final TextView message = (TextView) activity.findViewById(R.id.remind_message);
		HSession.waitFor(() -> message.getText().length() > 0);
		assertEquals("明天上午水电验收，请提前到场", message.getText().toString());
		assertEquals("望京花园3-1201", ((TextView) activity.findViewById(R.id.remind_house)).getText().toString());
		assertEquals("测试管家", ((TextView) activity.findViewById(R.id.remind_name)).getText().toString());

		activity.findViewById(R.id.remind_complete).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
		String updates = read(base + "/standin/store/jWarnUpdates").replace(" ", "");
		assertTrue(updates, updates.contains("\"ID\":\"9201\"") && updates.contains("\"Type\":\"0\""));

		// 已处理 lists it, done, above the reminder handled before
		HSession.tap(remind.findViewById(R.id.ll_header_right));
		HSession.waitFor(() -> "已完成".equals(row(list, 0, R.id.tv_add_action)));
		assertEquals("望京花园3-1201", row(list, 0, R.id.tv_gongdi_name));
		assertEquals("金隅嘉华2-301", row(list, 1, R.id.tv_gongdi_name));
	}

	/** The text of that view of the list's row (not counting its pull header). */
	private static String row(ListView list, int row, int view) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return ((TextView) rows.getView(row, null, list).findViewById(view)).getText().toString();
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
