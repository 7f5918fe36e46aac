package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
 * J's 项目收款（电商） (EopCustomerDetailsNewActivity opens it with orderId and iscreatepay): the
 * order's amounts come from PayInfo; a cash collection entered on the screen is sent
 * (AddorEditPayNote) and the screen closes. Nothing is paid here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ProjectPaymentActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void showsTheUnpaidAmountAndSendsACashCollection() throws Exception {
		JcSession.login();
		// The payment types this user may take (the businessprice sub-permission).
		RoleSubAuthDBInfo charge = new RoleSubAuthDBInfo();
		charge.setSoufunid("20002");
		charge.setType(0);
		charge.setCONSTCODE("businessprice");
		charge.setAuthName("业务定价");
		charge.setExStr("{\"现金支付\":\"1\"}");
		List<RoleSubAuthDBInfo> auths = new ArrayList<RoleSubAuthDBInfo>();
		auths.add(charge);
		new AuthDBManager(AgentApp.getInstance()).saveRoleSubAuths(auths);

		Intent intent = new Intent(AgentApp.getInstance(), ProjectPaymentActivity.class);
		intent.putExtra("orderId", "7301");
		intent.putExtra("iscreatepay", 1);
		final ProjectPaymentActivity activity = Robolectric.buildActivity(ProjectPaymentActivity.class, intent).setup().get();
		final TextView unpay = (TextView) activity.findViewById(R.id.tv_unpay_integer);
		JcSession.waitFor(() -> unpay.getText().length() > 0);
		assertEquals("9000", unpay.getText().toString());

		((EditText) activity.findViewById(R.id.et_this_receive_money)).setText("1600");
		ListView types = (ListView) activity.findViewById(R.id.lv_payment_type);
		types.getAdapter().getView(0, null, types).findViewById(R.id.ll_pay_type_item_parent).performClick();
		activity.findViewById(R.id.bt_start_pay).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/paynotes").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"PayAmount\":\"1600\"") && sent.contains("\"PayRealAmount\":\"1600.00\"")
				&& sent.contains("\"Chargetype\":\"1\""));
	}
}
