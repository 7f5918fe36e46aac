package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The steward's construction orders (OrderList, type 1): each order's estate, state, owner and
 * amounts; only an unpaid order (state 0) shows what is still to pay; a row opens the order's
 * details with its order id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ConstructionOrderActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheConstructionOrdersAndOpensOne() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// no code opens ConstructionOrderActivity: opened by Intent
		ConstructionOrderActivity activity = Robolectric.buildActivity(ConstructionOrderActivity.class,
				new Intent(app, ConstructionOrderActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.cons_pulv);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 4 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Header row, the two orders, footer row.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());

		View unpaid = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("施工测试苑", text(unpaid, R.id.tv_orderdianation));
		assertEquals("待付款", text(unpaid, R.id.tv_orderstate));
		assertEquals("钱先生", text(unpaid, R.id.tv_ordername));
		assertEquals("52000 元", text(unpaid, R.id.tv_orderpay));
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.ll_orderpaywait).getVisibility());
		assertEquals("5200 元", text(unpaid, R.id.tv_orderpaywait));

		View done = list.getAdapter().getView(2, null, new FrameLayout(activity));
		// No owner name: the steward's name stands in; a finished order hides the amount to pay.
		assertEquals("测试管家", text(done, R.id.tv_ordername));
		assertEquals(View.GONE, done.findViewById(R.id.ll_orderpaywait).getVisibility());

		list.performItemClick(unpaid, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("9301", next.getStringExtra("orderid"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
