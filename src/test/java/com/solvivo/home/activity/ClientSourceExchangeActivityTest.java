package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * Exchanging points for customers: the customers waiting (WaitExchange) are listed with the owner's
 * name masked; exchanging one sends it (Exchange), the day's remaining count drops by one and
 * 我的积分's exchange records list it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientSourceExchangeActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void exchangesACustomerForPoints() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10081";
		user.username = "h_lead";
		user.cityname = "北京";
		app.setUserInfo(user);
		final ClientSourceExchangeActivity activity = Robolectric
				.buildActivity(ClientSourceExchangeActivity.class, new Intent(app, ClientSourceExchangeActivity.class))
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_exchange_client);
		final ListAdapter adapter = list.getAdapter();
		final TextView points = (TextView) activity.findViewById(R.id.tv_own_integral);
		final TextView left = (TextView) activity.findViewById(R.id.tv_exchange_client_max_number);
		waitFor(() -> points.getText().toString().contains("500"));
		assertEquals("今天最多还能兑换3名客户", left.getText().toString());
		// The XListView's header row comes first.
		View row = adapter.getView(1, null, list);
		assertEquals("孙**", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());

		row.findViewById(R.id.bt_exchange).performClick();
		// The list is reloaded after the exchange (the points then come from the server again), but
		// the day's remaining count is only read on a first load, so it keeps the decrement.
		waitFor(() -> left.getText().toString().contains("2名"));
		assertEquals("今天最多还能兑换2名客户", left.getText().toString());
		String sent;
		try (InputStream in = new URL(base + "/standin/store/exchanges").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("6501") && sent.contains("99001"));

		// 我的积分's 兑换记录 lists it first (CostPercent)
		MyIntegralActivity integral = Robolectric.buildActivity(MyIntegralActivity.class,
				new Intent(app, MyIntegralActivity.class)).setup().get();
		integral.findViewById(R.id.tv_exchange_record).performClick();
		final ListView records = (ListView) integral.findViewById(R.id.xlv_integral_detail);
		waitFor(() -> records.getAdapter().getCount() > 2 && "孙女士".equals(
				((TextView) records.getAdapter().getView(1, null, records).findViewById(R.id.tv_left)).getText().toString()));
		View first = records.getAdapter().getView(1, null, records);
		assertEquals("孙女士", ((TextView) first.findViewById(R.id.tv_left)).getText().toString());
		assertEquals("望京花园·96m²", ((TextView) first.findViewById(R.id.tv_right)).getText().toString());
	}
}
