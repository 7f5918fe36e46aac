package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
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
 * A customer's details, opened with the order id (as NotificationActivity and SendOrderActivity do):
 * the head row shows the customer of the order's record (CustomerDetail), then the follow-ups of the
 * order (FollowDetail), each by the follower's true name or, without one, the account name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerDetailsActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheCustomerAndTheFollowUps() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		user.cityname = "北京";
		app.setUserInfo(user);
		Intent intent = new Intent(app, CustomerDetailsActivity.class);
		intent.putExtra("orderId", "7001");
		CustomerDetailsActivity activity = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv);
		long deadline = System.currentTimeMillis() + 10000;
		while ((list.getAdapter() == null || list.getAdapter().getCount() < 5) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter adapter = list.getAdapter();
		// The XListView's header row comes first: then the head row, the tab row and the follow-ups.
		View head = adapter.getView(1, null, list);
		assertEquals("张先生", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
		adapter.getView(2, null, list);
		View first = adapter.getView(3, null, list);
		assertEquals("王管家", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已量房", ((TextView) first.findViewById(R.id.tv_state)).getText().toString());
		View second = adapter.getView(4, null, list);
		assertEquals("sjs_li", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
	}
}
