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
import com.solvivo.home.R;
import com.solvivo.home.entity.GenjinInfo;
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
 * 订单详情 opened from 我的订单: the order's summary (OrderInfo), then its follow-ups
 * (DesGzOrderGenjinList) newest first, each with its title and content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NewOrderDetailsActivity2Test {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheOrderAndItsFollowUps() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only MyOrderListActivity opens this screen, and no screen opens that; so the test opens it as
		// Opened by Intent after the login, as MyOrderListActivity's order row builds it: nothing the program reaches opens MyOrderListActivity.
		Intent intent = new Intent(app, NewOrderDetailsActivity2.class);
		intent.putExtra("orderId", "7481");
		NewOrderDetailsActivity2 activity = Robolectric.buildActivity(NewOrderDetailsActivity2.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.orderDetail_genjin_lv);
		long deadline = System.currentTimeMillis() + 10000;
		// The two follow-ups and the footer added with them.
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("量房", ((GenjinInfo) list.getAdapter().getItem(0)).title);
		View row = list.getAdapter().getView(0, null, new FrameLayout(activity));
		assertEquals("已上门量房，业主要求三周内出方案", ((TextView) row.findViewById(R.id.problem_message)).getText().toString());
	}
}
