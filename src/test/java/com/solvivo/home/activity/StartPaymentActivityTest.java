package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.R;
import com.solvivo.home.HSession;
import com.solvivo.home.manager.ToolsDatabaseManager;
import com.solvivo.jc.entity.CustomerDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 发起收款 (CustomerDetailsActivity's 收款（合作） with orderId and customerDetail, a payment that may
 * be created): the order total comes from the detail, and the chosen receive type, amount and way
 * (the user's 合作者提出价格 permission) are sent as a collection request (NormalPay); the screen
 * closes. Nothing is paid here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class StartPaymentActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}


	@Test
	public void collectionIsRequestedWithTheChosenTypeAndWay() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		// The login's main screen stores the user's rights and the receive types (装修款, 设计费).
		HSession.openMain();
		final ToolsDatabaseManager kinds = new ToolsDatabaseManager(app, ToolsDatabaseManager.Paynote_paytype);
		HSession.waitFor(() -> kinds.GetListItem("select * from paynote_paytype").size() == 2);

		CustomerDetail detail = new CustomerDetail();
		detail.orderamount = 10000;
		detail.paidamount = 2000;
		detail.iscreateoreditpay = 1;
		Intent intent = new Intent(app, StartPaymentActivity.class);
		intent.putExtra("orderId", "7441");
		intent.putExtra("customerDetail", detail);
		StartPaymentActivity activity = Robolectric.buildActivity(StartPaymentActivity.class, intent).setup().get();
		assertEquals("10000.00", ((EditText) activity.findViewById(R.id.et_total_money)).getText().toString());

		GridView types = (GridView) activity.findViewById(R.id.gv_payment_receive_type);
		HSession.waitFor(() -> types.getChildCount() > 1); // the types laid out
		HSession.tap(types.getChildAt(1).findViewById(R.id.ll_recieve_type_item_parent));
		((EditText) activity.findViewById(R.id.et_this_receive_money)).setText("3000");
		ListView ways = (ListView) activity.findViewById(R.id.lv_payment_type);
		ways.getAdapter().getView(1, null, ways).findViewById(R.id.ll_pay_type_item_parent).performClick();
		activity.findViewById(R.id.bt_start_pay).performClick();
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(activity.isFinishing());
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		String sent = read(base + "/standin/store/NormalPay").replace(" ", "");
		assertTrue(sent, sent.contains("\"OrderId\":\"7441\"") && sent.contains("\"Chargetype\":\"1\"")
				&& sent.contains("\"PayType\":\"2\"") && sent.contains("\"PayAmount\":\"3000\"")
				&& sent.contains("\"OrderAmount\":\"10000.00\""));
	}

	@Test
	public void aPastedAmountTooLongIsRolledBack() throws Exception {
		StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.openMain();

		CustomerDetail detail = new CustomerDetail();
		detail.orderamount = 10000;
		detail.paidamount = 2000;
		detail.iscreateoreditpay = 1;
		Intent intent = new Intent(app, StartPaymentActivity.class);
		intent.putExtra("orderId", "7441");
		intent.putExtra("customerDetail", detail);
		StartPaymentActivity activity = Robolectric.buildActivity(StartPaymentActivity.class, intent).setup().get();

		// the user pastes eight digits into the empty amount, which takes six before the point
		EditText amount = (EditText) activity.findViewById(R.id.et_this_receive_money);
		amount.setText("");
		amount.setSelection(0);
		amount.getText().insert(0, "12345678");

		assertEquals("", amount.getText().toString());
		assertEquals("整数最多只能输入六位", ShadowToast.getTextOfLatestToast());
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
