package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import net.tsz.afinal.FinalHttp;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * 分配人员 from a 管家's hub (j_guanjia: 客户 tab, 张先生's order 7001, 分派订单, 分派工长, a group): the
 * group's members (NewGroupInfo) are listed; the picked one is sent for the order (NewTaskService),
 * handed back with the ask type as result code, and the reloaded hub (CustomerDetail) names him and
 * his group for that role.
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

	private static Object field(Class<?> owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void theHubNamesThePickedMemberAndHisGroup() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_guanjia", "jpass622")).setup().get();
		JcSession.awaitHome(main);
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		JcSession.waitFor(() -> JcSession.rowOf((ListView) main.findViewById(R.id.xlv_customer), "张先生") >= 0);
		ListView orders = (ListView) main.findViewById(R.id.xlv_customer);
		JcSession.rows(orders).getView(JcSession.rowOf(orders, "张先生"), null, orders).performClick();
		ActivityController<CustomerDetailsActivity> hub = Robolectric.buildActivity(CustomerDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final ViewGroup power = (ViewGroup) hub.get().findViewById(R.id.ll_power);
		JcSession.waitFor(() -> power.getChildCount() > 0);
		for (int i = 0; i < power.getChildCount(); i++) {
			if ("分派订单".equals(((TextView) power.getChildAt(i).findViewById(R.id.tv_item_name)).getText().toString())) {
				power.getChildAt(i).performClick();
			}
		}
		DispatchOrderActivity dispatch = Robolectric.buildActivity(DispatchOrderActivity.class, shadowOf(hub.get()).getNextStartedActivity()).setup().get();
		ListView roles = (ListView) dispatch.findViewById(R.id.lv_dispatch_order);
		for (int i = 0; i < roles.getAdapter().getCount(); i++) {
			View row = roles.getAdapter().getView(i, null, roles);
			if ("分派工长".equals(((TextView) row.findViewById(R.id.tv_servicetype)).getText().toString())) {
				row.findViewById(R.id.lv_rl_item).performClick();
			}
		}
		PersonnelAssignmentActivity groups = Robolectric.buildActivity(PersonnelAssignmentActivity.class, shadowOf(dispatch).getNextStartedActivity()).setup().get();
		final ListView teams = (ListView) groups.findViewById(R.id.lv_group);
		JcSession.waitFor(() -> JcSession.count(teams) == 2);
		View second = teams.getAdapter().getView(1, null, teams);
		assertEquals("工长二组", ((TextView) second.findViewById(R.id.tv_groupname)).getText().toString());
		teams.performItemClick(second, 1, 1);

		// laid out before NewGroupInfo answers (the list then shows rows only when told of them): FinalHttp's threads wait until then
		ThreadPoolExecutor http = (ThreadPoolExecutor) field(FinalHttp.class, "EXECUTOR");
		CountDownLatch laidOut = new CountDownLatch(1);
		final AssignMemberActivity activity;
		try {
			for (int i = 0; i < http.getMaximumPoolSize(); i++) {
				http.execute(() -> { try { laidOut.await(); } catch (InterruptedException e) { } });
			}
			activity = Robolectric.buildActivity(AssignMemberActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
		} finally {
			laidOut.countDown(); // FinalHttp's threads are the JVM's: a failure here must not leave them waiting
		}
		final ListView list = (ListView) activity.findViewById(R.id.lv_membername);
		// the row's mark picks him (his name opens his page)
		HSession.tap(JcSession.row(list, R.id.tv_membername, "孙工长").findViewById(R.id.iv_selected));
		HSession.tap(activity.findViewById(R.id.btn_save));
		JcSession.waitFor(() -> activity.isFinishing());
		assertEquals(3, shadowOf(activity).getResultCode());

		// back on the hub, reloaded: 孙工长 of 工长二组 is the order's 工长
		hub.pause().resume();
		final ListView lines = (ListView) hub.get().findViewById(R.id.lv);
		JcSession.waitFor(() -> "孙工长".equals(((TextView) JcSession.rows(lines).getView(0, null, lines).findViewById(R.id.tv_gzname)).getText().toString()));
		View head = JcSession.rows(lines).getView(0, null, lines);
		assertEquals("孙工长", ((TextView) head.findViewById(R.id.tv_gzname)).getText().toString());
		assertEquals("工长二组", ((TextView) head.findViewById(R.id.tv_gz)).getText().toString());
	}
}
