package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import standin.StandInServer;

/**
 * (Pending: MyIntegralActivity needs home XListView and jc XListView in the build.)
 * My points, opened from PersonFragment: the totals the server answers (MypercentSum) and the
 * points list (GetPercentList), each row with its reason and signed points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class MyIntegralActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheTotalsAndThePointsList() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().setLoginState("h_test", "h_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		app.setUserInfo(user);

		Intent intent = new Intent(app, MyIntegralActivity.class);
		MyIntegralActivity activity = Robolectric.buildActivity(MyIntegralActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_integral_detail);
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("320", ((TextView) activity.findViewById(R.id.tv_my_total_integral)).getText().toString());
		// The XListView adds its header and footer rows around the two records.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("超时", ((TextView) row.findViewById(R.id.tv_left)).getText().toString());
		assertEquals("-5", ((TextView) row.findViewById(R.id.tv_right)).getText().toString());
	}
}
