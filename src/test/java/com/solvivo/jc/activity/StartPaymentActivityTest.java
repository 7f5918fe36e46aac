package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.db.RoleSubAuthDBInfo;
import com.solvivo.jc.entity.CustomerDetail;
import com.solvivo.jc.manager.AuthDBManager;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * J's 发起收款 (the customer detail's 收款（合作） opens it with orderId and the order's
 * customerDetail): with the 协作价 payment right, the chosen 收款类型, amount and 支付方式 are sent
 * (NormalPay) and the screen closes. Nothing is paid: the server only records the request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartPaymentActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void sendsTheCollectionRequest() throws Exception {
		JcSession.login();
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "paynote_paytype").getItems().isEmpty());
		// The payment ways this user may take (the teamworkprice sub-permission).
		RoleSubAuthDBInfo charge = new RoleSubAuthDBInfo();
		charge.setSoufunid("20002");
		charge.setType(0);
		charge.setCONSTCODE("teamworkprice");
		charge.setAuthName("协作价");
		charge.setExStr("{\"现金支付\":\"1\"}");
		List<RoleSubAuthDBInfo> auths = new ArrayList<RoleSubAuthDBInfo>();
		auths.add(charge);
		new AuthDBManager(AgentApp.getInstance()).saveRoleSubAuths(auths);

		CustomerDetail detail = new CustomerDetail();
		detail.orderamount = 8000;
		detail.iscreateoreditpay = 1;
		Intent intent = new Intent(AgentApp.getInstance(), StartPaymentActivity.class);
		intent.putExtra("orderId", "7901");
		intent.putExtra("customerDetail", detail);
		final StartPaymentActivity activity = Robolectric.buildActivity(StartPaymentActivity.class, intent).setup().get();
		final GridView kinds = (GridView) activity.findViewById(R.id.gv_payment_receive_type);
		JcSession.waitFor(() -> kinds.getChildCount() > 0);
		HSession.tap(kinds.getChildAt(0).findViewById(R.id.ll_recieve_type_item_parent));
		((EditText) activity.findViewById(R.id.et_this_receive_money)).setText("2000");
		final ListView ways = (ListView) activity.findViewById(R.id.lv_payment_type);
		JcSession.waitFor(() -> ways.getChildCount() > 0);
		HSession.tap(ways.getChildAt(0).findViewById(R.id.ll_pay_type_item_parent));
		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		JcSession.waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/NormalPay").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"OrderId\":\"7901\"") && sent.contains("\"Chargetype\":\"1\"")
				&& sent.contains("\"PayAmount\":\"2000\""));
	}
}
