package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
 * 分配设计团队 (J's SendOrderActivity opens DistributeDesignGroupActivity with orderId): the design
 * teams of the user's company (NewAllGroupList) are listed; the chosen team is sent with the order
 * (NewAskGroup) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DistributeDesignGroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheChosenTeamWithTheOrder() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), DistributeDesignGroupActivity.class);
		intent.putExtra("orderId", "7003");
		final DistributeDesignGroupActivity activity = Robolectric.buildActivity(DistributeDesignGroupActivity.class, intent).setup().get();
		final ListView teams = (ListView) activity.findViewById(R.id.lv_design_group);
		JcSession.waitFor(() -> teams.getAdapter().getCount() > 0);
		assertEquals(2, teams.getAdapter().getCount());
		View row = teams.getAdapter().getView(1, null, teams);
		assertEquals("门店设计二组", ((TextView) row.findViewById(R.id.tv_design)).getText().toString());

		teams.performItemClick(row, 1, 1);
		HSession.tap(activity.findViewById(R.id.btn_save));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String asks;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/groupasks").openStream()) {
			asks = new String(in.readAllBytes(), "UTF-8").replace("\\\"", "\"");
		}
		assertTrue(asks, asks.contains("7003") && asks.contains("\"b\":\"62\""));
	}
}
