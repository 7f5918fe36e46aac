package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Applying to start work, opened from EopCustomerDetailsActivity with the order id: the screen
 * lists the review teams of the user's company of each ask type the server answers (NewAskGroupList); sending with a
 * team of only one type is refused, with one of each the choice goes with the order (NewAskGroup)
 * and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyStartWorkActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	private static void pick(ExpandableListView list, int group, int child) {
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		row.findViewById(R.id.rl_item).performClick();
	}

	@Test
	public void sendsOneTeamOfEachTypeWithTheOrder() throws Exception {
		HSession.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyStartWorkActivity.class);
		intent.putExtra("orderId", "9001");
		final ApplyStartWorkActivity activity = Robolectric
				.buildActivity(ApplyStartWorkActivity.class, intent).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elistview);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		HSession.waitFor(() -> adapter.getGroupCount() > 0);
		assertEquals(2, adapter.getGroupCount());
		assertEquals(2, adapter.getChildrenCount(0));
		View team = adapter.getChildView(0, 1, false, null, list);
		assertEquals("设计审核二组", ((TextView) team.findViewById(R.id.child_text)).getText().toString());

		// Only the design team chosen: refused, the screen stays.
		pick(list, 0, 1);
		HSession.tap(activity.findViewById(R.id.bt_send));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		pick(list, 1, 0);
		activity.findViewById(R.id.bt_send).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());

		String asks;
		try (InputStream in = new URL(base + "/standin/store/groupasks").openStream()) {
			asks = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(asks, asks.contains("9001"));
		assertTrue(asks, asks.contains("22") && asks.contains("31"));
	}

	@Test
	public void aSendWithoutTheTeamsIsIgnored() throws Exception {
		HSession.login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyStartWorkActivity.class);
		intent.putExtra("orderId", "9001");
		// The server is down when the screen opens, so no team list comes: 发送 does nothing.
		StandInServer.stopHttp();
		try {
			ApplyStartWorkActivity activity = Robolectric.buildActivity(ApplyStartWorkActivity.class, intent)
					.setup().get();
			HSession.awaitAnswers();
			activity.findViewById(R.id.bt_send).performClick();
			assertFalse(activity.isFinishing());
		} finally {
			StandInServer.restartHttp();
		}
	}
}
