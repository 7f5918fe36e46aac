package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
 * J's 完善客情 (EopClientDetailActivity; nothing in J starts it, the host opens it with orderId and
 * ownersoufunid, as H's EopCustomerDetailsActivity does): the owner the server answers
 * (UserDetailNew) is shown, the phone with its middle hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEopClientDetailTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheOwnerTheServerAnswers() throws Exception {
		JcSession.login();
		// Opened by Intent after the login: nothing in the program starts EopClientDetailActivity.
		Intent intent = new Intent(AgentApp.getInstance(), EopClientDetailActivity.class);
		intent.putExtra("orderId", "7001");
		intent.putExtra("ownersoufunid", 50001);
		EopClientDetailActivity activity = Robolectric.buildActivity(EopClientDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_eop_clientname);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("客情业主", name.getText().toString());
		assertEquals("139****5678", ((TextView) activity.findViewById(R.id.tv_eop_clientphone)).getText().toString());
	}
}
