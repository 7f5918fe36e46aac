package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.manager.AuthDBManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * J's 定金支付 (CustomerDetailsActivity opens it with orderId): the order's deposit (DingJinInfo)
 * fills the amount; 发起支付 sends the amount entered with the order and its payment way
 * (AddorEditDingJin) and the screen closes. Nothing is paid here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class OrderPaymentActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheDepositAndRequestsIt() throws Exception {
		JcSession.login();
		// The payment ways this user may take (the receivemoney sub-permission).
		RoleSubAuthDBInfo charge = new RoleSubAuthDBInfo();
		charge.setSoufunid("20002");
		charge.setType(0);
		charge.setCONSTCODE("receivemoney");
		charge.setAuthName("收款");
		charge.setExStr("{\"现金支付\":\"1\"}");
		List<RoleSubAuthDBInfo> auths = new ArrayList<RoleSubAuthDBInfo>();
		auths.add(charge);
		new AuthDBManager(AgentApp.getInstance()).saveRoleSubAuths(auths);

		Intent intent = new Intent(AgentApp.getInstance(), OrderPaymentActivity.class);
		intent.putExtra("orderId", "7501");
		final OrderPaymentActivity activity = Robolectric.buildActivity(OrderPaymentActivity.class, intent).setup().get();
		final EditText amount = (EditText) activity.findViewById(R.id.et_pay_count);
		JcSession.waitFor(() -> amount.getText().length() > 0);
		assertEquals("5000.0", amount.getText().toString());

		amount.setText("6000");
		// The screen's own button (the payment way rows have a view of that id too).
		ViewGroup form = (ViewGroup) amount.getParent();
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i).getId() == R.id.tv_orderinfo_update) {
				form.getChildAt(i).performClick();
			}
		}
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AddorEditDingJin").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"orderid\":\"7501\"") && sent.contains("\"Money\":\"6000.0\"")
				&& sent.contains("\"Chargetype\":\"1\""));
	}
}
