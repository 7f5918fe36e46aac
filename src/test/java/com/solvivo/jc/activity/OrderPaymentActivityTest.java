package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
 * J's 定金支付, the hub's 定金 option of a 经理 (EopCustomerDetailsNewActivity opens it with orderId):
 * the order's deposit (DingJinInfo) fills the amount, the 收款方式 come from the role's rights
 * (GetAuths receivemoney); an amount of 0 is refused, 发起支付 sends the amount entered with the
 * order and its payment way (AddorEditDingJin) and the screen closes. Nothing is paid here.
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
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub();
		final OrderPaymentActivity activity = Robolectric.buildActivity(OrderPaymentActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "定金")).setup().get();
		final EditText amount = (EditText) activity.findViewById(R.id.et_pay_count);
		JcSession.waitFor(() -> amount.getText().length() > 0);
		assertEquals("3000.0", amount.getText().toString());

		amount.setText("0");
		submit(amount);
		assertEquals("支付金额不能为0", ShadowToast.getTextOfLatestToast());
		amount.setText("3500");
		submit(amount);
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/AddorEditDingJin").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"orderid\":\"7001\"") && sent.contains("\"Money\":\"3500.0\"")
				&& sent.contains("\"Chargetype\":\"1\""));
	}

	/** The screen's own button (the payment way rows have a view of that id too). */
	private static void submit(View amount) {
		ViewGroup form = (ViewGroup) amount.getParent();
		for (int i = 0; i < form.getChildCount(); i++) {
			if (form.getChildAt(i).getId() == R.id.tv_orderinfo_update) {
				form.getChildAt(i).performClick();
			}
		}
	}
}
