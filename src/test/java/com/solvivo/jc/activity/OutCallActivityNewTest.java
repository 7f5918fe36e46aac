package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.solvivo.home.HSession;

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
 * J's 外呼 (EopCustomerDetailsNewActivity opens it with orderid and companytype when the order
 * calls out through the server): the call is asked for with the user's own number (Outbound),
 * and the number the server answers is dialled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OutCallActivityNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void asksForTheCallAndDialsTheAnsweredNumber() throws Exception {
		// 张先生's 7001 is a paid order (IsPay 1) whose call-out type is 2: the hub's 外呼 opens the call screen
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		HSession.tap(hub.findViewById(R.id.customer_details_bottom_call_tv));
		final OutCallActivityNew activity = Robolectric.buildActivity(OutCallActivityNew.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		activity.findViewById(R.id.btn_right).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01058001234", dial.getDataString());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/Outbound").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"Orderid\":\"7001\"") && sent.contains("\"Callerrealnumber\":\"13800000014\""));
	}
}
