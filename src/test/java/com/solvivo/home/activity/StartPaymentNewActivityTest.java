package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 收款（合作） (EopCustomerDetailsActivity opens it with zxbid and orderId): the amount to collect
 * comes from PayInfo, the ways offered are the user's 合作者提出价格 permission, and with a way
 * chosen the collection request is sent (NormalPay) and the screen closes. Nothing is paid here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartPaymentNewActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}


	@Test
	public void collectionIsRequestedWithTheChosenWay() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The login's main screen stores the user's rights (合作者提出价格: 在线支付, 现金).
		HSession.openMain();

		Intent intent = new Intent(app, StartPaymentNewActivity.class);
		intent.putExtra("zxbid", "6205");
		intent.putExtra("orderId", "7705");
		final StartPaymentNewActivity activity = Robolectric.buildActivity(StartPaymentNewActivity.class, intent)
				.setup().get();
		final TextView total = (TextView) activity.findViewById(R.id.et_total_money);
		HSession.waitFor(() -> total.getText().length() > 0);
		assertEquals("8000.00", total.getText().toString());

		// The receive types as the grid draws them (施工费 comes fixed and chosen).
		GridView kinds = (GridView) activity.findViewById(R.id.gv_payment_receive_type);
		for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
			kinds.getAdapter().getView(i, null, kinds);
		}
		final ListView ways = (ListView) activity.findViewById(R.id.lv_payment_type);
		HSession.waitFor(() -> ways.getChildCount() > 1);
		HSession.tap(ways.getChildAt(1).findViewById(R.id.ll_pay_type_item_parent));
		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		HSession.waitFor(activity::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		String sent = read(base + "/standin/store/NormalPay").replace(" ", "");
		assertTrue(sent, sent.contains("\"OrderId\":\"7705\"") && sent.contains("\"Chargetype\":\"1\"")
				&& sent.contains("\"PayType\":\"1\"") && sent.contains("\"PayAmount\":\"8000.00\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
