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
 * 分配服务人员 (J's PersonnelAssignmentActivity opens AssignMemberActivity with AskType, orderID,
 * teamId, personId and title): the group's members (NewGroupInfo) are listed; the picked one is
 * sent for the order (NewTaskService) and handed back with the ask type as result code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AssignMemberActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsThePickedMember() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), AssignMemberActivity.class);
		intent.putExtra("AskType", "1");
		intent.putExtra("orderID", "6402");
		intent.putExtra("teamId", "101");
		intent.putExtra("personId", "0");
		intent.putExtra("title", "分配设计师");
		final AssignMemberActivity activity = Robolectric.buildActivity(AssignMemberActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_membername);
		JcSession.waitFor(() -> JcSession.count(list) >= 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("林设计", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());

		list.performItemClick(row, 1, 1);
		list.getAdapter().getView(1, null, list);
		activity.findViewById(R.id.btn_save).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("8802", shadowOf(activity).getResultIntent().getStringExtra("memberSolvivoId"));
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/NewTaskService").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(sent, sent.contains("6402") && sent.contains("8802"));
	}
}
