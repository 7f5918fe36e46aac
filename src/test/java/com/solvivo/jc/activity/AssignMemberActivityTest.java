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

import standin.StandInServer;

/**
 * 分配服务人员 (J's PersonnelAssignmentActivity opens AssignMemberActivity with AskType, orderID,
 * teamId, personId and title): the group's members (NewGroupInfo) are listed; the picked one is
 * sent for the order (NewTaskService), handed back with the ask type as result code, and named by the
 * order's detail (CustomerDetail) for that role.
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
		intent.putExtra("AskType", "3");
		intent.putExtra("orderID", "7002");
		intent.putExtra("teamId", "302");
		intent.putExtra("personId", "0");
		intent.putExtra("title", "分派工长");
		final AssignMemberActivity activity = Robolectric.buildActivity(AssignMemberActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_membername);
		JcSession.waitFor(() -> JcSession.count(list) >= 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("孙工长", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());

		list.performItemClick(row, 1, 1);
		list.getAdapter().getView(1, null, list);
		activity.findViewById(R.id.btn_save).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());

		// the order's detail (客户详情) names the picked member as its 工长
		Intent open = new Intent(AgentApp.getInstance(), CustomerDetailsActivity.class);
		open.putExtra("orderId", "7002");
		CustomerDetailsActivity detail = Robolectric.buildActivity(CustomerDetailsActivity.class, open).setup().get();
		final ListView lines = (ListView) detail.findViewById(R.id.lv);
		JcSession.waitFor(() -> JcSession.count(lines) > 0);
		View head = JcSession.rows(lines).getView(0, null, lines);
		assertEquals("孙工长", ((TextView) head.findViewById(R.id.tv_gzname)).getText().toString());
	}
}
