package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.entity.NodeInfo;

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
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The payment of an acceptance node, opened from NodeAcceptActivity with the order and the node:
 * the node's amount is shown with two decimals; a cash payment confirmed in the pay dialog is
 * sent (AddAuditPayNote) with the supervisor, order, node and charge type 1, and the screen
 * closes when the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class GWPayDetailActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsTheCashPaymentOfTheNode() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		NodeInfo node = new NodeInfo();
		node.money = "1500";
		node.auditname = "水电验收";
		node.auditid = "31";
		// Opened by Intent after the login, as NodeAcceptActivity builds it: only it and ProjectDetailNewActivity start GWPayDetailActivity, and nothing the program reaches opens them.
		Intent intent = new Intent(app, GWPayDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NodeInfo", node);
		intent.putExtras(bundle);
		intent.putExtra("orderid", "7001");
		GWPayDetailActivity activity = Robolectric.buildActivity(GWPayDetailActivity.class, intent).setup().get();
		assertEquals("1500.00", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("水电验收", ((TextView) activity.findViewById(R.id.tv_node)).getText().toString());

		HSession.tap(activity.findViewById(R.id.btn_payoffline));
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.btn_confirm).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());

		String sent;
		try (InputStream in = new URL(base + "/standin/store/auditpay").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("\"JLsoufunid\":\"10001\""));
		assertTrue(sent, sent.contains("\"OrderID\":\"7001\""));
		assertTrue(sent, sent.contains("\"AuditID\":\"31\""));
		assertTrue(sent, sent.contains("\"Chargetype\":\"1\""));
	}
}
