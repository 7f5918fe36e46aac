package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * J's 项目收款（电商）, the hub's option of a 经理 (EopCustomerDetailsNewActivity opens it with orderId
 * and iscreatepay): the order's plan comes from PayInfo, the 收款方式 from the role's rights
 * (GetAuths businessprice); an amount over the unpaid one is refused, a cash collection is sent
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
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		final ProjectPaymentActivity activity = Robolectric.buildActivity(ProjectPaymentActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "项目收款")).setup().get();
		final TextView unpay = (TextView) activity.findViewById(R.id.tv_unpay_integer);
		JcSession.waitFor(() -> unpay.getText().length() > 0);
		assertEquals("90000", unpay.getText().toString());

		EditText amount = (EditText) activity.findViewById(R.id.et_this_receive_money);
		amount.setText("100000");
		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		assertEquals("抱歉！历史收款金额不得超过订单总金额", ShadowToast.getTextOfLatestToast());

		amount.setText("1600");
		ListView types = (ListView) activity.findViewById(R.id.lv_payment_type);
		HSession.tap(JcSession.row(types, R.id.tv_payment_type, "现金支付").findViewById(R.id.ll_pay_type_item_parent));
		activity.findViewById(R.id.bt_start_pay).performClick();
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/paynotes").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"orderid\":\"7001\"") && sent.contains("\"PayAmount\":\"1600\"")
				&& sent.contains("\"PayRealAmount\":\"1600.00\"") && sent.contains("\"Chargetype\":\"1\""));
	}

	@Test
	public void aPastedAmountOverTheLimitIsTakenBack() {
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		final ProjectPaymentActivity activity = Robolectric.buildActivity(ProjectPaymentActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "项目收款")).setup().get();
		final TextView unpay = (TextView) activity.findViewById(R.id.tv_unpay_integer);
		JcSession.waitFor(() -> unpay.getText().length() > 0);

		EditText amount = (EditText) activity.findViewById(R.id.et_this_receive_money);
		amount.setText("1600");
		amount.setSelection(amount.length());
		amount.getText().insert(amount.getSelectionStart(), "12345678"); // pasted after the amount
		assertEquals("1600", amount.getText().toString());
	}
}
