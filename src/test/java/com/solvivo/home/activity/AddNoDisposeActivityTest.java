package com.solvivo.home.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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

import standin.StandInServer;

/**
 * Adding a to-do of an order: a reminder time earlier than now is refused and nothing is sent;
 * a later one is sent with the content (AddUnDone) and the screen closes when the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class AddNoDisposeActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void sendsAReminderOnlyForALaterTime() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();
		// Opened by Intent after the login: nothing in the program starts AddNoDisposeActivity.
		Intent intent = new Intent(app, AddNoDisposeActivity.class);
		intent.putExtra("orderId", "6101");
		final AddNoDisposeActivity activity = Robolectric.buildActivity(AddNoDisposeActivity.class, intent).setup().get();

		((EditText) activity.findViewById(R.id.addnodispose_edit)).setText("回访业主确认开工日期");
		TextView date = (TextView) activity.findViewById(R.id.addnodispose_date);
		date.setText("2000-01-01 09:00");
		HSession.tap(activity.findViewById(R.id.addnodispose_sure));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		date.setText("2099-06-01 09:30");
		activity.findViewById(R.id.addnodispose_sure).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());

		String sent;
		try (InputStream in = new URL(base + "/standin/store/AddUnDone").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("6101") && sent.contains("2099-06-01 09:30") && !sent.contains("2000-01-01"));
	}
}
