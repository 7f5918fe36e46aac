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
 * 城市数据 (CityStatisticsData, XML): the city's teams in rank order for the date range and customer
 * type of the extras, and the phone icon dials the city leader the server names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CityDataActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheCitysTeamsAndDialsItsLeader() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// no code opens CityDataActivity: opened by Intent with the extras it reads
		Intent intent = new Intent(app, CityDataActivity.class);
		intent.putExtra("cityid", "2");
		intent.putExtra("datetype", "1");
		intent.putExtra("usertype", "1");
		CityDataActivity activity = Robolectric.buildActivity(CityDataActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		long deadline = System.currentTimeMillis() + 10000;
		// Header, the city's two teams, footer.
		while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("本周签约客户", text(activity.findViewById(android.R.id.content), R.id.tv_orderstyle));
		assertEquals("钱经理", text(activity.findViewById(android.R.id.content), R.id.tv_leadername));
		View row = list.getAdapter().getView(2, null, new FrameLayout(activity));
		assertEquals("徐汇二组", text(row, R.id.tv_name));
		assertEquals("共16单", text(row, R.id.tv_count));

		HSession.tap(activity.findViewById(R.id.iv_phone));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900001002", dial.getData().toString());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
