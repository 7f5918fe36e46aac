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
import com.solvivo.home.entity.GjUserDetail;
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
 * 订单详情 (CustomerDetailActivity of type 0 opens it with GjUserDetail): the order's quote lines
 * (OrderFormInfo) are listed under the customer and the total is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OrderDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsTheOrdersQuoteAndTotal() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Only H's CustomerDetailActivity opens this screen (HC's screens open HC's own), and only screens that
		// no screen opens open that; so the test opens it with the customer it gives.
		GjUserDetail detail = new GjUserDetail();
		detail.orderid = "7361";
		detail.ownername = "孙女士";
		detail.estatename = "测试花园";
		Intent intent = new Intent(app, OrderDetailsActivity.class);
		intent.putExtra("GjUserDetail", detail);
		OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_order);
		long deadline = System.currentTimeMillis() + 10000;
		while ((list.getAdapter() == null || list.getAdapter().getCount() == 0) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("孙女士", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("设计费", ((TextView) row.findViewById(R.id.first_p)).getText().toString());
		assertEquals("7800", ((TextView) row.findViewById(R.id.first_price)).getText().toString());
		assertEquals("45800", ((TextView) activity.findViewById(R.id.totalmoney)).getText().toString());
	}
}
