package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
 * The detail of an order, opened from NewOrderDetailListActivity with the order's id: the screen
 * asks the server (OrderInfo) for that order and shows its estate and its owner's name with all
 * but the first character masked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class NewOrderDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheOrderTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Opened by Intent after the login, as NewOrderDetailListActivity builds it: nothing the program reaches opens that.
		Intent intent = new Intent(app, NewOrderDetailsActivity.class);
		intent.putExtra("orderid", "7001");
		NewOrderDetailsActivity activity = Robolectric.buildActivity(NewOrderDetailsActivity.class, intent).setup().get();

		TextView estate = (TextView) activity.findViewById(R.id.estatename);
		TextView owner = (TextView) activity.findViewById(R.id.ownername);
		long deadline = System.currentTimeMillis() + 10000;
		while (estate.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("望京花园", estate.getText().toString());
		assertEquals("张**", owner.getText().toString());
	}
}
