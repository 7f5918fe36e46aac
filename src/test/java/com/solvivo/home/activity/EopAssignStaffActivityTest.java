package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * Assigning a staff member to an order, opened from EopAssignOrderActivity for one role: the
 * screen lists the group members the server answers (GroupInfo); the chosen one is sent
 * (TaskOrder) and handed back to the caller (result 333) when the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopAssignStaffActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsTheChosenMemberAndHandsItBack() throws Exception {
		// As EopAssignOrderActivity builds it for a role nobody holds yet.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EopAssignStaffActivity.class);
		intent.putExtra("askType", 2);
		intent.putExtra("orderid", "7001");
		intent.putExtra("role", "指派设计师");
		intent.putExtra("soufunid", "0");
		intent.putExtra("position", 2);
		final EopAssignStaffActivity activity = Robolectric.buildActivity(EopAssignStaffActivity.class, intent)
				.setup().get();
		final ListView members = (ListView) activity.findViewById(R.id.lv);
		HSession.waitFor(() -> members.getAdapter().getCount() > 0);
		assertEquals(2, members.getAdapter().getCount());

		// The row is laid out, then chosen; drawing the chosen row records its member.
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("赵设计", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());
		members.performItemClick(row, 1, 1);
		members.getAdapter().getView(1, row, members);
		HSession.tap(activity.findViewById(R.id.btn));
		HSession.waitFor(activity::isFinishing);

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(333, shadow.getResultCode());
		assertEquals("20002", shadow.getResultIntent().getStringExtra("soufunid"));
		assertEquals("赵设计", shadow.getResultIntent().getStringExtra("name"));
		assertEquals(2, shadow.getResultIntent().getIntExtra("position", 0));
		String sent;
		try (InputStream in = new URL(base + "/standin/store/taskorders").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("\"TaskSolvivoID\":\"20002\""));
		assertTrue(sent, sent.contains("\"OrderID\":\"7001\""));
	}
}
