package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 无效出勤记录 of a city (SignVallidList): the number of records and each supervisor's sign with
 * its site and place; a sign without a sign-out hides the sign-out block.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NoneChuQinActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheCitysInvalidSigns() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only AttendanceManageActivity opens this screen, and only ManagerActivity opens that, which no screen
		// opens; so the test opens it as AttendanceManageActivity's 无效出勤记录 builds it.
		Intent intent = new Intent(app, NoneChuQinActivity.class);
		intent.putExtra("cityname", "北京");
		NoneChuQinActivity activity = Robolectric.buildActivity(NoneChuQinActivity.class, intent).setup().get();
		TextView count = (TextView) activity.findViewById(R.id.tv_recordcount);
		ListView list = (ListView) activity.findViewById(R.id.xlv_nullchuqin);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the one record, footer.
		while ((list.getAdapter() == null || list.getAdapter().getCount() < 3) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("共有1条记录", count.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("孙监理", ((TextView) row.findViewById(R.id.tv_nullchuqin_name)).getText().toString());
		assertEquals("无效小区", ((TextView) row.findViewById(R.id.tv_nullchuqin_loupan)).getText().toString());
		assertEquals("地点: 北京市海淀区", ((TextView) row.findViewById(R.id.tv_qianjin_didian)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.ll_qianchu_record).getVisibility());
	}

	@Test
	public void leavingTheCalendarWithoutADateKeepsTheScreen() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		Intent intent = new Intent(app, NoneChuQinActivity.class);
		intent.putExtra("cityname", "北京");
		NoneChuQinActivity activity = Robolectric.buildActivity(NoneChuQinActivity.class, intent).setup().get();
		TextView day = (TextView) activity.findViewById(R.id.tv_nonechuqin_today);
		String shown = day.getText().toString();

		// 选择日期, then back out of the calendar: it answers with no Intent.
		HSession.tap(activity.findViewById(R.id.ll_nonechuqin_today));
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(SelectDateCalendar.class.getName(), calendar.getComponent().getClassName());
		shadowOf(activity).receiveResult(calendar, Activity.RESULT_CANCELED, null);

		assertEquals(shown, day.getText().toString());
		assertFalse(activity.isFinishing());
	}
}
