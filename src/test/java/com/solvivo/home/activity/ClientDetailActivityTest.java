package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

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
 * rest of the record, the screen closes with result 233 and the form opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void savesTheChangedName() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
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
		HSession.tap(activity.findViewById(R.id.ll_header_right));
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(233, shadowOf(activity).getResultCode());
		// the server keeps it: the form opened again shows the saved name
		ClientDetailActivity again = Robolectric.buildActivity(ClientDetailActivity.class, intent).setup().get();
		final EditText name2 = (EditText) again.findViewById(R.id.et_clientname);
		deadline = System.currentTimeMillis() + 10000;
		while (name2.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("客户钱女士二", name2.getText().toString());
	}
}
