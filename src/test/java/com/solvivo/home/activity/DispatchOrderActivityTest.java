package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.entity.CustomerDetail;


import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 分派订单 as CustomerDetailsActivity opens it (orderId, customerDetail): one row per option of the
 * user's assignorder right (code 6 left out), each naming the order's current person for that
 * role; tapping a row opens 人员分配 for that role with the current person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class DispatchOrderActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}


	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsThePermittedRolesAndOpensTheAssignment() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The login's main screen stores the user's rights.
		HSession.openMain();

		CustomerDetail detail = new CustomerDetail();
		detail.gjrealname = "王管家";
		detail.gzrealname = "李工长";
		detail.gzsoufunid = 20031;
		detail.gzteamid = 301;
		Intent intent = new Intent(app, DispatchOrderActivity.class);
		intent.putExtra("orderId", "7501");
		intent.putExtra("customerDetail", detail);
		DispatchOrderActivity activity = Robolectric.buildActivity(DispatchOrderActivity.class, intent).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.lv_dispatch_order);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View foreman = null;
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, new FrameLayout(activity));
			String role = ((TextView) row.findViewById(R.id.tv_servicetype)).getText().toString();
			String person = ((TextView) row.findViewById(R.id.tv_personname)).getText().toString();
			if ("分派工长".equals(role)) {
				assertEquals("李工长", person);
				foreman = row;
			} else {
				assertEquals("分派管家", role);
				assertEquals("王管家", person);
			}
		}
		assertTrue(foreman != null);

		HSession.tap(JcSession.row(list, R.id.tv_servicetype, "分派工长").findViewById(R.id.lv_rl_item));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonnelAssignmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("AskType"));
		assertEquals("分派工长", next.getStringExtra("aoName"));
		assertEquals("李工长", next.getStringExtra("personName"));
		assertEquals("20031", next.getStringExtra("personId"));
		assertEquals("301", next.getStringExtra("teamId"));
		assertEquals("7501", next.getStringExtra("orderId"));
	}
}
