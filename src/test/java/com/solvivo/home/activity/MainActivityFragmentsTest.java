package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's main screen for a 4S user: its second tab is the appointments list (AppointmentFragment,
 * ReservationListForDealer) for type 4 and the open bids (BidFragment, AppDealerInfos0209 of the
 * user's city) for types 1/2; each lists what the server sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MainActivityFragmentsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private ListView openSecondTab(int role, int listId, ActivityController<MainActivity>[] out) throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10404";
		info.soufunname = "h_4s";
		info.cityname = "杭州";
		info.knowcurrent = role;
		app.setUserInfo(info);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class)).setup();
		out[0] = controller;
		ViewGroup tabs = (ViewGroup) controller.get().findViewById(R.id.tab);
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) controller.get().findViewById(listId);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Header row, the one record of this user, footer row.
		assertEquals(3, list.getAdapter().getCount());
		return list;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appointmentsTabListsTheServersAppointments() throws Exception {
		ActivityController<MainActivity>[] c = new ActivityController[1];
		ListView list = openSecondTab(4, R.id.xlv_appointment, c);
		View row = list.getAdapter().getView(1, null, new FrameLayout(c[0].get()));
		assertEquals("钱女士", text(row, R.id.tv_name));
		assertEquals("13944449404", text(row, R.id.tv_tel));
		assertEquals("杭州", text(row, R.id.tv_city));
		c[0].pause().stop().destroy();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void bidTabListsTheCitysOpenBids() throws Exception {
		ActivityController<MainActivity>[] c = new ActivityController[1];
		ListView list = openSecondTab(1, R.id.xlv_iwbid, c);
		View row = list.getAdapter().getView(1, null, new FrameLayout(c[0].get()));
		assertEquals("杭州滨江三居室装修招标", text(row, R.id.tv_bid_title));
		assertEquals("3", text(row, R.id.tv_usednum));
		c[0].pause().stop().destroy();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
