package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.UserInfo;
import com.solvivo.home.manager.AuthDBManager;
import com.solvivo.jc.db.RoleSubAuthDBInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * 项目收款 of an order (opened from the customer's details with iscreatepay 1): the order's
 * amounts come from the server (PayInfo) and are shown split into whole and decimal parts; a
 * cash payment entered on the screen is sent (AddorEditPayNote) and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ProjectPaymentActivityTest {

	private static String base;

	@BeforeClass
	public static void startServer() {
		base = StandInServer.start();
	}

	@Test
	public void showsTheOrderAmountsAndSendsACashPayment() throws Exception {
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		app.getLoginManager().setLoginState("h_test", "h_pass123", true);
		UserInfo user = new UserInfo();
		user.soufunid = "10001";
		user.username = "h_test";
		user.ebs_type = "1";
		app.setUserInfo(user);
		// The payment types this user may take (the businessprice sub-permission).
		RoleSubAuthDBInfo charge = new RoleSubAuthDBInfo();
		charge.setSoufunid("10001");
		charge.setType(0);
		charge.setCONSTCODE("businessprice");
		charge.setAuthName("业务定价");
		charge.setExStr("{\"现金支付\":\"1\"}");
		List<RoleSubAuthDBInfo> auths = new ArrayList<RoleSubAuthDBInfo>();
		auths.add(charge);
		new AuthDBManager(app).saveRoleSubAuths(auths);

		Intent intent = new Intent();
		intent.setClass(app, ProjectPaymentActivity.class);
		intent.putExtra("orderId", "7301");
		intent.putExtra("iscreatepay", 1);
		final ProjectPaymentActivity activity = Robolectric.buildActivity(ProjectPaymentActivity.class, intent)
				.setup().get();
		final TextView unpay = (TextView) activity.findViewById(R.id.tv_unpay_integer);
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return unpay.getText().length() > 0;
			}
		});
		assertEquals("12000", ((TextView) activity.findViewById(R.id.tv_project_total_money_integer)).getText().toString());
		assertEquals(".50", ((TextView) activity.findViewById(R.id.tv_project_total_money_decimals)).getText().toString());
		assertEquals("3000", ((TextView) activity.findViewById(R.id.tv_allready_pay_integer)).getText().toString());
		assertEquals("9000", unpay.getText().toString());
		assertEquals(".50", ((TextView) activity.findViewById(R.id.tv_unpay_decimals)).getText().toString());

		((EditText) activity.findViewById(R.id.et_this_receive_money)).setText("1500");
		assertEquals("1500.00", ((TextView) activity.findViewById(R.id.tv_real_pay)).getText().toString());
		final ListView types = (ListView) activity.findViewById(R.id.lv_payment_type);
		HSession.waitFor(() -> types.getChildCount() > 0);
		HSession.tap(types.getChildAt(0).findViewById(R.id.ll_pay_type_item_parent));
		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		HSession.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertTrue(activity.isFinishing());

		String sent;
		try (InputStream in = new URL(base + "/standin/store/paynotes").openStream()) {
			sent = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		assertTrue(sent, sent.contains("\"Orderid\":\"7301\""));
		assertTrue(sent, sent.contains("\"PayAmount\":\"1500\""));
		assertTrue(sent, sent.contains("\"PayRealAmount\":\"1500.00\""));
		assertTrue(sent, sent.contains("\"Chargetype\":\"1\""));
	}
}
