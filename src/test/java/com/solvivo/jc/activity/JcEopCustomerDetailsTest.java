package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.AuthDBManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * J's 客户详情 (EopCustomerDetailsActivity; nothing in J starts it, the host opens it with the order's id, as H's
 * notices open H's): the role's rights on the order (GetAuths), less those the order does not allow (OrderLogic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class JcEopCustomerDetailsTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	/**
	 * A 装修保专员, whose one right on an order is 申请装修保, opens 李女士's order 7002, whose 装修保 is applied for
	 * already (OrderLogic zxbid 6102): the hub shows her and offers no action.
	 */
	@Test
	public void anOrderWhoseInsuranceIsAppliedForOffersNoAction() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, JcSession.login("j_baoxian", "jpass694")).setup().get();
		final AuthDBManager rights = new AuthDBManager(main);
		JcSession.waitFor(() -> !rights.getAuthList(AuthDBManager.PageAuth.Customer.value()).isEmpty());
		// Opened by Intent after the login: nothing in the program starts J's EopCustomerDetailsActivity.
		EopCustomerDetailsActivity hub = Robolectric.buildActivity(EopCustomerDetailsActivity.class,
				new Intent(main, EopCustomerDetailsActivity.class).putExtra("orderId", "7002")).setup().get();
		final ListView list = (ListView) hub.findViewById(R.id.lv);
		JcSession.rowWhere(list, row -> ("|" + JcSession.texts(row)).contains("|李女士|"));
		HSession.awaitAnswers();
		assertEquals(0, ((ViewGroup) hub.findViewById(R.id.ll_power)).getChildCount());
	}
}
