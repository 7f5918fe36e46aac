package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.SignInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The supervisor's site sign-in: at a site chosen on MyConstructionSiteActivity the screen
 * locates the supervisor (geocoder) and 开始签到 posts the sign (MySignSiteBegin); opened again it
 * finds the open sign (MySignSiteDetail) with its start address and 结束签到 closes it
 * (MySignSiteEnd) and goes back to the main screen. 我的签到 lists the signs (MySignSiteList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SignActivityTest {

	private AgentApp app;

	@Before
	public void login() {
		StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
	}

	private interface Check {
		boolean done();
	}

	private static void waitFor(Check check) {
		HSession.waitFor(check::done);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startsAndEndsASignAtTheChosenSite() throws Exception {
		// As MyConstructionSiteActivity builds it for a site row.
		SignInfo site = new SignInfo();
		site.orderid = "9171";
		site.ownername = "冯先生";
		site.loupanname = "签到花园";
		site.genjinstate = "泥木阶段";
		// Opened by Intent after the login: only MyConstructionSiteActivity starts SignActivity, and nothing the program reaches opens it.
		Intent intent = new Intent(app, SignActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("FORSIGN", site);
		intent.putExtras(bundle);
		final SignActivity start = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		waitFor(new Check() {
			public boolean done() {
				return "北京市朝阳区望京街10号".equals(text(start, R.id.tv_location));
			}
		});
		assertEquals(View.VISIBLE, start.findViewById(R.id.bt_sign_start_state).getVisibility());
		assertEquals("冯先生", text(start, R.id.tv_sign_owner_name));
		assertEquals("北京市朝阳区望京街10号", text(start, R.id.tv_location));
		HSession.tap(start.findViewById(R.id.bt_sign_start_state));
		waitFor(new Check() {
			public boolean done() {
				return start.isFinishing();
			}
		});
		assertTrue("the sign did not start", start.isFinishing());
		assertEquals(3, shadowOf(start).getResultCode());

		// Opened by Intent after the login: only MyConstructionSiteActivity starts SignActivity, and nothing the program reaches opens it.
		final SignActivity stop = Robolectric.buildActivity(SignActivity.class, new Intent(app, SignActivity.class))
				.setup().get();
		waitFor(new Check() {
			public boolean done() {
				return stop.findViewById(R.id.ll_sign_can_stop).getVisibility() == View.VISIBLE
						&& "北京市朝阳区望京街10号".equals(text(stop, R.id.tv_location));
			}
		});
		assertEquals(View.VISIBLE, stop.findViewById(R.id.ll_sign_can_stop).getVisibility());
		assertEquals("北京市朝阳区望京街10号", text(stop, R.id.tv_start_address));
		stop.findViewById(R.id.bt_sign_end_state).performClick();
		final Intent[] next = new Intent[1];
		waitFor(new Check() {
			public boolean done() {
				next[0] = shadowOf(stop).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertNotNull("the sign did not end", next[0]);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(101, next[0].getIntExtra("from", 0));
	}

	@Test
	public void mySignsListsTheSignsWithTheirTimes() throws Exception {
		// Opened by Intent after the login: only SignActivity's 我的 starts NewMySginActivity, and nothing the program reaches opens SignActivity.
		NewMySginActivity activity = Robolectric.buildActivity(NewMySginActivity.class,
				new Intent(app, NewMySginActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.cons_pulv);
		waitFor(new Check() {
			public boolean done() {
				ListAdapter adapter = list.getAdapter();
				return adapter != null && adapter.getCount() >= 3;
			}
		});
		// The seeded sign (a sign started by another case here comes first, newest first).
		View row = null;
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View r = list.getAdapter().getView(i, null, new FrameLayout(activity));
			if ("郑先生".equals(((TextView) r.findViewById(R.id.my_sgin_tv_name)).getText().toString())) {
				row = r;
			}
		}
		assertNotNull("the seeded sign is not listed", row);
		assertEquals("测试花园", ((TextView) row.findViewById(R.id.my_sgin_tv_loupan_name)).getText().toString());
		assertEquals("2026-12-11", ((TextView) row.findViewById(R.id.my_sgin_tv_time)).getText().toString());
		assertEquals("09:05:00", ((TextView) row.findViewById(R.id.my_sgin_tv_starttime)).getText().toString());
		assertEquals("11:40:00", ((TextView) row.findViewById(R.id.my_sgin_tv_endtime)).getText().toString());
	}
}
