package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.jc.JcSession;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * H's 退货申请 for a product of a received waybill (the order hub's 材料申请, 辅材, the bill's 申请退补货,
 * the product's 申请): the return limit comes from the server (ReturnDetail), and a return within it
 * with a description is sent (AskProductChange), kept, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class ApplyBackOrAddActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void sendsTheReturnRequest() throws Exception {
		String base = StandInServer.start();
		HSession.openMain("h_manager", "h_pass135");
		// the assistant's notice of order 7451 (taked 4) opens its hub; 材料申请 its waybills
		EopCustomerDetailsActivity hub = HSession.hub("孙女士的订单已收货", "7451");
		HSession.more(hub, "材料申请");
		MaterialWaybill bills = Robolectric.buildActivity(MaterialWaybill.class, shadowOf(hub).getNextStartedActivity()).setup().get();
		// once 主材 has loaded (no bill of its own; the tabs are not switched during a load), 辅材, then the
		// received bill's 申请退补货: its products, and 退货 of the 橱柜拉手
		HSession.waitFor(() -> "您还没有相关运单".equals(((TextView) bills.findViewById(R.id.tv_mater_errormessage)).getText().toString()));
		HSession.tap(bills.findViewById(R.id.tv_auxiliary_material));
		ListView list = (ListView) bills.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> JcSession.count(list) == 1);
		assertFalse("您还没有相关运单 stays over 辅材's bill", bills.findViewById(R.id.tv_mater_errormessage).isShown());
		HSession.waitFor(() -> list.getChildCount() > list.getHeaderViewsCount()); // the bill's row laid out
		HSession.tap(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.ib_button));
		WaybillListActivity products = Robolectric.buildActivity(WaybillListActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) products.findViewById(R.id.xlv_aftersale_orders);
		HSession.tap(JcSession.row(items, R.id.tv_materialname_item, "【汇泰龙】橱柜拉手").findViewById(R.id.tv_applyfor_item));
		Intent intent = shadowOf(products).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("MaterialType"));
		ApplyBackOrAddActivity activity = Robolectric.buildActivity(ApplyBackOrAddActivity.class, intent).setup().get();
		assertEquals("【汇泰龙】橱柜拉手", ((TextView) activity.findViewById(R.id.product_name)).getText().toString());
		View squareMeters = activity.findViewById(R.id.squaremeter_to_pice);
		long deadline = System.currentTimeMillis() + 10000;
		// The limits have come once the square-metre line (IsShowUnit 0) is hidden.
		while (squareMeters.getVisibility() != View.GONE && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		activity.findViewById(R.id.refund).performClick();
		assertEquals("您最多可提交数量为5", ((TextView) activity.findViewById(R.id.tv_canCommit_count)).getText().toString());

		((EditText) activity.findViewById(R.id.et_count)).setText("2");
		((EditText) activity.findViewById(R.id.question_desc)).setText("拉手多送了两个");
		activity.findViewById(R.id.btn_commit).performClick();
		deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		String sent = read(base + "/standin/store/AskProductChange").replace(" ", "");
		assertTrue(sent, sent.contains("\"BillID\":\"B9601\"") && sent.contains("\"MaterialID\":\"9611\"")
				&& sent.contains("\"AskCount\":\"2\"") && sent.contains("拉手多送了两个"));
	}


	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
