package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 工作提醒 (the tap on a work alert's notification opens it) lists the pending reminders (MsgSequeueList);
 * a finger on the row of WarnType 1 opens 提醒详情 with its sourceid: the reminder the server answers (WarnDetail) is shown under the user's name, and 完成 posts Type 0 for it (UpdateWarn) and closes;
 * back in 待处理 the reloaded list no longer shows it, and 已处理 (OverSequeueList) lists it.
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
		ActivityController<WorkRemindActivity> reminders = Robolectric.buildActivity(WorkRemindActivity.class,
				shadowOf(alert.contentIntent).getSavedIntent()).setup();
		WorkRemindActivity remind = reminders.get();
		// the list is asked for one second after the screen shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		final ListView list = (ListView) remind.findViewById(R.id.xList);
		JcSession.row(list, R.id.tv_gongdi_name, "远洋山水5-602");
		assertEquals(Arrays.asList("望京花园3-1201", "远洋山水5-602"), shown(list, R.id.tv_gongdi_name));
		// a finger on the first reminder (WarnType 1) opens its details
		HSession.tap(JcSession.row(list, R.id.tv_gongdi_name, "望京花园3-1201"));
		reminders.pause().stop();
		final RemindDetailsActivity activity = Robolectric.buildActivity(RemindDetailsActivity.class,
				shadowOf(remind).getNextStartedActivity()).setup().get();
		final TextView message = (TextView) activity.findViewById(R.id.remind_message);
		HSession.waitFor(() -> message.getText().length() > 0);
		assertEquals("明天上午水电验收，请提前到场", message.getText().toString());
		assertEquals("望京花园3-1201", ((TextView) activity.findViewById(R.id.remind_house)).getText().toString());
		assertEquals("测试管家", ((TextView) activity.findViewById(R.id.remind_name)).getText().toString());

		HSession.tap(activity.findViewById(R.id.remind_complete));
		HSession.waitFor(activity::isFinishing);
		assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
		String updates = read(base + "/standin/store/jWarnUpdates").replace(" ", "");
		assertTrue(updates, updates.contains("\"ID\":\"9201\"") && updates.contains("\"Type\":\"0\""));

		// back in 待处理, the reloaded list no longer shows it
		reminders.restart().resume();
		HSession.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the list is asked for again a second after
			return !shown(list, R.id.tv_gongdi_name).contains("望京花园3-1201");
		});
		assertEquals(Arrays.asList("远洋山水5-602"), shown(list, R.id.tv_gongdi_name));

		// 已处理 lists it, done, above the reminder handled before
		HSession.tap(remind.findViewById(R.id.ll_header_right));
		HSession.waitFor(() -> shown(list, R.id.tv_add_action).contains("已完成"));
		assertEquals(Arrays.asList("已完成", "已完成"), shown(list, R.id.tv_add_action));
		assertEquals(Arrays.asList("望京花园3-1201", "金隅嘉华2-301"), shown(list, R.id.tv_gongdi_name));
		reminders.pause().stop().destroy();
	}

	/** The texts of that view in the rows the list has laid out, top to bottom. */
	private static List<String> shown(ListView list, int view) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(view);
			if (v != null && v.isShown()) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
