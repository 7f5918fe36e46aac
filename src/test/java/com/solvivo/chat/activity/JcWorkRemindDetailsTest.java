package com.solvivo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;
import com.solvivo.home.HSession;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's to-do reminder details (提醒详情, opened from the work reminders' row with sourceid): the
 * reminder the server answers (WarnDetail) is shown, and marking it done posts Type 0 for it
 * (UpdateWarn) and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcWorkRemindDetailsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheReminderAndMarksItDone() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), WorkRemindDetailsActivity.class);
		intent.putExtra("sourceid", "9201");
		final WorkRemindDetailsActivity activity = Robolectric.buildActivity(WorkRemindDetailsActivity.class, intent)
				.setup().get();
		final TextView message = (TextView) activity.findViewById(R.id.remind_message);
		JcSession.waitFor(() -> message.getText().length() > 0);
		assertEquals("明天上午水电验收，请提前到场", message.getText().toString());
		assertEquals("望京花园3-1201", ((TextView) activity.findViewById(R.id.remind_house)).getText().toString());
		assertEquals("2026-12-15 09:00", ((TextView) activity.findViewById(R.id.remind_date)).getText().toString());
		assertEquals("演示店长", ((TextView) activity.findViewById(R.id.remind_name)).getText().toString());

		HSession.tap(activity.findViewById(R.id.remind_complete));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("提醒成功", ShadowToast.getTextOfLatestToast());
		String updates = updates();
		assertTrue(updates, updates.contains("9201") && updates.replace(" ", "").contains("\"Type\":\"0\""));
	}

	private static String updates() throws Exception {
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/jWarnUpdates").openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
