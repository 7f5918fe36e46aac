package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 我的订单 (NewOrderDetailListActivity; nothing in H starts it): a designer's orders
 * (DesignerOrders) or a 4S foreman's (GzOrders), each the orders the server holds for him; a row
 * opens the order's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NewOrderDetailListActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	private static ListView open(String user, String password, final int rows) {
		HSession.login(user, password);
		// Opened by Intent after the login: nothing in the program starts NewOrderDetailListActivity.
		NewOrderDetailListActivity activity = Robolectric.buildActivity(NewOrderDetailListActivity.class,
				new Intent(AgentApp.getInstance(), NewOrderDetailListActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.order_lv);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		return list;
	}

	private static String estate(ListView list) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(list.getContext()));
		return ((TextView) row.findViewById(R.id.p_estatename)).getText().toString();
	}

	@Test
	public void aDesignerSeesHisOrdersAndOpensOne() {
		ListView list = open("h_test", "h_pass123", 1);
		assertEquals("远洋山水", estate(list));
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
		assertEquals(NewOrderDetailsActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7401", next.getStringExtra("orderid"));
	}

	@Test
	public void aForemanSeesHisOrders() {
		assertEquals("跟进花园", estate(open("h_gongzhang", "h_pass864", 1)));
	}
}
