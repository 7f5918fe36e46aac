package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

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
 * Assigning a service person, opened from PersonnelAssignmentActivity for an order with nobody
 * assigned: the team's members the server answers (NewGroupInfo) are listed; the picked one is sent
 * (NewTaskService) and handed back to the caller with the ask type as result code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AssignMemberActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsThePickedMember() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		app.setUserInfo(user);
		Intent intent = new Intent(app, AssignMemberActivity.class);
		intent.putExtra("AskType", "2");
		intent.putExtra("orderID", "6401");
		intent.putExtra("teamId", "101");
		intent.putExtra("personId", "0");
		intent.putExtra("title", "分配设计师");
		AssignMemberActivity activity = Robolectric.buildActivity(AssignMemberActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_membername);
		ListAdapter adapter = list.getAdapter();
		long deadline = System.currentTimeMillis() + 10000;
		while (adapter.getCount() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View row = adapter.getView(1, null, list);
		assertEquals("林设计", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());

		list.performItemClick(row, 1, 1);
		adapter.getView(1, null, list);
		activity.findViewById(R.id.btn_save).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());
		assertEquals("8802", shadowOf(activity).getResultIntent().getStringExtra("memberSolvivoId"));
		String sent;
		try (InputStream in = new URL(base + "/standin/store/NewTaskService").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("6401") && sent.contains("8802"));
	}
}
