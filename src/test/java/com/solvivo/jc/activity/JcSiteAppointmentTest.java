package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.solvivo.home.HSession;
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
 * 工地管理 (home icon 109 opens J's SiteAppointmentActivity): the user's sites with their
 * appointments (GongDiReserve) are listed; a site's appointments open ConstructionSiteListActivity
 * with the site id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcSiteAppointmentTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sitesAreListedAndOpenTheirAppointments() {
		// j_rank (工长) taps 工地管理 (window 109, right construction_management)
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_rank", "jpass112")).setup().get();
		Intent icon = JcSession.tapIcon(main, 109);
		assertNotNull("no 工地管理 icon", icon);
		SiteAppointmentActivity activity = Robolectric.buildActivity(SiteAppointmentActivity.class, icon).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_appointment);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		HSession.tap(JcSession.row(list, R.id.tv_siteAdress_name, "测试花园").findViewById(R.id.rl_site_appoint));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConstructionSiteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5501", next.getStringExtra("id"));
	}
}
