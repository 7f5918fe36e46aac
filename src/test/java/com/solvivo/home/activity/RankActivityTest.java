package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.ItemRanks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 排名统计 of the general manager: it opens on the city ranking (GjRanking, staticstype 0) in rank
 * order, and a city opens that city's team ranking (TeamRankActivity with the city's id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class RankActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void ranksTheCitiesAndOpensACitysTeams() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// As ManagerActivity's 排名 opens it; nothing opens ManagerActivity: by Intent.
		Intent intent = new Intent(app, RankActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_context);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the two cities, footer.
		while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("北京", ((ItemRanks) list.getAdapter().getItem(1)).itemname);
		assertEquals("上海", ((ItemRanks) list.getAdapter().getItem(2)).itemname);

		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeamRankActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("cityid"));
		assertEquals("0", next.getStringExtra("staticstype"));
	}
}
