package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.widget.calendar.CalendarPickerView;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.StandInServer;

/**
 * 请选择日期 (NoneChuQinActivity's day picker, request 11, with the day shown as date): the passed
 * day is preselected, and a tapped day goes back as date (yyyy-MM-dd) with result code 11.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SelectDateCalendarTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void aTappedDayGoesBack() {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar shown = Calendar.getInstance();
		shown.add(Calendar.DAY_OF_MONTH, -10);
		Calendar tapped = Calendar.getInstance();
		tapped.add(Calendar.DAY_OF_MONTH, -5);

		// NoneChuQinActivity opens it, from ManagerActivity's 出勤管理, which nothing opens: by Intent.
		Intent intent = new Intent(app, SelectDateCalendar.class);
		intent.putExtra("date", day.format(shown.getTime()));
		SelectDateCalendar activity = Robolectric.buildActivity(SelectDateCalendar.class, intent).setup().get();
		CalendarPickerView calendar = (CalendarPickerView) activity.findViewById(R.id.calendar_view);
		assertEquals(day.format(shown.getTime()), day.format(calendar.getSelectedDate()));

		String title = tapped.get(Calendar.YEAR) + "年" + (tapped.get(Calendar.MONTH) + 1) + "月";
		ViewGroup month = (ViewGroup) JcSession.rowStartingWith(calendar, title); // the month the list lays out
		for (int w = 1; w < month.getChildCount(); w++) {
			ViewGroup week = (ViewGroup) month.getChildAt(w);
			for (int d = 0; d < week.getChildCount(); d++) {
				View cell = week.getChildAt(d);
				if (String.valueOf(tapped.get(Calendar.DAY_OF_MONTH)).equals(((TextView) cell).getText().toString())) {
					HSession.tap(cell);
				}
			}
		}

		assertTrue(activity.isFinishing());
		assertEquals(11, shadowOf(activity).getResultCode());
		assertEquals(day.format(tapped.getTime()), shadowOf(activity).getResultIntent().getStringExtra("date"));
	}
}
