package com.solvivo.home.activity;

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
 * 申请装修保作废, opened from the customer's details (EopCustomerDetailsActivity puts orderId and
 * ZhuangXiuBaoId): the reason is sent (AbolishSubmit) for that 装修保 and order, the server keeps
 * the application, and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyZXBInvalidActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void sendsTheAbolishApplication() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		app.setUserInfo(info);

		Intent intent = new Intent(app, ApplyZXBInvalidActivity.class);
		intent.putExtra("orderId", "8971");
		intent.putExtra("ZhuangXiuBaoId", "8972");
		ApplyZXBInvalidActivity activity = Robolectric.buildActivity(ApplyZXBInvalidActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_rejectreason)).setText("业主决定不装修了");
		activity.findViewById(R.id.btn_commitaudit).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		String kept = read(base + "/standin/store/AbolishsList");
		int at = kept.indexOf("业主决定不装修了");
		assertTrue(kept, at > 0);
		String sent = kept.substring(kept.lastIndexOf('{', at), kept.indexOf('}', at));
		assertTrue(sent, sent.contains("\"8972\"") && sent.contains("\"8971\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
