package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
 * 完善客情, opened from the customer detail with the order's id: the screen asks the server
 * (UserDetailNew) for the owner and shows the name, the phone with its middle hidden, and no area
 * when the server's area is 0.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class EopClientDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheOwnerTheServerAnswers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		user.ebs_type = "0";
		app.setUserInfo(user);

		// As EopCustomerDetailsActivity builds it.
		Intent intent = new Intent(app, EopClientDetailActivity.class);
		intent.putExtra("orderId", "7001");
		intent.putExtra("ownersoufunid", 50001);
		EopClientDetailActivity activity = Robolectric.buildActivity(EopClientDetailActivity.class, intent).setup().get();

		TextView name = (TextView) activity.findViewById(R.id.tv_eop_clientname);
		long deadline = System.currentTimeMillis() + 10000;
		while (name.getText().length() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("客情业主", name.getText().toString());
		assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_eop_clientphone)).getText().toString());
		TextView area = (TextView) activity.findViewById(R.id.tv_eop_area);
		assertEquals("", area.getText().toString());
		assertEquals("面积暂无", area.getHint().toString());
	}
}
