package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.pelmetro.homecloud.view.HorizontalListView;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * A supervisor's attendance (opened from the attendance list with his soufunid): the screen shows
 * what the server's SignDetail answers: the supervisor, his counts, his sites and the team
 * leaders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AttendanceDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheSupervisorTheServerAnswers() throws Exception {
		Intent intent = new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), AttendanceDetailActivity.class);
		intent.putExtra("supervisorsoufunid", "20001");
		AttendanceDetailActivity activity = Robolectric.buildActivity(AttendanceDetailActivity.class, intent)
				.setup().get();

		TextView name = (TextView) activity.findViewById(R.id.attendance_name);
		long deadline = System.currentTimeMillis() + 10000;
		while (!"李监理".equals(name.getText().toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("李监理", name.getText().toString());
		assertEquals("工地数量：2", ((TextView) activity.findViewById(R.id.attendance_gd)).getText().toString());
		assertEquals("共 2 个", ((TextView) activity.findViewById(R.id.attendance_gd_num)).getText().toString());
		assertEquals("累计出勤次数：15次", ((TextView) activity.findViewById(R.id.attendance_all)).getText().toString());
		assertEquals(2, ((HorizontalListView) activity.findViewById(R.id.attendance_list)).mAdapter.getCount());
		assertEquals(1, ((AdapterView<?>) activity.findViewById(R.id.listView)).getAdapter().getCount());
	}
}
