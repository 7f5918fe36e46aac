package com.solvivo.jc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.AgentApp;
import com.solvivo.jc.JcSession;
import com.solvivo.jc.manager.ToolsDatabaseManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import standin.StandInServer;

/**
 * 收款（合作） (the customer detail opens StartPaymentNewActivity with zxbid, orderId and the
 * order's payment options): the amount to collect comes from PayInfo; without a chosen 支付方式 the
 * request is refused, with one it is sent (NormalPay) and the screen closes; for an order PayInfo holds no
 * collection of, 发起 asks for the amount. Nothing is paid here:
 * the server only records the collection request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // words measure their text: 0 px in the legacy graphics
public class JcStartPaymentNewTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		JcSession.settle();
	}

	@Test
	public void collectionIsRequestedWithTheChosenWay() throws Exception {
		// j_company's hub of 郑先生's order 7601 (装修保 6201): 更多 → 合作商收款 (option TEAMWORKPRICE of 经理)
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub("郑先生");
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "paynote_paytype").getItems().isEmpty());
		final StartPaymentNewActivity activity = Robolectric.buildActivity(StartPaymentNewActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "合作商收款")).setup().get();
		final TextView total = (TextView) activity.findViewById(R.id.et_total_money);
		JcSession.waitFor(() -> total.getText().length() > 0);
		assertEquals("5000.00", total.getText().toString());
		// the 订单总金额 box stands whole in its pane at rest
		View pane = (View) total.getParent().getParent();
		int[] box = new int[2], at = new int[2];
		total.getLocationOnScreen(box);
		pane.getLocationOnScreen(at);
		assertTrue(box[1] + total.getHeight() <= at[1] + pane.getHeight());

		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		final ListView ways = (ListView) activity.findViewById(R.id.lv_payment_type);
		JcSession.waitFor(() -> ways.getChildCount() > 1);
		HSession.tap(ways.getChildAt(1).findViewById(R.id.ll_pay_type_item_parent));
		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		JcSession.waitFor(() -> activity.isFinishing());
		assertTrue(activity.isFinishing());
		assertEquals("发起成功", ShadowToast.getTextOfLatestToast());
		String sent;
		try (InputStream in = new URL(StandInServer.start() + "/standin/store/NormalPay").openStream()) {
			sent = new String(in.readAllBytes(), "UTF-8").replace(" ", "");
		}
		assertTrue(sent, sent.contains("\"OrderId\":\"7601\"") && sent.contains("\"Chargetype\":\"1\"")
				&& sent.contains("\"PayAmount\":\"5000.00\""));
	}

	@Test
	public void anOrderWithoutACollectionIsNotStarted() {
		// j_company's hub of 李女士's order 7002, for which PayInfo holds no collection: 更多 → 合作商收款
		EopCustomerDetailsNewActivity hub = JcEopCustomerDetailsNewTest.openHub("李女士");
		new ToolsDatabaseManager(AgentApp.getInstance(), null).init();
		JcSession.waitFor(() -> !new ToolsDatabaseManager(AgentApp.getInstance(), "paynote_paytype").getItems().isEmpty());
		ShadowToast.reset();
		final StartPaymentNewActivity activity = Robolectric.buildActivity(StartPaymentNewActivity.class,
				JcEopCustomerDetailsNewTest.option(hub, "合作商收款")).setup().get();
		JcSession.waitFor(() -> "没有此订单的收款信息".equals(ShadowToast.getTextOfLatestToast()));

		// 发起 reads the answer's PayID (none started) and asks for the amount the answer did not give
		HSession.tap(activity.findViewById(R.id.bt_start_pay));
		assertEquals("订单总金额不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
