package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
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
 * 我的外地客户 (the assistant's notice of non-local customers opens it): the count and the customers from
 * NonLocalCustomerList, each with owner and rank, estate and room, stage and date; the search bar
 * opens the customer search for non-local customers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EbsNonlocalActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void listsTheNonLocalCustomersAndOpensTheSearch() throws Exception {
		HSession.openMain();
		// the assistant's notice of non-local customers (taked 3); its row opens the list
		NotificationActivity notices = HSession.notice("您有新的外地客户", "", "3");
		ListView notes = (ListView) notices.findViewById(R.id.xlv);
		HSession.tap(JcSession.row(notes, R.id.tv_notification, "您有新的外地客户").findViewById(R.id.tv_notification));
		EbsNonlocalActivity activity = Robolectric.buildActivity(EbsNonlocalActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		long deadline = System.currentTimeMillis() + 10000;
		while (rows.getCount() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(2, rows.getCount());
		assertEquals("总共有2位客户", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
		ViewGroup row = (ViewGroup) rows.getView(0, null, new FrameLayout(activity));
		assertEquals("孙先生 A级", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("外地测试苑 3号楼2单元501 96.5㎡", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals("待量房 2026-12-01", ((TextView) row.getChildAt(2)).getText().toString());

		HSession.tap(activity.findViewById(R.id.rl_search));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchCustomersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("from", 0));
	}
}
