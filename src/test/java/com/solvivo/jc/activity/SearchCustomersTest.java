package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.solvivo.home.HSession;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The customer search of the order tab (OrderFragment sends from=1): a keyword is searched in the
 * stand-in server's orders and only the matching order is listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class SearchCustomersTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void keywordListsTheMatchingOrder() {
		JcSession.login();
		assertNotNull("login did not set the user", AgentApp.getInstance().getUserInfo2());
		Intent intent = new Intent(AgentApp.getInstance(), SearchCustomersActivity.class);
		intent.putExtra("from", 1);
		SearchCustomersActivity activity = Robolectric.buildActivity(SearchCustomersActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.et_search)).setText("张先生");
		HSession.tap(activity.findViewById(R.id.tv_search));
		final ListView list = (ListView) activity.findViewById(R.id.xlv_customer);
		JcSession.waitFor(() -> JcSession.count(list) > 0);
		assertEquals(1, JcSession.count(list));
	}
}
