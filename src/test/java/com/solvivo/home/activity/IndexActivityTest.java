package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The home tab's dots after login: 新标 when the server has bids of the user's city newer than the
 * last bid list (getMyMarkedEntrance), 新预约 when it has reservations for the user newer than the
 * last reservation list (ReservationCount).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IndexActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	/** Lets the main screen's requests answer before the next test's fresh application. */
	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void dotsShowWhatIsNewSinceTheLastLists() {
		Robolectric.buildActivity(MainActivity.class, HSession.login()).setup();
		// h_test (北京) saw the bids and the reservations until now: nothing new
		MainActivity.mEditor.putString("LastTime_Bid", "2026-12-31 00:00:00")
				.putString("lastGetDataTime", "2026-12-31 00:00:00").commit();
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class,
				new Intent(AgentApp.getInstance(), IndexActivity.class)).setup();
		final IndexActivity index = controller.get();
		HSession.waitFor(() -> index.findViewById(R.id.notity_newBid).getVisibility() == View.GONE
				&& index.findViewById(R.id.notity_newOrder).getVisibility() == View.GONE);
		assertEquals(View.GONE, index.findViewById(R.id.notity_newBid).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.notity_newOrder).getVisibility());

		// the last bid list was on the morning of the 13th: 北京's bid of 11:00 is new
		MainActivity.mEditor.putString("LastTime_Bid", "2026-12-13 10:00:00").commit();
		controller.pause().resume();
		HSession.waitFor(() -> index.findViewById(R.id.notity_newBid).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, index.findViewById(R.id.notity_newBid).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.notity_newOrder).getVisibility());
	}
}
