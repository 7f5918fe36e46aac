package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 提醒详情 (WorkRemindActivity's row of WarnType 1, with sourceid): the reminder the server answers
 * (WarnDetail) is shown under the user's name, and 完成 posts Type 0 for it (UpdateWarn) and closes.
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
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login: 工作提醒's WarnType 1 row (SourceId 1) opens it, and the stand-in's WarnDetail holds no reminder 1.
		Intent intent = new Intent(app, RemindDetailsActivity.class);
		intent.putExtra("sourceid", "9201");
		final RemindDetailsActivity activity = Robolectric.buildActivity(RemindDetailsActivity.class, intent)
				.setup().get();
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
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
