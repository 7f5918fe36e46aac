package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
 * The steward's intended customers (gjuser2, type 0): the list shows each owner, phone, estate
 * and follow-up state; a keyword narrows it on the server; a row opens the customer's details
 * with its order id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class CustomerManageActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void listsSearchesAndOpensTheIntendedCustomers() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// no code opens CustomerManageActivity: opened by Intent
		CustomerManageActivity activity = Robolectric.buildActivity(CustomerManageActivity.class,
				new Intent(app, CustomerManageActivity.class)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		waitForRows(list, 4);
		// Header row, the two intended customers (not the signed one), footer row.
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("韩先生", text(first, R.id.tv_name));
		assertEquals("13922228201", text(first, R.id.tv_phone));
		assertEquals("意向家园", text(first, R.id.tv_site));
		assertEquals("待量房", text(first, R.id.tv_state));
		assertEquals("09:15:00", text(first, R.id.tv_time));
		View second = list.getAdapter().getView(2, null, new FrameLayout(activity));
		// No estate: its label and value are hidden.
		assertEquals(View.GONE, second.findViewById(R.id.tv_site).getVisibility());

		((EditText) activity.findViewById(R.id.et_search)).setText("杨");
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() != 3 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		View found = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("杨女士", text(found, R.id.tv_name));

		// the drawn row
		View shown = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("杨女士", text(shown, R.id.tv_name));
		HSession.tap(shown.findViewById(R.id.rl_item));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomerDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8202", next.getStringExtra("orderId"));
	}

	private static void waitForRows(ListView list, int count) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (list.getAdapter().getCount() < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
