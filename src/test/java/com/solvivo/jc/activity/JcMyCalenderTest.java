package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * 选日期 (SearchCaseActivity's period opens MyCalenderActivity with startdate and enddate): the
 * period starts at the dates handed in, and the picked period goes back as start_time and end_time
 * into the search's period fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcMyCalenderTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void thePickedPeriodGoesBackToTheSearch() {
		JcSession.login();
		SearchCaseActivity search = Robolectric.buildActivity(SearchCaseActivity.class,
				new Intent(AgentApp.getInstance(), SearchCaseActivity.class)).setup().get();
		HSession.tap(search.findViewById(R.id.choose_data));
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(MyCalenderActivity.class.getName(), open.getComponent().getClassName());
		String start = open.getStringExtra("startdate");

		MyCalenderActivity calendar = Robolectric.buildActivity(MyCalenderActivity.class, open).setup().get();
		List<View> views = new ArrayList<View>();
		collect(calendar.findViewById(android.R.id.content), views);
		DatePicker from = null, to = null;
		Button ok = null;
		for (View v : views) {
			if (v instanceof DatePicker) {
				if (from == null) {
					from = (DatePicker) v;
				} else if (to == null) {
					to = (DatePicker) v;
				}
			} else if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
				ok = (Button) v;
			}
		}
		assertEquals(start, from.getYear() + "-" + (from.getMonth() + 1) + "-" + from.getDayOfMonth());
		to.updateDate(2026, 0, 20);
		ok.performClick();
		assertTrue(calendar.isFinishing());
		Intent data = shadowOf(calendar).getResultIntent();
		assertEquals("2026-01-20", data.getStringExtra("end_time"));

		shadowOf(search).receiveResult(open, Activity.RESULT_OK, data);
		assertEquals("2026-01-20", ((TextView) search.findViewById(R.id.tv_time_end)).getText().toString());
		assertEquals(data.getStringExtra("start_time"),
				((TextView) search.findViewById(R.id.tv_time_start)).getText().toString());
	}

	private static void collect(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
