package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's customer details, opened after login with the order id as OwnerDiaryListActivity builds the
 * Intent: the head row shows the customer the server answers (CustomerDetail), then the order's
 * follow-ups (FollowDetail).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcCustomerDetailsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheCustomerAndTheFollowUps() {
		JcSession.login();
		Intent intent = new Intent();
		intent.setClass(AgentApp.getInstance(), CustomerDetailsActivity.class);
		intent.putExtra("orderId", "7001");
		CustomerDetailsActivity activity = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv);
		JcSession.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 5);
		ListAdapter adapter = list.getAdapter();
		View head = adapter.getView(1, null, list);
		assertEquals("客户赵先生", ((TextView) head.findViewById(R.id.tv_name)).getText().toString());
		adapter.getView(2, null, list);
		View first = adapter.getView(3, null, list);
		assertEquals("王管家", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
	}
}
