package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 支付详情 for a new payment (CustomerDetailActivity's 发起一笔支付 with type "add", GjUserDetail and
 * the pay types of the server's answer): the type picked in the picker, the name and the amount are posted as a pay note
 * (SavePayNote) for an online payment after 是, and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class GJPayDetailActivityTest {

	@After
	public void settle() {
		HSession.settle();
	}

	@Test
	public void postsTheNewPayNote() throws Exception {
		String base = StandInServer.start();
		GJPayDetailActivity activity = open();
		((EditText) activity.findViewById(R.id.et_moneyname)).setText("设计首期");
		((EditText) activity.findViewById(R.id.et_moneycount)).setText("3000");
		HSession.tap(activity.findViewById(R.id.btn_payonline));
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_cancel).performClick(); // 是
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue("the saved pay note did not close the screen", activity.isFinishing());
		String stored = read(base + "/standin/store/hPayNotes");
		assertTrue(stored, stored.contains("\"orderid\":\"7361\"") && stored.contains("\"paytypeid\":\"0\"")
				&& stored.contains("\"payname\":\"设计首期\"") && stored.contains("\"payamount\":\"3000\"")
				&& stored.contains("\"chargetype\":\"0\"") && stored.contains("\"mobile\":\"13800007361\""));
	}

	/** 有优惠 是 (rbtn_yes in rg_isfinalpayment) shows the adjustment row; the adjustment is then required and sent. */
	@Test
	public void anAdjustmentChosenIsAddedToThePayment() throws Exception {
		String base = StandInServer.start();
		GJPayDetailActivity activity = open();
		((EditText) activity.findViewById(R.id.et_moneyname)).setText("设计优惠");
		((EditText) activity.findViewById(R.id.et_moneycount)).setText("3000");
		HSession.tap(activity.findViewById(R.id.rbtn_yes));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_changemoney).getVisibility());
		activity.findViewById(R.id.btn_payonline).performClick();
		assertEquals("请输入增减项", ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.et_changemoney)).setText("500");
		activity.findViewById(R.id.btn_payonline).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您发起了一笔应付金额为3500.00元的线上付款，是否继续？",
				((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
		confirm.findViewById(R.id.btn_cancel).performClick(); // 是
		HSession.waitFor(() -> activity.isFinishing());
		assertTrue("the saved pay note did not close the screen", activity.isFinishing());
		String stored = read(base + "/standin/store/hPayNotes");
		assertTrue(stored, stored.contains("\"payname\":\"设计优惠\"") && stored.contains("\"addmount\":\"500\""));
	}

	/** A discount is typed as a negative adjustment and taken off the payment. */
	@Test
	public void aDiscountIsTakenOffThePayment() throws Exception {
		StandInServer.start();
		GJPayDetailActivity activity = open();
		((EditText) activity.findViewById(R.id.et_moneyname)).setText("设计优惠");
		((EditText) activity.findViewById(R.id.et_moneycount)).setText("3000");
		HSession.tap(activity.findViewById(R.id.rbtn_yes));
		((EditText) activity.findViewById(R.id.et_changemoney)).setText("-500");
		assertEquals("-500", ((EditText) activity.findViewById(R.id.et_changemoney)).getText().toString());
		activity.findViewById(R.id.btn_payonline).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您发起了一笔应付金额为2500.00元的线上付款，是否继续？",
				((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
	}

	/**
	 * 支付详情 of h_paynote's intended customer 孙先生 (order 7361): 意向客户 (nothing in H opens it), his
	 * row, then 当前支付进度 in his details once they show; the pay type 设计款 picked in the picker.
	 */
	private static GJPayDetailActivity open() throws Exception {
		HSession.login("h_paynote", "h_pass087");
		// Opened by Intent after the login: nothing in the program starts IntentCustomerActivity.
		IntentCustomerActivity customers = Robolectric.buildActivity(IntentCustomerActivity.class,
				new Intent(AgentApp.getInstance(), IntentCustomerActivity.class)).setup().get();
		ListView rows = (ListView) customers.findViewById(R.id.xlv_customer);
		HSession.waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, new FrameLayout(customers)).findViewById(R.id.ll_item).performClick();
		CustomerDetailActivity customer = Robolectric.buildActivity(CustomerDetailActivity.class,
				shadowOf(customers).getNextStartedActivity()).setup().get();
		HSession.waitFor(() -> "孙先生".equals(((TextView) customer.findViewById(R.id.tv_name)).getText().toString()));
		HSession.tap(customer.findViewById(R.id.rl_dqzfjd));
		GJPayDetailActivity activity = Robolectric.buildActivity(GJPayDetailActivity.class,
				shadowOf(customer).getNextStartedActivity()).setup().get();

		HSession.tap(activity.findViewById(R.id.ll_moneytype));
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		picker.getContentView().findViewById(R.id.btn_ok).performClick();
		return activity;
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
