package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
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
import java.util.Scanner;

import standin.StandInServer;

/**
 * A rejected cancellation of a decoration guarantee, as the hub's 查看装修保 (FitmentCancellationActivity)
 * opens it for the business manager (an OA user): the reason the server holds (AbolishDetail) can be edited and
 * resubmitted (AbolishSubmit with the cancellation's id, which updates it); the screen then closes with result 222.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CancellationCauseActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void editsAndResubmitsTheRejectedReason() throws Exception {
		String base = StandInServer.start();
		// the OA 业务经理 h_zxboa: the assistant's notice of order 8401 opens its hub, 查看装修保 the rejected
		// cancellation of its 装修保, and 作废原因 its reason
		HSession.openMain("h_zxboa", "h_pass845");
		NotificationActivity notices = HSession.notice("曹先生的装修保作废已驳回", "8401", "4");
		ListView notes = (ListView) notices.findViewById(R.id.xlv);
		HSession.tap(JcSession.row(notes, R.id.tv_notification, "曹先生的装修保作废已驳回").findViewById(R.id.tv_notification));
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				shadowOf(notices).getNextStartedActivity()).setup().get();
		ViewGroup actions = (ViewGroup) hub.findViewById(R.id.ll_power);
		HSession.waitFor(() -> actions.getChildCount() > 0);
		assertEquals("查看装修保", ((TextView) actions.getChildAt(0).findViewById(R.id.tv_item_name)).getText().toString());
		actions.getChildAt(0).performClick();
		FitmentCancellationActivity cancellation = Robolectric.buildActivity(FitmentCancellationActivity.class,
				shadowOf(hub).getNextStartedActivity()).setup().get();
		// the rejected cancellation's state, once its detail (AbolishDetail) is shown
		HSession.waitFor(() -> "已驳回".equals(((TextView) cancellation.findViewById(R.id.tv_zuofeistate)).getText().toString()));
		cancellation.findViewById(R.id.rl_zuofei).performClick();
		CancellationCauseActivity activity = Robolectric.buildActivity(CancellationCauseActivity.class,
				shadowOf(cancellation).getNextStartedActivity()).setup().get();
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
		// the amended application is still one record, with the new reason, pending again
		JsonObject sent = null;
		int records = 0;
		for (JsonElement e : JsonParser.parseString(read(base + "/standin/store/AbolishsList")).getAsJsonArray()) {
			if ("8451".equals(e.getAsJsonObject().get("AbolishId").getAsString())) {
				sent = e.getAsJsonObject();
				records++;
			}
		}
		assertEquals(1, records);
		assertEquals("业主资金不足，申请作废", sent.get("abolishdesc").getAsString());
		assertEquals("8461", sent.get("ZhuangXiuBaoId").getAsString());
		assertEquals("1", sent.get("State").getAsString());
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
