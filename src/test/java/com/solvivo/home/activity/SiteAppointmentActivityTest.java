package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 工地管理: the foreman's sites with their appointments (GongDiReserve); a site's 客户预约 opens
 * ConstructionSiteListActivity with the site's id, which lists that site's customers
 * (SingleGongDiReserve: the total from the case-exact <common><TotalCount>, rows from <list>).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SiteAppointmentActivityTest {

	private AgentApp app;

	@Before
	public void login() {
		StandInServer.start();
		app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.soufunname = "h_test";
		info.cityname = "北京";
		info.is4s_type = "-1";
		app.setUserInfo(info);
	}

	private static int waitForRows(ListView list, int rows) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			ListAdapter adapter = list.getAdapter();
			if (adapter != null && adapter.getCount() >= rows) {
				break;
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getAdapter().getCount();
	}

	@Test
	public void aSitesAppointmentsOpenItsCustomerList() throws Exception {
		SiteAppointmentActivity sites = Robolectric.buildActivity(SiteAppointmentActivity.class,
				new Intent(app, SiteAppointmentActivity.class)).setup().get();
		ListView siteList = (ListView) sites.findViewById(R.id.xlv_appointment);
		// Header, the site, footer.
		assertEquals(3, waitForRows(siteList, 3));
		View row = siteList.getAdapter().getView(1, null, new FrameLayout(sites));
		assertEquals("测试花园", ((TextView) row.findViewById(R.id.tv_siteAdress_name)).getText().toString());
		row.findViewById(R.id.rl_site_appoint).performClick();
		Intent next = shadowOf(sites).getNextStartedActivity();
		assertEquals(ConstructionSiteListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5501", next.getStringExtra("id"));

		ConstructionSiteListActivity customers = Robolectric.buildActivity(ConstructionSiteListActivity.class, next)
				.setup().get();
		ListView list = (ListView) customers.findViewById(R.id.xlv_constructionsite);
		// Header, this site's two customers (not the other site's), footer.
		assertEquals(4, waitForRows(list, 4));
		View first = list.getAdapter().getView(1, null, new FrameLayout(customers));
		assertEquals("周先生", ((TextView) first.findViewById(R.id.tv_contructionName)).getText().toString());
		assertEquals("13900000031", ((TextView) first.findViewById(R.id.tv_contructiontel)).getText().toString());
		assertEquals(View.GONE, customers.findViewById(R.id.rl_construction_tip).getVisibility());
	}
}
