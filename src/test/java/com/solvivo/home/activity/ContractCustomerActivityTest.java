package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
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
 * The steward's signed customers (gjuser2, type 1): only the signed one is listed with its owner,
 * phone, estate and state, and its row opens the customer's details with its order id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ContractCustomerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsAndOpensTheSignedCustomers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// no code opens ContractCustomerActivity: opened by Intent
		ContractCustomerActivity activity = Robolectric.buildActivity(ContractCustomerActivity.class,
				new Intent(app, ContractCustomerActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		long deadline = System.currentTimeMillis() + 10000;
		// Header row, the one signed customer, footer row.
		while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("朱先生", text(row, R.id.tv_name));
		assertEquals("13922228203", text(row, R.id.tv_phone));
		assertEquals("签约小区", text(row, R.id.tv_site));
		assertEquals("已签约", text(row, R.id.tv_state));

		// the drawn row
		View shown = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("朱先生", text(shown, R.id.tv_name));
		HSession.tap(shown.findViewById(R.id.rl_item));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8203", next.getStringExtra("orderId"));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
