package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 客源兑换 (the home icon grid opens J's ClientSourceExchangeActivity): the customers waiting
 * (WaitExchange) are listed with the user's points; 兑换 sends the order (Exchange) and the day's
 * remaining count drops by one.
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
		JcSession.settle();
	}

	@Test
	public void exchangesAListedCustomer() throws Exception {
		JcSession.login();
		Intent intent = new Intent(AgentApp.getInstance(), ClientSourceExchangeActivity.class);
		ClientSourceExchangeActivity activity = Robolectric.buildActivity(ClientSourceExchangeActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_exchange_client);
		final TextView left = (TextView) activity.findViewById(R.id.tv_exchange_client_max_number);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals("我的积分  500", ((TextView) activity.findViewById(R.id.tv_own_integral)).getText().toString());
		assertEquals("今天最多还能兑换3名客户", left.getText().toString());
		View row = JcSession.rows(list).getView(0, null, list);
		assertEquals("孙**", ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString());

		row.findViewById(R.id.bt_exchange).performClick();
		JcSession.waitFor(() -> left.getText().toString().contains("2名"));
		assertEquals("今天最多还能兑换2名客户", left.getText().toString());
		String kept;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/exchanges").openStream()) {
			kept = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		// this user's record (H's test keeps an exchange of the same order under its own user)
		boolean mine = false;
		for (String record : kept.split("\\}")) {
			mine |= record.contains("\"OperSolvivoID\":\"20002\"") && record.contains("\"OrderId\":\"6501\"");
		}
		assertTrue(kept, mine);
	}
}
