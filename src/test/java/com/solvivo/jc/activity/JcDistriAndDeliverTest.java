package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetro.homecloud.HcLogin;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.StandInServer;

/**
 * An order's goods waiting for receipt (待收货), opened from MaterialOrderActivity with the order
 * id and from "1": the goods the server answers (DeliveryList); selecting all and confirming
 * (IsReceipt) takes them off the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcDistriAndDeliverTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void confirmingTheReceiptTakesTheGoodsOffTheList() {
		// the order's 材料申请, then its 发货 row
		MaterialOrderActivity order = MaterialOrderActivityTest.open();
		HSession.tap(order.findViewById(R.id.rl_fahuo));
		DistriAndDeliverActivity activity = HcLogin.open(DistriAndDeliverActivity.class, HcLogin.next(order));
		final ListView list = (ListView) activity.findViewById(R.id.distri_list);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("防水涂料", ((TextView) row.findViewById(R.id.tv_materialname)).getText().toString());

		HSession.tap(activity.findViewById(R.id.ll_header_right));
		HSession.tap(activity.findViewById(R.id.ll_radio_0_n));
		HSession.tap(activity.findViewById(R.id.btn_buy_true));
		final View empty = activity.findViewById(R.id.rl_linkperson_wu);
		// The list reloads 1 s after the server took the receipt.
		JcSession.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return empty.getVisibility() == View.VISIBLE;
		});
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
