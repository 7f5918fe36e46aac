package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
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

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 申请开工 from j_company's order hub (张先生, 7001; 更多 → 申请开工 opens ApplyStartWorkActivity with orderId): the
 * review teams of the user's own company (602) of each ask type (NewAskGroupList) are listed; with one team of
 * each type chosen, the choice is sent with the order (NewAskGroup) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyStartWorkActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static void pick(ExpandableListView list, int group, int child) {
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		row.findViewById(R.id.rl_item).performClick();
	}

	@Test
	public void sendsOneTeamOfEachTypeWithTheOrder() throws Exception {
		Intent intent = JcEopCustomerDetailsNewTest.option(JcEopCustomerDetailsNewTest.openHub(), "申请开工");
		final ApplyStartWorkActivity activity = Robolectric.buildActivity(ApplyStartWorkActivity.class, intent).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elistview);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		JcSession.waitFor(() -> adapter.getGroupCount() > 0);
		assertEquals(2, adapter.getGroupCount());
		View team = adapter.getChildView(0, 0, false, null, list);
		assertEquals("装饰设计审核组", ((TextView) team.findViewById(R.id.child_text)).getText().toString());

		pick(list, 0, 0);
		pick(list, 1, 0);
		HSession.tap(activity.findViewById(R.id.bt_send));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String asks;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/groupasks").openStream()) {
			asks = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(asks, asks.contains("7001") && asks.contains("81") && asks.contains("91"));
	}
}
