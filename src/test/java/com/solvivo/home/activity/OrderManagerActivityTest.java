package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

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
 * 管家订单 (OrderManagerActivity; nothing in H starts it): the logged-in steward's orders, with the
 * owner, phone and state, as the server holds his customers (GjOrderList).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OrderManagerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheStewardsOrders() {
		HSession.login("h_manager", "h_pass135");
		// Opened by Intent after the login: nothing in the program starts OrderManagerActivity.
		OrderManagerActivity activity = Robolectric.buildActivity(OrderManagerActivity.class,
				new Intent(AgentApp.getInstance(), OrderManagerActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_appointment);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("欧阳先生", ((TextView) row.findViewById(R.id.tv_owenername)).getText().toString());
		assertEquals("13922228251", ((TextView) row.findViewById(R.id.tv_owenerphone)).getText().toString());
		assertEquals("已签约", ((TextView) row.findViewById(R.id.tv_orderstate)).getText().toString());
	}
}
