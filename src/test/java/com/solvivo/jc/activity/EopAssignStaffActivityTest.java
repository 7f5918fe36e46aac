package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
 * 分派订单, one role (J's EopAssignOrderActivity opens EopAssignStaffActivity with askType, orderid,
 * role, soufunid "-1" when nobody holds it, position): the group members (GroupInfo) are listed;
 * the chosen one is sent (TaskOrder) and handed back with result 333.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopAssignStaffActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheChosenMemberAndHandsItBack() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), EopAssignStaffActivity.class);
		intent.putExtra("askType", 2);
		intent.putExtra("orderid", "7004");
		intent.putExtra("role", "指派设计师");
		intent.putExtra("soufunid", "-1");
		intent.putExtra("position", 2);
		final EopAssignStaffActivity activity = Robolectric.buildActivity(EopAssignStaffActivity.class, intent).setup().get();
		final ListView members = (ListView) activity.findViewById(R.id.lv);
		JcSession.waitFor(() -> members.getAdapter().getCount() > 0);
		assertEquals(2, members.getAdapter().getCount());
		View row = members.getAdapter().getView(1, null, members);
		assertEquals("赵设计", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());

		members.performItemClick(row, 1, 1);
		members.getAdapter().getView(1, row, members);
		activity.findViewById(R.id.btn).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(333, shadowOf(activity).getResultCode());
		assertEquals("20002", shadowOf(activity).getResultIntent().getStringExtra("soufunid"));
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/taskorders").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"TaskSolvivoID\":\"20002\"") && sent.contains("\"OrderID\":\"7004\""));
	}
}
