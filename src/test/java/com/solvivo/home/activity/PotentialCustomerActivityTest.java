package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The steward's potential customers: the list the server answers (PotentialCustomerList) for the
 * logged-in steward, each row with the owner and the house; a row opens the customer's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PotentialCustomerActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void showsTheStewardsCustomersAndOpensOne() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		// Nothing in the program opens PotentialCustomerActivity: it is opened by Intent.
		Intent intent = new Intent(app, PotentialCustomerActivity.class);
		PotentialCustomerActivity activity = Robolectric.buildActivity(PotentialCustomerActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> list.getAdapter().getCount() >= 4);
		// The XListView's header row comes first, then the two records.
		View row = list.getAdapter().getView(1, null, new FrameLayout(activity));
		assertEquals("王先生", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("测试花园 2-301", ((TextView) row.findViewById(R.id.tv_room)).getText().toString());

		HSession.tap(JcSession.row(list, R.id.tv_name, "王先生").findViewById(R.id.ll_item));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PotentitalClientDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8001", next.getStringExtra("customerid"));
	}
}
