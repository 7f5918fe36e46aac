package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.activity.MyCalenderActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 搜索案例 (TuiJianHouseActivity's and ManageCaseIndexActivity's search, request code 1): the case
 * id, estate name and the date range shown go back under _caseId, _estateName, _beginTime and
 * _endTime with result code 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SearchCaseActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void confirmReturnsTheSearch() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// H's ManageCaseIndexActivity and TuiJianHouseActivity open it, which nothing reaches (J's open J's own search): by Intent.
		SearchCaseActivity activity = Robolectric.buildActivity(SearchCaseActivity.class,
				new Intent(app, SearchCaseActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.et_caseId)).setText("8801");
		((EditText) activity.findViewById(R.id.et_estateName)).setText("测试花园");
		String begin = ((TextView) activity.findViewById(R.id.tv_time_start)).getText().toString();
		String end = ((TextView) activity.findViewById(R.id.tv_time_end)).getText().toString();
		HSession.tap(activity.findViewById(R.id.bt_confirm));

		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		Intent back = shadowOf(activity).getResultIntent();
		assertEquals("8801", back.getStringExtra("_caseId"));
		assertEquals("测试花园", back.getStringExtra("_estateName"));
		assertEquals(begin, back.getStringExtra("_beginTime"));
		assertEquals(end, back.getStringExtra("_endTime"));
	}

	@Test
	public void backFromTheCalendarKeepsTheRange() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		SearchCaseActivity activity = Robolectric.buildActivity(SearchCaseActivity.class,
				new Intent(app, SearchCaseActivity.class)).setup().get();
		String begin = ((TextView) activity.findViewById(R.id.tv_time_start)).getText().toString();
		String end = ((TextView) activity.findViewById(R.id.tv_time_end)).getText().toString();

		// the date row opens the calendar, which the user leaves with back
		HSession.tap(activity.findViewById(R.id.choose_data));
		Intent calendarIntent = shadowOf(activity).getNextStartedActivity();
		MyCalenderActivity calendar = Robolectric.buildActivity(MyCalenderActivity.class, calendarIntent).setup().get();
		calendar.onBackPressed();
		assertTrue(calendar.isFinishing());
		assertNull(shadowOf(calendar).getResultIntent());
		shadowOf(activity).receiveResult(calendarIntent, shadowOf(calendar).getResultCode(), null);

		assertEquals(begin, ((TextView) activity.findViewById(R.id.tv_time_start)).getText().toString());
		assertEquals(end, ((TextView) activity.findViewById(R.id.tv_time_end)).getText().toString());
	}
}
