package com.solvivo.home.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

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
 * The deposit (定金) of an order, opened from CustomerDetailActivity with the order's deposit
 * fields: a cash payment confirmed in the pay dialog is sent to the server (AddEarnestMoney) with
 * the order, the steward, the amount and charge type 1, and the screen closes on success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class GjOderPayDetalActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsTheCashDepositOfTheOrder() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login, as CustomerDetailActivity builds it for an order with an open deposit: only it and AddClientActivity start GjOderPayDetalActivity, and nothing the program reaches opens them.
		Intent intent = new Intent();
		intent.setClass(app, GjOderPayDetalActivity.class);
		intent.putExtra("orderid", "7001");
		intent.putExtra("earnestmoney", "500");
		intent.putExtra("earnesttype", "1");
		intent.putExtra("earnestdes", "首付定金");
		intent.putExtra("posnum", "");
		GjOderPayDetalActivity activity = Robolectric.buildActivity(GjOderPayDetalActivity.class, intent)
				.setup().get();
		assertTrue("500".equals(((EditText) activity.findViewById(R.id.ed_gjoderpaydetal_m)).getText().toString()));

		HSession.tap(activity.findViewById(R.id.btn_gjoffline));
		Dialog pay = ShadowDialog.getLatestDialog();
		pay.findViewById(R.id.btn_confirm).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());

		String sent;
		try (InputStream in = new URL(base + "/standin/store/earnest").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("\"orderid\":\"7001\""));
		assertTrue(sent, sent.contains("\"gjsoufunid\":\"10001\""));
		assertTrue(sent, sent.contains("\"money\":\"500\""));
		assertTrue(sent, sent.contains("\"chargetype\":\"1\""));
	}
}

