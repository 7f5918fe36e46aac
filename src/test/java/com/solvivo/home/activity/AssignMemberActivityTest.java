package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Assigning a service person in H's order hub (CustomerDetailsActivity, from the assistant's notice of
 * 吴先生's order 7041), whose 分派订单 is a right of h_test's role (管家): 分派工长 lists the foremen's
 * groups (NewChooseGroup), a group its members (NewGroupInfo); the picked one is sent (NewTaskService)
 * and handed back with the ask type as result code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AssignMemberActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void sendsThePickedMember() throws Exception {
		StandInServer.start();
		HSession.openMain();
		NotificationActivity notices = HSession.notice("吴先生的订单待分派", "7041", "1");
		ListView rows = (ListView) notices.findViewById(R.id.xlv);
		HSession.tap(JcSession.row(rows, R.id.tv_notification, "吴先生的订单待分派").findViewById(R.id.tv_notification));
		CustomerDetailsActivity hub = HcLogin.open(CustomerDetailsActivity.class, shadowOf(notices).getNextStartedActivity());
		// the rights show once the order's details have answered
		ViewGroup power = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> power.getChildCount() > 0);
		assertEquals("分派订单", ((TextView) power.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
		power.getChildAt(0).performClick();
		DispatchOrderActivity dispatch = HcLogin.open(DispatchOrderActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView roles = (ListView) dispatch.findViewById(R.id.lv_dispatch_order);
		for (int i = 0; i < roles.getAdapter().getCount(); i++) {
			View role = roles.getAdapter().getView(i, null, roles);
			if ("分派工长".equals(((TextView) role.findViewById(R.id.tv_servicetype)).getText().toString())) {
				role.findViewById(R.id.lv_rl_item).performClick();
			}
		}
		PersonnelAssignmentActivity groups = HcLogin.open(PersonnelAssignmentActivity.class, shadowOf(dispatch).getNextStartedActivity());
		ListView teams = (ListView) groups.findViewById(R.id.lv_group);
		HSession.waitFor(() -> teams.getAdapter().getCount() == 2);
		View team = teams.getAdapter().getView(1, null, teams);
		assertEquals("工长二组", ((TextView) team.findViewById(R.id.tv_groupname)).getText().toString());
		teams.performItemClick(team, 1, 1);

		AssignMemberActivity activity = HcLogin.open(AssignMemberActivity.class, shadowOf(groups).getNextStartedActivity());
		ListView list = (ListView) activity.findViewById(R.id.lv_membername);
		HSession.waitFor(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("孙工长", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());
		list.performItemClick(row, 1, 1);
		list.getAdapter().getView(1, null, list);
		activity.findViewById(R.id.btn_save).performClick();
		HSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());
		assertEquals("20052", shadowOf(activity).getResultIntent().getStringExtra("memberSolvivoId"));
		String sent = JcSession.store("NewTaskService");
		assertTrue(sent, sent.contains("7041") && sent.contains("20052"));
	}
}
