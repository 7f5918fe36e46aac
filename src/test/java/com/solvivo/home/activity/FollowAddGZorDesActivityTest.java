package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.entity.GenjinStateInfo;
import com.solvivo.home.HSession;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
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
 * A foreman's follow-up (is4s_type 4: optype 3), opened from the order's details (NewOrderDetailsActivity2 puts orderid
 * and the stages as gjlist): the stage picked and the text are sent (DesGzAddFollow) with the
 * stage's id, the server keeps them, and the form closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class FollowAddGZorDesActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void sendsTheFollowUpOfTheStage() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login("h_gongzhang", "h_pass864");

		// Only NewOrderDetailsActivity2 opens this form, and only MyOrderListActivity opens that, which no
		// screen opens; so the test opens the form with the extras NewOrderDetailsActivity2 gives it.
		ArrayList<GenjinStateInfo> stages = new ArrayList<GenjinStateInfo>();
		stages.add(new GenjinStateInfo("31", "量房"));
		stages.add(new GenjinStateInfo("32", "出方案"));
		Intent intent = new Intent(app, FollowAddGZorDesActivity.class);
		intent.putExtra("orderid", "8991");
		intent.putParcelableArrayListExtra("gjlist", stages);
		FollowAddGZorDesActivity activity = Robolectric.buildActivity(FollowAddGZorDesActivity.class, intent).setup().get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		HSession.tap(activity.findViewById(R.id.tv_gzsstateselect));
		PopupWindow picker = shadowOf(app).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_ok).performClick();
		assertEquals("量房", ((TextView) activity.findViewById(R.id.tv_gzsstateselect)).getText().toString());
		((EditText) activity.findViewById(R.id.tv_gzsflgsnewcontent)).setText("已上门量房");
		activity.findViewById(R.id.btn_addgenjin).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		String kept = read(base + "/standin/store/DesGzAddFollow");
		assertTrue(kept, kept.contains("8991") && kept.contains("已上门量房") && kept.contains("\"31\"")
				&& kept.contains("\"optype\":\"3\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
