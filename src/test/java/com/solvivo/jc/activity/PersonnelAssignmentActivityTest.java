package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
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
 * J's 分配人员 (DispatchOrderActivity's role row opens it with AskType, aoName, personName,
 * personId, teamId and orderId): the groups of that role (NewChooseGroup) are listed, the current
 * group naming its person, and a tapped group opens AssignMemberActivity, which lists that group's members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PersonnelAssignmentActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void listsTheRolesGroupsAndOpensTheTappedOne() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), PersonnelAssignmentActivity.class);
		intent.putExtra("AskType", "3");
		intent.putExtra("aoName", "工长");
		intent.putExtra("personName", "王工长");
		intent.putExtra("personId", "20051");
		intent.putExtra("teamId", "302");
		intent.putExtra("orderId", "6201");
		PersonnelAssignmentActivity activity = Robolectric.buildActivity(PersonnelAssignmentActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_group);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("工长二组", ((TextView) row.findViewById(R.id.tv_groupname)).getText().toString());
		assertEquals("王工长", ((TextView) row.findViewById(R.id.tv_membername)).getText().toString());

		list.performItemClick(row, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AssignMemberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("302", next.getStringExtra("teamId"));
		assertEquals("6201", next.getStringExtra("orderID"));

		// the tapped group's own members
		AssignMemberActivity members = Robolectric.buildActivity(AssignMemberActivity.class, next).setup().get();
		final ListView names = (ListView) members.findViewById(R.id.lv_membername);
		JcSession.waitFor(() -> JcSession.count(names) > 0);
		assertEquals(2, JcSession.count(names));
		assertEquals("孙工长", ((TextView) names.getAdapter().getView(1, null, names).findViewById(R.id.tv_membername)).getText().toString());
	}
}
