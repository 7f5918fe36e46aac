package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.activity.ClientSourceExchangeActivity;
import com.solvivo.jc.activity.JcAddCustomerTest;
import com.solvivo.jc.activity.MyIntegralActivity;
import com.solvivo.jc.db.AuthDBInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 客源兑换 under H: the 工作台 icon of the right customersexchange (window 141) opens J's
 * ClientSourceExchangeActivity, which lists the leads the user has not taken (WaitExchange) with
 * his own points and the exchanges left today; 兑换 (Exchange) takes the lead's points, and a
 * reopened screen and 我的积分 (the points' tap: MyIntegralActivity, MypercentSum) show what is left;
 * the lead is then his order, its hub as a seeded one's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientSourceExchangeActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	/** Taps the 工作台 icon 客源兑换 of H's main screen; returns the screen it opens. */
	private static ClientSourceExchangeActivity open(MainActivity main) {
		HSession.waitFor(() -> ((GridView) main.findViewById(R.id.gv)).getCount() > 0);
		GridView icons = (GridView) main.findViewById(R.id.gv);
		for (int i = 0; i < icons.getCount(); i++) {
			if (((AuthDBInfo) icons.getAdapter().getItem(i)).getWindowID() == 141) {
				icons.performItemClick(icons.getAdapter().getView(i, null, icons), i, i);
			}
		}
		return Robolectric.buildActivity(ClientSourceExchangeActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void anExchangeTakesTheLeadAndItsPointsFromTheUser() {
		MainActivity main = HSession.openMain("h_lead", "h_pass081");
		ClientSourceExchangeActivity exchange = open(main);
		final ListView list = (ListView) exchange.findViewById(R.id.xlv_exchange_client);
		final TextView points = (TextView) exchange.findViewById(R.id.tv_own_integral);
		final TextView left = (TextView) exchange.findViewById(R.id.tv_exchange_client_max_number);
		HSession.waitFor(() -> rows(list).getCount() > 0);
		assertEquals("我的积分  260", points.getText().toString());
		assertEquals("今天最多还能兑换3名客户", left.getText().toString());
		View row = rows(list).getView(0, null, list);
		assertEquals("孙**", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_client_name, "孙**").findViewById(R.id.bt_exchange));
		HSession.waitFor(() -> rows(list).getCount() == 3);
		assertEquals("我的积分  160", points.getText().toString());

		exchange = open(main);
		final TextView leftNow = (TextView) exchange.findViewById(R.id.tv_exchange_client_max_number);
		HSession.waitFor(() -> leftNow.length() > 0);
		assertEquals("今天最多还能兑换2名客户", leftNow.getText().toString());
		assertEquals("我的积分  160", ((TextView) exchange.findViewById(R.id.tv_own_integral)).getText().toString());
		assertEquals(3, rows((ListView) exchange.findViewById(R.id.xlv_exchange_client)).getCount());

		exchange.findViewById(R.id.tv_own_integral).performClick();
		Intent toIntegral = shadowOf(exchange).getNextStartedActivity();
		MyIntegralActivity integral = Robolectric.buildActivity(MyIntegralActivity.class, toIntegral).setup().get();
		final TextView total = (TextView) integral.findViewById(R.id.tv_my_total_integral);
		HSession.waitFor(() -> total.length() > 0);
		assertEquals("160", total.getText().toString());
		// 积分明细: his 260 and the exchange's cost
		final ListView detail = (ListView) integral.findViewById(R.id.xlv_integral_detail);
		HSession.waitFor(() -> rows(detail).getCount() == 2);
		View cost = rows(detail).getView(1, null, detail);
		assertEquals("客源兑换", ((TextView) cost.findViewById(R.id.tv_left)).getText().toString());
		assertEquals("-100", ((TextView) cost.findViewById(R.id.tv_right)).getText().toString());

		// the lead is his order: her row of the 客户 tab opens a hub as 张先生's (7001)
		HSession.tap(((ViewGroup) main.findViewById(R.id.tab)).getChildAt(1));
		JcAddCustomerTest.assertHubAsSeeded(main, (ListView) main.findViewById(R.id.xlv_customer), "孙女士");
	}
}
