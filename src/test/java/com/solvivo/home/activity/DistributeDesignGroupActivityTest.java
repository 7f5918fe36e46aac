package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
 * Giving an order to a design team, opened from SendOrderActivity with the order id: the screen
 * lists the design teams of the user's company (NewAllGroupList); the chosen team is sent with the order
 * (NewAskGroup) and the screen closes when the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DistributeDesignGroupActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsTheChosenTeamWithTheOrder() throws Exception {
		HSession.login();
		// Opened by Intent after the login: only SendOrderActivity starts DistributeDesignGroupActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DistributeDesignGroupActivity.class);
		intent.putExtra("orderId", "7001");
		final DistributeDesignGroupActivity activity = Robolectric
				.buildActivity(DistributeDesignGroupActivity.class, intent).setup().get();
		final ListView teams = (ListView) activity.findViewById(R.id.lv_design_group);
		HSession.waitFor(() -> teams.getAdapter().getCount() > 0);
		assertEquals(2, teams.getAdapter().getCount());
		View row = teams.getAdapter().getView(1, null, teams);
		assertEquals("设计二组", ((TextView) row.findViewById(R.id.tv_design)).getText().toString());

		teams.performItemClick(row, 1, 1);
		HSession.tap(activity.findViewById(R.id.btn_save));
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());

		String asks;
		try (InputStream in = new URL(base + "/standin/store/groupasks").openStream()) {
			asks = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(asks, asks.contains("7001"));
		assertTrue(asks, asks.contains("\\\"b\\\":\\\"12\\\"") || asks.contains("\"b\":\"12\""));
	}
}
