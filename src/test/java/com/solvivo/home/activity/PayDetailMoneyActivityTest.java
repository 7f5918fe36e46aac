package com.solvivo.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.solvivo.home.AgentApp;
import com.solvivo.home.HSession;
import com.solvivo.home.R;
import com.solvivo.home.entity.GjUserDetail;
import com.solvivo.home.entity.PaytypeList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import standin.StandInServer;

/**
 * 支付详情 (a signed customer's 当前支付进度 in CustomerDetailActivity, with GjUserDetail and the pay
 * types): with construction and main material unpaid it offers 主材, and 确定 posts the pay note
 * (SavePayNote) with the order, type, name and amount, and returns 741 with the detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AgentApp.class)
public class PayDetailMoneyActivityTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void postsThePayNoteAndReturnsTheDetail() throws Exception {
		String base = StandInServer.start();
		AgentApp app = (AgentApp) RuntimeEnvironment.getApplication();
		HSession.login();

		GjUserDetail detail = new GjUserDetail();
		detail.orderid = "7351";
		detail.ownerphone = "13800007351";
		detail.unpaydesigneramount = "0";
		detail.unpayshigongamount = "50000";
		detail.unpayzhucaiamount = "30000";
		ArrayList<PaytypeList> types = new ArrayList<PaytypeList>();
		types.add(new PaytypeList("0", "设计费"));
		types.add(new PaytypeList("1", "施工费"));
		types.add(new PaytypeList("2", "主材费"));
		// As CustomerDetailActivity opens it for a signed customer whose payment has started; that is opened only by customer
		// lists that nothing opens: by Intent.
		Intent intent = new Intent(app, PayDetailMoneyActivity.class);
		intent.putExtra("GjUserDetail", detail);
		intent.putParcelableArrayListExtra("paytypelist", types);
		PayDetailMoneyActivity activity = Robolectric.buildActivity(PayDetailMoneyActivity.class, intent)
				.setup().get();

		assertEquals("主材费", ((TextView) activity.findViewById(R.id.tv_receiptstate)).getText().toString());
		((EditText) activity.findViewById(R.id.et_receiptname)).setText("主材首期");
		((EditText) activity.findViewById(R.id.et_receiptmoney)).setText("20000");
		HSession.tap(activity.findViewById(R.id.btn_paymoney));
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(activity.isFinishing());
		assertEquals(741, shadowOf(activity).getResultCode());
		GjUserDetail back = (GjUserDetail) shadowOf(activity).getResultIntent().getSerializableExtra("gjUserDetail");
		assertEquals("20000", back.curpayamount);
		String stored = read(base + "/standin/store/hPayNotes");
		assertTrue(stored, stored.contains("\"orderid\":\"7351\"") && stored.contains("\"paytypeid\":\"2\"")
				&& stored.contains("\"payname\":\"主材首期\"") && stored.contains("\"payamount\":\"20000\"")
				&& stored.contains("\"mobile\":\"13800007351\""));
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}
}
