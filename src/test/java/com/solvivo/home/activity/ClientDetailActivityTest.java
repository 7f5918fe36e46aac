package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
 * Completing a customer's details, opened from CustomerDetailsActivity with the order and the owner:
 * the form shows what the server answers (UserDetail); a changed name is saved (UpdateUser) with the
 * rest of the record and the screen closes with result 233.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientDetailActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void savesTheChangedName() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		app.setUserInfo(user);
		Intent intent = new Intent(app, ClientDetailActivity.class);
		intent.putExtra("orderId", "6301");
		intent.putExtra("ownersoufunid", 88001);
		ClientDetailActivity activity = Robolectric.buildActivity(ClientDetailActivity.class, intent).setup().get();
		EditText name = (EditText) activity.findViewById(R.id.et_clientname);
		EditText area = (EditText) activity.findViewById(R.id.et_area);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("客户钱女士", name.getText().toString());
		assertEquals("89.5", area.getText().toString());

		name.setText("客户钱女士二");
		activity.findViewById(R.id.ll_header_right).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(233, shadowOf(activity).getResultCode());
		String sent;
		try (InputStream in = new URL(base + "/standin/store/UpdateUser").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("6301") && sent.contains("客户钱女士二") && sent.contains("88001"));
	}
}
