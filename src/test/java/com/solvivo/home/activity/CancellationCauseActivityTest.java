package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * A rejected cancellation of a decoration guarantee, as FitmentCancellationActivity opens it for
 * the business manager: the reason the server holds (AbolishDetail) can be edited and
 * resubmitted (AbolishSubmit with the cancellation's id); the screen then closes with result 222.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CancellationCauseActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void editsAndResubmitsTheRejectedReason() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().login("h_test", "h_pass123", true, "h:h_test");
		UserInfo info = new UserInfo();
		info.soufunid = "10001";
		info.usertype = "0";
		info.knowcurrent = 5;
		app.setUserInfo(info);

		Intent intent = new Intent(app, CancellationCauseActivity.class);
		intent.putExtra("state", "-1");
		intent.putExtra("abolishid", "8451");
		intent.putExtra("zhuangxiubaoid", "8461");
		intent.putExtra("orderid", "8401");
		CancellationCauseActivity activity = Robolectric.buildActivity(CancellationCauseActivity.class, intent)
				.setup().get();
		EditText reason = (EditText) activity.findViewById(R.id.tv_bohui);
		long deadline = System.currentTimeMillis() + 10000;
		while (reason.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("业主放弃装修", reason.getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_confirm).getVisibility());

		reason.setText("业主资金不足，申请作废");
		activity.findViewById(R.id.btn_confirm).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		assertEquals(222, shadowOf(activity).getResultCode());
		JsonObject sent = null;
		for (JsonElement e : JsonParser.parseString(read(base + "/standin/store/AbolishsList")).getAsJsonArray()) {
			if ("业主资金不足，申请作废".equals(e.getAsJsonObject().get("abolishdesc").getAsString())) {
				sent = e.getAsJsonObject();
			}
		}
		assertTrue("the new reason did not reach the server", sent != null);
		assertEquals("8451", sent.get("AbolishId").getAsString());
		assertEquals("8461", sent.get("ZhuangXiuBaoId").getAsString());
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
