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
 * A city's data opened from 排名统计's city row (CityStatisticsData): the branch and its leader,
 * and the city's teams in rank order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class TeamRankActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheCitysBranchAndTeams() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// As RankActivity builds it for a city row of its first (city, default filters) load; RankActivity is opened only by
		// ManagerActivity, which nothing opens: by Intent.
		Intent intent = new Intent(app, TeamRankActivity.class);
		intent.putExtra("cityid", "2");
		intent.putExtra("datetype", "0");
		intent.putExtra("usertype", "0");
		intent.putExtra("staticstype", "0");
		TeamRankActivity activity = Robolectric.buildActivity(TeamRankActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		TextView company = (TextView) activity.findViewById(R.id.tv_company);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the city's two teams, footer.
		while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("上海分公司", company.getText().toString());
		assertEquals("钱经理", ((TextView) activity.findViewById(R.id.tv_leadername)).getText().toString());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("浦东一组", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("共25单", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
	}
}
