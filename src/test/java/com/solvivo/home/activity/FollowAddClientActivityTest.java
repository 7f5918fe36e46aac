package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;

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
 * 添加客户跟进: the follow-up typed for the customer of the extras is sent (AddFollow) with the
 * date and the address the server's geocoder gave; the server keeps it, and the screen closes
 * with result 110 and what was added.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FollowAddClientActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void sendsTheFollowUp() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// No screen of the program opens FollowAddClientActivity, so the test opens it with its extras.
		Intent intent = new Intent(app, FollowAddClientActivity.class);
		intent.putExtra("ownersoufunid", "20031");
		intent.putExtra("title", "量房");
		intent.putExtra("orderId", "8931");
		FollowAddClientActivity activity = Robolectric.buildActivity(FollowAddClientActivity.class, intent).setup().get();
		TextView where = (TextView) activity.findViewById(R.id.tv_location);
		HSession.waitFor(() -> "北京市朝阳区望京街10号".equals(where.getText().toString()));
		assertEquals("量房", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		String date = ((TextView) activity.findViewById(R.id.tv_time)).getText().toString();

		((EditText) activity.findViewById(R.id.et_message)).setText("已约好周六量房");
		HSession.tap(activity.findViewById(R.id.btn_addfollow));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(110, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("已约好周六量房", result.getStringExtra("message"));
		assertEquals("北京市朝阳区望京街10号", result.getStringExtra("business"));
		assertEquals(date, result.getStringExtra("addDate"));
		String kept = read(base + "/standin/store/AddFollow");
		assertTrue(kept, kept.contains("8931") && kept.contains("已约好周六量房") && kept.contains("20031"));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
