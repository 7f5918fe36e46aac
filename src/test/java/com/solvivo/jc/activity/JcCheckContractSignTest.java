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
 * J's view of an order's contract signing, opened from the customer details with the order id
 * (GetContractSign): the owner and the number signed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcCheckContractSignTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheSigningOfTheOrder() {
		JcSession.login("j_company", "jpass789");
		// Opened by Intent after the login: the hub's 查看签约信息 (option VIEWONEKEYSIGN) opens it, an option no shipped role holds.
		Intent intent = new Intent();
		intent.setClass(AgentApp.getInstance(), CheckContractSignActivity.class);
		intent.putExtra("orderid", "7002");
		CheckContractSignActivity activity = Robolectric.buildActivity(CheckContractSignActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.check_customer_name);
		final TextView count = (TextView) activity.findViewById(R.id.check_sign_count);
		JcSession.waitFor(() -> name.getText().length() > 0);
		assertEquals("李女士", name.getText().toString());
		assertEquals("2", count.getText().toString());
	}
}
