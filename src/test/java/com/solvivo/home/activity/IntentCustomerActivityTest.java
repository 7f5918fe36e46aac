package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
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
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 意向客户 (IntentCustomerActivity): the logged-in steward's intended customers (gjuser2 type 0),
 * each with its estate and follow-up state, drawn in the colour its colortype gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class IntentCustomerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void drawsTheStewardsIntendedCustomers() {
		HSession.login("h_manager", "h_pass135");
		// Opened by Intent after the login: nothing in the program starts IntentCustomerActivity.
		IntentCustomerActivity activity = Robolectric.buildActivity(IntentCustomerActivity.class,
				new Intent(AgentApp.getInstance(), IntentCustomerActivity.class)).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, new FrameLayout(activity));
		assertEquals("诸葛先生", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		TextView state = (TextView) row.findViewById(R.id.tv_state);
		assertEquals("待量房", state.getText().toString());
		assertEquals(Color.BLACK, state.getCurrentTextColor());
	}
}
