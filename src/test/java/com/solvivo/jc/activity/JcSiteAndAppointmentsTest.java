package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's appointments: the dealer's appointment list (ReservationListForDealer) and the customers who
 * booked one site, as SiteAppointmentActivity opens it with the site id (SingleGongDiReserve).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSiteAndAppointmentsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCustomersWhoBookedTheSite() {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ConstructionSiteListActivity.class);
		intent.putExtra("id", "5501");
		ConstructionSiteListActivity activity = Robolectric.buildActivity(ConstructionSiteListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_constructionsite);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(2, JcSession.count(list));
		View first = JcSession.rows(list).getView(0, null, list);
		assertEquals("周先生", text(first, R.id.tv_contructionName));
		assertEquals("13900000031", text(first, R.id.tv_contructiontel));
	}

	@Test
	public void listsTheDealersAppointments() {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts AppointmentActivity.
		ActivityController<AppointmentActivity> c = Robolectric.buildActivity(AppointmentActivity.class, new Intent(AgentApp.getInstance(), AppointmentActivity.class)).setup();
		final ListView list = (ListView) c.get().findViewById(R.id.xlv_appointment);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		View first = JcSession.rows(list).getView(0, null, list);
		assertEquals("孙先生", text(first, R.id.tv_name));
		assertEquals("13900000051", text(first, R.id.tv_tel));
		assertEquals("北京", text(first, R.id.tv_city));
	}
}
