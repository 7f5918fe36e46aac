package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.PaytypeList;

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
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 支付详情 for a new payment (CustomerDetailActivity's 发起一笔支付 with type "add", GjUserDetail and
 * the pay types): the type picked in the picker, the name and the amount are posted as a pay note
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
		activity.findViewById(R.id.btn_payonline).performClick();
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
		activity.findViewById(R.id.rbtn_yes).performClick();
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

	/** 支付详情 of order 7361 for h_test, its pay type 设计款 picked in the picker. */
	private static GJPayDetailActivity open() throws Exception {
		HSession.login();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();

		GjUserDetail detail = new GjUserDetail();
		detail.orderid = "7361";
		detail.ownerphone = "13800007361";
		detail.unpaydesigneramount = "8000";
		detail.unpayshigongamount = "0";
		detail.unpayzhucaiamount = "0";
		detail.unpayamont = "8000";
		ArrayList<PaytypeList> types = new ArrayList<PaytypeList>();
		types.add(new PaytypeList("0", "设计款"));
		types.add(new PaytypeList("1", "施工款"));
		Intent intent = new Intent(app, GJPayDetailActivity.class);
		intent.putExtra("type", "add");
		intent.putExtra("GjUserDetail", detail);
		intent.putExtra("from", "qianyue");
		intent.putParcelableArrayListExtra("paytypelist", types);
		GJPayDetailActivity activity = Robolectric.buildActivity(GJPayDetailActivity.class, intent).setup().get();

		activity.findViewById(R.id.ll_moneytype).performClick();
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
