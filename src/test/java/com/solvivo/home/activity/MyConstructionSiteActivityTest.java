package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.SignInfo;
import com.solvivo.home.HSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 我的工地 (sign-in's 选择工地): the supervisor's own sites from MySignSiteChose with owner, estate
 * and stage; a site opens the sign-in with that order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyConstructionSiteActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheSupervisorsSitesAndSignsInAtOne() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only SignActivity opens this screen, and only this screen opens SignActivity; so the test opens it.
		MyConstructionSiteActivity activity = Robolectric.buildActivity(MyConstructionSiteActivity.class,
				new Intent(app, MyConstructionSiteActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_myconstrusite);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		long deadline = System.currentTimeMillis() + 10000;
		while (rows.getCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The other supervisor's site is not listed.
		assertEquals(2, rows.getCount());
		View row = rows.getView(1, null, new FrameLayout(activity));
		assertEquals("吴先生", ((TextView) row.findViewById(R.id.tv_myconstsite_ownername)).getText().toString());
		assertEquals("东湖花园", ((TextView) row.findViewById(R.id.tv_myconstsite_houses)).getText().toString());
		assertEquals("泥木阶段", ((TextView) row.findViewById(R.id.tv_myconstsite_schedule)).getText().toString());

		int headers = list.getHeaderViewsCount();
		list.performItemClick(row, headers + 1, headers + 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), next.getComponent().getClassName());
		SignInfo site = (SignInfo) next.getSerializableExtra("FORSIGN");
		assertEquals("7702", site.orderid);
		assertEquals("吴先生", site.ownername);
	}
}
