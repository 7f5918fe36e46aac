package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 出勤管理's site sign records: for one supervisor at one site (GongDiSignRecord) the number of
 * signs and each sign's day, end time and places.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class WorkSiteSignActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheSupervisorsSignsAtTheSite() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// As AttendanceDetailActivity builds it for a site of the supervisor; that is opened from ManagerActivity's 出勤管理,
		// which nothing opens: by Intent.
		Intent intent = new Intent(app, WorkSiteSignActivity.class);
		intent.putExtra("orderid", "9191");
		intent.putExtra("supervisorsoufunid", "20011");
		intent.putExtra("pic", "");
		intent.putExtra("estatename", "签到小区");
		intent.putExtra("statename", "水电阶段");
		intent.putExtra("signallcount", "2");
		WorkSiteSignActivity activity = Robolectric.buildActivity(WorkSiteSignActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.worksite_list);
		TextView count = (TextView) activity.findViewById(R.id.worksite_sign);
		long deadline = System.currentTimeMillis() + 10000;
		while (!"2".equals(count.getText().toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("2", count.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("2026-12-12", ((TextView) row.findViewById(R.id.worksite_date)).getText().toString());
		assertEquals("11:45", ((TextView) row.findViewById(R.id.worksite_time)).getText().toString());
		assertEquals("北京市朝阳区签到小区", ((TextView) row.findViewById(R.id.worksite_sigin_in_station)).getText().toString());
	}
}
